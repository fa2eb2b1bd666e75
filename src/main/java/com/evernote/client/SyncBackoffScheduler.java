package com.evernote.client;

import androidx.annotation.Nullable;

import com.evernote.util.SqlLikeEscaper;

import app.platform.time.Clock;
import logging.Logger2;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Class for scheduling sync backoffs separately for each request type, keyed by an identifier.
 * {@code setBackOffDelay()} schedules a growing delay for a request type; calling
 * {@code setNextSyncDelay()} after it resets the failure count and replaces that delay.
 * */
public class SyncBackoffScheduler {
    /**
     * Holds per-identifier backoff state in four maps; every public method is synchronized on the
     * instance, so the maps are only touched under that lock.
     */
    static final Logger2 LOG = new Logger2(SyncBackoffScheduler.class.getSimpleName(), null);
    /**
     * Delays just set for each identifier, not yet turned into absolute times;
     * calculateNextSyncTime consumes them.
     */
    private final Map<String, Long> initialDelays = new HashMap<>();
    /**
     * Delays already applied by calculateNextSyncTime; setBackOffDelay grows the next delay from
     * these.
     */
    private final Map<String, Long> pendingDelays = new HashMap<>();
    /**
     * Absolute next sync time in epoch milliseconds for each identifier; entries are never
     * removed.
     */
    private final Map<String, Long> nextSyncTimes = new HashMap<>();
    /**
     * Failure streak per identifier; 0 after setNextSyncDelay, 1 on the first setBackOffDelay.
     */
    private final Map<String, Integer> failureCounts = new HashMap<>();

    private final Clock clock;
    private final SqlLikeEscaper jitter;
    public long backOffDelay;
    public long nextSyncDelay;
    /**
     * Multiplies the first delay set through setNextSyncDelay for an identifier.
     */
    private final double randomFactor;

    public SyncBackoffScheduler(
            Clock clock,
            SqlLikeEscaper jitter,
            long backOffDelay,
            long nextSyncDelay,
            double randomFactor) {
        this.clock = clock;
        this.jitter = jitter;
        this.backOffDelay = backOffDelay;
        this.nextSyncDelay = nextSyncDelay;
        this.randomFactor = randomFactor;
    }

    /**
     * Calculate the next sync time based on most recent sync request, with priority given
     * to the soonest requested sync time.
     * */
    public synchronized long calculateNextSyncTime() throws IllegalStateException {
        Objects.requireNonNull(clock);
        // All new delays get the same base time, so times set together stay in step.
        long currentTime = clock.now();
        for (Map.Entry<String, Long> entry : initialDelays.entrySet()) {
            nextSyncTimes.put(entry.getKey(), entry.getValue() + currentTime);
        }
        long min = Long.MAX_VALUE;
        String minIdentifier = null;
        // Only reachable when nothing has been set since construction, since entries in
        // nextSyncTimes are kept once added.
        if (nextSyncTimes.isEmpty()) {
            throw new IllegalStateException("Must call at least one setBackOffDelay or setNextSyncDelay prior to calculateNextSyncTime");
        }

        StringBuilder sb = new StringBuilder();
        sb.append("calculateNextSyncTime() --> ");
        for (Map.Entry<String, Long> entry : nextSyncTimes.entrySet()) {
            long diff;
            Objects.requireNonNull(clock);
            diff = entry.getValue() - clock.now();
            sb.append(entry.getKey())
                    .append(":")
                    .append(diff)
                    .append(", ");

            // Picks the earliest absolute time, which may already be in the past for an identifier
            // not recently rescheduled.
            if (entry.getValue() < min) {
                min = entry.getValue();
                minIdentifier = entry.getKey();
            }
        }

        sb.append(" smallest = ").append(minIdentifier).append(":").append(min);
        LOG.log(sb.toString(), null);

        // Moving the delays here lets the next setBackOffDelay grow from them and stops the next
        // call from applying them again.
        pendingDelays.putAll(initialDelays);
        initialDelays.clear();

        // no sync time below Long.MAX_VALUE was found, so report 0
        if (min == Long.MAX_VALUE) {
            min = 0;
        }
        return min;
    }

