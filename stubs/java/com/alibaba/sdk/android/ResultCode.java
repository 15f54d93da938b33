// Stand-in for the Alibaba SDK's ResultCode: the codes its failure callbacks report.
package com.alibaba.sdk.android;

public class ResultCode {

    public static final ResultCode QUERY_ORDER_RESULT_EXCEPTION = new ResultCode(10010, "QUERY_ORDER_RESULT_EXCEPTION");

    /** The user left the trade page without paying. */
    static final ResultCode USER_CANCEL = new ResultCode(10003, "USER_CANCEL");

    public final int code;
    final String message;

    private ResultCode(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
