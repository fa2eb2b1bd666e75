/*
 * Parses the quota reply from the getLimit request and hands an OcrLimitCallback either the limit
 * content or an error code. A non-200 status, a failed body code, missing content and parse
 * exceptions are all reported through onLimitFailure.
 */
package ocr2;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnevio.ocr.bean.OcrLimitResultBean;
import com.obnevio.ocr.bean.OcrResult;
import httpcallback.JsonCallback;

import java.lang.reflect.Type;

class QuotaRequestCallback extends JsonCallback {

    final OcrLimitCallback callback;

    QuotaRequestCallback(final OcrService ocrService, final OcrLimitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFailure(final int statusCode, final String responseStr) {
        OcrService.LOG.debug(Thread.currentThread().getName() + "onFailure ;error=" + responseStr, null);
        callback.onLimitFailure(statusCode);
    }

    @Override
    public void onSuccess(final int statusCode, final String responseStr) {
        OcrService.LOG.debug("getQuotaSuccess response=" + responseStr, null);
        try {
            // A non-200 HTTP status is passed on as-is. A 200 reply can still fail with the code
            // carried inside the body.
            if (statusCode != 200) {
                callback.onLimitFailure(statusCode);
                return;
            }
            Type type = new TypeToken<OcrResult<OcrLimitResultBean>>() {
            }.getType();
            OcrResult<OcrLimitResultBean> result = new Gson().fromJson(responseStr, type);
            // A null parse result, as from an empty body, throws at getCode and is reported by the
            // catch below with the HTTP status.
            if (result.getCode() != 200 || result.getContent() == null) {
                callback.onLimitFailure(result.getCode());
                return;
            }
            callback.onLimitResult(result.getContent());
        } catch (Exception e) {
            e.printStackTrace();
            callback.onLimitFailure(statusCode);
        }
    }
}
