/*
 * Records microphone audio to an AMR narrowband file with MediaRecorder and shows the elapsed time
 * in an optional TextView. startRecording builds, configures, prepares and starts a fresh
 * recorder, and routes its error and info events to the caller's callbacks. stopRecording stops
 * the recorder, releases it and returns the file chosen at start. The timer counts from startTime,
 * which resetTimer sets. The view is detached and added only when showView is true.
 */
package recording;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import logging.Logger2;
import com.evernote.audio.TimeFormat;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.ViewUtils;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class AudioRecordingController implements RecordingControl {

    protected static final Logger2 log = new Logger2("RecordingController", null);

    /**
     * Non-null only between startRecording and release; release and stopRecording treat null as
     * meaning no active recording.
     */
    private MediaRecorder recorder;

    /**
     * Wall-clock milliseconds at the last resetTimer call; updateTimerText measures elapsed time
     * from it.
     */
    private long startTime;

    private final TextView timerView;

    private final boolean showView;

    /**
     * Replaced on each startRecording; stopRecording returns it, so it names the most recent
     * recording.
     */
    private File outputFile;

    public AudioRecordingController(TextView view, boolean showView) {
        this.timerView = view;
        this.showView = showView;
        if (showView) {
            prepareView();
        }
        // Sets startTime and writes the text at once, so the view starts at zero elapsed time.
        resetTimer();
    }

    @Override
    public void resetTimer() {
        startTime = System.currentTimeMillis();
        updateTimerText();
    }

    @Override
    public void release() {
        if (recorder == null) {
            return;
        }
        log.info("media receiver release", null);
        // Nulling the field after reset and release makes a second release return early and makes
        // stopRecording return null.
        recorder.reset();
        recorder.release();
        recorder = null;
    }

    @Override
    public void prepareView() {
        if (showView) {
            ViewUtils.detachViewIndex(timerView);
        }
    }

    @Override
    public void startRecording(Context activity, final Runnable errorCallback, final Runnable autostopCallback, long maxFileSize) throws IOException {

        recorder = new MediaRecorder();
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                android.support.v4.media.b_2.logWarn("MediaRecorder error=", what, log, null);
                errorCallback.run();
            }
        });
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                // reaching either the size or the duration limit stops the recording
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
                    || what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                    autostopCallback.run();
                }
            }
        });
        // MediaRecorder needs the source, then the output format, then the encoder and the output
        // file before prepare(); calling the setters out of order throws IllegalStateException.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        String outputFileName = getOutputMediaFileName();
        outputFile = new File(outputFileName);
        recorder.setOutputFile(outputFile.getAbsolutePath());

        log.info("Recording max size=" + maxFileSize, null);
        // When the size cap is hit, the recorder reports MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED,
        // which the info listener turns into autostopCallback.
        recorder.setMaxFileSize(maxFileSize);
        recorder.prepare();

        // Sets the music stream volume to its current value with FLAG_PLAY_SOUND; this is done
        // before start and again after stop.
        resetAudioVolume(activity);

        recorder.start();
    }

    @Override
    public void addToView(ViewGroup view) {
        if (showView) {
            view.addView(timerView);
            timerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void updateTimerText() {
        // Elapsed milliseconds, for example 75,400 ms, become 75 seconds after the integer
        // division below; the int cast wraps only after about 24.8 days.
        int ms = (int) (System.currentTimeMillis() - startTime);
        timerView.setText(TimeFormat.MINUTES_ON_TWO_DIGITS.getTimeString(ms / 1000));
    }

    @Override
    public File stopRecording(Context activity) throws IOException {
        if (recorder == null) {
            log.warn("stopRecording called without an active recording", null);
            return null;
        }
        log.info("media receiver stop", null);
        // The finally block releases the recorder even if stop() throws, for example when called
        // too soon after start; the exception still reaches the caller.
        try {
            recorder.stop();
        } finally {
            release();
        }

        resetAudioVolume(activity);

        return outputFile;
    }

    @Override
    public void onDestroy() {

    }

    private String getOutputMediaFileName() {
        String extension = ".amr";
        // The name is the current date and time in the default locale's format with .amr appended,
        // passed through buildFilePath.
        return DisplayUtils.buildFilePath((DateFormat.getDateTimeInstance().format(new Date())) + extension, true);
    }

    public void resetAudioVolume(Context activity) {
        AudioManager mgr = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        if (mgr != null) {
            int vol = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            mgr.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_PLAY_SOUND);
        } else {
            log.error("setStreamVolume - audioManager is null", null);
        }
    }

    @Override
    public List<RecordMark> getMarks() {
        // This controller keeps no marks, so callers get null rather than an empty list.
        return null;
    }
}
