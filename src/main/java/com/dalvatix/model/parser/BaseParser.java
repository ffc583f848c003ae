package com.dalvatix.model.parser;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Each subclass turns one server response into a map, usually holding "code" and "txt" from the
 * "msg" object.
 */
public abstract class BaseParser {
	/**
	 * @Description 子类可实现这个方法来解析json数据
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public abstract HashMap<String, Object> parseJSON(String json) throws JSONException;
}
