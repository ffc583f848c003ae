/*
 * Reads a voice level reply into a map with the result code, the text and the raw level value, in
 * whatever type the JSON holds.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVoiceParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject(json);
		JSONObject message = jsonObj.getJSONObject("msg");
		map.put("code", message.get("rstcode"));
		map.put("txt", message.get("rsttext"));
		// level is required; get throws JSONException when it is absent.
		map.put("level", jsonObj.get("level"));
		return map;
	}

}
