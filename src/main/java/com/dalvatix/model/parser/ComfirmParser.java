/*
 * Maps a JSON reply to its result code and text, plus a ConfirmBean built from the top-level
 * fields birthday, blue, faceurl, grade, height, name, qrcodeurl, sex and weight.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.ConfirmBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ComfirmParser extends BaseParser {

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
		// There is no presence check before these reads, so a single missing key makes getString
		// throw JSONException and the whole parse fails.
		ConfirmBean bean = new ConfirmBean();
		bean.setBirthday(jsonObj.getString("birthday"));
		bean.setBlue(jsonObj.getString("blue"));
		bean.setFaceurl(jsonObj.getString("faceurl"));
		bean.setGrade(jsonObj.getString("grade"));
		bean.setHeight(jsonObj.getString("height"));
		bean.setName(jsonObj.getString("name"));
		bean.setQrcodeurl(jsonObj.getString("qrcodeurl"));
		bean.setSex(jsonObj.getString("sex"));
		bean.setWeight(jsonObj.getString("weight"));
		map.put("bean", bean);
		return map;
	}

}
