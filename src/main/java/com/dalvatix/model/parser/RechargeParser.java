/*
 * Maps a JSON reply to the "msg" object's result code and text plus a fixed set of top-level
 * account and package fields.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值解析类
 */
public class RechargeParser extends BaseParser {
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
			// opt yields null for an absent key, so these entries are always present but may hold
			// null, while the code and text above throw when missing.
			map.put("name", json.opt("name"));
			map.put("faceurl", json.opt("faceurl"));
			map.put("endtime", json.opt("endtime"));
			map.put("protectday", json.opt("protectday"));
			map.put("locationnum", json.opt("locationnum"));
			map.put("warnnum", json.opt("warnnum"));
			map.put("watchtime", json.opt("watchtime"));
			map.put("mobiletime", json.opt("mobiletime"));
			map.put("curwatchtime", json.opt("curwatchtime"));
			map.put("tcType", json.opt("tcType"));
			map.put("tcSc", json.opt("tcSc"));
			map.put("yySc", json.opt("yySc"));
		}
		return map;
	}
}
