/*
 * Holds twenty-five boolean restriction flags and one nested CanMoveRestrictions struct as
 * optional Thrift fields, each with presence tracking. The flags record presence in
 * __isset_vector, while the nested struct counts as present when non-null. Setters store a value
 * and mark it present, and unset methods clear only the presence bit. read fills fields by id from
 * a protocol stream until the stop marker; write emits the present fields in ascending id order;
 * equals compares presence before values; toString lists only present fields. The copy constructor
 * and deepCopy duplicate all of it, including the nested struct.
 */
package app.auth;

/**
 * What the current user may not do in a notebook: each flag set to true denies one action; an unset flag denies nothing.
 */
public class NotebookRestrictions implements com.evernote.thrift.TBase<NotebookRestrictions>, java.io.Serializable, Cloneable {
  /**
   * Each flag descriptor has type 2, the type read pairs with readBool, and an id that must equal
   * the case label in read so a written flag reads back into the same field.
   */
  private static final com.evernote.thrift.protocol.TField noReadNotesDesc = new com.evernote.thrift.protocol.TField("noReadNotes", (byte)2, (short)1);
  private static final com.evernote.thrift.protocol.TField noCreateNotesDesc = new com.evernote.thrift.protocol.TField("noCreateNotes", (byte)2, (short)2);
  private static final com.evernote.thrift.protocol.TField noUpdateNotesDesc = new com.evernote.thrift.protocol.TField("noUpdateNotes", (byte)2, (short)3);
  private static final com.evernote.thrift.protocol.TField noExpungeNotesDesc = new com.evernote.thrift.protocol.TField("noExpungeNotes", (byte)2, (short)4);
  private static final com.evernote.thrift.protocol.TField noShareNotesDesc = new com.evernote.thrift.protocol.TField("noShareNotes", (byte)2, (short)5);
  private static final com.evernote.thrift.protocol.TField noEmailNotesDesc = new com.evernote.thrift.protocol.TField("noEmailNotes", (byte)2, (short)6);
  private static final com.evernote.thrift.protocol.TField noSendMessageToRecipientsDesc = new com.evernote.thrift.protocol.TField("noSendMessageToRecipients", (byte)2, (short)7);
  private static final com.evernote.thrift.protocol.TField noUpdateNotebookDesc = new com.evernote.thrift.protocol.TField("noUpdateNotebook", (byte)2, (short)8);
  private static final com.evernote.thrift.protocol.TField noExpungeNotebookDesc = new com.evernote.thrift.protocol.TField("noExpungeNotebook", (byte)2, (short)9);
  private static final com.evernote.thrift.protocol.TField noSetDefaultNotebookDesc = new com.evernote.thrift.protocol.TField("noSetDefaultNotebook", (byte)2, (short)10);
  private static final com.evernote.thrift.protocol.TField noSetNotebookStackDesc = new com.evernote.thrift.protocol.TField("noSetNotebookStack", (byte)2, (short)11);
  private static final com.evernote.thrift.protocol.TField noPublishToPublicDesc = new com.evernote.thrift.protocol.TField("noPublishToPublic", (byte)2, (short)12);
  private static final com.evernote.thrift.protocol.TField noPublishToBusinessLibraryDesc = new com.evernote.thrift.protocol.TField("noPublishToBusinessLibrary", (byte)2, (short)13);
  private static final com.evernote.thrift.protocol.TField noCreateTagsDesc = new com.evernote.thrift.protocol.TField("noCreateTags", (byte)2, (short)14);
  private static final com.evernote.thrift.protocol.TField noUpdateTagsDesc = new com.evernote.thrift.protocol.TField("noUpdateTags", (byte)2, (short)15);
  private static final com.evernote.thrift.protocol.TField noExpungeTagsDesc = new com.evernote.thrift.protocol.TField("noExpungeTags", (byte)2, (short)16);
  private static final com.evernote.thrift.protocol.TField noSetParentTagDesc = new com.evernote.thrift.protocol.TField("noSetParentTag", (byte)2, (short)17);
  private static final com.evernote.thrift.protocol.TField noCreateSharedNotebooksDesc = new com.evernote.thrift.protocol.TField("noCreateSharedNotebooks", (byte)2, (short)18);
  private static final com.evernote.thrift.protocol.TField noRenameNotebookDesc = new com.evernote.thrift.protocol.TField("noRenameNotebook", (byte)2, (short)19);
  private static final com.evernote.thrift.protocol.TField noSetInMyListDesc = new com.evernote.thrift.protocol.TField("noSetInMyList", (byte)2, (short)20);
  /**
   * The only non-boolean field: type 12 marks a nested struct and it takes id 21, between the
   * flags with ids 20 and 22.
   */
  private static final com.evernote.thrift.protocol.TField canMoveToContainerRestrictionsDesc = new com.evernote.thrift.protocol.TField("canMoveToContainerRestrictions", (byte)12, (short)21);
  /**
   * Ids continue from 22 to 26 after the nested struct, but presence bits do not: this flag, id
   * 22, uses bit 20, because the struct at id 21 has no bit.
   */
  private static final com.evernote.thrift.protocol.TField noSetReminderNotifyEmailDesc = new com.evernote.thrift.protocol.TField("noSetReminderNotifyEmail", (byte)2, (short)22);
  private static final com.evernote.thrift.protocol.TField noSetReminderNotifyInAppDesc = new com.evernote.thrift.protocol.TField("noSetReminderNotifyInApp", (byte)2, (short)23);
  private static final com.evernote.thrift.protocol.TField noSetRecipientSettingsStackDesc = new com.evernote.thrift.protocol.TField("noSetRecipientSettingsStack", (byte)2, (short)24);
  private static final com.evernote.thrift.protocol.TField noCanMoveNoteDesc = new com.evernote.thrift.protocol.TField("noCanMoveNote", (byte)2, (short)25);
  private static final com.evernote.thrift.protocol.TField noShareNotesWithBusinessDesc = new com.evernote.thrift.protocol.TField("noShareNotesWithBusiness", (byte)2, (short)26);

  /**
   * Each flag starts false, so a false value alone cannot tell a flag set to false from one never
   * assigned; __isset_vector records which of them were assigned.
   */
  private boolean noReadNotes;
  private boolean noCreateNotes;
  private boolean noUpdateNotes;
  private boolean noExpungeNotes;
  private boolean noShareNotes;
  private boolean noEmailNotes;
  private boolean noSendMessageToRecipients;
  private boolean noUpdateNotebook;
  private boolean noExpungeNotebook;
  private boolean noSetDefaultNotebook;
  private boolean noSetNotebookStack;
  private boolean noPublishToPublic;
  private boolean noPublishToBusinessLibrary;
  private boolean noCreateTags;
  private boolean noUpdateTags;
  private boolean noExpungeTags;
  private boolean noSetParentTag;
  private boolean noCreateSharedNotebooks;
  private boolean noRenameNotebook;
  private boolean noSetInMyList;
  /**
   * null is this field's only "unset" state, and it takes no slot in __isset_vector.
   */
  private CanMoveRestrictions canMoveToContainerRestrictions;
  private boolean noSetReminderNotifyEmail;
  private boolean noSetReminderNotifyInApp;
  private boolean noSetRecipientSettingsStack;
  private boolean noCanMoveNote;
  private boolean noShareNotesWithBusiness;

