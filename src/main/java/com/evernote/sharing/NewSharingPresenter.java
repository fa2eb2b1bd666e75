package com.evernote.sharing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.state.State;

import io.reactivex.functions.Predicate;

import io.reactivex.internal.operators.observable.ObservableFromIterable;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.plugins.RxJavaPlugins;
import mvp.ImageLoaderInit;
import mvp.BaseView;
import recipients.RecipientSettings;

/**
 * Base for sharing screens. Subclasses supply recipients, permissions and sending, while this
 * class holds the note and notebook identifiers and the shared level mappings.
 */
public abstract class NewSharingPresenter extends ImageLoaderInit<BaseView> {
    protected com.evernote.client.BaseAccount account;

    /**
     * That is 15 000 ms.
     */
    static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15L);
    /**
     * Defaults to 650 ms and is protected so subclasses can change it.
     */
    protected long delayMillis = 650L;

    protected logging.Logger2 logger;
    /**
     * Restored by the generated state saver, like mAttachGuid, but noteGuidForShare is not saved.
     */
    @State
    protected String mAttachLNBGuid;
    protected String noteGuidForShare;
    protected final boolean canShare;
    @State
    protected String mAttachGuid;
    /**
     * The notebook that holds the shared note (a note presenter shows a notice when that notebook
     * is shared too).
     */
    protected String mNotebookGuid;

    public abstract PermissionSet getPermissions(SharingMember shareAdapterItem);

    public boolean isSharingAllowed() {
        return false;
    }

    public interface SharingMember {
        Object getItem();

        int getViewType();
    }

    /**
     * Records which access levels a recipient may be given. All four start enabled, and isPublic
     * starts false.
     */
    public static class PermissionSet {
        public boolean canSetReadNote = true;
        public boolean canSetReadPlusActivity = true;
        public boolean canSetModify = true;
        public boolean canSetFullAccess = true;
        public boolean isPublic = false;
        /** Whether the recipient may be removed (the spinner's remove row). */
        public boolean canRemove = false;
        /** Whether the collapsed permission spinner hides its level icon. */
        public boolean hideIcon = false;

        private PermissionSet() {
        }

        /**
         * Null settings leave every level allowed. The settings never touch read-note; it is
         * cleared only when the special filter applies and the caller is not the owner, whether or
         * not settings are given.
         */
        public PermissionSet(@Nullable final RecipientSettings recipientSettings,
                             boolean isPublic,
                             boolean readNoteSpecialFilter,
                             boolean isOwner) {
            if (recipientSettings != null) {
                canSetFullAccess = !recipientSettings.isNoSetFullAccess();
                canSetModify = !recipientSettings.isNoSetModify();
                canSetReadPlusActivity = !recipientSettings.isNoSetReadPlusActivity();
            } else {
                canSetFullAccess = true;
                canSetModify = true;
                canSetReadPlusActivity = true;
                canSetReadNote = true;
            }

            this.isPublic = isPublic;
            if (readNoteSpecialFilter && !isOwner) {
                canSetReadNote = false;
            }
        }

        public static PermissionSet createDefault() {
            return new PermissionSet();
        }

        /** Every level, and removing the recipient. */
        public static PermissionSet withRevoke() {
            final PermissionSet permissionSet = new PermissionSet();
            permissionSet.canRemove = true;
            return permissionSet;
        }

        /** Every level, but the recipient may not be removed. */
        public static PermissionSet withoutRevoke() {
            return new PermissionSet();
        }

        /** Everything a sharer who manages the sharing may do: every level and removal. */
        public static PermissionSet full() {
            return withRevoke();
        }

        /**
         * What a member who does not manage the sharing may give: edit and view, but not full
         * access (edit and invite), and no removal.
         */
        public static PermissionSet limited() {
            final PermissionSet permissionSet = new PermissionSet();
            permissionSet.canSetFullAccess = false;
            return permissionSet;
        }

        /** Nothing may be set (rows that are not recipients). */
        public static PermissionSet none() {
            final PermissionSet permissionSet = new PermissionSet();
            permissionSet.canSetFullAccess = false;
            permissionSet.canSetModify = false;
            permissionSet.canSetReadPlusActivity = false;
            permissionSet.canSetReadNote = false;
            return permissionSet;
        }

        public static PermissionSet createWithoutReadNote() {
            final PermissionSet permissionSet = new PermissionSet();
            permissionSet.canSetReadNote = false;
            return permissionSet;
        }

        /**
         * Compares all the flags, and an argument of any other type is unequal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof PermissionSet) {
                PermissionSet ps = (PermissionSet) obj;
                return this.canSetReadNote == ps.canSetReadNote &&
                        this.canSetReadPlusActivity == ps.canSetReadPlusActivity &&
                        this.canSetModify == ps.canSetModify &&
                        this.canSetFullAccess == ps.canSetFullAccess &&
                        this.isPublic == ps.isPublic &&
                        this.canRemove == ps.canRemove;
            }
            return super.equals(obj);
        }
    }

    public NewSharingPresenter(final logging.Logger2 account,
                               final String noteGuid,
                               final String notebookGuid,
                               com.evernote.client.BaseAccount baseAccount,
                               final boolean isPublicShare,
                               final boolean isSharingAllowed) {
        this.logger = account;
        this.mAttachGuid = noteGuid;
        this.mAttachLNBGuid = notebookGuid;
        this.account = baseAccount;
        this.canShare = isPublicShare;
    }

    public enum AccessLevel {
        READ_NOTE,
        MODIFY_NOTE,
        FULL_ACCESS,
        UNSHARE
    }

    /**
     * Maps 1 to modify, 2 to read and 3 to unshare, while 0 and anything else map to full access.
     */
    @NonNull
    public static NewSharingPresenter.AccessLevel toAccessLevel(int recipientPrivilege) {
        NewSharingPresenter.AccessLevel accessLevel;
        switch (recipientPrivilege) {
            default:
                accessLevel = NewSharingPresenter.AccessLevel.FULL_ACCESS;
                break;
            case 2:
                accessLevel = NewSharingPresenter.AccessLevel.READ_NOTE;
                break;
            case 1:
                accessLevel = NewSharingPresenter.AccessLevel.MODIFY_NOTE;
                break;
            case 3:
                accessLevel = NewSharingPresenter.AccessLevel.UNSHARE;
                break;
        }
        return accessLevel;
    }

    /** Loads the entity's members and links when the share screen makes its presenter. */
    @Override
    protected void onCreate() {
        fetchData2();
    }

    @Override
    public void attachView(@NonNull BaseView view) {
        super.attachView((NewSharingView) view);
        updateView();
    }

    /**
     * Converts between two numbering schemes: 2 becomes 0, 0 becomes 2 and 1 stays 1. Unknown
     * values become 1.
     */
    @NonNull
    public int mapPrivilegeLevel(final int newLevel) {
        final int privilegeLevel;
        if (newLevel == 2) {
            privilegeLevel = 0;
        } else if (newLevel == 1) {
            privilegeLevel = 1;
        } else if (newLevel == 0) {
            privilegeLevel = 2;
        } else {
            privilegeLevel = 1;
        }
        return privilegeLevel;
    }

    public abstract String getNotebookGuid();

    public abstract String getNoteGuid();

    /** The guid of what is shared: the note's, or else the notebook's. */
    public String getAttachmentGuid() {
        String noteGuid = getNoteGuid();
        return noteGuid != null ? noteGuid : mNotebookGuid;
    }

    public abstract String getMessageText();

    public abstract List<SharingMember> getRecipients();

    public abstract void updateView();

    public abstract boolean isNoteShared();

    public abstract boolean isPublicShare();

    public void onSelectionChanged(final NewSharingView view) {
    }

    /**
     * Sending a message lives in MessageSendPresenter; a presenter that sends overrides this.
     */
    public void send() {
    }

    public void onBeforeSend() {
    }

    public void onAfterSend() {
    }

    public abstract boolean isShareable(@NonNull SharingMember shareableItem);

    /**
     * Keeps only the members that can be shared with.
     */
    @NonNull
    public List<SharingMember> filterShareable(@Nullable List<SharingMember> attempts) {
        // Null input yields an empty immutable list.
        if (attempts == null) {
            return Collections.<SharingMember>emptyList();
        }

        // Runs synchronously on the caller's thread, calling isShareable once per member and
        // keeping input order.
        return RxJavaPlugins.onAssembly(new ObservableFromIterable<>(attempts))
                .filter(new Predicate<SharingMember>() {
                    @Override
                    public boolean test(SharingMember sharingMember) throws Exception {
                        return isShareable(sharingMember);
                    }
                })
                .toList().blockingGet();
    }

    public boolean canSend() {
        return false;
    }

    public abstract int countRecipients(@NonNull List<SharingMember> recipients);

    public void setMessage(String message) {
    }

    public abstract boolean canEdit(@NonNull SharingMember shareAdapterItem);

    public abstract void setAccessLevel(@NonNull SharingMember record, @NonNull NewSharingPresenter.AccessLevel newValue);

    // ---- members of the note and notebook sharing screens

    /**
     * The linked notebook the shared entity belongs to, null for the user's own notebooks.
     */
    public String getLinkedNotebookGuid() {
        return mAttachLNBGuid;
    }

    /**
     * Whether the user may share the entity at all.
     */
    public boolean isShareable() {
        return false;
    }

    public boolean canRemoveItem(@NonNull SharingMember item) {
        return false;
    }

    @Nullable
    public String getPublicLink() {
        return null;
    }

    public boolean isUnshareEnabled() {
        return false;
    }

    public boolean canManagePublicLinks() {
        return false;
    }

    public boolean canCopyPublicLink() {
        return false;
    }

    /**
     * Opens the private (members only) link of the entity.
     */
    public void onPrivateLinkClicked() {
    }

    /**
     * Loads the members and links of the entity and shows them in the view.
     */
    public void fetchData2() {
        updateView();
    }

    /**
     * Stops sharing with everyone.
     */
    public void unshareAll() {
        unshareAll2(null);
    }

    /**
     * Stops sharing with everyone; the title names the entity in the notice sent to the members.
     */
    public void unshareAll2(@Nullable String title) {
    }

    /**
     * A view that hears the results when none is attached (screens that drive the presenter
     * without attaching to it).
     */
    public void setView(@Nullable NewSharingView view) {
    }
}
