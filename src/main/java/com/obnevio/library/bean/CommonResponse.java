package com.obnevio.library.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The service's usual answer envelope for voice/transcribe calls: a result code (0 is success),
 * a message and a data string whose meaning depends on the code.
 */
public class CommonResponse {
    @SerializedName("code")
    private int code;
    @SerializedName("message")
    private String message;
    @SerializedName("data")
    private String data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "CommonResponse{code=" + code + ", message=" + message + ", data=" + data + "}";
    }
}
