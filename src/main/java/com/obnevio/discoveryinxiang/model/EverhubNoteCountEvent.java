package com.obnevio.discoveryinxiang.model;

/**
 * Bus event telling the feed lists a public note's new saved or liked count: mTag is "saved" or
 * "liked", mCount the new value.
 */
public class EverhubNoteCountEvent {
    public String noteGuid;
    public String mTag;
    public int mCount;

    public EverhubNoteCountEvent() {
    }

    public EverhubNoteCountEvent(String noteGuid, String tag, int count) {
        this.noteGuid = noteGuid;
        this.mTag = tag;
        this.mCount = count;
    }
}
