/*
 * Plain holder for an error reply: a numeric error code that stays -1 until set, plus code and
 * description strings.
 */
package com.renmetor.superlauncher.http.flvcd;

public class Error {

	private int mError = -1;
	private String mCode;
	private String mDescription;
	
	public void setError(int error) {
		this.mError = error;
	}
	public String getCode() {
		return mCode;
	}

	public void setCode(String code) {
		this.mCode = code;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}
}
