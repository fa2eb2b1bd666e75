/*
 * Asks the unbindUserByAuthToken endpoint to remove the weixin binding for the given auth token,
 * sending signed JSON, and returns the reply as a JSONObject. No session id is sent, so it does
 * not depend on the login session. A request error is logged and becomes an empty JSONObject.
 */
package com.obnevio.evertask.wxapi;

import com.evernote.util.HttpJsonClient;

import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.ApiHelpers;

class UnbindUserTask implements Callable {
    final String authToken;
    UnbindUserTask(WechatLoginPresenter presenter, final String authToken) {
        this.authToken = authToken;
    }
    @Override
    public Object call() throws Exception {
        Request.Builder builder = HttpJsonClient.newRequestBuilder(WechatLoginPresenter.getServiceUrl() + "/third/auth/v1/unbindUserByAuthToken");
        FormBody.Builder formBuilder = new FormBody.Builder();
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("authToken", authToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This put sits outside the try above, so a JSONException from it would propagate from
        // call().
        paramsObject.put("platform", "weixin");
        WechatLoginPresenter.addSignature(paramsObject);
        builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsObject.toString()));
        JSONObject response;
        try {
            response = HttpJsonClient.requestForJSON(builder.build());
        } catch (Exception e) {
            WechatLoginPresenter.LOG.error(ApiHelpers.newBuilderWith("verify wechat code get exception:").append(e.getMessage()).toString(), null);
            response = new JSONObject();
        }
        return response;
    }
}
