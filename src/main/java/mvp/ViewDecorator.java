package mvp;

/**
 * Wraps a view before its presenter gets it (e.g. to move calls onto the main thread).
 */
public interface ViewDecorator {
    <V extends MvpView> V decorate(V view);
}
