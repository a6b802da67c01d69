package com.melrodor.ott.domain;

/**
 * One stored report row: its database id and the data sent for it.
 */
public class OttData {

	private String mID;

	private String mData;

	public String getmID() {
		return mID;
	}

	public void setmID(String mID) {
		this.mID = mID;
	}

	public String getmData() {
		return mData;
	}

	public void setmData(String mData) {
		this.mData = mData;
	}
}
