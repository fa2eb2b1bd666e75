package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.util.SparseLongArray;

import java.util.Random;

/**
 * Measures how long an operation takes: the last duration, and the average and count of all measured durations
 * (after skipping the first {@link #setSkipCount(int) skipCount} ones, e.g. warm-up runs). Single runs go through
 * {@link #start()}/{@link #stop()}; overlapping runs through {@link #startWithRandomId()}/{@link #stopWithId(int)}.
 */
public class TimeTracker implements Parcelable {

    private static final Random RANDOM = new Random();

    private final SparseLongArray mStarts = new SparseLongArray();

    private long mStart = -1;
    private long mLastTime;
    private long mTotalTime;
    private int mCount;
    private int mSkipCount;
    private int mSkipped;

    public TimeTracker() {
    }

    /** Restores the recorded totals; running measurements are not kept across a save. */
    protected TimeTracker(Parcel in) {
        mLastTime = in.readLong();
        mTotalTime = in.readLong();
        mCount = in.readInt();
        mSkipCount = in.readInt();
        mSkipped = in.readInt();
    }

    public static final Creator<TimeTracker> CREATOR = new Creator<TimeTracker>() {
        @Override
        public TimeTracker createFromParcel(Parcel in) {
            return new TimeTracker(in);
        }

        @Override
        public TimeTracker[] newArray(int size) {
            return new TimeTracker[size];
        }
    };

    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mLastTime);
        dest.writeLong(mTotalTime);
        dest.writeInt(mCount);
        dest.writeInt(mSkipCount);
        dest.writeInt(mSkipped);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public synchronized void start() {
        mStart = SystemClock.elapsedRealtime();
    }

    /**
     * @return the measured duration in ms, or -1 if not started
     */
    public synchronized long stop() {
        if (mStart < 0) {
            return -1;
        }
        long duration = SystemClock.elapsedRealtime() - mStart;
        mStart = -1;
        record(duration);
        return duration;
    }

    /** Forgets a started measurement without recording it. */
    public synchronized void cancelStart() {
        mStart = -1;
    }

    /**
     * @return the id to pass to {@link #stopWithId(int)}
     */
    public synchronized int startWithRandomId() {
        int id;
        do {
            id = RANDOM.nextInt(Integer.MAX_VALUE);
        } while (mStarts.indexOfKey(id) >= 0);
        mStarts.put(id, SystemClock.elapsedRealtime());
        return id;
    }

    /**
     * @return the measured duration in ms, or -1 for an unknown id
     */
    public synchronized long stopWithId(int id) {
        int index = mStarts.indexOfKey(id);
        if (index < 0) {
            return -1;
        }
        long duration = SystemClock.elapsedRealtime() - mStarts.valueAt(index);
        mStarts.removeAt(index);
        record(duration);
        return duration;
    }

    private void record(long duration) {
        mLastTime = duration;
        if (mSkipped < mSkipCount) {
            mSkipped++;
            return;
        }
        mTotalTime += duration;
        mCount++;
    }

    public synchronized void reset() {
        mStart = -1;
        mStarts.clear();
        mLastTime = 0;
        mTotalTime = 0;
        mCount = 0;
        mSkipped = 0;
    }

    public synchronized long getLastTime() {
        return mLastTime;
    }

    /** @return the average of the recorded durations in ms, 0 if none */
    public synchronized long getAverageTime() {
        return mCount == 0 ? 0 : mTotalTime / mCount;
    }

    public long getAverage() {
        return getAverageTime();
    }

    public synchronized int getCount() {
        return mCount;
    }

    public synchronized int getSkipCount() {
        return mSkipCount;
    }

    /** Sets how many of the first measurements are left out of the average. */
    public synchronized void setSkipCount(int skipCount) {
        mSkipCount = skipCount;
    }
}
