package common;

/**
 * Implemented by synced models that expose their last update time.
 */
public interface UpdateTimeAware {
    long getUpdateTime();
}
