package com.renmetor.superlauncher.util;

/**
 * Lower-case hex MD5 digests of a string's UTF-8 bytes.
 */
public class MD5Util {

    public static String get32MD5LowerCase(String str) {
        return CharUtil.stringToMD5(str);
    }

    /**
     * The middle 16 characters of the 32-character form.
     */
    public static String get16MD5LowerCase(String str) {
        return get32MD5LowerCase(str).substring(8, 24);
    }
}
