package recording;

/**
 * Restores the mark text field to its hint (no compound drawables, the recording hint string).
 */
public final class RecordingHintReset implements Runnable {
	private final RecordingViewController controller;

	public RecordingHintReset(RecordingViewController controller) {
		this.controller = controller;
	}

	@Override
	public final void run() {
		controller.resetMarkHint();
	}
}
