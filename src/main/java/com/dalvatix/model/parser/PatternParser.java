/*
 * Reads the result code and text and, when present and non-null, the pattern value in whatever
 * type the JSON holds.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PatternParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject(json);
		if (jsonObj == null) {
			return null;
		}
		JSONObject message = jsonObj.getJSONObject("msg");
		map.put("code", message.get("rstcode"));
		map.put("txt", message.get("rsttext"));
		// Without pattern the map holds only code and txt, so callers must check for the key.
		if (!jsonObj.isNull("pattern")) {
			map.put("pattern", jsonObj.get("pattern"));
		}
		return map;
	}

}
