/*
 * Parses a user-role reply into result code and text, adding role and name when role is present.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CurrentUserRoleParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject(json);
		JSONObject message = jsonObj.getJSONObject("msg");
		map.put("code", message.get("rstcode"));
		map.put("txt", message.get("rsttext"));
		// name is read only when role is non-null, and it must then exist or get throws
		// JSONException.
		if (!jsonObj.isNull("role")) {
			map.put("role", jsonObj.get("role"));
			map.put("name", jsonObj.get("name"));
		}
		return map;
	}

}
