/*
 * Carries one transcription record, filled by Gson from the service's reply, and parcels all five
 * of its fields so it can pass between screens.
 */
package com.obnevio.wallet.request.reply.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One paid transcription: its number, when it started, its ConvertStatus code, the seconds it used
 * and the note that holds the result.
 */
public class Trade implements Parcelable {
    public String tradeNumber;
    public long createTime;
    /**
     * Holds a ConvertStatus code sent by the service, e.g. 1 for CONVERT_SUCCESS.
     */
    public int convertStatus;
    public long convertTime;
    public String noteGuid;

    public Trade() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later value.
     */
    protected Trade(Parcel in) {
        tradeNumber = in.readString();
        createTime = in.readLong();
        convertStatus = in.readInt();
        convertTime = in.readLong();
        noteGuid = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(tradeNumber);
        dest.writeLong(createTime);
        dest.writeInt(convertStatus);
        dest.writeLong(convertTime);
        dest.writeString(noteGuid);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR; it rebuilds each Trade through the parcel
     * constructor.
     */
    public static final Creator<Trade> CREATOR = new Creator<Trade>() {
        @Override
        public Trade createFromParcel(Parcel in) {
            return new Trade(in);
        }

        @Override
        public Trade[] newArray(int size) {
            return new Trade[size];
        }
    };
}
