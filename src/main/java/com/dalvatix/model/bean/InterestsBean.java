package com.dalvatix.model.bean;

/**
 * checked is a String, not a boolean; it is returned exactly as set.
 */
public class InterestsBean {
	private String id;
	private String name;
	private String checked;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChecked() {
		return checked;
	}

	public void setChecked(String checked) {
		this.checked = checked;
	}
}