  /** Presence bits of the primitive fields: 0 noReadNotes, 1 noCreateNotes, 2 noUpdateNotes, 3 noExpungeNotes, 4 noShareNotes, 5 noEmailNotes, 6 noSendMessageToRecipients, 7 noUpdateNotebook, 8 noExpungeNotebook, 9 noSetDefaultNotebook, 10 noSetNotebookStack, 11 noPublishToPublic, 12 noPublishToBusinessLibrary, 13 noCreateTags, 14 noUpdateTags, 15 noExpungeTags, 16 noSetParentTag, 17 noCreateSharedNotebooks, 18 noRenameNotebook, 19 noSetInMyList, 20 noSetReminderNotifyEmail, 21 noSetReminderNotifyInApp, 22 noSetRecipientSettingsStack, 23 noCanMoveNote, 24 noShareNotesWithBusiness. */
  private boolean[] __isset_vector = new boolean[25];

  /**
   * A new instance has every flag unset and the nested struct null, so write emits only the stop
   * marker and toString gives NotebookRestrictions().
   */
  public NotebookRestrictions() {
  }

  /** Deep copy: copies presence bits and values, so the copy equals other. */
  public NotebookRestrictions(NotebookRestrictions other) {
    // All 25 presence bits are copied, so the copy has the same set and unset flags as other.
    System.arraycopy(other.__isset_vector, 0, __isset_vector, 0, other.__isset_vector.length);
    // Values are copied for unset flags too, so getters on the copy return the same booleans as on
    // the original even where presence is false.
    this.noReadNotes = other.noReadNotes;
    this.noCreateNotes = other.noCreateNotes;
    this.noUpdateNotes = other.noUpdateNotes;
    this.noExpungeNotes = other.noExpungeNotes;
    this.noShareNotes = other.noShareNotes;
    this.noEmailNotes = other.noEmailNotes;
    this.noSendMessageToRecipients = other.noSendMessageToRecipients;
    this.noUpdateNotebook = other.noUpdateNotebook;
    this.noExpungeNotebook = other.noExpungeNotebook;
    this.noSetDefaultNotebook = other.noSetDefaultNotebook;
    this.noSetNotebookStack = other.noSetNotebookStack;
    this.noPublishToPublic = other.noPublishToPublic;
    this.noPublishToBusinessLibrary = other.noPublishToBusinessLibrary;
    this.noCreateTags = other.noCreateTags;
    this.noUpdateTags = other.noUpdateTags;
    this.noExpungeTags = other.noExpungeTags;
    this.noSetParentTag = other.noSetParentTag;
    this.noCreateSharedNotebooks = other.noCreateSharedNotebooks;
    this.noRenameNotebook = other.noRenameNotebook;
    this.noSetInMyList = other.noSetInMyList;
    // The nested struct is rebuilt through its copy constructor, so changing the copy's nested
    // restrictions does not reach other; null stays null.
    if (other.canMoveToContainerRestrictions != null) {
      this.canMoveToContainerRestrictions = new CanMoveRestrictions(other.canMoveToContainerRestrictions);
    }
    this.noSetReminderNotifyEmail = other.noSetReminderNotifyEmail;
    this.noSetReminderNotifyInApp = other.noSetReminderNotifyInApp;
    this.noSetRecipientSettingsStack = other.noSetRecipientSettingsStack;
    this.noCanMoveNote = other.noCanMoveNote;
    this.noShareNotesWithBusiness = other.noShareNotesWithBusiness;
  }

  /**
   * Same result as the copy constructor, offered through the TBase interface.
   */
  public NotebookRestrictions deepCopy() {
    return new NotebookRestrictions(this);
  }

  /**
   * Returns the stored value whether or not the flag is present: false on a new instance, or the
   * last value assigned before an unset call. Use isSetNoReadNotes to learn presence.
   */
  public boolean isNoReadNotes() {
    return this.noReadNotes;
  }

  /**
   * setNoReadNotes(false) still marks the flag present, so this instance no longer equals a new
   * one and write will emit a false flag with id 1.
   */
  public void setNoReadNotes(boolean noReadNotes) {
    this.noReadNotes = noReadNotes;
    setNoReadNotesIsSet(true);
  }

  /**
   * Only bit 0 is cleared; the stored boolean stays, but equals, write and toString stop looking
   * at it.
   */
  public void unsetNoReadNotes() {
    __isset_vector[0] = false;
  }

  /** Returns true if field noReadNotes is set (has been assigned a value). */
  public boolean isSetNoReadNotes() {
    return __isset_vector[0];
  }

  /**
   * Calling this with true and no setter marks the stored value as present, which on a new
   * instance means a false flag that write will emit.
   */
  public void setNoReadNotesIsSet(boolean value) {
    __isset_vector[0] = value;
  }

  public boolean isNoCreateNotes() {
    return this.noCreateNotes;
  }

  /**
   * noCreateNotes is id 2 on the wire and bit 1 here; the setter marks it present whatever value
   * is passed.
   */
  public void setNoCreateNotes(boolean noCreateNotes) {
    this.noCreateNotes = noCreateNotes;
    setNoCreateNotesIsSet(true);
  }

  public void unsetNoCreateNotes() {
    __isset_vector[1] = false;
  }

  /** Returns true if field noCreateNotes is set (has been assigned a value). */
  public boolean isSetNoCreateNotes() {
    return __isset_vector[1];
  }

  public void setNoCreateNotesIsSet(boolean value) {
    __isset_vector[1] = value;
  }

  public boolean isNoUpdateNotes() {
    return this.noUpdateNotes;
  }

  /**
   * noUpdateNotes is id 3 and bit 2, following the id-minus-one rule of the first twenty flags.
   */
  public void setNoUpdateNotes(boolean noUpdateNotes) {
    this.noUpdateNotes = noUpdateNotes;
    setNoUpdateNotesIsSet(true);
  }

  public void unsetNoUpdateNotes() {
    __isset_vector[2] = false;
  }

  /** Returns true if field noUpdateNotes is set (has been assigned a value). */
  public boolean isSetNoUpdateNotes() {
    return __isset_vector[2];
  }

  public void setNoUpdateNotesIsSet(boolean value) {
    __isset_vector[2] = value;
  }

  public boolean isNoExpungeNotes() {
    return this.noExpungeNotes;
  }

  /**
   * noExpungeNotes is id 4 and bit 3; unsetting it after a true value leaves isNoExpungeNotes
   * returning true while isSetNoExpungeNotes returns false.
   */
  public void setNoExpungeNotes(boolean noExpungeNotes) {
    this.noExpungeNotes = noExpungeNotes;
    setNoExpungeNotesIsSet(true);
  }

