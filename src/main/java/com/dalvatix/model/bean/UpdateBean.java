package com.dalvatix.model.bean;

/**
 * Update details as Strings stored unparsed; updatetype and the version fields are not interpreted
 * here, and any field left unset reads null.
 */
public class UpdateBean {
	private String content;
	private String downloadurl;
	private String flen;
	private String fmd5;
	private String showversion;
	private String tarversion;
	private String title;
	private String updatetype;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDownloadurl() {
		return downloadurl;
	}

	public void setDownloadurl(String downloadurl) {
		this.downloadurl = downloadurl;
	}

	public void setFlen(String flen) {
		this.flen = flen;
	}

	public String getFmd5() {
		return fmd5;
	}

	public void setFmd5(String fmd5) {
		this.fmd5 = fmd5;
	}

	public void setShowversion(String showversion) {
		this.showversion = showversion;
	}

	public void setTarversion(String tarversion) {
		this.tarversion = tarversion;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUpdatetype() {
		return updatetype;
	}

	public void setUpdatetype(String updatetype) {
		this.updatetype = updatetype;
	}
}
