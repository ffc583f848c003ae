/*
 * Parses a binding-status reply into a map of result code and text, plus the bindcount, mobile,
 * isinvited and manager values when bindcount is present.
 */
package com.dalvatix.model.parser;

import com.dalvatix.utils.Log;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BindInfoParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObj = new JSONObject(json);
		// The whole parsed reply is logged under the tag "befo" before any field is read.
		Log.i("befo", jsonObj.toString());
		if (jsonObj == null) {
			return null;
		}
		JSONObject message = jsonObj.getJSONObject("msg");
		map.put("code", message.get("rstcode"));
		map.put("txt", message.get("rsttext"));
		// The four values are read together, so a reply with bindcount must carry the other three
		// or get throws JSONException.
		if (!jsonObj.isNull("bindcount")) {
			map.put("bindcount", jsonObj.get("bindcount"));
			map.put("mobile", jsonObj.get("mobile"));
			map.put("isinvited", jsonObj.get("isinvited"));
			map.put("manager", jsonObj.get("manager"));
		}
		return map;
	}

}
