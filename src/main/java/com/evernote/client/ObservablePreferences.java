package com.evernote.client;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * An account's general preferences file that reports every write of its own editor to the owning
 * account info: after an {@link ObservableEditor#apply()} or {@link ObservableEditor#commit()} the
 * changed keys are handed to the owner's {@link SharedPreferences.OnSharedPreferenceChangeListener}
 * on the given executor (off the calling thread) while the owner is not registered on the file
 * itself (then the platform tells it).
 * Reads go straight to the wrapped file.
 */
public class ObservablePreferences implements SharedPreferences {

    private final Object owner;
    private final SharedPreferences delegate;
    private final Executor executor;
    /** While the owner listens to the file itself, the platform already tells it; no second report. */
    private volatile boolean ownerRegistered;

    public ObservablePreferences(@Nullable Object owner, @NonNull SharedPreferences delegate, @NonNull Executor executor) {
        this.owner = owner;
        this.delegate = delegate;
        this.executor = executor;
    }

    @Override
    public Map<String, ?> getAll() {
        return delegate.getAll();
    }

    @Nullable
    @Override
    public String getString(String key, @Nullable String defValue) {
        return delegate.getString(key, defValue);
    }

    @Nullable
    @Override
    public Set<String> getStringSet(String key, @Nullable Set<String> defValues) {
        return delegate.getStringSet(key, defValues);
    }

    @Override
    public int getInt(String key, int defValue) {
        return delegate.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return delegate.getLong(key, defValue);
    }

    @Override
    public float getFloat(String key, float defValue) {
        return delegate.getFloat(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return delegate.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return delegate.contains(key);
    }

    /** A plain editor of the wrapped file (its writes are not reported to the owner). */
    @Override
    public Editor edit() {
        return delegate.edit();
    }

    @Override
    public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        if (listener == owner) {
            ownerRegistered = true;
        }
        delegate.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
        if (listener == owner) {
            ownerRegistered = false;
        }
        delegate.unregisterOnSharedPreferenceChangeListener(listener);
    }

    private void report(final Set<String> keys) {
        if (keys.isEmpty() || ownerRegistered || !(owner instanceof OnSharedPreferenceChangeListener)) {
            return;
        }
        final OnSharedPreferenceChangeListener listener = (OnSharedPreferenceChangeListener) owner;
        executor.execute(() -> {
            for (String key : keys) {
                listener.onSharedPreferenceChanged(ObservablePreferences.this, key);
            }
        });
    }

    /**
     * Editor that remembers the keys it touched and reports them once written. It can be reused
     * after apply/commit, like the platform editor.
     */
    public class ObservableEditor implements Editor {

        private final Editor editor = delegate.edit();
        private final Set<String> changed = new HashSet<>();

        private synchronized Editor mark(String key) {
            changed.add(key);
            return this;
        }

        @Override
        public Editor putString(String key, @Nullable String value) {
            editor.putString(key, value);
            return mark(key);
        }

        @Override
        public Editor putStringSet(String key, @Nullable Set<String> values) {
            editor.putStringSet(key, values);
            return mark(key);
        }

        @Override
        public Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return mark(key);
        }

        @Override
        public Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return mark(key);
        }

        @Override
        public Editor putFloat(String key, float value) {
            editor.putFloat(key, value);
            return mark(key);
        }

        @Override
        public Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return mark(key);
        }

        @Override
        public Editor remove(String key) {
            editor.remove(key);
            return mark(key);
        }

        @Override
        public Editor clear() {
            editor.clear();
            synchronized (this) {
                changed.addAll(delegate.getAll().keySet());
            }
            return this;
        }

        private synchronized Set<String> drain() {
            Set<String> keys = new HashSet<>(changed);
            changed.clear();
            return keys;
        }

        @Override
        public boolean commit() {
            boolean ok = editor.commit();
            report(drain());
            return ok;
        }

        @Override
        public void apply() {
            editor.apply();
            report(drain());
        }
    }
}
