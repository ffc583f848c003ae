package com.dalvatix.model.bean;

/**
 * Both fields are kept as set and read null until set.
 */
public class SafeSquareSearchBean {
	private String memo;
	private String name;

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
