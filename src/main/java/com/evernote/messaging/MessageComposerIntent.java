/*
 * The builder writes most extras straight into a template intent aimed at MessageThreadActivity.
 * The thread id and its two flags are kept as fields and applied only in build(), which copies the
 * template. Each with* method delegates to the matching set* method, so both names put the same
 * extra. Because build() starts from the template each time, the builder can be reused and one
 * thread key never lingers from an earlier build.
 */
package com.evernote.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.avatar.Avatar;

/**
 * The intent that opens the chat composer (MessageThreadActivity) to send a message, optionally
 * about a note or notebook (the attachment) and to a given recipient, in an existing thread or a
 * new one. The extras are the ones MessageThreadChatFragment reads.
 */
public final class MessageComposerIntent {

    /**
     * No instances are made; only the nested Builder is used.
     */
    private MessageComposerIntent() {
    }

    public static class Builder {
        private final Intent intent;
        /**
         * These three fields are applied only in build(); a thread id of -1 means no thread.
         */
        private boolean omitThreadId;
        private boolean outboundThread;
        private long threadId = -1;

        public Builder(Context context) {
            // This is the template that every setter writes into; it is never handed out itself.
            this.intent = new Intent(context, MessageThreadActivity.class);
        }

        /** Start a new thread even when a thread id is set. */
        public Builder setOmitThreadId(boolean omit) {
            omitThreadId = omit;
            return this;
        }

        public Builder setThreadId(long id) {
            threadId = id;
            return this;
        }

        /** The thread id names a thread not yet sent to the service. */
        public Builder setOutboundThread(boolean outbound) {
            outboundThread = outbound;
            return this;
        }

        public Builder setAttachmentGuid(String guid) {
            // The key strings mix two naming styles and must keep their exact spelling, because
            // the extras are read back by these literal keys.
            intent.putExtra("ExtraAttachmentGuid", guid);
            return this;
        }

        /**
         * This alias puts the same extra as setAttachmentGuid.
         */
        public Builder withAttachmentGuid(String guid) {
            return setAttachmentGuid(guid);
        }

        public Builder setAttachmentTitle(String title) {
            intent.putExtra("ExtraAttachmentTitle", title);
            return this;
        }

        public Builder withAttachmentTitle(String title) {
            return setAttachmentTitle(title);
        }

        /** An AttachmentType value (note or notebook). */
        public Builder setAttachmentType(int type) {
            intent.putExtra("ExtraAttachmentType", type);
            return this;
        }

        public Builder withAttachmentType(int type) {
            return setAttachmentType(type);
        }

        public Builder setNotebookGuid(String guid) {
            intent.putExtra("EXTRA_NOTEBOOK_GUID", guid);
            return this;
        }

        public Builder withNotebookGuid(String guid) {
            return setNotebookGuid(guid);
        }

        public Builder setNotebookTitle(String title) {
            intent.putExtra("EXTRA_NOTEBOOK_TITLE", title);
            return this;
        }

        public Builder setLinked(boolean linked) {
            intent.putExtra("EXTRA_IS_LINKED", linked);
            return this;
        }

        public Builder withLinked(boolean linked) {
            return setLinked(linked);
        }

        public Builder setBusiness(boolean business) {
            intent.putExtra("EXTRA_IS_BUSINESS", business);
            return this;
        }

        public Builder withIsBusiness(boolean business) {
            return setBusiness(business);
        }

        public Builder setForceNoTabs(boolean noTabs) {
            intent.putExtra("EXTRA_FORCE_NO_TABS", noTabs);
            return this;
        }

        public Builder setOpenNotesFullscreen(boolean fullscreen) {
            intent.putExtra("EXTRA_OPEN_NOTES_IN_FULLSCREEN", fullscreen);
            return this;
        }

        public Builder setFragmentId(int fragmentId) {
            intent.putExtra("FRAGMENT_ID", fragmentId);
            return this;
        }

        /** The person to write to. */
        public Builder setRecipient(Avatar recipient) {
            if (recipient != null) {
                // The recipient is wrapped in a one-element Parcelable array. A second call
                // replaces the earlier value, and a null recipient leaves any earlier value in
                // place.
                intent.putExtra("EXTRA_RECIPIENTS", new Parcelable[]{new RecipientItem(recipient)});
            }
            return this;
        }

        public Builder setShareMode(boolean shareMode) {
            intent.putExtra("EXTRA_SHARE_MODE", shareMode);
            return this;
        }

        public Builder setAllowEdit(boolean allowEdit) {
            intent.putExtra("EXTRA_ALLOW_EDIT", allowEdit);
            return this;
        }

        /** Id of the screen the composer was opened from. */
        public Builder setOriginId(int originId) {
            intent.putExtra("EXTRA_ORIGIN_ID", originId);
            return this;
        }

        public Builder withProfileSharing(boolean profileSharing) {
            intent.putExtra("EXTRA_PROFILE_SHARING", profileSharing);
            return this;
        }

        public Builder withShared(boolean shared) {
            intent.putExtra("EXTRA_IS_SHARED", shared);
            return this;
        }

        public Builder withSpaceNote(boolean spaceNote) {
            intent.putExtra("EXTRA_IS_SPACE_NOTE", spaceNote);
            return this;
        }

        public Intent build() {
            // The copy keeps the thread extra out of the template, so later setter calls or builds
            // do not change an intent already returned.
            Intent result = new Intent(intent);
            // Ids of zero or below, such as the default -1, add no thread extra. For example,
            // setThreadId(12) with setOutboundThread(true) puts ExtraOutboundThreadId=12. Adding
            // setOmitThreadId(true) puts no thread extra at all.
            if (!omitThreadId && threadId > 0) {
                result.putExtra(outboundThread ? "ExtraOutboundThreadId" : "ExtraThreadId", threadId);
            }
            return result;
        }
    }
}
