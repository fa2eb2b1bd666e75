package com.evernote.util;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

/**
 * Tracks app usage in {@link #INTERVAL_MILLIS} intervals over a rolling window of {@link #CHUNKS} days.
 * <br/><br/>
 * Each day is stored as {@link #CHUNK_SIZE} int bitmaps in the session store under the keys "index_N",
 * one bit per interval of the day. Days start at the start of the current calendar day (see {@link TimeUtils}).
 * <br/><br/>
 * From this data the tracker answers:
 * <ol>
 * <li> how many sessions were recorded over the last days,
 * <li> on how many of the last days the app was used,
 * <li> which weekday and which third of the day had the most usage.
 * </ol>
 */
public class SessionTracker2 {

    /**
     * Time intervals between each call to {@link #recordSession()} that will be recorded.
     */
    private static final long INTERVAL_MILLIS = TimeUnit.MINUTES.toMillis(15);

    /**
     * Number of bitmaps per day
     */
    private static final int CHUNK_SIZE = 3;

    /**
     * Number of days kept
     */
    private static final int CHUNKS = 30;

    /**
     * Number of "bits" per bitmap that we will use
     */
    private static final int BITMAP_TOTAL_BITS = Integer.SIZE;

    /**
     * Number of intervals in a day. 96 15 minute intervals.
     */
    private static final int NUM_INTERVALS_PER_DAY = (int) (24 * TimeUnit.HOURS.toMillis(1) / INTERVAL_MILLIS);

    /**
     * Length of one day step for mDateOfIndex, which always moves in whole days together with
     * mCurrentIndex.
     */
    private static final long ONE_DAY_MILLIS = TimeUnit.DAYS.toMillis(1);

    protected static final Logger2 LOG = Logger2.forClass(SessionTracker2.class);

    /**
     * Offset of the first bitmap key of the current day, a multiple of CHUNK_SIZE in the range 0
     * to CHUNK_SIZE * CHUNKS - 1 (0..89).
     */
    private int mCurrentIndex = 0;

    /**
     * Interval of the current day written last, or -1 after a day shift, so that each interval is
     * recorded at most once.
     */
    private long mLastWrittenInterval = -1L;

    /**
     * Start-of-day millis that mCurrentIndex belongs to; advanceToNow shifts the window until it
     * matches the clock.
     */
    private long mDateOfIndex = -1L;

    private SessionStore mPrefs = null;

    private Clock mClock = null;

    private long mNumGlobalSessions = 0L;

    @Deprecated
    public SessionTracker2() {
        this(new SessionPrefsStore());
    }

    public SessionTracker2(SessionStore sessionStore) {
        this.mPrefs = sessionStore;
        this.mClock = new SessionClock();
        loadFields();
    }

    /**
     * Helper method to move the current day one day forward or back.
     * The index wraps around after {@link #CHUNKS} days, so old data gets cleared before it is re-used.
     *
     * @param forward true to move to the next day, false to move back to the previous day
     */
    private void shiftWindow(boolean forward) {
        // The cast means only a SessionPrefsStore works here, although the constructor accepts any
        // SessionStore.
        final SessionPrefsStore prefs = (SessionPrefsStore) this.mPrefs;

        // When moving back, clear the data of the day we are leaving
        if (!forward) {
            for (int index = 0; index < CHUNK_SIZE; index++) {
                String indexKey = "index_" + (this.mCurrentIndex + index);
                prefs.remove(indexKey);
            }
        }

        // Change the current index
        this.mCurrentIndex = (this.mCurrentIndex + (forward ? CHUNK_SIZE : -CHUNK_SIZE) + CHUNK_SIZE * CHUNKS) % (CHUNK_SIZE * CHUNKS);
        // The new index, date and reset interval are only written on commit(), so all four values
        // of a shift are persisted together.
        prefs.putInt("current_index", this.mCurrentIndex);

        // When moving forward, clear the stale data of the day we are entering
        if (forward) {
            for (int index = 0; index < CHUNK_SIZE; index++) {
                String indexKey = "index_" + (this.mCurrentIndex + index);
                prefs.remove(indexKey);
            }
        }

        // Move the date we track for reference along with the index
        this.mDateOfIndex += (forward ? ONE_DAY_MILLIS : -ONE_DAY_MILLIS);
        prefs.putLong("date_of_current_index", this.mDateOfIndex);

        // Set the last interval to no timestamp
        this.mLastWrittenInterval = -1L;
        prefs.putInt("last_written_session", -1);

        prefs.commit();
    }

