/*
 * Holds the three fields of a payment result map. A null map, or a missing key, leaves the
 * matching fields null, so callers must handle null from every getter.
 */
package com.dalrifen.eschool.util;

import java.util.Map;

/**
 * 支付结果，解析PayTask.payV2返回的Map
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    /**
     * "9000" = 支付成功
     */
    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }
}
