/*
 * Copies a MotionEvent's batched historical samples, then its current sample, into per-pointer
 * coordinate arrays, at most 50 samples per call. addHistory reads from processedUpTo to
 * historyEnd, which must be set together with pointerCount before the call. When 50 or more
 * samples remain, it stops after 50, advances processedUpTo and returns false, so the caller
 * handles that chunk and calls again.
 */
package com.evernote.eninkcontrol.mutitouch;

import android.view.MotionEvent;

import java.lang.reflect.Array;

public class MotionEventHistory {
    /**
     * Up to 20 pointers, each with 100 floats holding x and y interleaved for 50 samples.
     */
    float[][] coords;
    long[] eventTimes;
    int[] pointerIds;
    int pointerCount;
    int processedUpTo;
    int historyEnd;
    int sampleCount;

    public MotionEventHistory() {
        this.coords = (float[][])Array.newInstance(Float.TYPE, new int[]{20, 100});
        this.eventTimes = new long[50];
        this.pointerIds = new int[20];
        this.processedUpTo = 0;
        this.historyEnd = 0;
    }

    /**
     * Example: with processedUpTo 0 and historyEnd 120, the first call copies samples 0–49 and
     * returns false, the second copies 50–99, and the third copies 100–119 plus the current sample
     * and returns true with sampleCount 21.
     */
    public boolean addHistory(MotionEvent event) {
        this.sampleCount = 0;
        int end = this.historyEnd;
        int start = this.processedUpTo;
        if(end - start >= 50) {
            end = start + 50;
        }

        int idx;
        int track;
        for(idx = start; idx < end; ++idx) {
            for(track = 0; track < this.pointerCount; ++track) {
                this.coords[track][this.sampleCount * 2] = event.getHistoricalX(track, idx);
                this.coords[track][this.sampleCount * 2 + 1] = event.getHistoricalY(track, idx);
            }

            this.eventTimes[this.sampleCount++] = event.getHistoricalEventTime(idx);
        }

        // When exactly 50 samples remain, this fails and the current sample waits for the next
        // call; processedUpTo is left unchanged when true is returned.
        if(end < this.processedUpTo + 50) {
            for(idx = 0; idx < this.pointerCount; ++idx) {
                this.coords[idx][this.sampleCount * 2] = event.getX(idx);
                this.coords[idx][this.sampleCount * 2 + 1] = event.getY(idx);
            }

            this.eventTimes[this.sampleCount++] = event.getEventTime();
            return true;
        } else {
            this.processedUpTo = end;
            return false;
        }
    }
}
