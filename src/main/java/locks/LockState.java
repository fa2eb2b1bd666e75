package locks;

/**
 * Whether this device holds the edit lock of a note (taken through the account's lock manager,
 * app.syvotro.SyvoTroManager), and since when.
 */
public class LockState {

    private final boolean lockAcquired;
    private final long acquiredAt;

    public LockState(boolean lockAcquired, long acquiredAt) {
        this.lockAcquired = lockAcquired;
        this.acquiredAt = acquiredAt;
    }

    /** The lock is held by this device. */
    public boolean isLockAcquired() {
        return lockAcquired;
    }

    /** When the lock was taken (ms since epoch), 0 when not held. */
    public long getAcquiredAt() {
        return acquiredAt;
    }
}
