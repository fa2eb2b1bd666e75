/*
 * Handles the user-survey status response for EverHubFragment: it reads commonResponse.commonCode
 * from the JSON body and asks the fragment to show the survey only when that code is
 * NOT_INITIALIZED.
 */
package com.obnevio.discoveryinxiang;

import org.json.JSONException;
import org.json.JSONObject;

import httpcallback.JsonCallback;

class SurveyDataCallback extends JsonCallback {
    final EverHubFragment fragment;

    SurveyDataCallback(EverHubFragment everHubFragment) {
        this.fragment = everHubFragment;
    }

    @Override
    public void onFailure(int code, String str) {
    }

    @Override
    public void onSuccess(int code, String str) {
        androidx.appcompat.app.a_2.s("requestUserSurveyData : ", str, EverHubFragment.LOG, null);
        try {
            JSONObject jSONObject = new JSONObject(str);
            // A missing commonResponse or commonCode throws JSONException, which is caught below,
            // so such a body shows no survey.
            String string = jSONObject.getJSONObject("commonResponse").getString("commonCode");
            if (string.equals("NOT_INITIALIZED")) {
                this.fragment.showUserSurvey();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
