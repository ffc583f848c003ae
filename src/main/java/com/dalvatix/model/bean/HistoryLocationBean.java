package com.dalvatix.model.bean;

/**
 * Times and coordinates are Strings kept as given; nothing here parses starttime and endtime or
 * checks their order.
 */
public class HistoryLocationBean {
	private String starttime;
	private String endtime;
	private String longitude;
	private String latitude;
	private String memo;

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}
}
