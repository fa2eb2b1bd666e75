/*
 * Wraps a SharedPreferences delegate so that values from an applied edit can be read back at once,
 * before the delegate's own write has run. Each SyncedEditor records changes twice: in its own
 * pendingChanges map and in a delegate editor. apply() folds pendingChanges into the shared
 * pendingKeys and pendingValues, then starts the delegate write. Every getter first checks whether
 * the key is in pendingKeys: if so, only pendingValues answers; otherwise the delegate does. No
 * code here removes a key from pendingKeys, so once a key is applied it is always read from
 * pendingValues.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.Nullable;

import com.evernote.util.CrashReporter;
import logging.Logger2;
import io.reactivex.Completable;
import io.reactivex.Scheduler;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class SyncedPreferences implements SharedPreferences {
    protected static final Logger2 LOG = new Logger2(SyncedPreferences.class.getSimpleName(), null);
    private final AppAccountInfo accountManager;
    private final Scheduler callbackScheduler;
    private final SharedPreferences delegate;
    /**
     * Aliases this, so synchronized (lock) and the synchronized getters share one monitor, and
     * apply's merge cannot interleave with a read.
     */
    private final Object lock = this;
    /**
     * Holds the last applied value per key; a key that is in pendingKeys but absent here reads as
     * removed, so getters return the default and contains returns false.
     */
    private final Map<String, Object> pendingValues = new HashMap();
    private final Set<String> pendingKeys = new HashSet();

    /**
     * Builds one batch of changes, which stays private to this editor until apply() or commit().
     */
    class SyncedEditor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor delegateEditor;
        /**
         * Guards pendingChanges and cleared against concurrent puts and apply on the same editor;
         * apply takes this lock before the outer lock, and no code here takes the two in the other
         * order.
         */
        private final Object applyLock = new Object();
        /**
         * Private sentinel that remove() stores in pendingChanges; apply compares it by identity,
         * so no real value can be mistaken for a removal.
         */
        private final Object removedMarker = new Object();
        private final Map<String, Object> pendingChanges = new HashMap();
        /**
         * Set by clear() and consumed by the next apply(), which empties pendingValues before
         * merging this editor's changes, so puts in the same batch survive the clear.
         */
        private boolean cleared;

        SyncedEditor() {
            this.delegateEditor = SyncedPreferences.this.delegate.edit();
        }

        @Override // android.content.SharedPreferences.Editor
        public void apply() {
            synchronized (this.applyLock) {
                synchronized (SyncedPreferences.this.lock) {
                    // Clearing empties the values but keeps pendingKeys, so previously applied
                    // keys that are not put again now return their defaults.
                    if (this.cleared) {
                        SyncedPreferences.this.pendingValues.clear();
                        this.cleared = false;
                    }
                    // Each changed key joins pendingKeys, so later reads bypass the delegate for
                    // it even while its write is in flight; for example, putInt("a", 1) and
                    // remove("b") leave pendingKeys {a, b} and pendingValues {a=1}, so getInt("b",
                    // 5) returns 5.
                    for (Map.Entry<String, Object> entry : this.pendingChanges.entrySet()) {
                        SyncedPreferences.this.pendingKeys.add(entry.getKey());
                        if (entry.getValue() == this.removedMarker) {
                            SyncedPreferences.this.pendingValues.remove(entry.getKey());
                        } else {
                            SyncedPreferences.this.pendingValues.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // Emptied so that a second apply() on the same editor does not merge the old
                    // batch again.
                    this.pendingChanges.clear();
                }
            }
            // With no account, the delegate editor is applied right here on the calling thread.
            if (SyncedPreferences.this.accountManager.getAccount() == null) {
                this.delegateEditor.apply();
                return;
            }
            // A failed delegate write is only logged; pendingValues keeps serving the applied
            // values either way.
            final SharedPreferences.Editor editor = this.delegateEditor;
            // The delegate write is subscribed on callbackScheduler and not awaited; reads are
            // served from pendingValues meanwhile.
            Completable.fromAction(editor::apply)
                    .subscribeOn(SyncedPreferences.this.callbackScheduler)
                    .subscribe(() -> { }, e -> LOG.error("SyncedPreferences: delegate write failed", e));
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor clear() {
            synchronized (this.applyLock) {
                this.cleared = true;
                this.delegateEditor.clear();
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public boolean commit() {
            // Returns true without waiting for the delegate write, which may still be pending on
            // callbackScheduler.
            apply();
            return true;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putBoolean(String key, boolean value) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(key, Boolean.valueOf(value));
                this.delegateEditor.putBoolean(key, value);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putFloat(String key, float value) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(key, Float.valueOf(value));
                this.delegateEditor.putFloat(key, value);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putInt(String key, int value) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(key, Integer.valueOf(value));
                this.delegateEditor.putInt(key, value);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putLong(String key, long value) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(key, Long.valueOf(value));
                this.delegateEditor.putLong(key, value);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putString(String key, String value) {
            synchronized (this.applyLock) {
                int i = CrashReporter.NONE;
                this.pendingChanges.put(key, value);
                this.delegateEditor.putString(key, value);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putStringSet(String key, Set<String> values) {
            synchronized (this.applyLock) {
                // Copied so that later changes to the caller's set do not alter the pending value.
                this.pendingChanges.put(key, new HashSet(values));
                this.delegateEditor.putStringSet(key, values);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor remove(String key) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(key, this.removedMarker);
                this.delegateEditor.remove(key);
            }
            return this;
        }
    }

    public SyncedPreferences(AppAccountInfo appAccountInfo, SharedPreferences sharedPreferences, Scheduler scheduler) {
        this.accountManager = appAccountInfo;
        this.delegate = sharedPreferences;
        this.callbackScheduler = scheduler;
    }

    @Override // android.content.SharedPreferences
    public synchronized boolean contains(String key) {
        // A pending key counts as present only while pendingValues holds it; a removed or cleared
        // key reports false even if the delegate still has it.
        if (this.pendingKeys.contains(key)) {
            return this.pendingValues.containsKey(key);
        }
        return this.delegate.contains(key);
    }

    @Override // android.content.SharedPreferences
    public SharedPreferences.Editor edit() {
        return new SyncedEditor();
    }

    @Override // android.content.SharedPreferences
    public Map<String, ?> getAll() {
        synchronized (this.lock) {
            // Starts from a copy of the delegate's map, drops every pending key and overlays
            // pendingValues, so removed keys vanish and pending values win.
            Map<String, Object> all = new HashMap(this.delegate.getAll());
            all.keySet().removeAll(this.pendingKeys);
            all.putAll(this.pendingValues);
            return all;
        }
    }

    @Override // android.content.SharedPreferences
    public synchronized boolean getBoolean(String key, boolean defValue) {
        Object value;
        // Pending keys never fall through to the delegate: a missing, null or non-Boolean value
        // gives defValue.
        if (!this.pendingKeys.contains(key)) {
            return this.delegate.getBoolean(key, defValue);
        }
        if (this.pendingValues.containsKey(key) && (value = this.pendingValues.get(key)) != null && (value instanceof Boolean)) {
            return ((Boolean) value).booleanValue();
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public synchronized float getFloat(String key, float defValue) {
        Object value;
        if (!this.pendingKeys.contains(key)) {
            return this.delegate.getFloat(key, defValue);
        }
        if (this.pendingValues.containsKey(key) && (value = this.pendingValues.get(key)) != null && (value instanceof Float)) {
            return ((Float) value).floatValue();
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public synchronized int getInt(String key, int defValue) {
        Object value;
        if (!this.pendingKeys.contains(key)) {
            return this.delegate.getInt(key, defValue);
        }
        if (this.pendingValues.containsKey(key) && (value = this.pendingValues.get(key)) != null && (value instanceof Integer)) {
            return ((Integer) value).intValue();
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    public synchronized long getLong(String key, long defValue) {
        Object value;
        if (!this.pendingKeys.contains(key)) {
            return this.delegate.getLong(key, defValue);
        }
        // The stored type must match exactly: after putInt("k", 3), getLong("k", 7) returns 7,
        // because the pending value is an Integer, not a Long.
        if (this.pendingValues.containsKey(key) && (value = this.pendingValues.get(key)) != null && (value instanceof Long)) {
            return ((Long) value).longValue();
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    @Nullable
    public synchronized String getString(String key, String defValue) {
        Object value;
        if (!this.pendingKeys.contains(key)) {
            return this.delegate.getString(key, defValue);
        }
        if (this.pendingValues.containsKey(key)) {
            value = this.pendingValues.get(key);
            // A null stored by putString(key, null) is returned as null rather than defValue, and
            // contains still reports the key as present.
            if (value == null) {
                return null;
            }
            if (!(value instanceof String)) {
                return defValue;
            }
            return (String) value;
        }
        return defValue;
    }

    @Override // android.content.SharedPreferences
    @Nullable
    public synchronized Set<String> getStringSet(String key, Set<String> defValues) {
        Object value;
        if (!this.pendingKeys.contains(key)) {
            return this.delegate.getStringSet(key, defValues);
        }
        if (this.pendingValues.containsKey(key)) {
            value = this.pendingValues.get(key);
            if (value == null) {
                return null;
            }
            if (!(value instanceof Set)) {
                return defValues;
            }
            try {
                // Returns a copy, so callers cannot change the pending set.
                return new HashSet((Set) value);
            } catch (ClassCastException unused) {
                return defValues;
            }
        }
        return defValues;
    }

    @Override // android.content.SharedPreferences
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // Listeners are registered on the delegate only; the merge into pendingValues notifies no
        // one.
        this.delegate.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override // android.content.SharedPreferences
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        this.delegate.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}
