/*
 * RxJava source that emits one SmartTagInfo per default sticker tag from resources, each pointing
 * at the account's default notebook, then completes. The notebook name is looked up once and
 * shared by every emitted item.
 */
package com.evernote.ui;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.util.CollectionUtils;
import com.obnevio.evertask.R;

class SmartTagSource implements io.reactivex.ObservableOnSubscribe<SmartNotebookSettingsActivity.SmartTagInfo> {
    final BaseAccount account;

    SmartTagSource(BaseAccount BaseAccount) {
        this.account = BaseAccount;
    }

    @Override
    public void subscribe(io.reactivex.ObservableEmitter<SmartNotebookSettingsActivity.SmartTagInfo> emitter) throws Exception {
        Context context = Evernote.getAppContext();
        try {
            String[] tags;
            try {
                // A failure loading the array is logged and the stream completes with no items
                // instead of erroring.
                tags = CollectionUtils.removeEmptyStrings(context.getResources().getStringArray(R.array.amsc_smartnb_sticker_default_tag), false);
            } catch (Throwable th) {
                SmartNotebookSettingsActivity.LOGGER.g(th, null);
                return;
            }
            if (tags == null) {
                return;
            }
            String guid = account.getInfo().getDefaultNotebook();
            String name = null;
            // With no default notebook guid the name stays null and each item carries that null or
            // empty guid.
            if (!(TextUtils.isEmpty(guid))) {
                name =  account.getNotebookUtil().getNotebookName(guid, false);
            }
            for (int i = 0; i < tags.length; i++) {
                // Item i pairs tag string i with smartTagValues[i], so the two arrays line up by
                // index.
                SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo = new SmartNotebookSettingsActivity.SmartTagInfo(SmartNotebookSettingsActivity.StickerCache.smartTagValues[i]);
                smartTagInfo.tagName = tags[i];
                smartTagInfo.notebookGuid = guid;
                smartTagInfo.notebookName = name;
                emitter.onNext(smartTagInfo);
            }
        } finally {
            // The finally block completes the emitter on every exit, including the early returns
            // above.
            emitter.onComplete();
        }
    }
}
