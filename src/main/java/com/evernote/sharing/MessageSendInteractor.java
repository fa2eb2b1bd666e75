/*
 * Turns chosen recipients into message-thread recipients, checks them against contact, business
 * and size rules, and sends a message with a note or notebook attached. The work sits in static
 * methods that take the interactor as their first argument. The RxJava classes
 * RecipientToContactFunction, ParticipantValidationPredicate, ShareValidationPredicate and
 * ThreadMessageFunction each wrap one of these methods. Every step reads the account, profile
 * provider and sync helper given to the constructor. Checks report problems only by throwing
 * ShareException subclasses. validateRecipients removes already linked contacts from the list it
 * is given, so later steps that share that list see it pruned.
 */
package com.evernote.sharing;

import android.text.TextUtils;

import com.evernote.client.BaseAccount;
import com.evernote.client.MessageSyncService;
import com.evernote.messaging.ContactNameUtil;
import com.evernote.messaging.MessageSyncHelper;
import com.evernote.messaging.MessageUtil;
import com.evernote.messaging.ThreadRecipient;
import com.evernote.messaging.recipient.RecipientItem;
import com.evernote.ui.helper.NoteListCursor;

import app.auth.Contact2;
import app.auth.ContactType;
import app.auth.NotePrivilege;
import app.auth.SharePrivilege;
import app.recipient.UserProfileProvider;

import logging.Logger2;

