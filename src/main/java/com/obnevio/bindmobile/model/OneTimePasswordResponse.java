/*
 * Gson model for a one-time-password reply carrying a success flag, a numeric status, the phone
 * number, a session id, a string code and field errors. @Keep and Serializable let it survive code
 * shrinking and Java serialization.
 */
package com.obnevio.bindmobile.model;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

import com.google.gson.annotations.SerializedName;

@Keep
public class OneTimePasswordResponse implements Serializable {

    @SerializedName(value = "success")
    public boolean success;

    @SerializedName(value = "code")
    public int respCode;

    @SerializedName(value = "phoneNumber")
    public String phoneNumber;

    @SerializedName(value = "sessionId")
    public String sessionId;

    /**
     * Read from the JSON key "c", not "code"; the "code" key fills respCode.
     */
    @SerializedName(value = "c")
    public String code;

    @SerializedName(value = "errors")
    public List<Error> errors;

    @Keep
    public static final class Error implements Serializable {

        @SerializedName(value = "code")
        public String code;

        @SerializedName(value = "field-name")
        public String fieldName;

        @SerializedName(value = "message")
        public String message;
    }
}
