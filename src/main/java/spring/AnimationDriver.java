/*
 * Frame source that SpringSystem starts on activation and stops once idle.
 */
package spring;

public abstract class AnimationDriver {
    protected SpringSystem springSystem;

    public abstract void start();

    public abstract void stop();

}
