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

/**
 * SharedPreferences wrapper that keeps applied edits in memory. Reads of a key that was ever
 * applied are answered from that memory and not from the delegate. When an account exists, the
 * delegate write runs later on callbackScheduler.
 */
class SyncedPreferences implements SharedPreferences {
    protected static final Logger2 LOG = new Logger2(SyncedPreferences.class.getSimpleName(), null);
    private final AppAccountInfo accountManager;
    private final Scheduler callbackScheduler;
    private final SharedPreferences delegate;
    private final Object lock = this;
    /**
     * Current in-memory values. A key in pendingKeys but absent here reads as removed.
     */
    private final Map<String, Object> pendingValues = new HashMap();
    /**
     * Every key applied through an editor. Entries are never taken out, so these keys are served
     * from pendingValues from then on.
     */
    private final Set<String> pendingKeys = new HashSet();

    class SyncedEditor implements SharedPreferences.Editor {
        private final SharedPreferences.Editor delegateEditor;
        private final Object applyLock = new Object();
        /**
         * Sentinel compared by identity, so remove() can be told apart from putString(key, null).
         */
        private final Object removedMarker = new Object();
        private final Map<String, Object> pendingChanges = new HashMap();
        private boolean cleared;

        SyncedEditor() {
            this.delegateEditor = SyncedPreferences.this.delegate.edit();
        }

