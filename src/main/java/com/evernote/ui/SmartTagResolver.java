/*
 * RxJava mapping function that fills in a SmartTagInfo's tag name through the account's tag helper
 * and passes the same object on.
 */
package com.evernote.ui;

import com.evernote.client.BaseAccount;

import io.reactivex.functions.Function;
class SmartTagResolver implements Function {
    final BaseAccount account;

    SmartTagResolver(BaseAccount baseAccount) {
        this.account = baseAccount;
    }

    @Override // functional.Function
    public Object apply(Object obj) throws Exception {
        SmartNotebookSettingsActivity.SmartTagInfo smartTagInfo = (SmartNotebookSettingsActivity.SmartTagInfo) obj;
        // Entries without a tag GUID pass through unchanged; otherwise the GUID and tagLinked
        // together drive the name lookup.
        if (smartTagInfo.tagGuid != null) {
            smartTagInfo.tagName = this.account.getTagHelper().getTagName(smartTagInfo.tagGuid, smartTagInfo.tagLinked);
        }
        return smartTagInfo;
    }
}
