/*
 * Receives progress and result messages as JSON text with code and msg.
 */
package com.cloud.upload;

public interface ICallBack
{
	public void callback(String message);
}
