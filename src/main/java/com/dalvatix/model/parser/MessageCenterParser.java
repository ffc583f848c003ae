/*
 * Turns a message list reply into MessageCenterBean items stored under "msgs", plus the paging
 * values p and m from the page object, beside the result code and text. Each item keeps time,
 * type, content, longitude, latitude and memo as strings.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.MessageCenterBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(json);
		JSONObject msg = jsonObject.getJSONObject("msg");
		// 获取返回信息的txt和code
		map.put("code", msg.get("rstcode"));
		map.put("txt", msg.get("rsttext"));
		if (!jsonObject.isNull("msgs")) {
			// A failure in any item leaves out msgs, p and m together, because the list is put
			// only after the loop; a failure reading page keeps msgs but leaves out p and m.
			try {
				// 获取json中的数组
				JSONArray msgs = (JSONArray) jsonObject.get("msgs");
				// 获取数组中的每条信息
				List<MessageCenterBean> messageBeanList = new ArrayList<MessageCenterBean>();
				for (int i = 0; i < msgs.length(); i++) {
					JSONObject item = (JSONObject) msgs.get(i);
					if (item != null) {
						MessageCenterBean bean = new MessageCenterBean();
						bean.setTime(item.getString("time"));
						bean.setType(item.getString("type"));
						bean.setContent(item.getString("content"));
						bean.setLongitude(item.getString("longitude"));
						bean.setLatitude(item.getString("latitude"));
						bean.setMemo(item.getString("memo"));
						messageBeanList.add(bean);
					}
				}
				map.put("msgs", messageBeanList);
				// page must be a JSON object holding p and m; getInt also accepts numeric strings
				// such as "2".
				JSONObject page = (JSONObject) jsonObject.get("page");
				map.put("p", page.getInt("p"));
				map.put("m", page.getInt("m"));
			} catch (Exception e) {
				// errors in the message list are ignored; code and txt are still returned
			}

		}
		return map;
	}

}
