package com.evernote.audio;

import android.content.Context;
import android.media.MediaRecorder;

import com.evernote.audio.record.bean.RecordMark;
import com.evernote.ui.helper.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Records from the microphone into a file (AMR narrow band, the type the editor gives a recording).
 * A bare file name (the recording session's name) is a file of the app's voice folder. States: 1
 * idle or stopped, 2 recording, 3 paused. Reaching the maximum length or a recorder error stops the
 * recording and runs the matching callback.
 */
public class AudioRecorder {

    public static final int STATE_IDLE = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_PAUSED = 3;

    private final Runnable mOnError;
    private final Runnable mOnMaxLengthReached;
    private final long mMaxLengthMs;
    private MediaRecorder mRecorder;
    private File mFile;
    private FileOutputStream mOutput;
    private int mState = STATE_IDLE;
    /** Marks of the current recording (time in seconds and a label); none are set while recording here. */
    private final List<RecordMark> mMarks = new ArrayList<>();

    public AudioRecorder(Runnable onError, Runnable onMaxLengthReached, long maxLengthMs) {
        mOnError = onError;
        mOnMaxLengthReached = onMaxLengthReached;
        mMaxLengthMs = maxLengthMs;
    }

    public synchronized void start(String targetFilePath) throws IOException {
        mFile = targetFilePath.indexOf(File.separatorChar) >= 0 ? new File(targetFilePath)
                : new File(DisplayUtils.createNewVoiceFile(targetFilePath + ".amr", true));
        mMarks.clear();
        mOutput = new FileOutputStream(mFile);
        MediaRecorder recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(mOutput.getFD());
        if (mMaxLengthMs > 0) {
            recorder.setMaxDuration((int) Math.min(Integer.MAX_VALUE, mMaxLengthMs));
        }
        recorder.setOnInfoListener((mr, what, extra) -> {
            if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                stop();
                if (mOnMaxLengthReached != null) {
                    mOnMaxLengthReached.run();
                }
            }
        });
        recorder.setOnErrorListener((mr, what, extra) -> {
            stop();
            if (mOnError != null) {
                mOnError.run();
            }
        });
        try {
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            recorder.release();
            closeOutput();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        mRecorder = recorder;
        mState = STATE_RECORDING;
    }

    public synchronized void pause() {
        if (mRecorder != null && mState == STATE_RECORDING) {
            mRecorder.pause();
            mState = STATE_PAUSED;
        }
    }

    public synchronized void resume() {
        if (mRecorder != null && mState == STATE_PAUSED) {
            mRecorder.resume();
            mState = STATE_RECORDING;
        }
    }

    /** Stops and returns the recorded file (null when nothing was recording). */
    public synchronized File stop() {
        if (mRecorder == null) {
            return mFile;
        }
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            // stop right after start throws; the file is then empty
        }
        mRecorder.release();
        mRecorder = null;
        closeOutput();
        mState = STATE_IDLE;
        return mFile;
    }

    private void closeOutput() {
        try {
            mOutput.close();
        } catch (IOException e) {
            // the recorder has written what it could
        }
        mOutput = null;
    }

    public synchronized int getState() {
        return mState;
    }

    /** The input level since the last call, from 0 to 1. */
    public synchronized double getLevel() {
        if (mRecorder == null || mState != STATE_RECORDING) {
            return 0d;
        }
        return mRecorder.getMaxAmplitude() / 32767d;
    }

    /** Stops the recording and returns its file; null when nothing was recorded. */
    public synchronized File saveRecording(Context context) {
        File file = stop();
        return file != null && file.isFile() && file.length() > 0 ? file : null;
    }

    /** The recording was handed over (e.g. attached to the note): forgets its file and marks. */
    public synchronized void finishRecording() {
        stop();
        mFile = null;
        mMarks.clear();
    }

    /** The marks of the current recording, in the order they were set. */
    public synchronized List<RecordMark> getMark() {
        return new ArrayList<>(mMarks);
    }
}
