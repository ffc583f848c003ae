/*
 * Parses a watch list reply, turning the watches array into WatchBean objects with fastjson and
 * storing them under "array" beside the result code and text.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.WatchBean;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ListParser extends BaseParser {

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
		if (!jsonObj.isNull("watches")) {
			// The array is taken back out as JSON text so that fastjson's JSON.parseArray can map
			// each element onto WatchBean by property name.
			String watches = jsonObj.getString("watches");
			// An empty string skips the conversion and leaves "array" out of the map.
			if (watches != null && !"".equals(watches)) {
				List<WatchBean> watchList = JSON.parseArray(watches,
						WatchBean.class);
				map.put("array", watchList);
			}
		}
		return map;
	}

}
