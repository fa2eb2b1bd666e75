/*
 * Simulates a damped spring whose position moves from startValue toward endValue under its
 * SpringConfig's tension and friction. SpringSystem calls advance each frame for active springs;
 * advance integrates in fixed 1 ms steps, blends in the leftover fraction, settles the spring at
 * rest and notifies listeners. setEndValue and setCurrentValue ask the owning system to activate
 * this spring by id, which throws unless the spring came from SpringSystem.createSpring.
 */
package spring;

import util.ApiHelpers;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

public class Spring {
    /**
     * Numbers each new spring; the resulting id is the key SpringSystem registers it under.
     */
    private static int idCounter = 0;

    private CopyOnWriteArraySet<SpringListener> listeners;
    private double accumulatedTime;
    private SpringConfig config;
    /**
     * True at creation and after an advance reports rest; advance uses it to skip idle springs and
     * to send onSpringActivate on the first step after rest.
     */
    private boolean wasAtRest;
    private double endValue;
    private boolean overshootClamping;
    private double restThreshold;
    private double startValue;
    private final String id;
    private final SpringSystem springSystem;
    /**
     * previousState keeps the state from before a call's final 1 ms step for interpolation;
     * tempState keeps the last step's trial state, which seeds the next step's first acceleration.
     */
    private final PhysicsState currentState = new PhysicsState();
    private final PhysicsState previousState = new PhysicsState();
    private final PhysicsState tempState = new PhysicsState();

    private static class PhysicsState {
        double position;
        double velocity;
    }

    Spring(SpringSystem springSystem) {
        this.wasAtRest = true;
        this.restThreshold = 0.005;
        this.listeners = new CopyOnWriteArraySet<>();
        this.accumulatedTime = 0.0;
        this.springSystem = springSystem;
        StringBuilder newBuilderWith = ApiHelpers.newBuilderWith("spring:");
        newBuilderWith.append(idCounter++);
        this.id = newBuilderWith.toString();
        setSpringConfig(SpringConfig.DEFAULT);
    }

    public Spring addListener(SpringListener springListener) {
        this.listeners.add(springListener);
        return this;
    }

    void advance(double d) {
        boolean isAtRest = isAtRest();
        if (isAtRest && this.wasAtRest) {
            return;
        }
        // Elapsed seconds are capped at 0.064, so a 200 ms pause runs only about 64 steps; time
        // under 1 ms stays in accumulatedTime for the next call.
        if (d > 0.064) {
            d = 0.064;
        }
        this.accumulatedTime += d;
        SpringConfig springConfig = this.config;
        double tension = springConfig.tension;
        double friction = springConfig.friction;
        PhysicsState physicsState = this.currentState;
        double position = physicsState.position;
        double velocity = physicsState.velocity;
        PhysicsState tempState = this.tempState;
        double tempPosition = tempState.position;
        double tempVelocity = tempState.velocity;
        double remainingTime;
        // Runge-Kutta integration in fixed steps of 1 ms
        while (true) {
            remainingTime = this.accumulatedTime;
            if (!(remainingTime >= 0.001)) {
                break;
            }
            this.accumulatedTime = remainingTime - 0.001;
            // True only on the final step of this call, so previousState holds the state just
            // before that step.
            if (this.accumulatedTime < 0.001) {
                PhysicsState previous = this.previousState;
                previous.position = position;
                previous.velocity = velocity;
            }
            double endValue = this.endValue;
            // Fourth-order Runge-Kutta: four slope estimates are weighted 1, 2, 2, 1 and divided
            // by 6 in the position and velocity updates below.
            double aAcceleration = (endValue - tempPosition) * tension - friction * velocity;
            double bVelocity = aAcceleration * 0.001 * 0.5 + velocity;
            double bAcceleration = (endValue - (velocity * 0.001 * 0.5 + position)) * tension - friction * bVelocity;
            double cVelocity = bAcceleration * 0.001 * 0.5 + velocity;
            double cAcceleration = (endValue - (bVelocity * 0.001 * 0.5 + position)) * tension - friction * cVelocity;
            tempPosition = cVelocity * 0.001 + position;
            tempVelocity = cAcceleration * 0.001 + velocity;
            position = ((bVelocity + cVelocity) * 2.0 + velocity + tempVelocity) * 0.16666666666666666 * 0.001 + position;
            velocity += ((bAcceleration + cAcceleration) * 2.0 + aAcceleration
                    + ((endValue - tempPosition) * tension - friction * tempVelocity)) * 0.16666666666666666 * 0.001;
        }
        tempState.position = tempPosition;
        tempState.velocity = tempVelocity;
        physicsState.position = position;
        physicsState.velocity = velocity;
        // interpolate between the previous and current state for the leftover time
        if (remainingTime > 0.0) {
            // Example: 16.5 ms runs 16 steps and leaves about 0.5 ms, so alpha is about 0.5 and
            // the reported state lies roughly halfway between the states before and after the last
            // step.
            double alpha = remainingTime / 0.001;
            PhysicsState previous = this.previousState;
            double previousWeight = 1.0 - alpha;
            physicsState.position = previous.position * previousWeight + position * alpha;
            physicsState.velocity = previous.velocity * previousWeight + velocity * alpha;
        }
        boolean overshooting = false;
        // Overshoot means the position has passed endValue in the direction of travel from
        // startValue; it is only checked with positive tension.
        if (this.overshootClamping && this.config.tension > 0.0) {
            double start = this.startValue;
            double end = this.endValue;
            overshooting = (start < end && this.currentState.position > end)
                    || (start > end && this.currentState.position < end);
        }
        // settle the spring when it reached rest or overshot with clamping enabled
        if (isAtRest() || overshooting) {
            // With tension the spring snaps to its target; without tension the target becomes
            // wherever the spring stopped. An overshoot is reported as rest either way.
            if (tension > 0.0) {
                this.startValue = this.endValue;
                this.currentState.position = this.startValue;
            } else {
                this.endValue = this.currentState.position;
                this.startValue = this.endValue;
            }
            if (0.0 != this.currentState.velocity) {
                this.currentState.velocity = 0.0;
                this.springSystem.activateSpring(this.id);
            }
            isAtRest = true;
        }
        boolean notifyActivate;
        // Each listener gets onSpringActivate, onSpringUpdate and onSpringAtRest in that order,
        // with activate sent only on the first step after rest.
        if (this.wasAtRest) {
            this.wasAtRest = false;
            notifyActivate = true;
        } else {
            notifyActivate = false;
        }
        boolean notifyAtRest = false;
        if (isAtRest) {
            this.wasAtRest = true;
            notifyAtRest = true;
        }
        for (SpringListener listener : this.listeners) {
            if (notifyActivate) {
                listener.onSpringActivate(this);
            }
            listener.onSpringUpdate(this);
            if (notifyAtRest) {
                listener.onSpringAtRest(this);
            }
        }
    }

