package com.dalvatix.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A promotion page picked in the web view; passed to OperateActivity as the "operate" extra.
 */
public class Operate implements Parcelable {
	private String url;
	private String title;
	private String details;
	private String iconurl;

	/**
	 * The argument order url, title, details, iconurl is the order CREATOR reads the parcel in.
	 * There are no setters, so an instance never changes after this.
	 */
	public Operate(String url, String title, String details, String iconurl) {
		this.url = url;
		this.title = title;
		this.details = details;
		this.iconurl = iconurl;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getDetails() {
		return details;
	}

	public String getIconurl() {
		return iconurl;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the read order in createFromParcel. writeString accepts null,
		// which reads back as null.
		dest.writeString(url);
		dest.writeString(title);
		dest.writeString(details);
		dest.writeString(iconurl);
	}

	public static final Parcelable.Creator<Operate> CREATOR = new Parcelable.Creator<Operate>() {
		@Override
		public Operate createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the four reads fill url, title, details
			// and iconurl in the order they were written.
			return new Operate(in.readString(), in.readString(), in.readString(), in.readString());
		}

		@Override
		public Operate[] newArray(int size) {
			return new Operate[size];
		}
	};
}
