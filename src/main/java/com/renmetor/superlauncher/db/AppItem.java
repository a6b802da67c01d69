/*
 * Holds the content URIs for app_item rows: the table, an id base ending in a slash, and a '#'
 * pattern for one row.
 */
package com.renmetor.superlauncher.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AppItem implements BaseColumns {

	public static final Uri CONTENT_URI = Uri
			.parse("content://com.renmetor.superlauncher.AppItem/app_item");
	public static final Uri CONTENT_ID_URI_BASE = Uri
			.parse("content://com.renmetor.superlauncher.AppItem/app_item/");
	public static final Uri CONTENT_ID_URI_PATTERN = Uri
			.parse("content://com.renmetor.superlauncher.AppItem/app_item/#");
}
