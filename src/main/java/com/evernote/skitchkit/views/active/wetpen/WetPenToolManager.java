package com.evernote.skitchkit.views.active.wetpen;

/**
 * Knows the wet pen tool currently drawing (or drying), so the markup screen can tell whether a
 * stroke is still pending.
 */
public final class WetPenToolManager {

    private static final WetPenToolManager INSTANCE = new WetPenToolManager();

    private WetPenTool currentTool;

    private WetPenToolManager() {
    }

    public static WetPenToolManager getInstance() {
        return INSTANCE;
    }

    public synchronized WetPenTool getCurrentTool() {
        return currentTool;
    }

    public synchronized void setCurrentTool(WetPenTool tool) {
        currentTool = tool;
    }

    /** Forgets tool if it is the current one. */
    public synchronized void clearCurrentTool(WetPenTool tool) {
        if (currentTool == tool) {
            currentTool = null;
        }
    }
}
