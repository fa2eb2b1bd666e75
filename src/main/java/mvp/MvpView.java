package mvp;

/**
 * Marks the view interfaces of the presenter/view screens (the interfaces a presenter talks to).
 */
public interface MvpView {
}