    /**
     * Convenience method that will move the current index to the day from the current time.
     *
     * @return the number of shift attempts, at most {@link #CHUNKS} + 1
     */
    private long advanceToNow() {
        // Start of the current day, not the exact time, so the comparisons below happen in whole
        // days.
        final long nowInMillis = ((SessionClock) this.mClock).now();
        int counter = 0;

        // Each pass moves one day; after a gap of more than CHUNKS days the loop stops after
        // CHUNKS shifts, which has already cleared every day of the window.
        while (nowInMillis > this.mDateOfIndex) {
            counter++;
            if (counter > CHUNKS) {
                // Every day of the window is cleared, so the tracked date moves straight to today
                this.mDateOfIndex = nowInMillis;
                ((SessionPrefsStore) this.mPrefs).putLong("date_of_current_index", this.mDateOfIndex);
                ((SessionPrefsStore) this.mPrefs).commit();
                break;
            }
            shiftWindow(true);
        }

        // Step back if the current day lies before the stored day
        while (nowInMillis < this.mDateOfIndex) {
            counter++;
            if (counter > CHUNKS) {
                break;
            }
            shiftWindow(false);
        }

        return counter;
    }

    private void loadFields() {
        final SessionPrefsStore prefs = (SessionPrefsStore) this.mPrefs;

        this.mCurrentIndex = prefs.getInt("current_index", 0);
        this.mLastWrittenInterval = (long) prefs.getInt("last_written_session", -1);
        // Without stored data the current day becomes the reference day, so the first advanceToNow
        // shifts nothing.
        this.mDateOfIndex = prefs.getLong("date_of_current_index", ((SessionClock) this.mClock).now());

        //noinspection UnusedAssignment
        long ignored = prefs.getLong("last_backgrounded_time", ((SessionClock) this.mClock).now());

        this.mNumGlobalSessions = prefs.getLong("global_num_sessions", 0L);

        LOG.debug("refreshFields(): mNumGlobalSessions:" + this.mNumGlobalSessions, null);
    }

    /*
     * Methods to grab persisted information to be shown in UI
     */

    /**
     * The {@link #CHUNK_SIZE} interval bitmaps of one day.
     */
    private class SessionBitmap {
        int[] bits = new int[CHUNK_SIZE];

        SessionBitmap(SessionStore prefs, int dayIndex) {
            // Days are numbered 0..CHUNKS-1; day 5, for example, reads the keys index_15, index_16
            // and index_17.
            int base = dayIndex * CHUNK_SIZE;

            for (int i = 0; i < CHUNK_SIZE; i++) {
                this.bits[i] = ((SessionPrefsStore) prefs).getInt("index_" + (base + i), 0);
            }
        }

        /**
         * Counts the set bits of all bitmaps of the day, checking each of the 32 bits one by one.
         */
        public int countSessions() {
            int[] aBit = this.bits;
            int sessionCount = 0;
            for (int elem : aBit) {
                int elemCount = 0;
                if (elem != 0) {
                    // An arithmetic shift is fine here because only the lowest bit is tested after
                    // each shift, so the sign bit counts once.
                    for (int shift = 0; shift < Integer.SIZE; shift++) {
                        int mask = (elem >> shift) & 1;
                        if (mask > 0) {
                            elemCount = elemCount + 1;
                        }
                    }
                }
                sessionCount = sessionCount + elemCount;
            }
            return sessionCount;
        }
    }