  public void unsetNoExpungeNotes() {
    __isset_vector[3] = false;
  }

  /** Returns true if field noExpungeNotes is set (has been assigned a value). */
  public boolean isSetNoExpungeNotes() {
    return __isset_vector[3];
  }

  public void setNoExpungeNotesIsSet(boolean value) {
    __isset_vector[3] = value;
  }

  public boolean isNoShareNotes() {
    return this.noShareNotes;
  }

  /**
   * noShareNotes is id 5 and bit 4, and it is a different field from noShareNotesWithBusiness at
   * id 26.
   */
  public void setNoShareNotes(boolean noShareNotes) {
    this.noShareNotes = noShareNotes;
    setNoShareNotesIsSet(true);
  }

  public void unsetNoShareNotes() {
    __isset_vector[4] = false;
  }

  /** Returns true if field noShareNotes is set (has been assigned a value). */
  public boolean isSetNoShareNotes() {
    return __isset_vector[4];
  }

  public void setNoShareNotesIsSet(boolean value) {
    __isset_vector[4] = value;
  }

  public boolean isNoEmailNotes() {
    return this.noEmailNotes;
  }

  /**
   * noEmailNotes is id 6 and bit 5.
   */
  public void setNoEmailNotes(boolean noEmailNotes) {
    this.noEmailNotes = noEmailNotes;
    setNoEmailNotesIsSet(true);
  }

  public void unsetNoEmailNotes() {
    __isset_vector[5] = false;
  }

  /** Returns true if field noEmailNotes is set (has been assigned a value). */
  public boolean isSetNoEmailNotes() {
    return __isset_vector[5];
  }

  public void setNoEmailNotesIsSet(boolean value) {
    __isset_vector[5] = value;
  }

  public boolean isNoSendMessageToRecipients() {
    return this.noSendMessageToRecipients;
  }

  /**
   * noSendMessageToRecipients is id 7 and bit 6.
   */
  public void setNoSendMessageToRecipients(boolean noSendMessageToRecipients) {
    this.noSendMessageToRecipients = noSendMessageToRecipients;
    setNoSendMessageToRecipientsIsSet(true);
  }

  public void unsetNoSendMessageToRecipients() {
    __isset_vector[6] = false;
  }

  /** Returns true if field noSendMessageToRecipients is set (has been assigned a value). */
  public boolean isSetNoSendMessageToRecipients() {
    return __isset_vector[6];
  }

  public void setNoSendMessageToRecipientsIsSet(boolean value) {
    __isset_vector[6] = value;
  }

  public boolean isNoUpdateNotebook() {
    return this.noUpdateNotebook;
  }

  /**
   * noUpdateNotebook is id 8 and bit 7.
   */
  public void setNoUpdateNotebook(boolean noUpdateNotebook) {
    this.noUpdateNotebook = noUpdateNotebook;
    setNoUpdateNotebookIsSet(true);
  }

  public void unsetNoUpdateNotebook() {
    __isset_vector[7] = false;
  }

  /** Returns true if field noUpdateNotebook is set (has been assigned a value). */
  public boolean isSetNoUpdateNotebook() {
    return __isset_vector[7];
  }

  public void setNoUpdateNotebookIsSet(boolean value) {
    __isset_vector[7] = value;
  }

  public boolean isNoExpungeNotebook() {
    return this.noExpungeNotebook;
  }

  /**
   * noExpungeNotebook is id 9 and bit 8.
   */
  public void setNoExpungeNotebook(boolean noExpungeNotebook) {
    this.noExpungeNotebook = noExpungeNotebook;
    setNoExpungeNotebookIsSet(true);
  }

  public void unsetNoExpungeNotebook() {
    __isset_vector[8] = false;
  }

  /** Returns true if field noExpungeNotebook is set (has been assigned a value). */
  public boolean isSetNoExpungeNotebook() {
    return __isset_vector[8];
  }

  public void setNoExpungeNotebookIsSet(boolean value) {
    __isset_vector[8] = value;
  }

  public boolean isNoSetDefaultNotebook() {
    return this.noSetDefaultNotebook;
  }

  /**
   * noSetDefaultNotebook is id 10 and bit 9.
   */
  public void setNoSetDefaultNotebook(boolean noSetDefaultNotebook) {
    this.noSetDefaultNotebook = noSetDefaultNotebook;
    setNoSetDefaultNotebookIsSet(true);
  }

  public void unsetNoSetDefaultNotebook() {
    __isset_vector[9] = false;
  }

  /** Returns true if field noSetDefaultNotebook is set (has been assigned a value). */
  public boolean isSetNoSetDefaultNotebook() {
    return __isset_vector[9];
  }

  public void setNoSetDefaultNotebookIsSet(boolean value) {
    __isset_vector[9] = value;
  }

  public boolean isNoSetNotebookStack() {
    return this.noSetNotebookStack;
  }

  /**
   * noSetNotebookStack is id 11 and bit 10.
   */
  public void setNoSetNotebookStack(boolean noSetNotebookStack) {
    this.noSetNotebookStack = noSetNotebookStack;
    setNoSetNotebookStackIsSet(true);
  }

  public void unsetNoSetNotebookStack() {
    __isset_vector[10] = false;
  }

  /** Returns true if field noSetNotebookStack is set (has been assigned a value). */
  public boolean isSetNoSetNotebookStack() {
    return __isset_vector[10];
  }

  public void setNoSetNotebookStackIsSet(boolean value) {
    __isset_vector[10] = value;
  }

  public boolean isNoPublishToPublic() {
    return this.noPublishToPublic;
  }

  /**
   * noPublishToPublic is id 12 and bit 11; noPublishToBusinessLibrary below is a separate flag
   * with id 13 and bit 12.
   */
  public void setNoPublishToPublic(boolean noPublishToPublic) {
    this.noPublishToPublic = noPublishToPublic;
    setNoPublishToPublicIsSet(true);
  }

  public void unsetNoPublishToPublic() {
    __isset_vector[11] = false;
  }

  /** Returns true if field noPublishToPublic is set (has been assigned a value). */
  public boolean isSetNoPublishToPublic() {
    return __isset_vector[11];
  }

  public void setNoPublishToPublicIsSet(boolean value) {
    __isset_vector[11] = value;
  }

  public boolean isNoPublishToBusinessLibrary() {
    return this.noPublishToBusinessLibrary;
  }

  public void setNoPublishToBusinessLibrary(boolean noPublishToBusinessLibrary) {
    this.noPublishToBusinessLibrary = noPublishToBusinessLibrary;
    setNoPublishToBusinessLibraryIsSet(true);
  }

  public void unsetNoPublishToBusinessLibrary() {
    __isset_vector[12] = false;
  }

  /** Returns true if field noPublishToBusinessLibrary is set (has been assigned a value). */
  public boolean isSetNoPublishToBusinessLibrary() {
    return __isset_vector[12];
  }

  public void setNoPublishToBusinessLibraryIsSet(boolean value) {
    __isset_vector[12] = value;
  }

