/*
 * Holds the content URIs for app_badge rows: the whole table, an id base ending in a slash for
 * appending row ids, and a pattern whose '#' matches one row.
 */
package com.renmetor.superlauncher.db;

import android.net.Uri;
import android.provider.BaseColumns;

public final class AppBadge implements BaseColumns{

	public static final Uri  CONTENT_URI = Uri.parse("content://com.renmetor.superlauncher.AppBadge/app_badge");
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse("content://com.renmetor.superlauncher.AppBadge/app_badge/");
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse("content://com.renmetor.superlauncher.AppBadge/app_badge/#");
}
