/*
 * Parses a login reply into result code and text, adding uuid and watchid when uuid is present.
 */
package com.dalvatix.model.parser;

import com.dalvatix.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject(json);
		// The full reply is logged under the tag "get" before any field is read.
		Log.i("get", jsonObj.toString());
		if (jsonObj == null) {
			return null;
		}
		JSONObject message = jsonObj.getJSONObject("msg");
		map.put("code", message.get("rstcode"));
		map.put("txt", message.get("rsttext"));
		// watchid is read only alongside uuid and must then exist, or get throws JSONException.
		if (!jsonObj.isNull("uuid")) {
			map.put("uuid", jsonObj.get("uuid"));
			map.put("watchid", jsonObj.get("watchid"));
		}
		return map;
	}

}