  public boolean isNoCreateTags() {
    return this.noCreateTags;
  }

  /**
   * noCreateTags, noUpdateTags and noExpungeTags take ids 14 to 16 and bits 13 to 15.
   */
  public void setNoCreateTags(boolean noCreateTags) {
    this.noCreateTags = noCreateTags;
    setNoCreateTagsIsSet(true);
  }

  public void unsetNoCreateTags() {
    __isset_vector[13] = false;
  }

  /** Returns true if field noCreateTags is set (has been assigned a value). */
  public boolean isSetNoCreateTags() {
    return __isset_vector[13];
  }

  public void setNoCreateTagsIsSet(boolean value) {
    __isset_vector[13] = value;
  }

  public boolean isNoUpdateTags() {
    return this.noUpdateTags;
  }

  public void setNoUpdateTags(boolean noUpdateTags) {
    this.noUpdateTags = noUpdateTags;
    setNoUpdateTagsIsSet(true);
  }

  public void unsetNoUpdateTags() {
    __isset_vector[14] = false;
  }

  /** Returns true if field noUpdateTags is set (has been assigned a value). */
  public boolean isSetNoUpdateTags() {
    return __isset_vector[14];
  }

  public void setNoUpdateTagsIsSet(boolean value) {
    __isset_vector[14] = value;
  }

  public boolean isNoExpungeTags() {
    return this.noExpungeTags;
  }

  public void setNoExpungeTags(boolean noExpungeTags) {
    this.noExpungeTags = noExpungeTags;
    setNoExpungeTagsIsSet(true);
  }

  public void unsetNoExpungeTags() {
    __isset_vector[15] = false;
  }

  /** Returns true if field noExpungeTags is set (has been assigned a value). */
  public boolean isSetNoExpungeTags() {
    return __isset_vector[15];
  }

  public void setNoExpungeTagsIsSet(boolean value) {
    __isset_vector[15] = value;
  }

  public boolean isNoSetParentTag() {
    return this.noSetParentTag;
  }

  /**
   * noSetParentTag is id 17 and bit 16.
   */
  public void setNoSetParentTag(boolean noSetParentTag) {
    this.noSetParentTag = noSetParentTag;
    setNoSetParentTagIsSet(true);
  }

  public void unsetNoSetParentTag() {
    __isset_vector[16] = false;
  }

  /** Returns true if field noSetParentTag is set (has been assigned a value). */
  public boolean isSetNoSetParentTag() {
    return __isset_vector[16];
  }

  public void setNoSetParentTagIsSet(boolean value) {
    __isset_vector[16] = value;
  }

  public boolean isNoCreateSharedNotebooks() {
    return this.noCreateSharedNotebooks;
  }

  /**
   * noCreateSharedNotebooks is id 18 and bit 17.
   */
  public void setNoCreateSharedNotebooks(boolean noCreateSharedNotebooks) {
    this.noCreateSharedNotebooks = noCreateSharedNotebooks;
    setNoCreateSharedNotebooksIsSet(true);
  }

  public void unsetNoCreateSharedNotebooks() {
    __isset_vector[17] = false;
  }

  /** Returns true if field noCreateSharedNotebooks is set (has been assigned a value). */
  public boolean isSetNoCreateSharedNotebooks() {
    return __isset_vector[17];
  }

  public void setNoCreateSharedNotebooksIsSet(boolean value) {
    __isset_vector[17] = value;
  }

  public boolean isNoRenameNotebook() {
    return this.noRenameNotebook;
  }

  /**
   * noRenameNotebook is id 19 and bit 18, a separate flag from noUpdateNotebook.
   */
  public void setNoRenameNotebook(boolean noRenameNotebook) {
    this.noRenameNotebook = noRenameNotebook;
    setNoRenameNotebookIsSet(true);
  }

  public void unsetNoRenameNotebook() {
    __isset_vector[18] = false;
  }

  /** Returns true if field noRenameNotebook is set (has been assigned a value). */
  public boolean isSetNoRenameNotebook() {
    return __isset_vector[18];
  }

  public void setNoRenameNotebookIsSet(boolean value) {
    __isset_vector[18] = value;
  }

  public boolean isNoSetInMyList() {
    return this.noSetInMyList;
  }

  /**
   * noSetInMyList is id 20 and bit 19, the last flag whose bit is its id minus one.
   */
  public void setNoSetInMyList(boolean noSetInMyList) {
    this.noSetInMyList = noSetInMyList;
    setNoSetInMyListIsSet(true);
  }

  public void unsetNoSetInMyList() {
    __isset_vector[19] = false;
  }

  /** Returns true if field noSetInMyList is set (has been assigned a value). */
  public boolean isSetNoSetInMyList() {
    return __isset_vector[19];
  }

  public void setNoSetInMyListIsSet(boolean value) {
    __isset_vector[19] = value;
  }

  /**
   * Returns null when the nested struct is unset, so callers must check before reading its
   * contents.
   */
  public CanMoveRestrictions getCanMoveToContainerRestrictions() {
    return this.canMoveToContainerRestrictions;
  }

  /**
   * Stores the given reference without copying, so later changes the caller makes to that object
   * show up here; passing null unsets the field.
   */
  public void setCanMoveToContainerRestrictions(CanMoveRestrictions canMoveToContainerRestrictions) {
    this.canMoveToContainerRestrictions = canMoveToContainerRestrictions;
  }

  public void unsetCanMoveToContainerRestrictions() {
    this.canMoveToContainerRestrictions = null;
  }

  /** Returns true if field canMoveToContainerRestrictions is set (has been assigned a value). */
  public boolean isSetCanMoveToContainerRestrictions() {
    return this.canMoveToContainerRestrictions != null;
  }

  /**
   * Passing true does nothing; the nested field becomes set only when a non-null object is stored.
   */
  public void setCanMoveToContainerRestrictionsIsSet(boolean value) {
    if (!value) {
      this.canMoveToContainerRestrictions = null;
    }
  }

  public boolean isNoSetReminderNotifyEmail() {
    return this.noSetReminderNotifyEmail;
  }

  /**
   * noSetReminderNotifyEmail is id 22 but bit 20, the first flag where the index is the id minus
   * two.
   */
  public void setNoSetReminderNotifyEmail(boolean noSetReminderNotifyEmail) {
    this.noSetReminderNotifyEmail = noSetReminderNotifyEmail;
    setNoSetReminderNotifyEmailIsSet(true);
  }

  public void unsetNoSetReminderNotifyEmail() {
    __isset_vector[20] = false;
  }

  /** Returns true if field noSetReminderNotifyEmail is set (has been assigned a value). */
  public boolean isSetNoSetReminderNotifyEmail() {
    return __isset_vector[20];
  }

  public void setNoSetReminderNotifyEmailIsSet(boolean value) {
    __isset_vector[20] = value;
  }

  public boolean isNoSetReminderNotifyInApp() {
    return this.noSetReminderNotifyInApp;
  }

