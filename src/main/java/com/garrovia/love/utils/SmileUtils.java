/*
 * Maps each bracketed text code to a drawable in an insertion-ordered table, filled once by the
 * static block. getSmiledText wraps any text in a Spannable, and addSmiles lays an ImageSpan over
 * every occurrence of every code. containsKey tells callers whether a token is exactly one of the
 * codes. The table is never changed after class initialisation, so reads from any thread see the
 * same mapping.
 */
package com.garrovia.love.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.garrovia.love.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Emoticons: text codes in square brackets shown as the drawables ee_1 ... ee_35.
 * The compose screens read the fields ee_N by reflection, so names and package must stay.
 */
public class SmileUtils {
    /**
     * Codes are matched as exact substrings with their brackets. Each must be unique, since the
     * map can hold only one drawable per key.
     */
    public static final String ee_1 = "[):]";
    public static final String ee_2 = "[:D]";
    public static final String ee_3 = "[;)]";
    public static final String ee_4 = "[:-o]";
    public static final String ee_5 = "[:p]";
    public static final String ee_6 = "[(H)]";
    public static final String ee_7 = "[:@]";
    public static final String ee_8 = "[:s]";
    public static final String ee_9 = "[:$]";
    public static final String ee_10 = "[:(]";
    public static final String ee_11 = "[:'(]";
    public static final String ee_12 = "[:|]";
    public static final String ee_13 = "[(a)]";
    public static final String ee_14 = "[8o|]";
    public static final String ee_15 = "[8-|]";
    public static final String ee_16 = "[+o(]";
    public static final String ee_17 = "[<o)]";
    public static final String ee_18 = "[|-)]";
    public static final String ee_19 = "[*-)]";
    public static final String ee_20 = "[:-#]";
    public static final String ee_21 = "[:-*]";
    public static final String ee_22 = "[^o)]";
    public static final String ee_23 = "[8-)]";
    public static final String ee_24 = "[(|)]";
    public static final String ee_25 = "[(u)]";
    public static final String ee_26 = "[(S)]";
    public static final String ee_27 = "[(*)]";
    public static final String ee_28 = "[(#)]";
    public static final String ee_29 = "[(R)]";
    public static final String ee_30 = "[({)]";
    public static final String ee_31 = "[(})]";
    public static final String ee_32 = "[(k)]";
    public static final String ee_33 = "[(F)]";
    public static final String ee_34 = "[(W)]";
    public static final String ee_35 = "[(D)]";

    /**
     * LinkedHashMap keeps the ee_1 to ee_35 order. That order fixes how addSmiles scans, so when
     * two codes overlap in the text, the one scanned first gets the span.
     */
    private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

    static {
        // Each code is paired with the drawable of the same number; a mismatch would show the
        // wrong picture, and a missing line would leave that code as plain text.
        emoticons.put(ee_1, R.drawable.ee_1);
        emoticons.put(ee_2, R.drawable.ee_2);
        emoticons.put(ee_3, R.drawable.ee_3);
        emoticons.put(ee_4, R.drawable.ee_4);
        emoticons.put(ee_5, R.drawable.ee_5);
        emoticons.put(ee_6, R.drawable.ee_6);
        emoticons.put(ee_7, R.drawable.ee_7);
        emoticons.put(ee_8, R.drawable.ee_8);
        emoticons.put(ee_9, R.drawable.ee_9);
        emoticons.put(ee_10, R.drawable.ee_10);
        emoticons.put(ee_11, R.drawable.ee_11);
        emoticons.put(ee_12, R.drawable.ee_12);
        emoticons.put(ee_13, R.drawable.ee_13);
        emoticons.put(ee_14, R.drawable.ee_14);
        emoticons.put(ee_15, R.drawable.ee_15);
        emoticons.put(ee_16, R.drawable.ee_16);
        emoticons.put(ee_17, R.drawable.ee_17);
        emoticons.put(ee_18, R.drawable.ee_18);
        emoticons.put(ee_19, R.drawable.ee_19);
        emoticons.put(ee_20, R.drawable.ee_20);
        emoticons.put(ee_21, R.drawable.ee_21);
        emoticons.put(ee_22, R.drawable.ee_22);
        emoticons.put(ee_23, R.drawable.ee_23);
        emoticons.put(ee_24, R.drawable.ee_24);
        emoticons.put(ee_25, R.drawable.ee_25);
        emoticons.put(ee_26, R.drawable.ee_26);
        emoticons.put(ee_27, R.drawable.ee_27);
        emoticons.put(ee_28, R.drawable.ee_28);
        emoticons.put(ee_29, R.drawable.ee_29);
        emoticons.put(ee_30, R.drawable.ee_30);
        emoticons.put(ee_31, R.drawable.ee_31);
        emoticons.put(ee_32, R.drawable.ee_32);
        emoticons.put(ee_33, R.drawable.ee_33);
        emoticons.put(ee_34, R.drawable.ee_34);
        emoticons.put(ee_35, R.drawable.ee_35);
    }

    /**
     * Puts an image span over every emoticon code in the spannable that has none yet.
     */
    private static void addSmiles(Context context, Spannable spannable) {
        // Positions are searched in this string snapshot. Spans never change the characters, so
        // the indices stay valid for the spannable.
        String text = spannable.toString();
        for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
            String code = entry.getKey();
            int start = text.indexOf(code);
            while (start >= 0) {
                int end = start + code.length();
                // Skips any range already touched by an ImageSpan, even partly. A second run over
                // the same spannable therefore adds nothing.
                if (spannable.getSpans(start, end, ImageSpan.class).length == 0) {
                    // Exclusive at both ends, so text typed right against either edge does not
                    // join the image span.
                    spannable.setSpan(new ImageSpan(context, entry.getValue()), start, end,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // Searching resumes at the end of this match, so matches never overlap. Example:
                // "[:D][:D]" gets spans at 0–4 and 4–8.
                start = text.indexOf(code, end);
            }
        }
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        // The factory copies existing spans of the input, and any ImageSpans among them block new
        // images in the same range.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text);
        addSmiles(context, spannable);
        return spannable;
    }

    public static boolean containsKey(String key) {
        // Exact key match only: a code without its brackets, or with extra characters around it,
        // is not found.
        return emoticons.containsKey(key);
    }
}
