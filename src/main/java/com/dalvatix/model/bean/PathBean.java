package com.dalvatix.model.bean;

/**
 * One track point; latitude, longitude and time are Strings kept as set, unparsed, and null until
 * set.
 */
public class PathBean {
	private String latitude;
	private String longitude;
	private String time;
	private String type;

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
