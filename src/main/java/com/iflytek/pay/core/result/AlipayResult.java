package com.iflytek.pay.core.result;

import android.text.TextUtils;

/**
 * 支付宝 SDK 返回的结果串：resultStatus={9000};memo={...};result={...}
 */
public class AlipayResult {
    private String resultStatus;

    public AlipayResult(String rawResult) {
        if (!TextUtils.isEmpty(rawResult)) {
            resultStatus = valueOf(rawResult, "resultStatus");
        }
    }

    private static String valueOf(String raw, String key) {
        // Returns the text between "key={" and the next "}", so "resultStatus={9000};" gives
        // "9000". Returns null if either is missing.
        int start = raw.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        // Skips the key and its two characters "={".
        start += key.length() + 2;
        int end = raw.indexOf("}", start);
        return end < 0 ? null : raw.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
