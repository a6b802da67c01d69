/*
 * Returns the device model string that the platform reports in Build.MODEL.
 */
package com.renmetor.superlauncher.util;

import android.os.Build;

public class Product {

	public static String getProductName() {
		return Build.MODEL;
	}
}
