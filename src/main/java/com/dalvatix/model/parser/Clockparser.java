/*
 * Builds a list of ClockBean alarms from the "bells" array of a JSON reply and stores it under
 * "beans", next to the result code and text. From each element it copies name, time, id and type,
 * and turns the status string into an on/off flag.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.ClockBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Clockparser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(json);
		JSONObject msg = jsonObject.getJSONObject("msg");
		// 获取返回信息的txt和code
		map.put("code", msg.get("rstcode"));
		map.put("txt", msg.get("rsttext"));
		// 获取json中的数组
		JSONArray msgs = jsonObject.getJSONArray("bells");
		// 获取数组中的每条信息
		ArrayList<ClockBean> beans = new ArrayList<ClockBean>();
		// The bells array is required: when it is absent or null, getJSONArray throws
		// JSONException and no map is returned.
		for (int i = 0; i < msgs.length(); i++) {
			JSONObject element = (JSONObject) msgs.get(i);
			ClockBean clockbean = new ClockBean();
			clockbean.setName(element.getString("name"));
			// The JSON key time is stored through setDate.
			clockbean.setDate(element.getString("time"));
			clockbean.setId(element.getString("id"));
			clockbean.setType(element.getString("type"));
			// Only the exact string "1" turns the switch on; "0", "true" or any other value leaves
			// it off.
			if ("1".equals(element.getString("status"))) {
				clockbean.setSwitchOn(true);
			} else {
				clockbean.setSwitchOn(false);
			}
			beans.add(clockbean);
		}
		map.put("beans", beans);
		return map;
	}

}
