/*
 * RxJava mapper that fills in a smart tag's notebook: a tag with a guid gets its name looked up,
 * while a tag without one is given the account's default notebook, both in its provider row and in
 * the returned object.
 */
package com.evernote.ui;

import android.content.ContentValues;

import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;

class SmartTagInfoMapper implements io.reactivex.functions.Function {
    final BaseAccount account;
    /**
     * Default notebook guid and name, fetched on the first tag lacking a guid and reused for later
     * ones; while no default exists the lookup repeats per tag.
     */
    private String notebookGuid;
    private String notebookName;

    SmartTagInfoMapper(BaseAccount BaseAccount) {
        this.account = BaseAccount;
    }

    @Override
    public Object apply(Object o) throws Exception {
        SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo = (SmartNotebookSettingsActivity.SmartTagInfo) o;
        if (smartTagInfo.notebookGuid != null) {
            smartTagInfo.notebookName = account.getNotebookUtil().getNotebookName(smartTagInfo.notebookGuid, smartTagInfo.notebookLinked);
        } else {
            if (notebookGuid == null) {
                notebookGuid = account.getInfo().getDefaultNotebook();
                notebookName = notebookGuid != null ?
                        account.getNotebookUtil().getNotebookName(notebookGuid, false) : null;
            }
            if (notebookGuid != null) {
                ContentValues values = new ContentValues();
                values.put("notebook_guid", notebookGuid);
                // Only the row whose sticker_id matches this tag is updated; with a default
                // present, two guidless tags cost one lookup and two updates.
                account.getResolver().update(ProviderContract.SmartTagsUris.SMART_TAGS_URI, values, "sticker_id=?", new String[]{String.valueOf(smartTagInfo.stickerId)});
                smartTagInfo.notebookName = notebookName;
                smartTagInfo.notebookGuid = notebookGuid;
                // An assigned default is treated as neither linked nor business.
                smartTagInfo.notebookLinked = false;
                smartTagInfo.notebookBusiness = false;
            }
        }
        SmartNotebookSettingsActivity.LOGGER.c("smart tags: " + smartTagInfo, null);
        return smartTagInfo;
    }
}
