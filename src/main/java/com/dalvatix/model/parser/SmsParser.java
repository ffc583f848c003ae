/*
 * Maps a JSON reply to just the result code and text of its "msg" object; a missing "msg",
 * "rstcode" or "rsttext" throws JSONException.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信解析类
 */
public class SmsParser extends BaseParser {
	@Override
	public HashMap<String, Object> parseJSON(String jsonStr) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject(jsonStr);
		if (null == json) {
			map = null;
		} else {
			JSONObject msg = json.getJSONObject("msg");
			map.put("code", msg.get("rstcode"));
			map.put("txt", msg.get("rsttext"));
		}
		return map;
	}
}
