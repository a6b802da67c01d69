package com.renmetor.superlauncher.http.flvcd;

import com.renmetor.superlauncher.util.MD5Util;

/**
 * The key of a parse request: the 32 lower-case hex digits of the MD5 of its text.
 */
public class GenerateMD5 {

    public static String getMD5(String text) {
        return MD5Util.get32MD5LowerCase(text);
    }
}
