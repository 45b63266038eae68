/*
 * Reads an authorization result map: resultStatus is copied as given, and result_code is taken
 * from the "&"-separated result text, optionally without surrounding quotes.
 */
package com.dalrifen.eschool.util;

import java.util.Map;

/**
 * 授权结果。result is "k=v&k=v"; result_code is taken from it.
 */
public class AuthResult {
    private String resultStatus;
    private String resultCode;

    /**
     * A null map or a missing result leaves the missing fields null.
     */
    public AuthResult(Map<String, String> rawResult, boolean removeBrackets) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        String result = rawResult.get("result");
        if (result == null) {
            return;
        }
        // If result_code appears more than once, the last pair wins.
        for (String pair : result.split("&")) {
            if (pair.startsWith("result_code=")) {
                resultCode = pair.substring("result_code=".length());
                // values may come quoted: result_code="200"
                if (removeBrackets && resultCode.startsWith("\"") && resultCode.endsWith("\"")
                        && resultCode.length() >= 2) {
                    // E.g. "200" in quotes becomes 200; a single quote character alone fails the
                    // length check and is kept.
                    resultCode = resultCode.substring(1, resultCode.length() - 1);
                }
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * "200" = 授权成功
     */
    public String getResultCode() {
        return resultCode;
    }
}
