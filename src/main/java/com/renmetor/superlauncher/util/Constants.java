/*
 * Holds one shared intent action string for other classes to reference.
 */
package com.renmetor.superlauncher.util;

public class Constants {
	public static String ACTION_OPENNI_FLOAT_VIEW_SHOW = "com.letv.openni.float.view.show";
}
