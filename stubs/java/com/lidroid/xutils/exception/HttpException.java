// Stand-in for xUtils 2's HttpException: why a request failed (the message names the HTTP status
// when the server answered with an error).
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    public HttpException(String detailMessage, Throwable cause) {
        super(detailMessage, cause);
    }
}
