package app.errors2;

/**
 * The page view side of the ink control that the renderer and the control fragment talk to
 * (implemented by the page view, PageViewImpl).
 */
public interface PageController {
}
