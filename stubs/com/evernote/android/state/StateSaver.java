// Stand-in for the vendor's state saving library: saves an object's @State fields into a Bundle
// and restores them, through the $$StateSaver class generated for the object's class (or the
// nearest superclass that has one); can do so for every activity and support fragment.
package com.evernote.android.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

public final class StateSaver {

    /** Marks classes that have no saver, so they are looked up once. */
    private static final Injector.Object<Object> NONE = new Injector.Object<Object>() {
        @Override
        public void restore(java.lang.Object target, Bundle state) {
        }

        @Override
        public void save(java.lang.Object target, Bundle state) {
        }
    };

    private static final Map<Class<?>, Injector.Object<Object>> INJECTORS = new HashMap<>();

    private static LifecycleCallbacks callbacks;

    private StateSaver() {
    }

    public static void saveInstanceState(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        injectorFor(target.getClass()).save(target, state);
    }

    public static void restoreInstanceState(Object target, Bundle state) {
        if (target == null || state == null) {
            return;
        }
        injectorFor(target.getClass()).restore(target, state);
    }

    /**
     * With enabled, saves and restores the @State fields of every activity and of every fragment
     * of a FragmentActivity along with their instance state; without, stops doing so.
     */
    public static synchronized void setEnabledForAllActivitiesAndSupportFragments(Application application, boolean enabled) {
        if (enabled && callbacks == null) {
            callbacks = new LifecycleCallbacks();
            application.registerActivityLifecycleCallbacks(callbacks);
        } else if (!enabled && callbacks != null) {
            application.unregisterActivityLifecycleCallbacks(callbacks);
            callbacks.enabled = false;
            callbacks = null;
        }
    }

    @SuppressWarnings("unchecked")
    private static synchronized Injector.Object<Object> injectorFor(Class<?> type) {
        Injector.Object<Object> injector = INJECTORS.get(type);
        if (injector != null) {
            return injector;
        }
        injector = NONE;
        String name = type.getName();
        if (!name.startsWith("android.") && !name.startsWith("androidx.") && !name.startsWith("java.")
                && !name.startsWith("kotlin.")) {
            try {
                Class<?> saver = Class.forName(name + "$$StateSaver", true, type.getClassLoader());
                injector = (Injector.Object<Object>) saver.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                if (type.getSuperclass() != null) {
                    injector = injectorFor(type.getSuperclass());
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot make " + name + "$$StateSaver", e);
            }
        }
        INJECTORS.put(type, injector);
        return injector;
    }

    private static final class LifecycleCallbacks extends FragmentManager.FragmentLifecycleCallbacks
            implements Application.ActivityLifecycleCallbacks {

        volatile boolean enabled = true;

        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            restoreInstanceState(activity, savedInstanceState);
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(this, true);
            }
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            saveInstanceState(activity, outState);
        }

        /** Before the fragment's onCreate, so that it already sees its restored fields. */
        @Override
        public void onFragmentPreCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            if (enabled) {
                restoreInstanceState(f, savedInstanceState);
            }
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
            if (enabled) {
                saveInstanceState(f, outState);
            }
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .unregisterFragmentLifecycleCallbacks(this);
            }
        }
    }
}
