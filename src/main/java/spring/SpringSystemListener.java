/*
 * Hooks stepFrame calls before and after each frame's spring integration.
 */
package spring;

public interface SpringSystemListener {
    void onAfterIntegrate(SpringSystem springSystem);

    void onBeforeIntegrate(SpringSystem springSystem);
}
