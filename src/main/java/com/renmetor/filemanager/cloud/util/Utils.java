package com.renmetor.filemanager.cloud.util;

import org.json.JSONObject;

/**
 * Reading the cloud server's JSON and laying out grids.
 */
public class Utils {

    /** The key's string, or the default when it is missing or null. */
    public static String safeJSONString(JSONObject obj, String key, String def) {
        if (obj == null || !obj.has(key) || obj.isNull(key)) {
            return def;
        }
        return obj.optString(key, def);
    }

    /** The text as a number of zero or more; 0 for a negative number or one that isn't. */
    public static int safePositiveInteger(String value) {
        try {
            return Math.max(0, Integer.parseInt(value.trim()));
        } catch (Exception e) {
            return 0;
        }
    }

    /** Equal texts, where two nulls count as equal. */
    public static boolean strEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * The 1-based row of the item at this position in a grid of this many columns: positions 0
     * to cols-1 are row 1.
     */
    public static int calculateLineInGridView(int position, int cols) {
        return (position + 1) / cols + ((position + 1) % cols == 0 ? 0 : 1);
    }
}
