package com.dalvatix.model.bean;

/**
 * Every field except switchOn is a String stored unchecked and null until set; switchOn starts
 * false.
 */
public class ClockBean {
	private String name;
	private String date;
	private String id;
	private String type;
	private boolean switchOn;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isSwitchOn() {
		return switchOn;
	}

	public void setSwitchOn(boolean switchOn) {
		this.switchOn = switchOn;
	}
}
