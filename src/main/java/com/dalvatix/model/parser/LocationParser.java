/*
 * Converts a location reply into a LocationBean stored under "bean" with the result code and text.
 * The bean holds position, time span, step, calorie, comparefood and power figures, and profile
 * fields such as name, sex, age, height and mobile.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.LocationBean;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationParser extends BaseParser {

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
		// longitude decides whether a bean is built; once it is, all sixteen keys must be present
		// or getString throws JSONException and no map is returned.
		if (!jsonObj.isNull("longitude")) {
			LocationBean bean = new LocationBean();
			bean.setEndtime(jsonObj.getString("endtime"));
			bean.setFaceurl(jsonObj.getString("faceurl"));
			bean.setLatitude(jsonObj.getString("latitude"));
			bean.setLongitude(jsonObj.getString("longitude"));
			bean.setMemo(jsonObj.getString("memo"));
			bean.setName(jsonObj.getString("name"));
			bean.setStarttime(jsonObj.getString("starttime"));
			bean.setCalorie(jsonObj.getString("calorie"));
			bean.setComparefood(jsonObj.getString("comparefood"));
			bean.setStep(jsonObj.getString("step"));
			bean.setPower(jsonObj.getString("power"));
			bean.setSex(jsonObj.getString("sex"));
			bean.setAge(jsonObj.getString("age"));
			bean.setHeight(jsonObj.getString("height"));
			bean.setMobile(jsonObj.getString("mobile"));
			bean.setTelecomsOperator(jsonObj.getString("telecomsOperator"));
			map.put("bean", bean);
		}
		return map;
	}

}
