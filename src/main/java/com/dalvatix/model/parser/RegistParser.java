/*
 * Maps a JSON reply to the "msg" result code and text, plus "uuid" and "watchid" when a uuid is
 * present.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册解析类
 */
public class RegistParser extends BaseParser {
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
			// Only uuid is checked; once it is present, a missing watchid makes get throw
			// JSONException.
			if (!json.isNull("uuid")) {
				map.put("uuid", json.get("uuid"));
				map.put("watchid", json.get("watchid"));
			}
		}
		return map;
	}
}