    public double getCurrentValue() {
        return this.currentState.position;
    }

    public double getEndValue() {
        return this.endValue;
    }

    public String getId() {
        return this.id;
    }

    public double getStartValue() {
        return this.startValue;
    }

    /**
     * Example with the default threshold: endValue 1.0, position 0.997 and velocity 0.001 count as
     * rest. With zero tension only the speed matters.
     */
    public boolean isAtRest() {
        return Math.abs(this.currentState.velocity) <= 0.005 && (Math.abs(this.endValue - this.currentState.position) <= this.restThreshold || this.config.tension == 0.0);
    }

    /**
     * tempState is moved too, so the next integration starts from this position.
     */
    public Spring snapToEnd() {
        this.endValue = this.currentState.position;
        this.tempState.position = this.endValue;
        this.currentState.velocity = 0.0;
        return this;
    }

    /**
     * Jumps without animating: listeners get one update, then snapToEnd makes the new value the
     * target.
     */
    public Spring setCurrentValue(double d) {
        this.startValue = d;
        this.currentState.position = d;
        this.springSystem.activateSpring(this.id);
        Iterator<SpringListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onSpringUpdate(this);
        }
        snapToEnd();
        return this;
    }

    public Spring setEndValue(double endValue) {
        // An unchanged target on a settled spring triggers no activation or callbacks; otherwise
        // the new run starts from the current position.
        if (this.endValue == endValue && isAtRest()) {
            return this;
        }
        this.startValue = this.currentState.position;
        this.endValue = endValue;
        this.springSystem.activateSpring(this.id);
        Iterator<SpringListener> it = this.listeners.iterator();
        while (it.hasNext()) {
            it.next().onSpringEndStateChange(this);
        }
        return this;
    }

    public Spring setOvershootClampingEnabled(boolean z) {
        this.overshootClamping = z;
        return this;
    }

    public Spring setRestThreshold(double d) {
        this.restThreshold = d;
        return this;
    }

    /**
     * The config is stored by reference, so later edits to its fields affect this spring's next
     * advance.
     */
    public Spring setSpringConfig(SpringConfig springConfig) {
        if (springConfig != null) {
            this.config = springConfig;
            return this;
        }
        throw new IllegalArgumentException("springConfig is required");
    }

    /**
     * SpringSystem removes a spring from its active set once this turns false.
     */
    public boolean isActive() {
        return !isAtRest() || !this.wasAtRest;
    }
}
