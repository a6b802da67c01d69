/*
 * Callbacks an HTTP request reports through, each tagged with its request code.
 */
package com.renmetor.superlauncher.http;

public interface HttpRequestCallback {
	public void onStart(int requestCode);
	public void onSuccess(int requestCode, String identifier, Object object);
	public void onError(int requestCode, int errorCode);
	public void onCancel(int requestCode);
}
