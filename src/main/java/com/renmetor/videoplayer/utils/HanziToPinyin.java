/*
 * Wraps an ICU transliterator in a lazily created singleton. get walks the input one char at a
 * time and emits a PINYIN token for each Han char. Every other char is gathered into runs, and
 * each run becomes a single token marked LATIN if it is all ASCII and UNKNOWN otherwise. Null or
 * empty input gives an empty list.
 */
package com.renmetor.videoplayer.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits text into tokens, spelling each Chinese character in pinyin without tones, so that
 * names sort by their sound.
 */
public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private static HanziToPinyin sInstance;

    private final Transliterator mTransliterator;

    private HanziToPinyin() {
        // The compound ID first romanizes Han into Latin letters with tone marks, then Latin-ASCII
        // strips the marks, which leaves toneless ASCII spelling.
        mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    /**
     * One token for each Chinese character, in upper case, and one for each run of other text.
     */
    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder other = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            // The check is made per UTF-16 char. A Han character outside the BMP comes as a
            // surrogate pair, whose halves are not HAN, so it joins an other-text run and makes
            // that run UNKNOWN.
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                // The pending run is flushed first to keep the tokens in input order. For example,
                // "ab中c" gives LATIN "ab", then PINYIN "ZHONG", then LATIN "c".
                if (other.length() > 0) {
                    tokens.add(otherToken(other.toString()));
                    other.setLength(0);
                }
                // trim drops spaces around the transliterated text. Upper-casing with Locale.US
                // keeps the result the same whatever the device locale is.
                String pinyin = mTransliterator.transliterate(String.valueOf(c)).trim();
                tokens.add(new Token(Token.PINYIN, String.valueOf(c), pinyin.toUpperCase(Locale.US)));
            } else {
                other.append(c);
            }
        }
        if (other.length() > 0) {
            tokens.add(otherToken(other.toString()));
        }
        return tokens;
    }

    private static Token otherToken(String text) {
        boolean latin = true;
        for (int i = 0; i < text.length(); i++) {
            // Any char above 0x7f, such as an accented letter or full-width punctuation, marks the
            // whole run UNKNOWN.
            if (text.charAt(i) > 0x7f) {
                latin = false;
            }
        }
        return new Token(latin ? Token.LATIN : Token.UNKNOWN, text, text);
    }
}
