package tomatostate;

/**
 * Event posted when the focus clock changes state; an early end also carries the seconds already
 * focused.
 */
public class TomatoStateEvent {
    private TomatoState state;
    private int elapsedSeconds;

    public TomatoState getState() {
        return state;
    }

    public void setState(TomatoState state) {
        this.state = state;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    public void setElapsedSeconds(int elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }

    /** The seconds focused, as the home screen reads them; null when the event carries none. */
    public Long getDuration() {
        return elapsedSeconds > 0 ? Long.valueOf(elapsedSeconds) : null;
    }
}
