/*
 * Maps a JSON reply to the "msg" result code and text and, when a "squares" array is present, a
 * list of SafeSquareBean objects built from its entries, stored under "squares".
 */
package com.dalvatix.model.parser;

import com.dalvatix.model.bean.SafeSquareBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全范围解析类
 */
public class SafeSquareParser extends BaseParser {
	@Override
	public HashMap<String, Object> parseJSON(String jsonStr) throws JSONException {
		HashMap<String, Object> map = new HashMap<String, Object>();
		JSONObject json = new JSONObject(jsonStr);
		JSONObject msg = json.getJSONObject("msg");
		map.put("code", msg.get("rstcode"));
		map.put("txt", msg.get("rsttext"));
		if (!json.isNull("squares")) {
			// The cast throws ClassCastException if "squares" is present but not an array.
			JSONArray squares = (JSONArray) json.get("squares");
			List<SafeSquareBean> squareBeanList = new ArrayList<SafeSquareBean>();
			for (int i = 0; i < squares.length(); i++) {
				// Each entry must be an object carrying all six keys; getString throws
				// JSONException for a missing one, which aborts the whole parse.
				JSONObject square = (JSONObject) squares.get(i);
				if (null != square) {
					SafeSquareBean squareBean = new SafeSquareBean();
					squareBean.setId(square.getString("id"));
					squareBean.setName(square.getString("name"));
					squareBean.setMemo(square.getString("memo"));
					squareBean.setRadius(square.getString("radius"));
					squareBean.setLatitude(square.getString("latitude"));
					squareBean.setLongitude(square.getString("longitude"));
					squareBeanList.add(squareBean);
				}
			}
			map.put("squares", squareBeanList);
		}
		return map;
	}
}