  /**
   * noSetReminderNotifyInApp is id 23 and bit 21.
   */
  public void setNoSetReminderNotifyInApp(boolean noSetReminderNotifyInApp) {
    this.noSetReminderNotifyInApp = noSetReminderNotifyInApp;
    setNoSetReminderNotifyInAppIsSet(true);
  }

  public void unsetNoSetReminderNotifyInApp() {
    __isset_vector[21] = false;
  }

  /** Returns true if field noSetReminderNotifyInApp is set (has been assigned a value). */
  public boolean isSetNoSetReminderNotifyInApp() {
    return __isset_vector[21];
  }

  public void setNoSetReminderNotifyInAppIsSet(boolean value) {
    __isset_vector[21] = value;
  }

  public boolean isNoSetRecipientSettingsStack() {
    return this.noSetRecipientSettingsStack;
  }

  /**
   * noSetRecipientSettingsStack is id 24 and bit 22.
   */
  public void setNoSetRecipientSettingsStack(boolean noSetRecipientSettingsStack) {
    this.noSetRecipientSettingsStack = noSetRecipientSettingsStack;
    setNoSetRecipientSettingsStackIsSet(true);
  }

  public void unsetNoSetRecipientSettingsStack() {
    __isset_vector[22] = false;
  }

  /** Returns true if field noSetRecipientSettingsStack is set (has been assigned a value). */
  public boolean isSetNoSetRecipientSettingsStack() {
    return __isset_vector[22];
  }

  public void setNoSetRecipientSettingsStackIsSet(boolean value) {
    __isset_vector[22] = value;
  }

  public boolean isNoCanMoveNote() {
    return this.noCanMoveNote;
  }

  /**
   * noCanMoveNote is id 25 and bit 23, a flag stored apart from the nested
   * canMoveToContainerRestrictions struct.
   */
  public void setNoCanMoveNote(boolean noCanMoveNote) {
    this.noCanMoveNote = noCanMoveNote;
    setNoCanMoveNoteIsSet(true);
  }

  public void unsetNoCanMoveNote() {
    __isset_vector[23] = false;
  }

  /** Returns true if field noCanMoveNote is set (has been assigned a value). */
  public boolean isSetNoCanMoveNote() {
    return __isset_vector[23];
  }

  public void setNoCanMoveNoteIsSet(boolean value) {
    __isset_vector[23] = value;
  }

  public boolean isNoShareNotesWithBusiness() {
    return this.noShareNotesWithBusiness;
  }

  /**
   * noShareNotesWithBusiness is id 26 and bit 24, the last slot of the 25-entry vector, so one
   * more flag needs a larger array as well as a new index.
   */
  public void setNoShareNotesWithBusiness(boolean noShareNotesWithBusiness) {
    this.noShareNotesWithBusiness = noShareNotesWithBusiness;
    setNoShareNotesWithBusinessIsSet(true);
  }

  public void unsetNoShareNotesWithBusiness() {
    __isset_vector[24] = false;
  }

  /** Returns true if field noShareNotesWithBusiness is set (has been assigned a value). */
  public boolean isSetNoShareNotesWithBusiness() {
    return __isset_vector[24];
  }

  public void setNoShareNotesWithBusinessIsSet(boolean value) {
    __isset_vector[24] = value;
  }

