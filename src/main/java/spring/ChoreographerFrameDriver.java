/*
 * Drives a SpringSystem from Choreographer frame callbacks. start posts one callback, and each
 * callback steps the system by the milliseconds since the previous frame and then reposts itself.
 * stop clears the running flag and removes the pending callback.
 */
package spring;

import android.annotation.TargetApi;
import android.os.SystemClock;
import android.view.Choreographer;

@TargetApi(16)
class ChoreographerFrameDriver extends AnimationDriver {
    private final Choreographer.FrameCallback frameCallback;
    private final Choreographer choreographer;
    /**
     * doFrame checks this, so a callback dispatched after stop neither steps nor reposts.
     */
    private boolean running;

    /**
     * Reset by start so the first frame after an idle period is not stepped by the whole gap.
     */
    private long lastFrameTime;

    public ChoreographerFrameDriver(Choreographer choreographer) {
        this.choreographer = choreographer;
        this.frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long j) {
                if (ChoreographerFrameDriver.this.running && ChoreographerFrameDriver.this.springSystem != null) {
                    long uptimeMillis = SystemClock.uptimeMillis();
                    // Elapsed time comes from uptimeMillis, not the frame time argument; frames at
                    // 1000 and 1016 ms step the system by 16.0.
                    ChoreographerFrameDriver.this.springSystem.stepFrame((double) (uptimeMillis - ChoreographerFrameDriver.this.lastFrameTime));
                    ChoreographerFrameDriver.this.lastFrameTime = uptimeMillis;
                    ChoreographerFrameDriver.this.choreographer.postFrameCallback(ChoreographerFrameDriver.this.frameCallback);
                }
            }
        };
    }

    @Override
    public void start() {
        if (!this.running) {
            this.running = true;
            this.lastFrameTime = SystemClock.uptimeMillis();
            this.choreographer.removeFrameCallback(this.frameCallback);
            this.choreographer.postFrameCallback(this.frameCallback);
        }
    }

    @Override
    public void stop() {
        this.running = false;
        this.choreographer.removeFrameCallback(this.frameCallback);
    }
}
