package recording;

import com.obnevio.evertask.R;

/**
 * Restores the mark text field to its hint: clears its compound drawables and sets the recording
 * hint string.
 */
public final class RecordingHintReset implements Runnable {
	public final RecordingViewController.MarkTextEditorListener binding;

	@Override
	public final void run() {
		final RecordingViewController.MarkTextEditorListener listener = this.binding;
		listener.outer.recordMarkText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		// Requires the fragment to still have a context; after detach getContext() returns null
		// and this throws.
		listener.outer.recordMarkText.setText(listener.outer.noteFragment.getContext().getResources().getString(R.string.recording_text_hint));
	}

	public RecordingHintReset(RecordingViewController.MarkTextEditorListener listener) {
		this.binding = listener;
	}
}