  @Override
  public boolean equals(Object that) {
    // instanceof is false for null, so equals(null) returns false before the identity check.
    if (!(that instanceof NotebookRestrictions))
      return false;
    if (this == that)
      return true;
    NotebookRestrictions other = (NotebookRestrictions) that;
    // For each field, if either side has it present, both must have it present with equal values;
    // if neither does, the field is skipped. An instance with noReadNotes set to false therefore
    // differs from a new one, while two instances that both unset noReadNotes after storing true
    // and false are not told apart by this field.
    if (this.isSetNoReadNotes() || other.isSetNoReadNotes()) {
      if (!(this.isSetNoReadNotes() && other.isSetNoReadNotes()))
        return false;
      if (this.noReadNotes != other.noReadNotes)
        return false;
    }
    if (this.isSetNoCreateNotes() || other.isSetNoCreateNotes()) {
      if (!(this.isSetNoCreateNotes() && other.isSetNoCreateNotes()))
        return false;
      if (this.noCreateNotes != other.noCreateNotes)
        return false;
    }
    if (this.isSetNoUpdateNotes() || other.isSetNoUpdateNotes()) {
      if (!(this.isSetNoUpdateNotes() && other.isSetNoUpdateNotes()))
        return false;
      if (this.noUpdateNotes != other.noUpdateNotes)
        return false;
    }
    if (this.isSetNoExpungeNotes() || other.isSetNoExpungeNotes()) {
      if (!(this.isSetNoExpungeNotes() && other.isSetNoExpungeNotes()))
        return false;
      if (this.noExpungeNotes != other.noExpungeNotes)
        return false;
    }
    if (this.isSetNoShareNotes() || other.isSetNoShareNotes()) {
      if (!(this.isSetNoShareNotes() && other.isSetNoShareNotes()))
        return false;
      if (this.noShareNotes != other.noShareNotes)
        return false;
    }
    if (this.isSetNoEmailNotes() || other.isSetNoEmailNotes()) {
      if (!(this.isSetNoEmailNotes() && other.isSetNoEmailNotes()))
        return false;
      if (this.noEmailNotes != other.noEmailNotes)
        return false;
    }
    if (this.isSetNoSendMessageToRecipients() || other.isSetNoSendMessageToRecipients()) {
      if (!(this.isSetNoSendMessageToRecipients() && other.isSetNoSendMessageToRecipients()))
        return false;
      if (this.noSendMessageToRecipients != other.noSendMessageToRecipients)
        return false;
    }
    if (this.isSetNoUpdateNotebook() || other.isSetNoUpdateNotebook()) {
      if (!(this.isSetNoUpdateNotebook() && other.isSetNoUpdateNotebook()))
        return false;
      if (this.noUpdateNotebook != other.noUpdateNotebook)
        return false;
    }
    if (this.isSetNoExpungeNotebook() || other.isSetNoExpungeNotebook()) {
      if (!(this.isSetNoExpungeNotebook() && other.isSetNoExpungeNotebook()))
        return false;
      if (this.noExpungeNotebook != other.noExpungeNotebook)
        return false;
    }
    if (this.isSetNoSetDefaultNotebook() || other.isSetNoSetDefaultNotebook()) {
      if (!(this.isSetNoSetDefaultNotebook() && other.isSetNoSetDefaultNotebook()))
        return false;
      if (this.noSetDefaultNotebook != other.noSetDefaultNotebook)
        return false;
    }
    if (this.isSetNoSetNotebookStack() || other.isSetNoSetNotebookStack()) {
      if (!(this.isSetNoSetNotebookStack() && other.isSetNoSetNotebookStack()))
        return false;
      if (this.noSetNotebookStack != other.noSetNotebookStack)
        return false;
    }
    if (this.isSetNoPublishToPublic() || other.isSetNoPublishToPublic()) {
      if (!(this.isSetNoPublishToPublic() && other.isSetNoPublishToPublic()))
        return false;
      if (this.noPublishToPublic != other.noPublishToPublic)
        return false;
    }
    if (this.isSetNoPublishToBusinessLibrary() || other.isSetNoPublishToBusinessLibrary()) {
      if (!(this.isSetNoPublishToBusinessLibrary() && other.isSetNoPublishToBusinessLibrary()))
        return false;
      if (this.noPublishToBusinessLibrary != other.noPublishToBusinessLibrary)
        return false;
    }
    if (this.isSetNoCreateTags() || other.isSetNoCreateTags()) {
      if (!(this.isSetNoCreateTags() && other.isSetNoCreateTags()))
        return false;
      if (this.noCreateTags != other.noCreateTags)
        return false;
    }
    if (this.isSetNoUpdateTags() || other.isSetNoUpdateTags()) {
      if (!(this.isSetNoUpdateTags() && other.isSetNoUpdateTags()))
        return false;
      if (this.noUpdateTags != other.noUpdateTags)
        return false;
    }
    if (this.isSetNoExpungeTags() || other.isSetNoExpungeTags()) {
      if (!(this.isSetNoExpungeTags() && other.isSetNoExpungeTags()))
        return false;
      if (this.noExpungeTags != other.noExpungeTags)
        return false;
    }
    if (this.isSetNoSetParentTag() || other.isSetNoSetParentTag()) {
      if (!(this.isSetNoSetParentTag() && other.isSetNoSetParentTag()))
        return false;
      if (this.noSetParentTag != other.noSetParentTag)
        return false;
    }
    if (this.isSetNoCreateSharedNotebooks() || other.isSetNoCreateSharedNotebooks()) {
      if (!(this.isSetNoCreateSharedNotebooks() && other.isSetNoCreateSharedNotebooks()))
        return false;
      if (this.noCreateSharedNotebooks != other.noCreateSharedNotebooks)
        return false;
    }
    if (this.isSetNoRenameNotebook() || other.isSetNoRenameNotebook()) {
      if (!(this.isSetNoRenameNotebook() && other.isSetNoRenameNotebook()))
        return false;
      if (this.noRenameNotebook != other.noRenameNotebook)
        return false;
    }
    if (this.isSetNoSetInMyList() || other.isSetNoSetInMyList()) {
      if (!(this.isSetNoSetInMyList() && other.isSetNoSetInMyList()))
        return false;
      if (this.noSetInMyList != other.noSetInMyList)
        return false;
    }
    // The nested struct is compared with its own equals only after both sides are known to be
    // non-null; one null and one non-null gives false.
    if (this.isSetCanMoveToContainerRestrictions() || other.isSetCanMoveToContainerRestrictions()) {
      if (!(this.isSetCanMoveToContainerRestrictions() && other.isSetCanMoveToContainerRestrictions()))
        return false;
      if (!this.canMoveToContainerRestrictions.equals(other.canMoveToContainerRestrictions))
        return false;
    }
    if (this.isSetNoSetReminderNotifyEmail() || other.isSetNoSetReminderNotifyEmail()) {
      if (!(this.isSetNoSetReminderNotifyEmail() && other.isSetNoSetReminderNotifyEmail()))
        return false;
      if (this.noSetReminderNotifyEmail != other.noSetReminderNotifyEmail)
        return false;
    }
    if (this.isSetNoSetReminderNotifyInApp() || other.isSetNoSetReminderNotifyInApp()) {
      if (!(this.isSetNoSetReminderNotifyInApp() && other.isSetNoSetReminderNotifyInApp()))
        return false;
      if (this.noSetReminderNotifyInApp != other.noSetReminderNotifyInApp)
        return false;
    }
    if (this.isSetNoSetRecipientSettingsStack() || other.isSetNoSetRecipientSettingsStack()) {
      if (!(this.isSetNoSetRecipientSettingsStack() && other.isSetNoSetRecipientSettingsStack()))
        return false;
      if (this.noSetRecipientSettingsStack != other.noSetRecipientSettingsStack)
        return false;
    }
    if (this.isSetNoCanMoveNote() || other.isSetNoCanMoveNote()) {
      if (!(this.isSetNoCanMoveNote() && other.isSetNoCanMoveNote()))
        return false;
      if (this.noCanMoveNote != other.noCanMoveNote)
        return false;
    }
    if (this.isSetNoShareNotesWithBusiness() || other.isSetNoShareNotesWithBusiness()) {
      if (!(this.isSetNoShareNotesWithBusiness() && other.isSetNoShareNotesWithBusiness()))
        return false;
      if (this.noShareNotesWithBusiness != other.noShareNotesWithBusiness)
        return false;
    }
    // Reaching here means every field either matched in presence and value or was absent on both
    // sides.
    return true;
  }

  @Override
  public int hashCode() {
    // A constant hash stays consistent with equals, which ignores the values of unset fields.
    return 0;
  }

