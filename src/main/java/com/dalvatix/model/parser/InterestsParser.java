/*
 * Builds the list of interests from a reply. Each element of the interests array becomes an
 * InterestsBean with id, name and checked, and the list is stored under "interests" beside the
 * result code and text.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.InterestsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InterestsParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(json);
		JSONObject msg = jsonObject.getJSONObject("msg");
		// 获取返回信息的txt和code
		map.put("code", msg.get("rstcode"));
		map.put("txt", msg.get("rsttext"));
		// Without a non-null interests value the map has no "interests" key at all, not an empty
		// list.
		if (!jsonObject.isNull("interests")) {
			// 获取json中的数组
			JSONArray interests = (JSONArray) jsonObject.get("interests");
			// 获取数组中的每条信息
			List<InterestsBean> interestsBeanList = new ArrayList<InterestsBean>();
			for (int i = 0; i < interests.length(); i++) {
				JSONObject interest = (JSONObject) interests.get(i);
				if (interest != null) {
					InterestsBean bean = new InterestsBean();
					bean.setId(interest.getString("id"));
					bean.setName(interest.getString("name"));
					bean.setChecked(interest.getString("checked"));
					interestsBeanList.add(bean);
				}
			}
			map.put("interests", interestsBeanList);
		}
		return map;
	}

}
