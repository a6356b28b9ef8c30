/*
 * Weibo SDK exception that also carries the HTTP status code of the failed request, fixed at
 * construction and read through getStatusCode.
 */
package com.rallefen.yw.common.thridlogin.weibo.exception;

import com.sina.weibo.sdk.exception.WeiboException;

public class WeiboHttpException extends WeiboException {
    private static final long serialVersionUID = 1L;
    private final int mStatusCode;

    public WeiboHttpException(String detailMessage, int statusCode) {
        super(detailMessage);
        this.mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }
}
