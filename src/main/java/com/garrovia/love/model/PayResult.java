/*
 * Pulls the resultStatus value out of a semicolon-separated result string. The constructor does
 * all the parsing. getResultStatus stays null for null input, or when no part starts with
 * resultStatus=.
 */
package com.garrovia.love.model;

/**
 * Reads the result string returned by the Alipay pay call, of the form
 * "resultStatus={9000};memo={...};result={...}". Only resultStatus is used ("9000" = paid,
 * "8000" = still being confirmed).
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // Each part is matched on its prefix, and a repeated key leaves the last value. Example:
        // "resultStatus={8000};memo={}" yields 8000.
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                resultStatus = valueOf(part.substring("resultStatus=".length()));
            }
        }
    }

    private static String valueOf(String value) {
        // Only one pair of enclosing braces is stripped, so both "9000" and "{9000}" give 9000.
        if (value.startsWith("{") && value.endsWith("}")) {
            return value.substring(1, value.length() - 1);
        }
        return value;
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
