/*
 * Holds a msg string and an int code, both read-only.
 */
package com.cyrotec.bean;

public class SignupCode {
    private String msg;
    private int code;

    public String getMsg() {
        return msg;
    }

    public int getCode() {
        return code;
    }
}
