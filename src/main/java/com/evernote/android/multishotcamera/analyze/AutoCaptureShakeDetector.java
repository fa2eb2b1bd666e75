/*
 * Watches the linear-acceleration sensor for shakes. Each event's absolute axis values are summed
 * into a five-slot ring buffer, and once five events are collected the buffer total is compared
 * with a threshold derived from the smallest total seen since the last reset. Events are dropped
 * unless the auto-capture consumer is both started and enabled, and unreliable readings are
 * skipped. When a shake ends the buffer resets, so five fresh events are needed before the next
 * check.
 */
package com.evernote.android.multishotcamera.analyze;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import logging.Logger2;

import java.util.Arrays;

@Deprecated
class AutoCaptureShakeDetector {

    private final SensorEventListener mCallback = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (!mAutoCaptureConsumer.isStarted() || !mAutoCaptureConsumer.isEnabled()) {
                return;
            }
            synchronized (mCallback) {
                if (event.accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE) {
                    return;

                }

                float newValue = 0;
                // The per-event value is the sum of absolute axis values, for example (0.3, -0.2,
                // 0.1) gives 0.6.
                for (int i = 0; i < event.values.length; i++) {
                    newValue += Math.abs(event.values[i]);
                }

                // add the calculated dif to the list
                mDifs[mDifIndex] = newValue;
                mDifIndex = (mDifIndex + 1) % mDifs.length;

                // ignore any events yet collected until we have 'enough'
                if (++mCollectedEvents < mDifs.length) {
                    return;
                }

                final float sum = getDifSum();
                // The smallest total since the last reset feeds the threshold.
                mMinDifSum = Math.min(sum, mMinDifSum);
                mMaxDifSum = Math.max(sum, mMaxDifSum);
                final float threshold = getAccelerationThreshold();
                boolean isAbove = sum >= threshold;

                // ignore the threshold if the two latest values are low
                final boolean ignoreThreshold = isAbove &&
                        mDifs[(mDifIndex - 1 + mDifs.length) % mDifs.length] < (threshold / mDifs.length) &&
                        mDifs[(mDifIndex - 2 + mDifs.length) % mDifs.length] < (threshold / mDifs.length);
                isAbove &= !ignoreThreshold;

                final boolean wasShaking = mShaking;
                mShaking = isAbove;

                // A shake is logged on its falling edge, when the sum drops back below the
                // threshold; the buffer then resets.
                if (!mShaking && wasShaking) {
                    Logger2.debug("Shake event, max %f, threshold %f, sum %f, ignoreThreshold %b", mMaxDifSum, threshold, sum, ignoreThreshold);
                    resetDifArray();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private final Context mContext;
    private final Sensor mAccelerationSensor;
    private final AutoCaptureConsumer mAutoCaptureConsumer;
    /**
     * Ring buffer of the last five per-event sums; its length sets the warm-up count and the
     * per-slot share of the threshold.
     */
    private final float mDifs[];

    private boolean mSensorsStarted;
    private int mDifIndex;
    private int mCollectedEvents;
    private float mMinDifSum;
    private float mMaxDifSum;

    private boolean mShaking;

    public AutoCaptureShakeDetector(Context context, AutoCaptureConsumer autoCaptureConsumer) {
        mContext = context;

        mAutoCaptureConsumer = autoCaptureConsumer;
        mAccelerationSensor = getSensorManager().getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        mDifs = new float[5];
    }

    private SensorManager getSensorManager() {
        return (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Float.MAX_VALUE makes the first full sum after a reset become the new minimum.
     */
    private void resetDifArray() {
        Arrays.fill(mDifs, 0);
        mDifIndex = 0;
        mCollectedEvents = 0;
        mMinDifSum = Float.MAX_VALUE;
        mShaking = false;
    }

    /**
     * Returns -1 before the buffer is full. Afterwards it returns 10 times the minimum sum clamped
     * to 0.45–1.3, so the threshold lies between 4.5 and 13; for example, a minimum of 0.8 gives
     * 8.
     */
    public float getAccelerationThreshold() {
        if (mCollectedEvents < mDifs.length) {
            return -1;
        }
        return 10 * Math.min(Math.max(mMinDifSum, 0.45f), 1.3f);
    }

    public float getDifSum() {
        float sum = 0;
        for (int i = 0; i < mDifs.length; i++) {
            sum += mDifs[i];
        }
        return sum;
    }

    public boolean isShaking() {
        return mShaking;
    }

    /**
     * Resets the buffer on each start. Without a linear-acceleration sensor nothing is registered,
     * yet the detector still counts as started.
     */
    public synchronized void startSensors() {
        if (mSensorsStarted) {
            return;
        }

        resetDifArray();
        if (mAccelerationSensor != null) {
            getSensorManager().registerListener(mCallback, mAccelerationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }

        mSensorsStarted = true;
    }

    public synchronized void stopSensors() {
        if (!mSensorsStarted) {
            return;
        }
        mSensorsStarted = false;

        getSensorManager().unregisterListener(mCallback);
    }
}
