/*
 * Contract for a recording controller: record to a file with error and auto-stop callbacks and a
 * size cap, return that file on stop, release resources, and manage an elapsed-time view and
 * record marks.
 */
package recording;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.audio.record.bean.RecordMark;

import java.io.File;
import java.io.IOException;
import java.util.List;

public interface RecordingControl  {
	public void resetTimer();
	
	public abstract List<RecordMark> getMarks();
	
	public abstract void addToView(ViewGroup view);
	
	public abstract void release();
	
	public abstract void prepareView();
	
	public void startRecording(Context activity, final Runnable errorCallback, final Runnable autostopCallback, long maxFileSize) throws IOException;
	
	public void updateTimerText();
	
	public abstract void onDestroy();
	
	public File stopRecording(Context activity) throws IOException;
}
