/*
 * Reads a reply holding a holdTime value and, optionally, a url with its md5 value, next to the
 * result code and text.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject(json);
		JSONObject message = jsonObj.getJSONObject("msg");
		map.put("code", message.get("rstcode"));
		map.put("txt", message.get("rsttext"));
		if (jsonObj.isNull("holdTime")) {
			// A missing or null holdTime makes the method return null, discarding the code and
			// text already read, so callers must null-check.
			map = null;
		} else {
			// optInt yields 0 when holdTime cannot be read as a number, such as "abc".
			map.put("holdTime", jsonObj.optInt("holdTime"));
			if (!jsonObj.isNull("url")) {
				map.put("url", jsonObj.getString("url"));
				// md5 falls back to an empty string when absent, while url itself is required once
				// present.
				map.put("md5", jsonObj.optString("md5"));
			}
		}
		return map;
	}

}
