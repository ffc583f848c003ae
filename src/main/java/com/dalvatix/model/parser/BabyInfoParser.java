/*
 * Reads a JSON reply into a map with the result code and text. When the reply has a non-null
 * birthday, it also adds a BabyInfoBean under "bean". The profile fields are copied as strings,
 * and the interests array is flattened into a short comma-separated summary.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.BabyInfoBean;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyInfoParser extends BaseParser {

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
		// A null or absent birthday counts as no profile, so the map then holds only code and txt.
		if (!jsonObj.isNull("birthday")) {
			BabyInfoBean bean = new BabyInfoBean();
			bean.setBirthday(jsonObj.getString("birthday"));
			bean.setGrade(jsonObj.getString("grade"));
			bean.setHeight(jsonObj.getString("height"));
			bean.setName(jsonObj.getString("name"));
			bean.setSex(jsonObj.getString("sex"));
			bean.setWeight(jsonObj.getString("weight"));
			bean.setQrcodeurl(jsonObj.getString("qrcodeurl"));
			bean.setBlue(jsonObj.getString("blue"));
			bean.setFaceurl(jsonObj.getString("faceurl"));
			bean.setRelationship(jsonObj.getString("relationship"));
			try {
				JSONArray array = jsonObj.getJSONArray("interests");
				String interests = "";
				// For non-empty names A, B, C, D, E the result is "A,B,C...": index 0 starts the
				// text, 1 and 2 add a comma each, 3 appends the ellipsis and later names are
				// dropped.
				for (int i = 0; i < array.length(); i++) {
					JSONObject interest = (JSONObject) array.opt(i);
					String name = interest.optString("name");
					if ("".equals(interests)) {
						interests = interests + name;
					} else if (i < 3) {
						interests += "," + name;
					} else if (i == 3) {
						interests += "...";
					}
				}
				bean.setInterests(interests);
			} catch (Exception e) {
				e.printStackTrace();
			}
			map.put("bean", bean);
		}
		return map;
	}

}
