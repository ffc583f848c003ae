/*
 * Holds what one request needs as public fields with getters: URL, host, parameter map, timeout,
 * Android context and a BaseParser.
 */
package com.dalvatix.model.vo;

import android.content.Context;

import com.dalvatix.model.parser.BaseParser;

import java.util.HashMap;

public class RequestVo {

	/**
	 * Defaults to 20000 unless a caller assigns the field.
	 */
	public int requestTimeout = 20000;
	public String requestUrl;
	public String host;
	public Context context;
	public HashMap<String, String> requestDataMap;
	public BaseParser jsonParser;

	public int getRequestTimeout() {
		return requestTimeout;
	}

	public String getRequestUrl() {
		return requestUrl;
	}

	public String getHost() {
		return host;
	}

	public Context getContext() {
		return context;
	}

	public HashMap<String, String> getRequestDataMap() {
		return requestDataMap;
	}

	public BaseParser getJsonParser() {
		return jsonParser;
	}

}