        @Override // android.content.SharedPreferences.Editor
        public void apply() {
            // Lock order is applyLock, then lock. Any other path taking both must use the same
            // order.
            synchronized (this.applyLock) {
                synchronized (SyncedPreferences.this.lock) {
                    // Clearing empties the values but keeps pendingKeys, so previously applied
                    // keys that are not put again now return their defaults.
                    if (this.cleared) {
                        SyncedPreferences.this.pendingValues.clear();
                        this.cleared = false;
                    }
                    for (Map.Entry<String, Object> entry : this.pendingChanges.entrySet()) {
                        SyncedPreferences.this.pendingKeys.add(entry.getKey());
                        if (entry.getValue() == this.removedMarker) {
                            SyncedPreferences.this.pendingValues.remove(entry.getKey());
                        } else {
                            SyncedPreferences.this.pendingValues.put(entry.getKey(), entry.getValue());
                        }
                    }
                    // The editor can be reused after apply.
                    this.pendingChanges.clear();
                }
            }
            // With no account, the delegate editor is applied directly on the calling thread.
            if (SyncedPreferences.this.accountManager.getAccount() == null) {
                this.delegateEditor.apply();
                return;
            }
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
            // Delegates to apply(), so the result is always true, even before the write finishes.
            apply();
            return true;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putBoolean(String str, boolean z3) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(str, Boolean.valueOf(z3));
                this.delegateEditor.putBoolean(str, z3);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putFloat(String str, float f3) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(str, Float.valueOf(f3));
                this.delegateEditor.putFloat(str, f3);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putInt(String str, int i) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(str, Integer.valueOf(i));
                this.delegateEditor.putInt(str, i);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putLong(String str, long j5) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(str, Long.valueOf(j5));
                this.delegateEditor.putLong(str, j5);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putString(String str, String str2) {
            synchronized (this.applyLock) {
                int i = CrashReporter.NONE;
                this.pendingChanges.put(str, str2);
                this.delegateEditor.putString(str, str2);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor putStringSet(String str, Set<String> set) {
            synchronized (this.applyLock) {
                // Copies the set, so later changes by the caller do not alter the pending value.
                this.pendingChanges.put(str, new HashSet(set));
                this.delegateEditor.putStringSet(str, set);
            }
            return this;
        }

        @Override // android.content.SharedPreferences.Editor
        public SharedPreferences.Editor remove(String str) {
            synchronized (this.applyLock) {
                this.pendingChanges.put(str, this.removedMarker);
                this.delegateEditor.remove(str);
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
    public synchronized boolean contains(String str) {
        if (this.pendingKeys.contains(str)) {
            return this.pendingValues.containsKey(str);
        }
        return this.delegate.contains(str);
    }

    @Override // android.content.SharedPreferences
    public SharedPreferences.Editor edit() {
        return new SyncedEditor();
    }

    @Override // android.content.SharedPreferences
    public Map<String, ?> getAll() {
        synchronized (this.lock) {
            Map<String, Object> all = new HashMap(this.delegate.getAll());
            all.keySet().removeAll(this.pendingKeys);
            all.putAll(this.pendingValues);
            return all;
        }
    }

    @Override // android.content.SharedPreferences
    public synchronized boolean getBoolean(String str, boolean z3) {
        Object obj;
        if (!this.pendingKeys.contains(str)) {
            return this.delegate.getBoolean(str, z3);
        }
        // A null value or a value of another type gives the default instead of a
        // ClassCastException.
        if (this.pendingValues.containsKey(str) && (obj = this.pendingValues.get(str)) != null && (obj instanceof Boolean)) {
            return ((Boolean) obj).booleanValue();
        }
        return z3;
    }

    @Override // android.content.SharedPreferences
    public synchronized float getFloat(String str, float f3) {
        Object obj;
        if (!this.pendingKeys.contains(str)) {
            return this.delegate.getFloat(str, f3);
        }
        if (this.pendingValues.containsKey(str) && (obj = this.pendingValues.get(str)) != null && (obj instanceof Float)) {
            return ((Float) obj).floatValue();
        }
        return f3;
    }

    @Override // android.content.SharedPreferences
    public synchronized int getInt(String str, int i) {
        Object obj;
        if (!this.pendingKeys.contains(str)) {
            return this.delegate.getInt(str, i);
        }
        if (this.pendingValues.containsKey(str) && (obj = this.pendingValues.get(str)) != null && (obj instanceof Integer)) {
            return ((Integer) obj).intValue();
        }
        return i;
    }

    @Override // android.content.SharedPreferences
    public synchronized long getLong(String str, long j5) {
        Object obj;
        if (!this.pendingKeys.contains(str)) {
            return this.delegate.getLong(str, j5);
        }
        if (this.pendingValues.containsKey(str) && (obj = this.pendingValues.get(str)) != null && (obj instanceof Long)) {
            return ((Long) obj).longValue();
        }
        return j5;
    }

    @Override // android.content.SharedPreferences
    @Nullable
    public synchronized String getString(String str, String str2) {
        Object obj;
        if (!this.pendingKeys.contains(str)) {
            return this.delegate.getString(str, str2);
        }
        if (this.pendingValues.containsKey(str)) {
            obj = this.pendingValues.get(str);
            // A stored null is returned as null, not as the default.
            if (obj == null) {
                return null;
            }
            if (!(obj instanceof String)) {
                return str2;
            }
            return (String) obj;
        }
        return str2;
    }

    @Override // android.content.SharedPreferences
    @Nullable
    public synchronized Set<String> getStringSet(String str, Set<String> set) {
        Object obj;
        if (!this.pendingKeys.contains(str)) {
            return this.delegate.getStringSet(str, set);
        }
        if (this.pendingValues.containsKey(str)) {
            obj = this.pendingValues.get(str);
            if (obj == null) {
                return null;
            }
            if (!(obj instanceof Set)) {
                return set;
            }
            try {
                // Returns a copy, so callers cannot change the stored set.
                return new HashSet((Set) obj);
            } catch (ClassCastException unused) {
                return set;
            }
        }
        return set;
    }

    @Override // android.content.SharedPreferences
    public void registerOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        // Listeners go to the delegate, so they see only delegate writes, not in-memory updates.
        this.delegate.registerOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }

    @Override // android.content.SharedPreferences
    public void unregisterOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener onSharedPreferenceChangeListener) {
        this.delegate.unregisterOnSharedPreferenceChangeListener(onSharedPreferenceChangeListener);
    }
}
