package com.obnevio.profile.bean;

/**
 * Base of the sharing service's answers that the presenter posts on the bus: httpCode is the HTTP
 * status, code the service's own result code (200 is success) and msg its message.
 */
public class ProfileBaseBean {
    private int httpCode;
    private int code;
    private String msg;

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
