package com.evernote;

/**
 * What sending a share message produced, as broadcast to the app (sharing screens): a label and
 * the attributes that become the broadcast intent's extras (DisplayUtils.createIntent).
 */
public class MessageSendResult extends ExtraData {

    public MessageSendResult() {
    }

    public MessageSendResult(String label) {
        this.label = label;
    }

    /** Adds an attribute (Boolean, Integer and Long stay typed in the intent, others become text). */
    public MessageSendResult put(String key, Object value) {
        attributes.put(key, value);
        return this;
    }
}