  @Override
  public void read(com.evernote.thrift.protocol.TProtocol iprot) throws com.evernote.thrift.TException {
    // Each pass reads one field header; a header of type 0, the stop marker that write ends with,
    // breaks the loop.
    while (true) {
      com.evernote.thrift.protocol.TField field = iprot.readFieldBegin();
      if (field.type == 0) {
        break;
      }
      // The field is chosen by id and its type is checked as well; a known id with an unexpected
      // type is skipped, so that flag keeps its old value and presence bit.
      switch (field.id) {
        case 1: // noReadNotes
          if (field.type == 2) {
            // read never clears fields first: flags absent from the input keep their earlier
            // values and bits, and a repeated id overwrites the earlier value. The bit is set
            // after the value, so a false flag on the wire reads back as present.
            this.noReadNotes = iprot.readBool();
            setNoReadNotesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 2: // noCreateNotes
          if (field.type == 2) {
            this.noCreateNotes = iprot.readBool();
            setNoCreateNotesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 3: // noUpdateNotes
          if (field.type == 2) {
            this.noUpdateNotes = iprot.readBool();
            setNoUpdateNotesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 4: // noExpungeNotes
          if (field.type == 2) {
            this.noExpungeNotes = iprot.readBool();
            setNoExpungeNotesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 5: // noShareNotes
          if (field.type == 2) {
            this.noShareNotes = iprot.readBool();
            setNoShareNotesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 6: // noEmailNotes
          if (field.type == 2) {
            this.noEmailNotes = iprot.readBool();
            setNoEmailNotesIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 7: // noSendMessageToRecipients
          if (field.type == 2) {
            this.noSendMessageToRecipients = iprot.readBool();
            setNoSendMessageToRecipientsIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 8: // noUpdateNotebook
          if (field.type == 2) {
            this.noUpdateNotebook = iprot.readBool();
            setNoUpdateNotebookIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 9: // noExpungeNotebook
          if (field.type == 2) {
            this.noExpungeNotebook = iprot.readBool();
            setNoExpungeNotebookIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 10: // noSetDefaultNotebook
          if (field.type == 2) {
            this.noSetDefaultNotebook = iprot.readBool();
            setNoSetDefaultNotebookIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 11: // noSetNotebookStack
          if (field.type == 2) {
            this.noSetNotebookStack = iprot.readBool();
            setNoSetNotebookStackIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 12: // noPublishToPublic
          if (field.type == 2) {
            this.noPublishToPublic = iprot.readBool();
            setNoPublishToPublicIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 13: // noPublishToBusinessLibrary
          if (field.type == 2) {
            this.noPublishToBusinessLibrary = iprot.readBool();
            setNoPublishToBusinessLibraryIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 14: // noCreateTags
          if (field.type == 2) {
            this.noCreateTags = iprot.readBool();
            setNoCreateTagsIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 15: // noUpdateTags
          if (field.type == 2) {
            this.noUpdateTags = iprot.readBool();
            setNoUpdateTagsIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 16: // noExpungeTags
          if (field.type == 2) {
            this.noExpungeTags = iprot.readBool();
            setNoExpungeTagsIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 17: // noSetParentTag
          if (field.type == 2) {
            this.noSetParentTag = iprot.readBool();
            setNoSetParentTagIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 18: // noCreateSharedNotebooks
          if (field.type == 2) {
            this.noCreateSharedNotebooks = iprot.readBool();
            setNoCreateSharedNotebooksIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 19: // noRenameNotebook
          if (field.type == 2) {
            this.noRenameNotebook = iprot.readBool();
            setNoRenameNotebookIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 20: // noSetInMyList
          if (field.type == 2) {
            this.noSetInMyList = iprot.readBool();
            setNoSetInMyListIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // A new nested struct replaces any previous one and reads its own fields up to its own
        // stop marker before this loop continues with the next header.
        case 21: // canMoveToContainerRestrictions
          if (field.type == 12) {
            this.canMoveToContainerRestrictions = new CanMoveRestrictions();
            this.canMoveToContainerRestrictions.read(iprot);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // From here on, the case label and the bit differ by two: case 22 sets bit 20 through
        // setNoSetReminderNotifyEmailIsSet.
        case 22: // noSetReminderNotifyEmail
          if (field.type == 2) {
            this.noSetReminderNotifyEmail = iprot.readBool();
            setNoSetReminderNotifyEmailIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 23: // noSetReminderNotifyInApp
          if (field.type == 2) {
            this.noSetReminderNotifyInApp = iprot.readBool();
            setNoSetReminderNotifyInAppIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 24: // noSetRecipientSettingsStack
          if (field.type == 2) {
            this.noSetRecipientSettingsStack = iprot.readBool();
            setNoSetRecipientSettingsStackIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 25: // noCanMoveNote
          if (field.type == 2) {
            this.noCanMoveNote = iprot.readBool();
            setNoCanMoveNoteIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        case 26: // noShareNotesWithBusiness
          if (field.type == 2) {
            this.noShareNotesWithBusiness = iprot.readBool();
            setNoShareNotesWithBusinessIsSet(true);
          } else {
            com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
          }
          break;
        // Ids outside 1 to 26 are skipped by their declared type, so a sender with more fields,
        // such as id 27, still lets the following fields parse.
        default:
          com.evernote.thrift.protocol.TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
      }
      // readFieldEnd follows every field, whether it was stored or skipped.
      iprot.readFieldEnd();
    }
  }

  @Override
  public void write(com.evernote.thrift.protocol.TProtocol oprot) throws com.evernote.thrift.TException {
    // Only fields that are set are written.
    if (isSetNoReadNotes()) {
      // Flags go out in ascending id order from 1 to 26, each between writeFieldBegin and
      // writeFieldEnd; a flag that is present but false is still written, since presence and not
      // value decides.
      oprot.writeFieldBegin(noReadNotesDesc);
      oprot.writeBool(this.noReadNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateNotes()) {
      oprot.writeFieldBegin(noCreateNotesDesc);
      oprot.writeBool(this.noCreateNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateNotes()) {
      oprot.writeFieldBegin(noUpdateNotesDesc);
      oprot.writeBool(this.noUpdateNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeNotes()) {
      oprot.writeFieldBegin(noExpungeNotesDesc);
      oprot.writeBool(this.noExpungeNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoShareNotes()) {
      oprot.writeFieldBegin(noShareNotesDesc);
      oprot.writeBool(this.noShareNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoEmailNotes()) {
      oprot.writeFieldBegin(noEmailNotesDesc);
      oprot.writeBool(this.noEmailNotes);
      oprot.writeFieldEnd();
    }
    if (isSetNoSendMessageToRecipients()) {
      oprot.writeFieldBegin(noSendMessageToRecipientsDesc);
      oprot.writeBool(this.noSendMessageToRecipients);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateNotebook()) {
      oprot.writeFieldBegin(noUpdateNotebookDesc);
      oprot.writeBool(this.noUpdateNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeNotebook()) {
      oprot.writeFieldBegin(noExpungeNotebookDesc);
      oprot.writeBool(this.noExpungeNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetDefaultNotebook()) {
      oprot.writeFieldBegin(noSetDefaultNotebookDesc);
      oprot.writeBool(this.noSetDefaultNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetNotebookStack()) {
      oprot.writeFieldBegin(noSetNotebookStackDesc);
      oprot.writeBool(this.noSetNotebookStack);
      oprot.writeFieldEnd();
    }
    if (isSetNoPublishToPublic()) {
      oprot.writeFieldBegin(noPublishToPublicDesc);
      oprot.writeBool(this.noPublishToPublic);
      oprot.writeFieldEnd();
    }
    if (isSetNoPublishToBusinessLibrary()) {
      oprot.writeFieldBegin(noPublishToBusinessLibraryDesc);
      oprot.writeBool(this.noPublishToBusinessLibrary);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateTags()) {
      oprot.writeFieldBegin(noCreateTagsDesc);
      oprot.writeBool(this.noCreateTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoUpdateTags()) {
      oprot.writeFieldBegin(noUpdateTagsDesc);
      oprot.writeBool(this.noUpdateTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoExpungeTags()) {
      oprot.writeFieldBegin(noExpungeTagsDesc);
      oprot.writeBool(this.noExpungeTags);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetParentTag()) {
      oprot.writeFieldBegin(noSetParentTagDesc);
      oprot.writeBool(this.noSetParentTag);
      oprot.writeFieldEnd();
    }
    if (isSetNoCreateSharedNotebooks()) {
      oprot.writeFieldBegin(noCreateSharedNotebooksDesc);
      oprot.writeBool(this.noCreateSharedNotebooks);
      oprot.writeFieldEnd();
    }
    if (isSetNoRenameNotebook()) {
      oprot.writeFieldBegin(noRenameNotebookDesc);
      oprot.writeBool(this.noRenameNotebook);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetInMyList()) {
      oprot.writeFieldBegin(noSetInMyListDesc);
      oprot.writeBool(this.noSetInMyList);
      oprot.writeFieldEnd();
    }
    // The nested struct is written at id 21, between flags 20 and 22, by its own write method,
    // which adds its own stop marker inside the field.
    if (isSetCanMoveToContainerRestrictions()) {
      oprot.writeFieldBegin(canMoveToContainerRestrictionsDesc);
      this.canMoveToContainerRestrictions.write(oprot);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetReminderNotifyEmail()) {
      oprot.writeFieldBegin(noSetReminderNotifyEmailDesc);
      oprot.writeBool(this.noSetReminderNotifyEmail);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetReminderNotifyInApp()) {
      oprot.writeFieldBegin(noSetReminderNotifyInAppDesc);
      oprot.writeBool(this.noSetReminderNotifyInApp);
      oprot.writeFieldEnd();
    }
    if (isSetNoSetRecipientSettingsStack()) {
      oprot.writeFieldBegin(noSetRecipientSettingsStackDesc);
      oprot.writeBool(this.noSetRecipientSettingsStack);
      oprot.writeFieldEnd();
    }
    if (isSetNoCanMoveNote()) {
      oprot.writeFieldBegin(noCanMoveNoteDesc);
      oprot.writeBool(this.noCanMoveNote);
      oprot.writeFieldEnd();
    }
    if (isSetNoShareNotesWithBusiness()) {
      oprot.writeFieldBegin(noShareNotesWithBusinessDesc);
      oprot.writeBool(this.noShareNotesWithBusiness);
      oprot.writeFieldEnd();
    }
    // The outer stop marker ends the struct; read depends on it to leave its loop.
    oprot.writeFieldStop();
  }

  @Override
  public String toString() {
    // The first flag puts ", " before every entry except the first; with only noReadNotes set to
    // true and noCanMoveNote set to false, the result is NotebookRestrictions(noReadNotes:true,
    // noCanMoveNote:false).
    StringBuilder sb = new StringBuilder("NotebookRestrictions(");
    boolean first = true;
    if (isSetNoReadNotes()) {
      if (!first) sb.append(", ");
      sb.append("noReadNotes:").append(this.noReadNotes);
      first = false;
    }
    if (isSetNoCreateNotes()) {
      if (!first) sb.append(", ");
      sb.append("noCreateNotes:").append(this.noCreateNotes);
      first = false;
    }
    if (isSetNoUpdateNotes()) {
      if (!first) sb.append(", ");
      sb.append("noUpdateNotes:").append(this.noUpdateNotes);
      first = false;
    }
    if (isSetNoExpungeNotes()) {
      if (!first) sb.append(", ");
      sb.append("noExpungeNotes:").append(this.noExpungeNotes);
      first = false;
    }
    if (isSetNoShareNotes()) {
      if (!first) sb.append(", ");
      sb.append("noShareNotes:").append(this.noShareNotes);
      first = false;
    }
    if (isSetNoEmailNotes()) {
      if (!first) sb.append(", ");
      sb.append("noEmailNotes:").append(this.noEmailNotes);
      first = false;
    }
    if (isSetNoSendMessageToRecipients()) {
      if (!first) sb.append(", ");
      sb.append("noSendMessageToRecipients:").append(this.noSendMessageToRecipients);
      first = false;
    }
    if (isSetNoUpdateNotebook()) {
      if (!first) sb.append(", ");
      sb.append("noUpdateNotebook:").append(this.noUpdateNotebook);
      first = false;
    }
    if (isSetNoExpungeNotebook()) {
      if (!first) sb.append(", ");
      sb.append("noExpungeNotebook:").append(this.noExpungeNotebook);
      first = false;
    }
    if (isSetNoSetDefaultNotebook()) {
      if (!first) sb.append(", ");
      sb.append("noSetDefaultNotebook:").append(this.noSetDefaultNotebook);
      first = false;
    }
    if (isSetNoSetNotebookStack()) {
      if (!first) sb.append(", ");
      sb.append("noSetNotebookStack:").append(this.noSetNotebookStack);
      first = false;
    }
    if (isSetNoPublishToPublic()) {
      if (!first) sb.append(", ");
      sb.append("noPublishToPublic:").append(this.noPublishToPublic);
      first = false;
    }
    if (isSetNoPublishToBusinessLibrary()) {
      if (!first) sb.append(", ");
      sb.append("noPublishToBusinessLibrary:").append(this.noPublishToBusinessLibrary);
      first = false;
    }
    if (isSetNoCreateTags()) {
      if (!first) sb.append(", ");
      sb.append("noCreateTags:").append(this.noCreateTags);
      first = false;
    }
    if (isSetNoUpdateTags()) {
      if (!first) sb.append(", ");
      sb.append("noUpdateTags:").append(this.noUpdateTags);
      first = false;
    }
    if (isSetNoExpungeTags()) {
      if (!first) sb.append(", ");
      sb.append("noExpungeTags:").append(this.noExpungeTags);
      first = false;
    }
    if (isSetNoSetParentTag()) {
      if (!first) sb.append(", ");
      sb.append("noSetParentTag:").append(this.noSetParentTag);
      first = false;
    }
    if (isSetNoCreateSharedNotebooks()) {
      if (!first) sb.append(", ");
      sb.append("noCreateSharedNotebooks:").append(this.noCreateSharedNotebooks);
      first = false;
    }
    if (isSetNoRenameNotebook()) {
      if (!first) sb.append(", ");
      sb.append("noRenameNotebook:").append(this.noRenameNotebook);
      first = false;
    }
    if (isSetNoSetInMyList()) {
      if (!first) sb.append(", ");
      sb.append("noSetInMyList:").append(this.noSetInMyList);
      first = false;
    }
    if (isSetCanMoveToContainerRestrictions()) {
      if (!first) sb.append(", ");
      // The nested struct is printed through its own toString, in the same id position it takes in
      // write.
      sb.append("canMoveToContainerRestrictions:").append(this.canMoveToContainerRestrictions);
      first = false;
    }
    if (isSetNoSetReminderNotifyEmail()) {
      if (!first) sb.append(", ");
      sb.append("noSetReminderNotifyEmail:").append(this.noSetReminderNotifyEmail);
      first = false;
    }
    if (isSetNoSetReminderNotifyInApp()) {
      if (!first) sb.append(", ");
      sb.append("noSetReminderNotifyInApp:").append(this.noSetReminderNotifyInApp);
      first = false;
    }
    if (isSetNoSetRecipientSettingsStack()) {
      if (!first) sb.append(", ");
      sb.append("noSetRecipientSettingsStack:").append(this.noSetRecipientSettingsStack);
      first = false;
    }
    if (isSetNoCanMoveNote()) {
      if (!first) sb.append(", ");
      sb.append("noCanMoveNote:").append(this.noCanMoveNote);
      first = false;
    }
    if (isSetNoShareNotesWithBusiness()) {
      if (!first) sb.append(", ");
      sb.append("noShareNotesWithBusiness:").append(this.noShareNotesWithBusiness);
      first = false;
    }
    return sb.append(")").toString();
  }
}
