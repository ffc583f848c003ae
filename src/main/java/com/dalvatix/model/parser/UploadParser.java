/*
 * Maps a JSON reply to the "msg" result code and text, plus "url" and "shost" when a url is
 * present.
 */
package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传文件解析类
 */
public class UploadParser extends BaseParser {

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
			// shost is read with get, so it must accompany any non-null url or the parse throws.
			if(!json.isNull("url")){
				map.put("url", json.get("url"));
				map.put("shost", json.get("shost"));
			}
		}
		return map;
	}

}
