/*
 * Parcelable holder for a message invite's contact name, photo bytes, contact id and type, and
 * thread id, passed under the EXTRA key. writeToParcel and the Parcel constructor must keep one
 * field order: name, photo, contact id, contact type, thread id. Nullable strings are written as a
 * 0/1 presence flag before the value, and the photo as its length followed by the bytes, with 0
 * meaning none.
 */
package com.evernote.ui.landing;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageInviteInfo implements Parcelable {
    public static final String EXTRA = "MSG_INVITE_INFO_EXTRA";
    /**
     * 500 × 1024 = 512000 bytes; the full constructor stores no photo above this size.
     */
    public static final long MAX_PHOTO_BYTES = 500 * 1024;

    public String mName;
    public byte[] mPhotoBytes;
    public String mContactId;
    /**
     * -1 marks an unset contact type or thread id.
     */
    public int mContactType = -1;
    public long mThreadId = -1;

    public MessageInviteInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (mName == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mName);
        }

        // An empty array is written as length 0, so it reads back as null, not an empty array.
        if (mPhotoBytes == null || mPhotoBytes.length == 0) {
            dest.writeInt(0);
        } else {
            dest.writeInt(mPhotoBytes.length);
            dest.writeByteArray(mPhotoBytes);
        }

        if (mContactId == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeString(mContactId);
        }

        dest.writeInt(mContactType);
        dest.writeLong(mThreadId);
    }

    public MessageInviteInfo(String name, byte[] photoBytes, String contactId, int contactType, long threadId) {
        mName = name;
        // A 600000-byte photo exceeds 512000, so mPhotoBytes stays null while the other fields are
        // still set.
        if (photoBytes != null && photoBytes.length <= MAX_PHOTO_BYTES) {
            mPhotoBytes = photoBytes;
        }
        mContactId = contactId;
        mContactType = contactType;
        mThreadId = threadId;
    }

    protected MessageInviteInfo(Parcel in) {
        if (in.readInt() == 1) {
            mName = in.readString();
        }

        int nbytes = in.readInt();
        // readByteArray needs an array of exactly the written length, which the length written
        // before the bytes supplies.
        if (nbytes > 0) {
            byte[] bytes = new byte[nbytes];
            in.readByteArray(bytes);
            mPhotoBytes = bytes;
        }

        if (in.readInt() == 1) {
            mContactId = in.readString();
        }

        mContactType = in.readInt();
        mThreadId = in.readLong();
    }

    public static final Creator<MessageInviteInfo> CREATOR = new Creator<MessageInviteInfo>() {
        @Override
        public MessageInviteInfo createFromParcel(Parcel in) {
            return new MessageInviteInfo(in);
        }

        @Override
        public MessageInviteInfo[] newArray(int size) {
            return new MessageInviteInfo[size];
        }
    };
}
