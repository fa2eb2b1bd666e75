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
}
