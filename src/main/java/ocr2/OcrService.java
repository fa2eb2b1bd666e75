/*
 * Sends local images to the account's OCR endpoint as Base64 in a signed JSON body, turns each
 * reply into an OcrImage, and hands it back to the presenter. It can also query the OCR limit for
 * an OcrLimitCallback. A single image, a single path and a list of paths all go through recognize.
 * For a list, the next path is sent only from the callback of the previous one, so items go one at
 * a time and in order, and a failure of one item still moves on to the next. The recognize paths
 * need the presenter, which only the one-argument constructor sets.
 */
package ocr2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;

import httpclient.HttpClient;
import logging.Logger2;
import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.evernote.util.NullSafeStrings;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obnevio.evertask.R;
import com.obnevio.evertask.wxapi.WechatLoginPresenter;
import com.obnevio.ocr.bean.OcrIdentifyResult;
import com.obnevio.ocr.bean.OcrIdentifyResultBean;
import com.obnevio.ocr.bean.OcrImage;
import com.obnevio.ocr.bean.OcrResult;
import httprequest.HttpRequestBuilder;
import httpcallback.JsonCallback;
import wk.Base64Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class OcrService {

    private OcrPresenter presenter;

    protected static final Logger2 LOG = Logger2.getLogger(OcrService.class);

    public OcrService() {
    }

    public OcrService(final OcrPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Decodes the file twice: first for its bounds only, then at a reduced sample size, before
     * cropping to the thumbnail size from the dimension resources. Example: a 1500x2000 image and
     * a 300x200 thumbnail give widthRatio 5 and heightRatio 10. The smaller ratio, 5, is used, so
     * neither side falls below the thumbnail size before extractThumbnail crops it.
     */
    public Bitmap createThumbnail(final String imagePath){
        int THUMBNAIL_WIDTH = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_width);
        int THUMBNAIL_HEIGHT = Evernote.getAppContext().getResources().getDimensionPixelSize(R.dimen.ocr_thumbnail_height);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int heightRatio = options.outHeight / THUMBNAIL_HEIGHT;
        int widthRatio  = options.outWidth / THUMBNAIL_WIDTH;
        int sampleSize  =  widthRatio < heightRatio ? widthRatio : heightRatio;
        // An image smaller than the thumbnail gives a ratio of 0, so the sample size falls back to
        // 1, which is full resolution.
        options.inSampleSize= sampleSize > 0 ? sampleSize : 1;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
        // OPTIONS_RECYCLE_INPUT lets the full decoded bitmap be recycled once the cropped copy
        // exists.
        return ThumbnailUtils.extractThumbnail(bitmap, THUMBNAIL_WIDTH, THUMBNAIL_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
    }

    /**
     * Either source is given, which is the single existing image case where imageList is null, or
     * source is null and imageList.get(index) supplies the path. The callback captures index and
     * imageList so it can continue the list.
     */
    private void recognize(OcrImage source, final List<String> imageList, final int index) {
        String imagePath;
        if(source == null) {
            imagePath = imageList.get(index);
        } else {
            imagePath = source.getImagePath();
        }
        JsonCallback callback = new JsonCallback() {

            @Override
            public void onFailure(final int statusCode, final String responseStr) {
                LOG.debug("statusCode=" + statusCode + "onFailure ;error=" + responseStr, null);
                Tracker.trackEvent("ocr", "failed_ocr", "", null);
                OcrImage ocrImage = createImage(imagePath, source);
                presenter.notifyResult(statusCode, imagePath, ocrImage);
                if(imageList != null) {
                    recognizeNext(OcrService.this, index, imageList);
                }
            }

            @Override
            public void onSuccess(final int code, final String responseStr) {
                LOG.debug("onSuccess ; code=" + code + ", response=" + responseStr, null);
                // An empty body is dropped without notifying the presenter, but a list still
                // advances to its next path.
                if (NullSafeStrings.isEmptyText(responseStr)) {
                    if(imageList != null) {
                        recognizeNext(OcrService.this, index, imageList);
                    }
                    return;
                }
                StringBuilder ocrResult = new StringBuilder();
                OcrImage ocrImage = new OcrImage();
                ocrImage.setImagePath(imagePath);
                // A reused source keeps its selection and thumbnail. A fresh list path is
                // unselected and gets a thumbnail decoded from the file.
                ocrImage.setSelected(source == null ? false : source.isSelected());
                ocrImage.setThumbnail(source == null ? createThumbnail(imagePath) : source.getThumbnail());
                try {
                    // The returns inside this try still run the finally block, so every branch
                    // below notifies the presenter and advances the list.
                    if (code != 200) {
                        Tracker.trackEvent("ocr", "failed_ocr", "", null);
                        ocrImage.setType(2);
                        return;
                    }
                    Type type = new TypeToken<OcrResult<OcrIdentifyResult>>() {
                    }.getType();
                    // The outer reply holds a code and content, and the content's result field is
                    // itself a JSON string that is parsed again below.
                    OcrResult<OcrIdentifyResult> result = new Gson().fromJson(responseStr, type);
                    if (result == null || result.getCode() != 200 || result.getContent() == null || NullSafeStrings.isEmptyText(result.getContent().getResult())) {
                        ocrImage.setType(2);
                        Tracker.trackEvent("ocr", "failed_ocr", "", null);
                        return;
                    }
                    OcrIdentifyResultBean resultBean = new Gson().fromJson(result.getContent().getResult(), OcrIdentifyResultBean.class);
                    if (resultBean == null || resultBean.getWordsResult() == null) {
                        ocrImage.setType(2);
                        Tracker.trackEvent("ocr", "failed_ocr", "", null);
                        return;
                    }
                    Tracker.trackEvent("ocr", "success_ocr", "", null);
                    List<OcrIdentifyResultBean.WordsResult> wordsResults = resultBean.getWordsResult();
                    // Type 3 marks a well-formed reply with an empty word list. The success event
                    // has already been tracked at this point.
                    if (wordsResults.size() == 0) {
                        ocrImage.setType(3);
                        return;
                    }
                    // Each recognized line ends with a newline, so words "a" and "b" give
                    // "a\nb\n".
                    for (OcrIdentifyResultBean.WordsResult bean : wordsResults) {
                        ocrResult.append(bean.getWords());
                        ocrResult.append("\n");
                    }
                    // Type 1 and the text are set only when the joined text is not empty.
                    // Otherwise no type is set on this path.
                    if (!NullSafeStrings.isEmptyText(ocrResult.toString())) {
                        ocrImage.setType(1);
                        ocrImage.setText(ocrResult.toString());
                    }
                } catch (Exception e) {
                    // A malformed JSON body that Gson cannot parse ends up here as a type-2 image.
                    e.printStackTrace();
                    ocrImage.setType(2);
                    Tracker.trackEvent("ocr", "failed_ocr", "", null);
                } finally {
                    OcrService.this.presenter.notifyResult(code, imagePath, ocrImage);
                    if(imageList != null) {
                        recognizeNext(OcrService.this, index, imageList);
                    }
                }
            }
        };
        String url;
        try {
            // Any exception while building or sending the request, such as no account or an
            // unreadable file, goes to the catch below.
            url = AppComponents.accountManager().getAccount().getInfo().getServiceUrl() + "/third/ocr/v1/ocr";
            String base64Image;
            base64Image = Base64Utils.encodeFile(imagePath);

            JSONObject object = new JSONObject();
            WechatLoginPresenter.addSignature(object);
            object.put("authToken", AppComponents.accountManager().getAccount().getAuthToken());
            object.put("image", base64Image);
            HttpRequestBuilder builder = HttpClient.getInstance().newRequest();
            // Requests are tagged with this service instance.
            builder.tag(this);
            builder.url(url);
            builder.jsonBody(true);
            builder.content(object.toString());
            builder.execute(callback);
            // This event is tracked only when execute returns without throwing.
            Tracker.trackEvent("ocr", "send_a_photo", "", null);
        } catch (Exception e) {
            e.printStackTrace();
            OcrImage ocrImage = createImage(imagePath, source);
            // A setup failure is reported with the fixed code 11414 and a type-2 image. The list
            // still moves on, so one bad path does not stop the rest.
            presenter.notifyResult(11414, imagePath, ocrImage);
            if(imageList != null) {
                recognizeNext(OcrService.this, index, imageList);
            }
        }
    }

    /**
     * 查询 OCR 次数限额
     */
    public void queryLimit(final OcrLimitCallback callback) {
        QuotaRequestCallback quotaRequestCallback = new QuotaRequestCallback(this, callback);
        try {
            String url = AppComponents.accountManager().getAccount().getInfo().getServiceUrl() + "/third/ocr/v1/getLimit";
            JSONObject object = new JSONObject();
            WechatLoginPresenter.addSignature(object);
            object.put("authToken", AppComponents.accountManager().getAccount().getAuthToken());
            HttpRequestBuilder builder = HttpClient.getInstance().newRequest();
            builder.tag(this);
            builder.url(url);
            // Unlike recognize, the signed fields go in as request params rather than a JSON body.
            // QuotaRequestCallback parses the reply.
            builder.params(object);
            builder.execute(quotaRequestCallback);
        } catch (Exception e) {
            e.printStackTrace();
           // A setup failure uses the same fixed code 11414 as recognize.
           callback.onLimitFailure(11414);
        }
    }

    // Continues with the next image of the list, if any.
    static void recognizeNext(OcrService ocrService, int index, List<String> imageList) {
        int next = index + 1;
        // Stops after the last index: with three paths, index 2 gives next 3, which is not below
        // size 3. A negative index also stops here through next <= 0.
        if(next <= 0 || imageList == null || next >= imageList.size()){
            return;
        }
        ocrService.recognize(null, imageList, next);
    }

    /**
     * 本地图片生成OCR图片信息
     */
    private OcrImage createImage(final String imagePath, OcrImage source) {
        // Builds the image used on error paths: type 2 and no text. Only the selection is copied
        // from source, and the thumbnail is always decoded again from the path.
        OcrImage image = new OcrImage();
        image.setSelected(source == null ? false : source.isSelected());
        image.setImagePath(imagePath);
        image.setThumbnail(createThumbnail(imagePath));
        image.setText(null);
        image.setType(2);
        return image;
    }

    /**
     * 调用文字识别接口
     */
    public void recognizeList(List<String> imagePathList) {
        // A null or empty list sends nothing and reports nothing.
        if(imagePathList == null || imagePathList.size() == 0){
            return;
        }
        recognize(null, imagePathList, 0);
    }

    public void recognizePath(String path) {
        // Wraps one path in a single-item list so it takes the list path of recognize, and
        // recognizeNext then stops after index 0.
        List<String> list = new ArrayList<>();
        list.add(path);
        if(list.size() == 0) {
            return;
        }
        recognize(null, list, 0);
    }

    public void recognizeImage(OcrImage image) {
        // Reuses an existing image's path, thumbnail and selection. With no list, nothing follows
        // this image.
        recognize(image, null, 0);
    }
}
