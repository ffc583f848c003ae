/*
 * Maps a JSON reply to the "msg" result code and text and, when "content" is present, an
 * UpdateBean filled from eight top-level string fields and stored under "bean".
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.UpdateBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新解析
 */
public class UpdateParser extends BaseParser {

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
			// The presence of content gates the whole bean; if any of the other seven keys is then
			// missing, JSONException is thrown and no map is returned.
			if(!json.isNull("content")){
				UpdateBean bean = new UpdateBean();
				bean.setContent(json.getString("content"));
				bean.setDownloadurl(json.getString("downloadurl"));
				bean.setFlen(json.getString("flen"));
				bean.setFmd5(json.getString("fmd5"));
				bean.setShowversion(json.getString("showversion"));
				bean.setTarversion(json.getString("tarversion"));
				bean.setTitle(json.getString("title"));
				bean.setUpdatetype(json.getString("updatetype"));
				map.put("bean",bean);
			}
		}
		return map;
	}

}
