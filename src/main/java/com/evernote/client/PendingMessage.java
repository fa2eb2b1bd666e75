/*
 * Represents an outgoing chat message waiting to be sent. It copies the fields of a Message2 and
 * adds a local outbound id, a count of send attempts and a failure kind. isPending and
 * isPermFailed tell the sender whether to retry or give up, and toString produces a multi-line
 * dump for logs.
 */
package com.evernote.client;

import androidx.annotation.NonNull;

import lookup.ContactKind;

import messages.Attachment2;
import messages.Message2;

import java.util.List;

public class PendingMessage extends Message2 {
    public long id;
    public int sendAttemptCount;
    private ContactKind failType;

    /**
     * Starts with no failure kind recorded (NONE).
     */
    public PendingMessage(Message2 message, long id, int sendAttemptCount) {
        this(message, id, sendAttemptCount, ContactKind.NONE);
    }

    public PendingMessage(Message2 message, long id, int sendAttemptCount, @NonNull ContactKind failType) {
        setId(message.getId());
        setSentAt(message.getSentAt());
        setAttachments(message.getAttachments());
        setBody(message.getBody());
        setMessageThreadId(message.getMessageThreadId());
        setSenderId(message.getSenderId());
        setReshareMessage(message.isReshareMessage());
        this.id = id;
        this.sendAttemptCount = sendAttemptCount;
        this.failType = failType;
    }

    public boolean isPending() {
        // True once at least one MessageSyncService interval has passed since the message's sent
        // time.
        return System.currentTimeMillis() - getSentAt() >= MessageSyncService.intervalMillis;
    }

    public boolean isPermFailed() {
        // Any recorded failure kind makes the failure permanent at once; otherwise the message
        // becomes a permanent failure at 20 attempts, and counts from 0 to 19 do not.
        return failType != ContactKind.NONE || sendAttemptCount >= 20;
    }

    @Override
    public String toString() {
        List<Attachment2> attachments = getAttachments();
        StringBuilder sb = new StringBuilder("PendingMessage outboundId=")
                .append(id).append(" {\n")
                .append("  messageId ").append(getId())
                .append("  failType ").append(failType.name()).append(" body: ").append(getBody()).append("\n")
                .append("  attachments: ").append(attachments == null ? null : attachments.size());
        // Each attachment adds its title, guid, snippet and shard id; a null list prints as null
        // and an empty one adds nothing.
        if (attachments != null && attachments.size() > 0) {
            for (Attachment2 attachment : attachments) {
                sb.append("    ")
                        .append("Attachment title: ").append(attachment.getTitle()).append(" guid: ").append(attachment.getGuid()).append("\n")
                        .append(" snippet: ").append(attachment.getSnippet()).append(" shardId: ").append(attachment.getShardId())
                ;
            }
        }
        return sb.toString();
    }
}
