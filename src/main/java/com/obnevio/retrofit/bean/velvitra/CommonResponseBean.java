/*
 * Response beans of the space service extend this base to inherit the shared status object, and
 * some calls parse into the nested child class alone. A bean built in code starts with an empty
 * child object, so getCommonResponse returns non-null until setCommonResponse is given null.
 */
package com.obnevio.retrofit.bean.velvitra;

import androidx.annotation.Keep;

/**
 * Base of the service responses: every body carries a "commonResponse" object whose status 0 means
 * success, with a message otherwise.
 */
@Keep
public class CommonResponseBean {

    private CommonResponseChildBean commonResponse = new CommonResponseChildBean();

    public CommonResponseChildBean getCommonResponse() {
        return commonResponse;
    }

    public void setCommonResponse(CommonResponseChildBean commonResponse) {
        this.commonResponse = commonResponse;
    }

    /**
     * The "commonResponse" object itself; some calls answer with it alone.
     */
    @Keep
    public static class CommonResponseChildBean {
        /**
         * status, code and commonCode keep their defaults (0, 0 and null) when never set, so a
         * child object that was never filled in reads as status 0.
         */
        private int status;
        private String msg;
        private int code;
        private String commonCode;

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getCommonCode() {
            return commonCode;
        }

        public void setCommonCode(String commonCode) {
            this.commonCode = commonCode;
        }

        @Override
        public String toString() {
            // commonCode is left out, so two responses that differ only there print the same.
            return "CommonResponse{status=" + status + ", msg=" + msg + ", code=" + code + "}";
        }
    }
}
