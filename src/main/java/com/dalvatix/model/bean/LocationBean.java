package com.dalvatix.model.bean;

/**
 * Position plus device and wearer details. Every field is a String kept exactly as set, including
 * numeric ones such as latitude, longitude, step, power, calorie and age. Nothing is parsed,
 * range-checked or defaulted, so any field not set stays null.
 */
public class LocationBean {
	private String endtime;
	private String faceurl;
	private String latitude;
	private String longitude;
	private String memo;
	private String name;
	private String starttime;
	private String calorie;
	private String comparefood;
	private String step;
	private String power;
	private String sex;
	private String age;
	private String height;
	private String mobile;
	private String telecomsOperator;

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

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

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public void setCalorie(String calorie) {
		this.calorie = calorie;
	}

	public void setComparefood(String comparefood) {
		this.comparefood = comparefood;
	}

	public void setStep(String step) {
		this.step = step;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getTelecomsOperator() {
		return telecomsOperator;
	}

	public void setTelecomsOperator(String telecomsOperator) {
		this.telecomsOperator = telecomsOperator;
	}
}
