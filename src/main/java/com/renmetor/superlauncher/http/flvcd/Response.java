/*
 * Mutable holder for one parsed reply: FLVCDTask fills it through the setters while reading JSON
 * fields, then hands it to the callback. The video list and the ts/te markers are also read back
 * during parsing, so that the CUSTOM step can locate and rewrite the playable URLs.
 */
package com.renmetor.superlauncher.http.flvcd;

public class Response {

	private String mSource;
	private String mUrl;
	private String mTitle;
	private String[] mFormatList;
	/**
	 * Null when a CUSTOM lookup found no address; otherwise it holds one slot per element of the
	 * reply's V array, or the single fetched address.
	 */
	private String[] mVideoList;
	private int mDuration;
	private String mCnote;
	private String mType;
	
	private String mTs;
	private String mTe;

	public String getSource() {
		return mSource;
	}

	public void setSource(String source) {
		this.mSource = source;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public void setFormatList(String[] formatList) {
		this.mFormatList = formatList;
	}

	public void setType(String type) {
		this.mType = type;
	}

	public String[] getVideoList() {
		return mVideoList;
	}

	public void setVideoList(String[] videoList) {
		this.mVideoList = videoList;
	}
	
	public String getTs() {
		return mTs;
	}

	public void setTs(String ts) {
		this.mTs = ts;
	}
	public String getTe() {
		return mTe;
	}

	public void setTe(String te) {
		this.mTe = te;
	}
	public int getDuration() {
		return mDuration;
	}

	public void setDuration(int duration) {
		this.mDuration = duration;
	}

	public String getCnote() {
		return mCnote;
	}

	public void setCnote(String cnote) {
		this.mCnote = cnote;
	}

}
