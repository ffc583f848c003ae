/*
 * Turns a JSON reply into a map of the "msg" object's result code and text plus the top-level
 * "type"; any missing one throws JSONException.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 禁言设置解析类
 */
public class QuietParser extends BaseParser {
	
	@Override
	public HashMap<String, Object> parseJSON(String jsonStr) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject(jsonStr);
		JSONObject msg = json.getJSONObject("msg");
		map.put("code", msg.get("rstcode"));
		map.put("txt", msg.get("rsttext"));
		map.put("type",json.get("type"));
		return map;
	}
}
