/*
 * Turns the members array of a JSON reply into a list of Family beans, stored under "members"
 * beside the result code and text. Each element contributes id, faceurl, relationship, mobile,
 * role and userid as strings.
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.Family;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyMembersParser extends BaseParser {

	@Override
	public HashMap<String, Object> parseJSON(String json) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject jsonObject = new JSONObject(json);
		JSONObject msg = jsonObject.getJSONObject("msg");
		// 获取返回信息的txt和code
		map.put("code", msg.get("rstcode"));
		map.put("txt", msg.get("rsttext"));
		// When members is absent or null, the map has no "members" key at all rather than an empty
		// list, so callers must check for it.
		if (!jsonObject.isNull("members")) {
			// 获取json中的数组
			JSONArray members = (JSONArray) jsonObject.get("members");
			// 获取数组中的每条信息
			List<Family> memberBeanList = new ArrayList<Family>();
			for (int i = 0; i < members.length(); i++) {
				JSONObject member = (JSONObject) members.get(i);
				// Every element must carry all six keys; one missing key throws JSONException and
				// discards the whole parse.
				if (member != null) {
					Family bean = new Family();
					bean.setId(member.getString("id"));
					bean.setFaceurl(member.getString("faceurl"));
					bean.setRelationship(member.getString("relationship"));
					bean.setMobile(member.getString("mobile"));
					bean.setRole(member.getString("role"));
					bean.setUserid(member.getString("userid"));
					memberBeanList.add(bean);
				}
			}
			map.put("members", memberBeanList);
		}
		return map;
	}

}
