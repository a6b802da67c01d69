/*
 * String helpers for display text, zero padding, MD5 hashing and stripping byte-order marks.
 * formatString chains into bj2qj: it removes or swaps some punctuation and inserts line breaks at
 * a fixed width. It then widens ASCII symbols and letters to their full-width forms.
 */
package com.renmetor.superlauncher.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class CharUtil {
	/**
     * change the half-angle characters to full-angle characters,
     * dropping spaces
     */
    public static String bj2qj(String src) {
        if (src == null) {
            return src;
        }
        StringBuilder buf = new StringBuilder(src.length());
        char[] ca = src.toCharArray();
        for (int i = 0; i < ca.length; i++) {
            if (ca[i] == ' ') {
                continue;
            }
            // Printable ASCII from '!' (33) to '~' (126) shifts by 65248 into the full-width
            // block, e.g. 'A' (65) becomes 65313; newlines and other characters pass unchanged.
            if (ca[i] < '\177' && ca[i] > '\40') {
                buf.append((char)(ca[i] + 65248));
            } else {
                buf.append(ca[i]);
            }
        }
        return buf.toString();
    }

    // normalize some punctuation, break the line every needShow characters and convert to full-angle
    public static String formatString(String needFormat, int needShow) {
        String[] punctuation = new String[] { "，", "！", "。", "《", "》", "（", "）", "：", " ", "“", "”", "‘", "’", "·", "……"};
        String[] need = new String[] { ",", "!", ".", "<<", ">>", "(", ")", ":", "", "\"", "・", "～"};
        // Only indexes 8 to 14 are used: the five marks at 8 to 12 are removed, and the two at 13
        // and 14 are swapped for other marks.
        String strFormat = needFormat.replaceAll(punctuation[8], need[8]).replaceAll(punctuation[9], need[8])
            .replaceAll(punctuation[10], need[8]).replaceAll(punctuation[11], need[8]).replaceAll(punctuation[12], need[8])
            .replaceAll(punctuation[13], need[10]).replaceAll(punctuation[14], need[11]);
        List<String> list = new ArrayList<String>();
        char[] chars = strFormat.toCharArray();
        for(int split = 0; split < chars.length; ++split) {
            // A newline goes before every needShow-th character, so "abcdefg" with 3 gives
            // "abc\ndef\ng" before widening; a needShow of 0 throws ArithmeticException when the
            // text has two or more characters.
            if(split != 0 && split % needShow == 0) {
                list.add("\n");
                list.add("" + chars[split]);
            } else {
                list.add("" + chars[split]);
            }
        }
        StringBuilder myNeed = new StringBuilder();
        for (String item : list) {
            myNeed.append(item);
        }
        String result = bj2qj(myNeed.toString());
        return result;
    }

	public static String integerToString(int num) {
		// Pads 0 to 99 to three digits, e.g. 7 becomes "007" and 42 becomes "042"; negatives and
		// larger values are returned as is.
		if (num >= 0 && num < 10) {
			return "00" + String.valueOf(num);
		} else if (num >= 10 && num < 100){
			return "0" + String.valueOf(num);
		} else {
			return String.valueOf(num);
		}
	}
	
	public static String stringToMD5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Bytes below 0x10 get a leading zero, so the result has 32 lowercase hex digits.
			if ((b & 0xFF) < 0x10) {
				hex.append("0");
			}
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}
	
	public static String removeIllegalCharacter(String string) {
		StringBuffer name = new StringBuffer();
		for (int i = 0; i < string.length(); i++) {
			// Drops every U+FEFF byte-order mark, wherever it appears.
			if (string.charAt(i) != '\uFEFF') {
				name.append(string.charAt(i));
			}
		}
		return name.toString();
	}
}
