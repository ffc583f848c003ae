/*
 * Converts a location history reply into a list of HistoryLocationBean entries, plus the step,
 * calorie and comparefood totals, beside the result code and text. Each entry carries its start
 * and end time, longitude, latitude and memo as strings.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.HistoryLocationBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryLocationParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(json);
		JSONObject msg = jsonObject.getJSONObject("msg");
		// 获取返回信息的txt和code
		map.put("code", msg.get("rstcode"));
		map.put("txt", msg.get("rsttext"));
		// The totals are read only inside this branch, so a reply without locs yields neither the
		// list nor step, calorie and comparefood.
		if (!jsonObject.isNull("locs")) {
			// 获取json中的数组
			JSONArray locs = (JSONArray) jsonObject.get("locs");
			// 获取数组中的每条信息
			List<HistoryLocationBean> locBeanList = new ArrayList<HistoryLocationBean>();
			for (int i = 0; i < locs.length(); i++) {
				JSONObject location = (JSONObject) locs.get(i);
				// Each entry must hold all five keys, or getString throws JSONException.
				if (location != null) {
					HistoryLocationBean bean = new HistoryLocationBean();
					bean.setStarttime(location.getString("starttime"));
					bean.setEndtime(location.getString("endtime"));
					bean.setLongitude(location.getString("longitude"));
					bean.setLatitude(location.getString("latitude"));
					bean.setMemo(location.getString("memo"));
					locBeanList.add(bean);
				}
			}
			map.put("locs", locBeanList);
			// Once locs is present the totals are required: a missing step, calorie or comparefood
			// fails the whole parse, even though the list was already built.
			map.put("step", jsonObject.getString("step"));
			map.put("calorie", jsonObject.getString("calorie"));
			map.put("comparefood", jsonObject.getString("comparefood"));
		}
		return map;
	}

}
