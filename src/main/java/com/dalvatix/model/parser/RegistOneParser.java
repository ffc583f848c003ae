/*
 * Maps a JSON reply to the "msg" result code and text, plus "result" when present.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册信息填写解析类
 */
public class RegistOneParser extends BaseParser {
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
			// isNull also covers an absent key, so callers see no "result" entry rather than a
			// null one.
			if (!json.isNull("result")) {
				map.put("result", json.get("result"));
			}
		}
		return map;
	}
}
