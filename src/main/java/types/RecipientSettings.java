/*
 * Holds a recipient's view of a shared notebook: two reminder switches, whether it is listed, its
 * stack name and a status, written to and read from Thrift fields 1 to 5. The three booleans each
 * pair with a set flag, since false and unset would otherwise look the same, while the stack and
 * the status use null for unset. read fills values and flags together as fields arrive. write
 * emits only the set fields, in id order, then the stop marker.
 */
package types;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * How a shared notebook appears for its recipient: in the recipient's notebook list or not, its stack, and reminder notifications. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class RecipientSettings implements TBase<RecipientSettings> {

  private static final TField REMINDERNOTIFYEMAIL_FIELD = new TField("reminderNotifyEmail", TType.BOOL, (short) 1);
  private static final TField REMINDERNOTIFYINAPP_FIELD = new TField("reminderNotifyInApp", TType.BOOL, (short) 2);
  private static final TField INMYLIST_FIELD = new TField("inMyList", TType.BOOL, (short) 3);
  private static final TField STACK_FIELD = new TField("stack", TType.STRING, (short) 4);
  private static final TField RECIPIENTSTATUS_FIELD = new TField("recipientStatus", TType.I32, (short) 5);

  private boolean reminderNotifyEmail;
  /**
   * Without this flag a stored false could not be told from no value. write sends field 1 only
   * while it is true, so an explicit false still goes out.
   */
  private boolean reminderNotifyEmailIsSet;
  private boolean reminderNotifyInApp;
  private boolean reminderNotifyInAppIsSet;
  private boolean inMyList;
  private boolean inMyListIsSet;
  private String stack;
  /**
   * Null when unset, or when the wire number was not one of the three known statuses.
   */
  private RecipientStatus recipientStatus;

  public RecipientSettings() {
  }

  /** A copy of other (lists are copied, structs shared). */
  public RecipientSettings(RecipientSettings other) {
    // Copies the set flags along with the values, so the copy writes exactly the fields the
    // original writes.
    this.reminderNotifyEmail = other.reminderNotifyEmail;
    this.reminderNotifyEmailIsSet = other.reminderNotifyEmailIsSet;
    this.reminderNotifyInApp = other.reminderNotifyInApp;
    this.reminderNotifyInAppIsSet = other.reminderNotifyInAppIsSet;
    this.inMyList = other.inMyList;
    this.inMyListIsSet = other.inMyListIsSet;
    this.stack = other.stack;
    this.recipientStatus = other.recipientStatus;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof RecipientSettings)) {
      return false;
    }
    RecipientSettings that = (RecipientSettings) o;
    // Booleans are compared as boxed values and the set flags take no part. hashCode below uses
    // the same five values, so objects equal here hash alike.
    return java.util.Objects.equals(reminderNotifyEmail, that.reminderNotifyEmail) && java.util.Objects.equals(reminderNotifyInApp, that.reminderNotifyInApp) && java.util.Objects.equals(inMyList, that.inMyList) && java.util.Objects.equals(stack, that.stack) && java.util.Objects.equals(recipientStatus, that.recipientStatus);
  }

  @Override
  public int hashCode() {
    return java.util.Objects.hash(reminderNotifyEmail, reminderNotifyInApp, inMyList, stack, recipientStatus);
  }

  public boolean isReminderNotifyEmail() {
    return reminderNotifyEmail;
  }

  public void setReminderNotifyEmail(boolean value) {
    this.reminderNotifyEmail = value;
    this.reminderNotifyEmailIsSet = true;
  }

  public boolean isSetReminderNotifyEmail() {
    return reminderNotifyEmailIsSet;
  }

  public boolean isReminderNotifyInApp() {
    return reminderNotifyInApp;
  }

  public void setReminderNotifyInApp(boolean value) {
    this.reminderNotifyInApp = value;
    this.reminderNotifyInAppIsSet = true;
  }

  public boolean isSetReminderNotifyInApp() {
    return reminderNotifyInAppIsSet;
  }

  public boolean isInMyList() {
    return inMyList;
  }

  public void setInMyList(boolean value) {
    this.inMyList = value;
    this.inMyListIsSet = true;
  }

  public boolean isSetInMyList() {
    return inMyListIsSet;
  }

  public String getStack() {
    return stack;
  }

  public void setStack(String value) {
    this.stack = value;
  }

  public boolean isSetStack() {
    return stack != null;
  }

  public RecipientStatus getRecipientStatus() {
    return recipientStatus;
  }

  public void setRecipientStatus(RecipientStatus value) {
    this.recipientStatus = value;
  }

  public boolean isSetRecipientStatus() {
    return recipientStatus != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        // The loop runs until a STOP field. Fields can arrive in any order, and each is placed by
        // its id, not its position.
        break;
      }
      switch (field.id) {
        case 1:
          if (field.type == TType.BOOL) {
            reminderNotifyEmail = in.readBool();
            reminderNotifyEmailIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.BOOL) {
            reminderNotifyInApp = in.readBool();
            reminderNotifyInAppIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.BOOL) {
            inMyList = in.readBool();
            inMyListIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 4:
          if (field.type == TType.STRING) {
            // An empty string read here counts as set, since only null means unset.
            stack = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 5:
          if (field.type == TType.I32) {
            // findByValue returns null for numbers outside 1 to 3. A 4 on the wire, for example,
            // leaves the status null and isSetRecipientStatus false, and a later write leaves
            // field 5 out.
            recipientStatus = RecipientStatus.findByValue(in.readI32());
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          // Any id other than 1 to 5 lands here and is skipped whole.
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    if (reminderNotifyEmailIsSet) {
      out.writeFieldBegin(REMINDERNOTIFYEMAIL_FIELD);
      out.writeBool(reminderNotifyEmail);
      out.writeFieldEnd();
    }
    if (reminderNotifyInAppIsSet) {
      out.writeFieldBegin(REMINDERNOTIFYINAPP_FIELD);
      out.writeBool(reminderNotifyInApp);
      out.writeFieldEnd();
    }
    if (inMyListIsSet) {
      out.writeFieldBegin(INMYLIST_FIELD);
      out.writeBool(inMyList);
      out.writeFieldEnd();
    }
    if (stack != null) {
      out.writeFieldBegin(STACK_FIELD);
      out.writeString(stack);
      out.writeFieldEnd();
    }
    if (recipientStatus != null) {
      out.writeFieldBegin(RECIPIENTSTATUS_FIELD);
      // The enum's own number goes on the wire, the inverse of findByValue in read.
      out.writeI32(recipientStatus.getValue());
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
