/*
 * Bundles an int status, a User, a token and result, msg and error strings. It has getters only,
 * so an unset status reads 0 and the rest read null.
 */
package com.cyrotec.bean;

public class UserBean {
    private int status;
    private User user;
    private String token;
    private String result;
    private String msg;
    private String error;

    public int getStatus() {
        return status;
    }

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public String getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getError() {
        return error;
    }
}
