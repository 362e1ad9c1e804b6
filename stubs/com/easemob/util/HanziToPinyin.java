// Stand-in for the Easemob SDK's com.easemob.util.HanziToPinyin.
package com.easemob.util;

import android.icu.text.Collator;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Splits a string into one token per character. For a Chinese character the target is the
 * upper-case initial letter of its pinyin, found by sorting it with the Chinese (pinyin)
 * collation against the first character of each initial; any other character is its own target.
 */
public class HanziToPinyin {
    private static final String FIRSTS = "阿八嚓哒妸发旮哈讥咔垃妈拏噢妑七呥仨他屲夕丫帀";
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";
    private static HanziToPinyin instance;

    private final Collator collator = Collator.getInstance(Locale.CHINA).freeze();

    public static class Token {
        public String source;
        public String target;
    }

    public static synchronized HanziToPinyin getInstance() {
        if (instance == null) {
            instance = new HanziToPinyin();
        }
        return instance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        for (int i = 0; i < input.length(); i++) {
            Token token = new Token();
            token.source = input.substring(i, i + 1);
            token.target = token.source;
            if (Character.UnicodeScript.of(input.charAt(i)) == Character.UnicodeScript.HAN
                    && collator.compare(token.source, FIRSTS.substring(0, 1)) >= 0) {
                int k = FIRSTS.length() - 1;
                while (k > 0 && collator.compare(token.source, FIRSTS.substring(k, k + 1)) < 0) {
                    k--;
                }
                // The target is only the initial letter, whereas the real class gives the
                // character's whole pinyin syllable.
                token.target = LETTERS.substring(k, k + 1);
            }
            tokens.add(token);
        }
        return tokens;
    }
}
