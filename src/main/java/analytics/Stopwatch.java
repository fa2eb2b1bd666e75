/*
 * Measures wall-clock time from start() to stop(); getElapsedMillis gives stopTime minus startTime
 * (e.g. 1250 - 1000 = 250), or logs and returns 0 unless both ran and start came strictly earlier.
 */
package analytics;

import logging.Logger2;

public class Stopwatch {

    private long startTime = 0;
    private long stopTime = 0;

    public long getElapsedMillis() {
        if (startTime == 0 || stopTime == 0 || startTime >= stopTime) {
            Logger2.logMessage("Start must be called then Stop must be called");
            return 0;
        }
        return stopTime - startTime;
    }

    public void start() {
        startTime = System.currentTimeMillis();
    }

    public void stop() {
        stopTime = System.currentTimeMillis();
    }

}
