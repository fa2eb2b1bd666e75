/*
 * Owns all springs created through it and steps the active ones on frames from an AnimationDriver.
 * activateSpring adds a spring to the active set and starts the driver when the system is idle.
 * Each stepFrame advances the active springs, drops those no longer active and stops the driver
 * once none remain, calling system listeners before and after.
 */
package spring;

import android.view.Choreographer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SpringSystem {
    private final Set activeSprings;
    private final AnimationDriver driver;
    private final Map springsById;
    /**
     * Copy-on-write sets let springs and listeners be added or removed while stepFrame is
     * iterating them.
     */
    private final CopyOnWriteArraySet listeners;
    private boolean isIdle;

    private SpringSystem(AnimationDriver driver) {
        this.springsById = new HashMap();
        this.activeSprings = new CopyOnWriteArraySet();
        this.listeners = new CopyOnWriteArraySet();
        this.isIdle = true;
        this.driver = driver;
        // Back-reference the driver uses to call stepFrame.
        driver.springSystem = this;
    }

    public static SpringSystem create() {
        return new SpringSystem(new ChoreographerFrameDriver(Choreographer.getInstance()));
    }

    void activateSpring(String str) {
        Spring spring = (Spring) this.springsById.get(str);
        // Only springs registered by createSpring can be activated; any other id throws.
        if (spring == null) {
            throw new IllegalArgumentException(android.support.v4.media.c_2.concat("springId ", str, " does not reference a registered spring"));
        }
        this.activeSprings.add(spring);
        if (this.isIdle) {
            this.isIdle = false;
            this.driver.start();
        }
    }

    public Spring createSpring() {
        Spring spring = new Spring(this);
        if (this.springsById.containsKey(spring.getId())) {
            throw new IllegalArgumentException("spring is already registered");
        }
        this.springsById.put(spring.getId(), spring);
        return spring;
    }

    public void stepFrame(double elapsedMillis) {
        Iterator beforeIterator = this.listeners.iterator();
        while (beforeIterator.hasNext()) {
            ((SpringSystemListener) beforeIterator.next()).onBeforeIntegrate(this);
        }
        // Drivers pass milliseconds and springs integrate in seconds: 16 ms becomes 0.016.
        double deltaSeconds = elapsedMillis / 1000.0;
        if (!this.activeSprings.isEmpty()) {
            Iterator springIterator = this.activeSprings.iterator();
            while (true) {
                if (!springIterator.hasNext()) {
                    break;
                }
                Spring spring = (Spring) springIterator.next();
                if (spring.isActive()) {
                    spring.advance(deltaSeconds);
                } else {
                    // A spring that settled during the previous frame is removed on this one, so
                    // the driver runs one extra frame after the last spring rests.
                    this.activeSprings.remove(spring);
                }
            }
        }
        if (this.activeSprings.isEmpty()) {
            this.isIdle = true;
        }
        Iterator afterIterator = this.listeners.iterator();
        while (afterIterator.hasNext()) {
            ((SpringSystemListener) afterIterator.next()).onAfterIntegrate(this);
        }
        if (this.isIdle) {
            this.driver.stop();
        }
    }
}
