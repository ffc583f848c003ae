package com.dalvatix.model.bean;

/**
 * One linked watch; watchid, role and the other fields are Strings kept exactly as set, with no
 * checks, and read null until set.
 */
public class WatchBean {
	private String watchid;
	private String mobile;
	private String faceurl;
	private String qrcodeurl;
	private String role;
	private String relationship;

	public String getWatchid() {
		return watchid;
	}

	public void setWatchid(String watchid) {
		this.watchid = watchid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getQrcodeurl() {
		return qrcodeurl;
	}

	public void setQrcodeurl(String qrcodeurl) {
		this.qrcodeurl = qrcodeurl;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getRelationship() {
		return relationship;
	}

	public void setRelationship(String relationship) {
		this.relationship = relationship;
	}
}
