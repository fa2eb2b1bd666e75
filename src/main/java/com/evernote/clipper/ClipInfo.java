package com.evernote.clipper;

/**
 * A web clip waiting to be made into a note: the note it fills, the page it comes from (and its
 * local copy), the notebook it goes to, and how many attempts it has had out of the allowed
 * number (priority). A clip can be retried while attempts &lt; priority.
 */
public class ClipInfo {

    public String noteGuid;
    public String url;
    public String localUrl;
    public boolean isLinked;
    /** The linked notebook's guid when the clip goes to a linked notebook. */
    public String linkedNBGuid;
    /** The shared (linked) notebook guid the notebook row is looked up by. */
    public String linkedNotebookGuid;
    public int attempts;
    public int priority;
    private boolean mPrepared;

    public ClipInfo() {
    }

    public ClipInfo(String noteGuid, String url, int priority) {
        this.noteGuid = noteGuid;
        this.url = url;
        this.priority = priority;
    }

    public void saveAttempts(int attempts) {
        this.attempts = attempts;
    }

    /** Marks the clip as finished with: its note holds its final content. */
    public void prepare() {
        mPrepared = true;
    }

    public boolean isPrepared() {
        return mPrepared;
    }

    public boolean canRetry() {
        return attempts < priority;
    }

    @Override
    public String toString() {
        return "ClipInfo{noteGuid=" + noteGuid + ", attempts=" + attempts + "/" + priority + "}";
    }
}
