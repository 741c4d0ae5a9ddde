/*
 * Splits the raw string on semicolons and, for each part, keeps the braced value of whichever key
 * the part starts with; keys missing from the string leave their field null.
 */
package com.dradabex.baselibrary.control.Pay;

import android.text.TextUtils;

/**
 * Alipay's pay() result, a string such as
 * "resultStatus={9000};memo={...};result={...}". Status 9000 is paid, 6001 cancelled.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // resultStatus must be tested before result, since "resultStatus" also starts with
            // "result" and getValue would then return null for it.
            if (resultParam.startsWith("resultStatus")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result")) {
                result = getValue(resultParam, "result");
            } else if (resultParam.startsWith("memo")) {
                memo = getValue(resultParam, "memo");
            }
        }
    }

    /**
     * The text between "key={" and the last "}".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        int start = content.indexOf(prefix);
        int end = content.lastIndexOf("}");
        // The key must open the part and a closing brace must follow it; for example, "memo={ok}"
        // gives start 0 and end 8, so the substring from 6 to 8 is "ok".
        if (start != 0 || end < prefix.length()) {
            return null;
        }
        return content.substring(prefix.length(), end);
    }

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
