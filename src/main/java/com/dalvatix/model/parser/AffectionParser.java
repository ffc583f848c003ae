/*
 * Turns a JSON reply into a map holding the result code and text from its "msg" object, the three
 * quick values and the kinshipNums array.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AffectionParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject(json);
		JSONObject message = jsonObj.getJSONObject("msg");
		map.put("code", message.get("rstcode"));
		map.put("txt", message.get("rsttext"));
		// Each quick value must be a JSON string; a number here makes the cast throw
		// ClassCastException.
		map.put("quick1", (String) jsonObj.get("quick1"));
		map.put("quick2", (String) jsonObj.get("quick2"));
		map.put("quick3", (String) jsonObj.get("quick3"));
		map.put("kinshipNums", jsonObj.getJSONArray("kinshipNums"));
		return map;
	}

}