    /**
     * Returns {@code false} while the next sync time scheduled for the given request type
     * is still in the future, otherwise {@code true}.
     *
     * @param identifier The given request type, separate request types get their own next sync time
     * */
    public synchronized boolean canSync(@Nullable final String identifier) {
        if (identifier == null) {
            throw new IllegalArgumentException("Can't have null identifier.");
        }

        // An identifier with no scheduled time may always sync.
        if (nextSyncTimes.containsKey(identifier)) {
            long nextSyncTime = nextSyncTimes.get(identifier);
            Objects.requireNonNull(clock);
            if (nextSyncTime > clock.now()) {
                return false;
            }
        }

        return true;
    }

    public synchronized void applyPendingDelays() {
        // Reschedules every identifier that has an applied delay, which counts as a failure for
        // each.
        for (String identifier : pendingDelays.keySet()) {
            setBackOffDelay(identifier);
        }
    }

    /**
     * This function must be called for every request you need to separately schedule a backoff time.
     * Starts with the base backOffDelay and grows by a random factor on each repeated failure,
     * capped at the nextSyncDelay.
     *
     * @param identifier The separate request type for which to keep a separate next sync time
     * */
    public synchronized void setBackOffDelay(String identifier) {
        // Null means this identifier has never been scheduled; 0 means the last call was a
        // success.
        Integer count = failureCounts.get(identifier);

        long delay;
        // Growth starts from the last applied delay; before any calculateNextSyncTime the base
        // backOffDelay is used.
        if (pendingDelays.containsKey(identifier)) {
            delay = (pendingDelays.get(identifier));
        } else {
            delay = backOffDelay;
        }

        if (count != null && count != 0) {
            // Multiplier algorithm: grow the last delay by a random factor, up to the nextSyncDelay
            if (delay < nextSyncDelay) {
                double previous = delay;
                Objects.requireNonNull(jitter);
                // Grows the delay by a factor between 1.6 and 2.4; for example, 10000 ms becomes
                // 16000 to 24000 ms before the cap.
                delay = (long) ((Math.random() * 0.8 + 0.6) * previous + previous);
                if (delay > nextSyncDelay) {
                    delay = nextSyncDelay;
                }
            }

            // add the new initial delay for the next calculation and increment the failure count.
            initialDelays.put(identifier, delay);
            failureCounts.put(identifier, count + 1);
        } else {
            // The first failure, or the first after a success, keeps the current delay without
            // growing it.
            initialDelays.put(identifier, delay);
            failureCounts.put(identifier, 1);
        }
    }

    /**
     * This function must be called to reset the fail count and next sync delay for
     * subsequent requests for a given type after a successful call.
     *
     * @param identifier The separate request type for which to keep a separate next sync time
     * @param delay Minimum wait time before allowing the next request
     * */
    public synchronized void setNextSyncDelay(@Nullable final String identifier, long delay) {
        // perform a sanity check to make sure backoff has been set.
        if (initialDelays.get(identifier) == null) {
            throw new IllegalStateException("Must call setBackOffDelay before setNextSyncDelay");
        }

        // Resets the streak so the next setBackOffDelay starts over without growth.
        failureCounts.put(identifier, 0);
        if (delay < 0) {
            delay = 0;
        }
        if (!pendingDelays.containsKey(identifier)) {
            LOG.log("setNextSyncDelay: first time setting sync delay for " + identifier + ", choosing a random delay between 0 and " + delay, null);
            // Applied only before this identifier's first calculateNextSyncTime; for example, a
            // 60000 ms delay with factor 0.5 becomes 30000 ms.
            delay *= randomFactor;
        }
        LOG.log("setNextSyncDelay: " + identifier + " : " + delay, null);
        // Replaces any backoff delay set earlier for this identifier, so the success delay is the
        // one the next calculation uses.
        initialDelays.put(identifier, delay);
    }
}