import messages.Attachment2;
import messages.AttachmentType;
import messages.CreateThreadRequest2;
import messages.Message2;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class MessageSendInteractor {

    // maximum number of thread participants, including the sender
    private static final int MAX_SHARED_NOTEBOOK_USERS_TOTAL = 50;

    protected static final Logger2 LOG = Logger2.getLogger(MessageSendPresenter.class);
    /**
     * Byte length of the empty <msg></msg> wrapper put round every body. It is subtracted from
     * 2048 so that the wrapped body stays within 2048 bytes.
     */
    private static final int bodyEnvelopeLength;

    static {
        int length;
        try {
            // The wrapper is plain ASCII, so this gives 11 bytes and the largest body is 2048 - 11
            // = 2037 bytes. If getBytes throws, 10 is used instead.
            length = ("<msg></msg>").getBytes("UTF-8").length;
        } catch (Exception e) {
            length = 10;
        }
        bodyEnvelopeLength = length;
    }

    final BaseAccount account;
    /**
     * Profile lookup used by toMessageRecipient to tell whether an Evernote-type contact is in the
     * same business as the user.
     */
    UserProfileProvider contactLookup;
    /**
     * Sends built messages and thread updates, and broadcasts the blocked-updates action after an
     * unblock.
     */
    MessageSyncHelper threadClient;

    public MessageSendInteractor(BaseAccount account, UserProfileProvider contactLookup, MessageSyncHelper threadClient) {
        this.contactLookup = contactLookup;
        this.account = account;
        this.threadClient = threadClient;
    }

    // RecipientToContactFunction
    static ThreadRecipient toMessageRecipient(MessageSendInteractor sender, RecipientItem item) {
        // Builds a Contact2 from the item's name, id and type. The steps below set userId and
        // isFromContact, which hasExternalUsers and validateRecipients read later.
        final ContactType type = item.mContactType;
        final String name = item.mName;
        Contact2 contact = new Contact2();
        contact.setName(name);
        contact.setId(item.mContactId);
        contact.setType(type);
        ThreadRecipient threadRecipient = new ThreadRecipient(contact);
        // Only Evernote contacts get a numeric userId. A non-numeric id is logged and userId is
        // left unset.
        if (threadRecipient.user.getType() == ContactType.EVERNOTE) {
            try {
                threadRecipient.userId = Integer.parseInt(item.mContactId);
            } catch (NumberFormatException e) {
                // Skip failed numbers
                LOG.warn("Tried to add non evernote user to chat", e);
            }
        }
        /*
        if contact is linked in person lookup for business or for consumer the user is already contact
         */
        final BaseAccount account = sender.account;
        // isFromContact is worked out only when the account exists and has a message store URL;
        // otherwise it stays as ThreadRecipient sets it.
        if (account != null && !TextUtils.isEmpty(account.getInfo().getMessageStoreUrl())) {
            boolean isLinked = sender.account.getContactNameUtil().hasContact(item.mContactId, item.mContactType);
            threadRecipient.isFromContact = isLinked;
            if (!isLinked) {
                String shareKey = sender.account.getInfo().getBusinessName();
                // A recipient whose extra text equals the business name counts as a contact. An
                // empty extra never matches.
                if (!TextUtils.isEmpty(item.mExtra) && item.mExtra.equals(shareKey)) {
                    threadRecipient.isFromContact = true;
                } else if (item.mContactType == ContactType.EVERNOTE) {
                    // Otherwise an Evernote contact counts as one only when its profile reports
                    // the same business. A null profile leaves the false value from the linked
                    // check.
                    UserProfileProvider.ProfileResult profile = sender.contactLookup.getProfile(sender.account, item.mContactId);
                    if (profile != null) {
                        threadRecipient.isFromContact = profile.sameBusiness;
                    }
                }
            }
        }

        return threadRecipient;

    }

    /**
     * Clears the block on the contact carried by a BlockedContactException, then broadcasts so
     * that blocked-state updates are sent. Any other state, null, a missing contact or a userId of
     * 0 or less does nothing.
     */
    static void unblockContact(MessageSendInteractor sender, SharingState args) {
        if (args instanceof BlockedContactException) {
            BlockedContactException bcException = (BlockedContactException) args;
            if (bcException.mBlockedContact != null) {
                if (bcException.mBlockedContact.userId > 0) {
                    sender.account.getContactNameUtil().setUserBlocked(bcException.mBlockedContact.userId, false);
                    sender.threadClient.sendBroadcastAction("com.evernote.client.MessageStoreSyncService.SEND_BLOCKED_UPDATES_ACTION");
                }
            }
        }
    }

    /**
     * Builds and sends one message: a thread request naming either the recipients or the existing
     * thread, an escaped body wrapped in <msg>, and the shared entity attached with its privilege.
     * Returns the message with the id the send call gave back. MessageTooLargeException is thrown
     * before anything is sent.
     */
    static Message2 buildThreadMessage(MessageSendInteractor sender, List<ThreadRecipient> recipients, String text, long threadId, long linkedThreadId, Attachment2 sharedEntity, NotePrivilege notePrivilege, SharePrivilege notebookPrivilege) throws Exception {

        CreateThreadRequest2 threadRequest = new CreateThreadRequest2();
        // A negative threadId means no thread was found: the request then lists every recipient's
        // contact so a new thread can be made. Otherwise it only names the thread.
        if (threadId < 0) {
            ArrayList<Contact2> contacts = new ArrayList<>(recipients.size());
            for (ThreadRecipient r : recipients) {
                contacts.add(r.user);
            }
            threadRequest.setRecipients(contacts);
        } else {
            threadRequest.setMessageThreadId(threadId);
        }

        Message2 message = new Message2();
        message.setSenderId(sender.account.getUserId());
        message.setSentAt(System.currentTimeMillis());

        // remove CR from br tags. Android line breaks should bec converted to br tags.
        if (null == text) {
            // A null text is sent as an empty body.
            text = "";
        }
        // The order matters. Existing br tags become newlines before sanitizing, then every
        // newline becomes a br tag, and &nbsp; becomes the numeric reference &#160;.
        String finalText = com.evernote.note.composer.richtext.RichTextUtils.escapeText(text.replaceAll("<br/>", "\n")).replaceAll("\n", "<br/>").replaceAll("&nbsp;", "&#160;");

        // The limit counts UTF-8 bytes, not characters, so multi-byte text reaches it sooner. With
        // the 11-byte wrapper, anything over 2037 bytes is rejected.
        byte[] bytes = finalText.getBytes("UTF-8");
        if ((bytes != null) && (bytes.length > (2048 - bodyEnvelopeLength))) {
            throw new MessageTooLargeException();
        }

        message.setBody("<msg>" + finalText + "</msg>");


        // set thread if present.
        if (threadId >= 0) {
            message.setMessageThreadId(threadId);
        }

        AttachmentType entityType = sharedEntity.getType();
        String entityGuid = sharedEntity.getGuid();

        // translate the entity guid for business notebooks
        if (entityType == AttachmentType.NOTEBOOK) {
            // A notebook that has a linked notebook guid is attached under that guid; otherwise
            // the original guid stays.
            String bizNotebookGuid = sender.account.notebooks().getLinkedNotebookGuid(entityGuid);
            if (bizNotebookGuid != null) {
                entityGuid = bizNotebookGuid;
            }
        }

        // Look up the item to attach and fill in the shard ID
        String name = sharedEntity.getTitle();
        // With no entity type nothing is attached, and the message goes out as text only.
        if (entityType != null) {
            MessageSyncService.PrivilegeException privilegeAttachment = new MessageSyncService.PrivilegeException();
            privilegeAttachment.setGuid(entityGuid);
            privilegeAttachment.setType(entityType);
            privilegeAttachment.setTitle(name);

            // A privilege is set only when it matches the entity type: a note privilege for a
            // note, a notebook privilege for a notebook.
            if(privilegeAttachment.getType() == AttachmentType.NOTE && notePrivilege != null)
            {
                privilegeAttachment.privilege = notePrivilege.getValue();
            }
            else if(privilegeAttachment.getType() == AttachmentType.NOTEBOOK && notebookPrivilege != null) {
                privilegeAttachment.privilege = notebookPrivilege.getValue();
            }

            if (entityType == AttachmentType.NOTE) {
                sender.account.getMessageUtil().attachNote(privilegeAttachment, entityGuid);
            } else if (entityType == AttachmentType.NOTEBOOK) {
                sender.account.getMessageUtil().attachNotebook(privilegeAttachment, entityGuid);
            } else {
                LOG.error("Don't know how to attach type: " + entityType, null);
            }

            // An attachment whose user id was not filled in by attachNote or attachNotebook is
            // left off, but the message is still sent.
            if (!privilegeAttachment.isSetUserId() || !privilegeAttachment.isSetUserId()) {
                // If we didn't find the shard ID, we can't attach this.
                LOG.error("Couldn't attach to message because didn't find the shard id", null);
            } else {
                message.addToAttachments(privilegeAttachment);
            }
        }

        // With no thread but a linked thread, the message goes to the linked thread. In every
        // other case the thread request built above decides where it goes.
        if (threadId < 0 && linkedThreadId >= 0) {
            message.setId(sender.threadClient.sendMessage(message, linkedThreadId));
        } else {
            message.setId(sender.threadClient.sendThreadUpdate(message, threadRequest));
        }

        return message;
    }

    /**
     * Returns true or throws. It removes each recipient already linked as a contact, then checks
     * that some remain and that they plus the sender fit in 50. When checkThreadRules is set, it
     * also applies the external-user and blocked-contact rules.
     */
    static boolean validateRecipients(MessageSendInteractor sender, List<ThreadRecipient> validRecipients, List recipientItemList, Attachment2 sharedEntity, boolean checkThreadRules) throws MessageSendInteractor.ShareException {

        if (validRecipients.isEmpty()) {
            throw new EmptyRecipientsException();
        }

        ListIterator<ThreadRecipient> iter = validRecipients.listIterator();
        boolean nonReg = false;

        while (iter.hasNext()) {
            ThreadRecipient cntReg = iter.next();
            ContactType contactType = cntReg.user.getType();
            String contactId = cntReg.user.getId();
            // Linked contacts are removed in place through the iterator, which changes the
            // caller's list.
            if (sender.account.getContactNameUtil().isContactLinked(contactId, contactType)) {
                iter.remove();
            } else {
                nonReg = true;
            }
        }

        // Every recipient was a linked contact, so none is left to send to.
        if (!nonReg) {
            throw new NoEligibleRecipientsException();
        }

        // Recipients plus self must not exceed MAX_SHARED_NOTEBOOK_USERS_TOTAL
        if (validRecipients.size() + 1 > MAX_SHARED_NOTEBOOK_USERS_TOTAL) {
            // Example: 49 remaining recipients make 50 and pass; 50 make 51 and throw.
            LOG.warn("Thread can't have greater than 50 participants (including you)", null);
            throw new TooManyParticipantsException();
        }


        if (checkThreadRules) {

            boolean isSharedNb = false;
            // Only a note with a guid can count as business content. Notebooks and items without a
            // guid leave isSharedNb false.
            if ((sharedEntity.getGuid() != null) && (sharedEntity.getType() == AttachmentType.NOTE)) {
                try {
                    NoteListCursor.NoteSourceType sourceType = sender.account.notes().getNoteSourceType(sharedEntity.getGuid());
                    isSharedNb = (sourceType == NoteListCursor.NoteSourceType.BUSINESS) || (sourceType == NoteListCursor.NoteSourceType.UNKNOWN);
                } catch (Exception e) {
                    LOG.error(e, null);
                    // A failed source lookup is treated like a business note, so the external-user
                    // rule still applies.
                    isSharedNb = true;
                }
            }

            // External users stop the send only for business or unknown-source notes in a business
            // account.
            boolean hasExternalUser = sender.hasExternalUsers(validRecipients, recipientItemList) && isSharedNb;
            if (hasExternalUser) {
                ArrayList<String> nameExternalUsers = new ArrayList<>();
                if (sender.hasExternalUsers(validRecipients, recipientItemList)) {
                    ContactNameUtil.SearchQuery searchQuery = new ContactNameUtil.SearchQuery();
                    if (!validRecipients.isEmpty()) {
                        String recipientName;
                        for (ThreadRecipient user : validRecipients) {
                            if (!user.isFromContact) {
                                recipientName = user.user.getName();
                                if (TextUtils.isEmpty(recipientName)) {
                                    // A recipient with no name is looked up by id and type to get
                                    // a display name. One query object is reused for each such
                                    // recipient.
                                    searchQuery.userId = (user.user.getId()) + "";
                                    searchQuery.contactType = user.user.getType();
                                    recipientName = sender.account.getContactNameUtil().getDisplayNameFor(searchQuery);
                                }
                                nameExternalUsers.add(recipientName);
                            }
                        }
                    } else if (recipientItemList != null && !recipientItemList.isEmpty()) {
                        for (RecipientItem item : (List<RecipientItem>) recipientItemList) {
                            if (!sender.account.getContactNameUtil().hasContact(item.mContactId, item.mContactType)) {
                                searchQuery.userId = item.mContactId + "";
                                searchQuery.contactType = item.mContactType;
                                nameExternalUsers.add(sender.account.getContactNameUtil().getDisplayNameFor(searchQuery));
                            }
                        }

                    }
                }
                // Thrown with the collected names, even if that list is empty.
                throw new ExternalUsersException(nameExternalUsers);
            } else if (validRecipients.size() == 1) {
                // The blocked check runs only when there are no external users and exactly one
                // recipient remains.
                final int userId = validRecipients.get(0).userId;
                if (sender.account.getContactNameUtil().isBlocked(userId)) {
                    throw new BlockedContactException(validRecipients.get(0));
                }
            }
        }

        return true;
    }

    /**
     * Asks MessageUtil whether the entity may be sent with this message. Unless the result reports
     * changed, it throws RecipientNotAllowedException naming the recipients that failed for the
     * entity's guid.
     */
    static boolean validateSendPermission(MessageSendInteractor sender, List<ThreadRecipient> recipients, Attachment2 sharedEntity, String message) throws RecipientNotAllowedException {
        MessageUtil.ActionResult result = sender.account.getMessageUtil().buildMessageInfo(sharedEntity.getType(), sharedEntity.getGuid(), message);
        if (!result.changed) {
            final String recipientString = result.text;
            String sharedEntityGuid = sharedEntity.getGuid();
            AttachmentType sharedEntityType = sharedEntity.getType();
            List<String> recipientNames = new ArrayList<>();

            if (sharedEntityGuid != null) {
                List<ThreadRecipient> failedRecipients = sender.account.getMessageUtil().getRecipientsForGuid(recipients, sharedEntityGuid, sharedEntityType, recipientString);
                if (!failedRecipients.isEmpty()) {
                    recipientNames = new ArrayList<>();
                    for (ThreadRecipient contact : failedRecipients) {
                        // Each failed recipient is named by its trimmed name, or by its id when
                        // the name is null.
                        recipientNames.add((contact.user.getName() != null ? contact.user.getName() : contact.user.getId()).trim());
                    }
                }
            }
            // Thrown whenever the result is unchanged. The name list is empty when the guid is
            // null or no recipient failed.
            throw new RecipientNotAllowedException(recipientNames);
        }
        return true;
    }

    // True when the account is a business account and at least one recipient is not a known contact
    private boolean hasExternalUsers(List<ThreadRecipient> recipients, List<RecipientItem> recipientItems) {
        int contactCount;
        int externalCount;
        // When thread recipients exist, their isFromContact flags decide. recipientItems is read
        // only when recipients is empty, and must then be non-null.
        if (!recipients.isEmpty()) {
            contactCount = 0;
            externalCount = 0;
            for (ThreadRecipient recipient : recipients) {
                if (recipient.isFromContact) {
                    contactCount++;
                    continue;
                }
                externalCount++;
            }
        } else if (!recipientItems.isEmpty()) {
            contactCount = 0;
            externalCount = 0;
            for (RecipientItem item : recipientItems) {
                if (account.getContactNameUtil().hasContact(item.mContactId, item.mContactType)) {
                    contactCount++;
                    continue;
                }
                externalCount++;
            }
        } else {
            contactCount = 0;
            externalCount = 0;
        }
        int[] counts = {contactCount, externalCount};
        return account != null && account.getInfo().isBusinessAccount() && counts[1] > 0;
    }

    /**
     * Largest body, in UTF-8 bytes, that buildThreadMessage accepts; for example 2048 - 11 = 2037.
     */
    public int getMaxBodyLength() {
        return (2048 - bodyEnvelopeLength);
    }



    /**
     * Root of every failure thrown by these checks and sends. SharingCallbacks shows
     * SendFailureException through showSendFailure and SharingState through showValidationError.
     */
    public static class ShareException extends Exception {}
    public static class SendFailureException extends ShareException {}


    /**
     * States the user can act on, such as a blocked or external recipient. ThreadMessageFunction
     * passes one to unblockContact.
     */
    public static class SharingState extends ShareException {}

    /**
     * The shared item can't be sent to one or more of the selected recipients
     */
    public static class RecipientNotAllowedException extends SharingState {
        List<String> recipients;

        public RecipientNotAllowedException(List<String> recipients) {
            this.recipients = recipients;
        }

        public List<String> getRecipients() {
            return recipients;
        }
    }

    /**
     * User tried to send a message to a blocked user
     */
    public static class BlockedContactException extends SharingState {
        public ThreadRecipient mBlockedContact;

        public BlockedContactException(ThreadRecipient blockedContact) {
            mBlockedContact = blockedContact;
        }
    }

    /**
     * Thrown when a business note would be shared with recipients outside the user's business.
     */
    public static class ExternalUsersException extends SharingState {
        List<String> mNamesOfExternalUsers;

        public ExternalUsersException(List<String> namesOfExternalUsers) {
            mNamesOfExternalUsers = namesOfExternalUsers;
        }

        public List<String> getNamesOfExternalUsers() {
            return mNamesOfExternalUsers;
        }
    }

    /**
     * Thrown by buildThreadMessage when the body exceeds getMaxBodyLength. The next three are
     * thrown by validateRecipients.
     */
    public static class MessageTooLargeException extends SendFailureException {}
    public static class TooManyParticipantsException extends SendFailureException {}
    public static class NoEligibleRecipientsException extends SendFailureException {}
    public static class EmptyRecipientsException extends SendFailureException {}
}
