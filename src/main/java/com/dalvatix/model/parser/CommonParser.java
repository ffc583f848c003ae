/*
 * Extracts only the result code and text, and hands back the raw JSON string under "json" for the
 * caller to read further.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject(json);
		JSONObject message = jsonObj.optJSONObject("msg");
		map.put("code", message.opt("rstcode"));
		map.put("txt", message.opt("rsttext"));
		// The untouched input string is kept, not the parsed object.
		map.put("json", json);
		return map;
	}

}
