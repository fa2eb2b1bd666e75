// Stand-in for the vendor's state saving library: what a $$StateSaver uses to put fields into and
// get them from a Bundle. Keys are prefixed with the saver's name, so savers of a class and of its
// superclass share one Bundle without clashing. A missing key gives the type's default.
package com.evernote.android.state;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Map;

public class InjectionHelper {

    private final String baseKey;

    /**
     * bundlers maps fields to the Bundler that stores them; the savers in the tree have only
     * fields a Bundle holds itself, so their maps are empty.
     */
    public InjectionHelper(String baseKey, Map<String, Bundler<?>> bundlers) {
        this.baseKey = baseKey;
    }

    private String key(String name) {
        return baseKey + name;
    }

    public boolean getBoolean(Bundle state, String key) {
        return state.getBoolean(key(key));
    }

    public void putBoolean(Bundle state, String key, boolean value) {
        state.putBoolean(key(key), value);
    }

    /** Null when nothing, or null, was saved. */
    public Boolean getBoxedBoolean(Bundle state, String key) {
        String k = key(key);
        return state.containsKey(k) ? state.getBoolean(k) : null;
    }

    public void putBoxedBoolean(Bundle state, String key, Boolean value) {
        String k = key(key);
        if (value != null) {
            state.putBoolean(k, value);
        } else {
            state.remove(k);
        }
    }

    public int getInt(Bundle state, String key) {
        return state.getInt(key(key));
    }

    public void putInt(Bundle state, String key, int value) {
        state.putInt(key(key), value);
    }

    public String getString(Bundle state, String key) {
        return state.getString(key(key));
    }

    public void putString(Bundle state, String key, String value) {
        state.putString(key(key), value);
    }

    @SuppressWarnings({"unchecked", "deprecation"})
    public <T extends Parcelable> T getParcelable(Bundle state, String key) {
        return (T) state.getParcelable(key(key));
    }

    public void putParcelable(Bundle state, String key, Parcelable value) {
        state.putParcelable(key(key), value);
    }

    public ArrayList<String> getStringArrayList(Bundle state, String key) {
        return state.getStringArrayList(key(key));
    }

    public void putStringArrayList(Bundle state, String key, ArrayList<String> value) {
        state.putStringArrayList(key(key), value);
    }
}
