/*
 * Carries a user's public id, shard and name as a Thrift struct, filled either by read from a
 * stream or through the setters, and emitted by write. read keeps fields 1 to 3 until the stop
 * marker and skips any other id or mismatched type. write emits the set fields in id order and
 * then the stop marker.
 */
package userstore;

import com.evernote.thrift.TBase;
import com.evernote.thrift.TException;
import com.evernote.thrift.protocol.TField;
import com.evernote.thrift.protocol.TProtocol;
import com.evernote.thrift.protocol.TProtocolUtil;
import com.evernote.thrift.protocol.TType;

/**
 * Public information about a user (its id, shard and name), as the user store reports it. Read and written as a Thrift struct (fields numbered in declaration order; unset fields
 * are left out).
 */
public class SyncState implements TBase<SyncState> {

  private static final TField USERID_FIELD = new TField("userId", TType.I32, (short) 1);
  private static final TField SHARDID_FIELD = new TField("shardId", TType.STRING, (short) 2);
  private static final TField USERNAME_FIELD = new TField("username", TType.STRING, (short) 3);

  /**
   * userId is a primitive, so its flag separates a real id of 0 from no id at all. A fresh
   * instance returns 0 from getUserId with isSetUserId false.
   */
  private int userId;
  private boolean userIdIsSet;
  private String shardId;
  private String username;

  public SyncState() {
  }

  public int getUserId() {
    return userId;
  }

  public void setUserId(int value) {
    this.userId = value;
    this.userIdIsSet = true;
  }

  public boolean isSetUserId() {
    return userIdIsSet;
  }

  public String getShardId() {
    return shardId;
  }

  public void setShardId(String value) {
    this.shardId = value;
  }

  public boolean isSetShardId() {
    return shardId != null;
  }

  public String getUsername() {
    return username;
  }

  public void setUsername(String value) {
    this.username = value;
  }

  public boolean isSetUsername() {
    return username != null;
  }

  @Override
  public void read(TProtocol in) throws TException {
    while (true) {
      TField field = in.readFieldBegin();
      if (field.type == TType.STOP) {
        break;
      }
      switch (field.id) {
        case 1:
          // Only an I32 field 1 sets the id and its flag. Any other type is skipped with a nesting
          // limit of 64, and the id stays as it was.
          if (field.type == TType.I32) {
            userId = in.readI32();
            userIdIsSet = true;
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 2:
          if (field.type == TType.STRING) {
            shardId = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        case 3:
          if (field.type == TType.STRING) {
            username = in.readString();
          } else {
            TProtocolUtil.skip(in, field.type, 64);
          }
          break;
        default:
          TProtocolUtil.skip(in, field.type, 64);
      }
      in.readFieldEnd();
    }
  }

  @Override
  public void write(TProtocol out) throws TException {
    // The id is written only after setUserId or after reading field 1. The strings are written
    // whenever they are non-null, including empty ones.
    if (userIdIsSet) {
      out.writeFieldBegin(USERID_FIELD);
      out.writeI32(userId);
      out.writeFieldEnd();
    }
    if (shardId != null) {
      out.writeFieldBegin(SHARDID_FIELD);
      out.writeString(shardId);
      out.writeFieldEnd();
    }
    if (username != null) {
      out.writeFieldBegin(USERNAME_FIELD);
      out.writeString(username);
      out.writeFieldEnd();
    }
    out.writeFieldStop();
  }
}
