/*
 * Callbacks Spring sends as it activates, moves, settles or gets a new target.
 */
package spring;

public interface SpringListener {
    void onSpringActivate(Spring spring);

    void onSpringAtRest(Spring spring);

    void onSpringEndStateChange(Spring spring);

    void onSpringUpdate(Spring spring);
}
