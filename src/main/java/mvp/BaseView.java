package mvp;

/**
 * A view that a presenter drives (ThirtyInch style): marks the screens and their view interfaces.
 */
public interface BaseView {
}