    /**
     * Determine the best weekday. For each of the last seven days, the sessions of all days in the window
     * that fall on the same weekday are summed up.
     *
     * @return the best day of the week (1 = Sunday ... 7 = Saturday), or 0 without data
     */
    public int getBestWeekday() {
        // Moves the window to today first, so that day 0 below is the current day.
        advanceToNow();
        /* Determine the current bit start */
        int dayIndex = this.mCurrentIndex / CHUNK_SIZE;

        int bestSum = -1;
        int bestDay = -1;

        for (int day = 0; day < 7; day++) { // go back a week and count each weekday
            int dayIndex2 = dayIndex - day;
            if (dayIndex2 < 0) {
                dayIndex2 += CHUNKS;
            }

            int sum = 0;
            // With 30 days, today and yesterday occur five times in the window (days 0,7,14,21,28
            // and 1,...,29); the other weekdays occur four times.
            int maxDays = (day < 2 ? 5 : 4); // the two most recent weekdays occur five times within the window
            for (int i2 = 0; i2 < maxDays; i2++) {
                sum += new SessionBitmap(this.mPrefs, dayIndex2).countSessions(); // sum the intervals of this weekday
                dayIndex2 -= 7;
                if (dayIndex2 < 0) {
                    dayIndex2 += CHUNKS;
                }
            }
            // Strict comparison, so on equal sums the most recent weekday wins.
            if (sum > bestSum) {
                bestSum = sum;
                bestDay = day;
            }
        }

        // Without any sessions every sum is 0, and 0 is returned instead of a weekday.
        if (bestSum == 0) {
            return 0;
        }

        // bestDay counts days back from today, so convert it into the day of the week it falls on
        int currentWeekdayCal = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        // Calendar#DAY_OF_WEEK is 1-based (1 = Sunday)
        int adjustedDayValue = currentWeekdayCal - 1;

        // Step back bestDay days from the current weekday
        int weekdayValueRelative = adjustedDayValue - bestDay;
        // Example: today is Tuesday (3), so the adjusted value is 2; with bestDay 4 this gives -2
        // + 7 = 5, returned as 6 = Friday.
        if (weekdayValueRelative < 0) {
            weekdayValueRelative += 7;
        }

        // And adjust the returned value to a 1-based value
        return weekdayValueRelative + 1;
    }

    /**
     * Returns the best time of day, that is the third of the day with the most recorded intervals
     * over all days in the window.
     *
     * @return 0 for the first, 1 for the second, 2 for the last third of the day, or -1 without data
     */
    public int getBestTimeOfDay() {
        advanceToNow();

        // Counts for each third of the day
        int[] timeOfDayCounts = new int[3];
        // Zero the counts out. They shouldn't have values, just being safe.
        for (int reset = 0; reset < timeOfDayCounts.length; reset++) {
            timeOfDayCounts[reset] = 0;
        }

        SessionStore prefs = this.mPrefs;
        // Count the set bits of each day, grouped by thirds of the day
        for (int dbi = 0; dbi < CHUNKS; dbi++) {
            SessionBitmap bitmap = new SessionBitmap(prefs, dbi);

            // Index of the third of the day being counted
            int toa = 0;
            // Each group of 32 intervals is one third of the day
            for (int bitRange = 0; bitRange < NUM_INTERVALS_PER_DAY; bitRange += 32) {
                for (int range = 0; range < 32; range++) {
                    boolean isSet = false;

                    // Check within bit range if the position is set. Guard against the range being out of bounds.
                    int bitPosition = bitRange + range;
                    if (bitPosition >= 0 && bitPosition < NUM_INTERVALS_PER_DAY) {
                        int piece = bitPosition / 32; // compute the bit index
                        isSet = ((bitmap.bits[piece] >> (bitPosition % 32)) & 1) > 0;
                    }

                    if (isSet) {
                        timeOfDayCounts[toa] += 1;
                    }
                }
                toa += 1;
            }
        }

        int bestTimeOfDay = -1;
        // Starting at 0 with a strict comparison, so -1 is kept when no interval is set, and ties
        // go to the earlier third.
        int bestCount = 0;
        // Now we go through our time of day counters and check for the largest count
        for (int loop = 0; loop < timeOfDayCounts.length; loop++) {
            if (timeOfDayCounts[loop] > bestCount) {
                bestTimeOfDay = loop;
                bestCount = timeOfDayCounts[loop];
            }
        }

        return bestTimeOfDay;
    }

    /**
     * Counts on how many of the last daysBack days the app was used
     */
    public int countActiveDays(int daysBack) {
        advanceToNow();
        // Determine the current bit start
        int bitStart = this.mCurrentIndex / CHUNK_SIZE;

        int daysUsed = 0;

        SessionStore prefs = this.mPrefs;
        // A daysBack greater than CHUNKS wraps around and counts days of the window again; 0 or a
        // negative value gives 0.
        for (int dbi = 0; dbi < daysBack; dbi++) {
            SessionBitmap next = new SessionBitmap(prefs, bitStart);

            boolean hasUsage = false;
            for (int interval : next.bits) {
                // Tests for non-zero, so a bitmap with only bit 31 set (last interval of its
                // third) is negative and still counts as usage.
                if (interval != 0) {
                    hasUsage = true;
                    break;
                }
            }
            if (hasUsage) {
                daysUsed += 1;
            }

            bitStart--;

            if (bitStart < 0) {
                bitStart += CHUNKS;
            }
        }

        return daysUsed;
    }

