/*
 * Parses a path reply into the faceurl value under "url" and a list of PathBean points built by
 * fastjson under "array", beside the result code and text.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.PathBean;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PathParser extends BaseParser {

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
		// faceurl gates the whole branch; once it is present, locs is required and its JSON text
		// is mapped onto PathBean by fastjson.
		if (!jsonObj.isNull("faceurl")) {
			map.put("url", jsonObj.get("faceurl"));
			String locs = jsonObj.getString("locs");
			List<PathBean> paths = JSON.parseArray(locs,
					PathBean.class);
			map.put("array", paths);
		}
		return map;
	}

}
