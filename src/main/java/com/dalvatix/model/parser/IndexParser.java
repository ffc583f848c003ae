/*
 * Parses a summary reply into the result code and text and the step, distance, protectday and
 * power values. It also builds IndexBean messages from the msgs array and stores them under
 * "array".
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.IndexBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		ArrayList<IndexBean> list = new ArrayList<IndexBean>();
		JSONObject jsonObj = new JSONObject(json);
		if (jsonObj != null) {
			JSONObject message = jsonObj.getJSONObject("msg");
			map.put("code", message.get("rstcode"));
			map.put("txt", message.get("rsttext"));
			// get throws JSONException for a missing key, so step, distance, protectday and power
			// must all be present for the parse to succeed.
			if (jsonObj.get("step") != null) {
				map.put("step", jsonObj.get("step"));
			}
			if (jsonObj.get("distance") != null) {
				map.put("distance", jsonObj.get("distance"));
			}
			if (jsonObj.get("protectday") != null) {
				map.put("protectday", jsonObj.get("protectday"));
			}
			if (jsonObj.get("power") != null) {
				map.put("power", jsonObj.get("power"));
			}
			// msgs is required as well; an empty array gives an empty list under "array".
			JSONArray array = jsonObj.getJSONArray("msgs");
			for (int i = 0; i < array.length(); i++) {
				IndexBean bean = new IndexBean();
				// Every element must be an object holding content, latitude, longitude, memo, time
				// and type; getJSONObject(i) is looked up again for each field.
				bean.setContent(array.getJSONObject(i).getString("content"));
				bean.setLatitude(array.getJSONObject(i).getString("latitude"));
				bean.setLongitude(array.getJSONObject(i).getString("longitude"));
				bean.setMemo(array.getJSONObject(i).getString("memo"));
				bean.setTime(array.getJSONObject(i).getString("time"));
				bean.setType(array.getJSONObject(i).getString("type"));
				list.add(bean);
			}
			map.put("array", list);
		} else {
			return null;
		}
		return map;
	}
}
