package app.support;

import logging.Logger2;

import com.evernote.Evernote;

/**
 * Application-wide singleton class
 */
public class AppSingleton {

    private static AppSingleton instance;

    static {
        Logger2.forClass(AppSingleton.class);
    }

    /**
     * Private so the only instance comes from getInstance.
     */
    private AppSingleton() {
        // Touches a static field of Evernote; the value itself is unused.
        int crashCount = Evernote.svgCrashCount;
    }

    /**
     * Synchronized lazy creation; the first call runs the constructor and its static access on
     * Evernote.
     */
    public synchronized static AppSingleton getInstance() {
        if (instance == null) {
            instance = new AppSingleton();
        }
        return instance;
    }
    
}
