/*
 * Holds the content URIs for four channel tables under one authority: channel, channel_history,
 * channel_collection and channel_stream. Each table has three forms: the table URI, an id base
 * ending in a slash for appending row ids, and a '#' pattern for one row. Unlike the badge and
 * item URI holders, this class does not implement BaseColumns.
 */
package com.renmetor.superlauncher.db;

import android.net.Uri;

public class Channel {
	public static final Uri CONTENT_URI_CHANNEL = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel");
	public static final Uri CONTENT_ID_URI_BASE_CHANNEL = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel/");
	public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel/#");

	/**
	 * Same three forms as channel, for the channel_history table.
	 */
	public static final Uri CONTENT_URI_CHANNEL_HISTORY = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_history");
	public static final Uri CONTENT_ID_URI_BASE_CHANNEL_HISTORY = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_history/");
	public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_HISTORY = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_history/#");

	/**
	 * Same three forms, for the channel_collection table.
	 */
	public static final Uri CONTENT_URI_CHANNEL_COLLECTION = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_collection");
	public static final Uri CONTENT_ID_URI_BASE_CHANNEL_COLLECTION = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_collection/");
	public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_COLLECTION = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_collection/#");

	/**
	 * Same three forms, for the channel_stream table.
	 */
	public static final Uri CONTENT_URI_CHANNEL_STREAM = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_stream");
	public static final Uri CONTENT_ID_URI_BASE_CHANNEL_STREAM = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_stream/");
	public static final Uri CONTENT_ID_URI_PATTERN_CHANNEL_STREAM = Uri
			.parse("content://com.renmetor.superlauncher.Channel/channel_stream/#");
}
