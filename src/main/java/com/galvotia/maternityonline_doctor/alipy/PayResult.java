package com.galvotia.maternityonline_doctor.alipy;

/**
 * 支付宝支付结果: parses the string PayTask.pay returns, "resultStatus={…};memo={…};result={…}".
 * A part that is missing leaves its value null.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        // the result part may hold ";" itself, so split only where the next known key starts
        for (String resultParam : rawResult.split(";(?=(resultStatus|memo|result)=\\{)")) {
            if (resultParam.startsWith("resultStatus={")) {
                resultStatus = getValue(resultParam, "resultStatus");
            } else if (resultParam.startsWith("result={")) {
                result = getValue(resultParam, "result");
            }
        }
    }

    private String getValue(String content, String key) {
        String prefix = key + "={";
        int end = content.lastIndexOf("}");
        return end < prefix.length() ? null : content.substring(prefix.length(), end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
