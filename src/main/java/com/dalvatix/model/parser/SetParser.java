/*
 * Maps a JSON reply to the "msg" result code and text, plus the disturb settings and trail value
 * when "disturb" is present.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置解析类
 */
public class SetParser extends BaseParser {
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
			// Only disturb is tested; start, end and trail are then read with get, which throws if
			// any is absent.
			if (!json.isNull("disturb")) {
				map.put("disturb", json.get("disturb"));
				map.put("start", json.get("start"));
				map.put("end", json.get("end"));
				map.put("trail", json.get("trail"));
			}
		}
		return map;
	}
}