    public long getGlobalNumSessions() {
        return this.mNumGlobalSessions;
    }

    /**
     * Get the number of sessions over the last daysBack days
     */
    public int getSessionCount(int daysBack) {
        advanceToNow();
        // Determine the current bit start
        int bitStart = this.mCurrentIndex / CHUNK_SIZE;

        int sessionCount = 0;

        SessionStore prefs = this.mPrefs;
        // A daysBack greater than CHUNKS counts the sessions of some days twice because of the
        // wrap-around.
        for (int dbi = 0; dbi < daysBack; dbi++) {
            SessionBitmap next = new SessionBitmap(prefs, bitStart);
            sessionCount += next.countSessions();

            bitStart--;

            if (bitStart < 0) {
                bitStart += CHUNKS;
            }
        }

        return sessionCount;
    }

    /**
     * Record the session; return whether it was actually recorded
     * based upon {@link #INTERVAL_MILLIS}.
     */
    public boolean recordSession() {
        final long nowInMillis = ((SessionClock) this.mClock).now();

        advanceToNow();

        // The interval of the day we are in, counted from the start of the day
        long nowInIntervals = Math.min((System.currentTimeMillis() - nowInMillis) / INTERVAL_MILLIS, NUM_INTERVALS_PER_DAY - 1);

        // Only write this if it's different from the last stored one
        if (nowInIntervals != this.mLastWrittenInterval) {
            // Our keys are the bitmap "bucket" holding the interval, relative to the current index
            long bucketOffset = nowInIntervals / BITMAP_TOTAL_BITS;
            String bitKey = "index_" + (this.mCurrentIndex + bucketOffset);

            SessionPrefsStore prefs = (SessionPrefsStore) this.mPrefs;

            int rawMask = prefs.getInt(bitKey, 0);
            // Set the bit of the current interval
            int mask = (1 << (int) (nowInIntervals % BITMAP_TOTAL_BITS)) | rawMask;

            // The global count grows only when a new interval is written, not on every call.
            this.mNumGlobalSessions = this.mNumGlobalSessions + 1L;
            LOG.debug("Recorded session for " + nowInIntervals + " for " + bitKey +
                    ". Global sessions(Int):" + this.mNumGlobalSessions + " Before(Binary):" +
                    Integer.toBinaryString(rawMask) + " After(Binary):" + Integer.toBinaryString(mask), null);

            // Track the last written interval
            this.mLastWrittenInterval = nowInIntervals;

            // Preferences
            prefs.putInt(bitKey, mask);
            prefs.putInt("last_written_session", (int) this.mLastWrittenInterval);
            prefs.putLong("global_num_sessions", this.mNumGlobalSessions);
            prefs.commit();

            return true;
        }

        return false;
    }

    /**
     * Remove a given key from the store and reload the fields.
     */
    public void removeIndex(String bitKey) {
        SessionPrefsStore prefs = (SessionPrefsStore) this.mPrefs;
        prefs.remove(bitKey);
        prefs.commit();
        // Reloads the fields so they match the store after the removal.
        loadFields();
    }

    public void clearAndReload() {
        SessionPrefsStore prefs = (SessionPrefsStore) this.mPrefs;
        // Clears all keys, so after the reload the current day is the reference day again, with
        // index 0 and no sessions.
        prefs.clearAll();
        prefs.commit();

        loadFields();
    }

    public void migrateLegacyData() {
        if (mPrefs instanceof SessionPrefsStore) {
            ((SessionPrefsStore) mPrefs).copyLegacyPreferences();
        }
    }

    /**
     * Class to compute the fixed "now" value used in bit mapping.
     */
    public class SessionClock implements Clock {

        /**
         * Get the current "now" millisecond date stamp.
         *
         * @return the start of the current day in millis
         */
        public long now() {
            // Every call reads the calendar again, so a day change between two calls moves the
            // window.
            return TimeUtils.getStartOfDayMillis(Calendar.getInstance());
        }
    }

    /**
     * Source of the current day
     */
    public interface Clock {};

    /**
     * Storage for the session data
     */
    public interface SessionStore {};
}
