/*
 * Stores, per key, a set of category strings in shared preferences under key plus "_category". A
 * category in the set reads as shown, and one absent from it reads as hidden. updateCategory edits
 * the set, isCategoryHidden reads it, and clearCategories deletes both key and its set entry.
 */
package ai;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;

import java.util.HashSet;
import java.util.Set;

public class CategoryPrefs {
    @SuppressLint("MutatingSharedPrefs")
    public static void updateCategory(String key, String category, boolean hide) {
        SharedPreferences appPreference = AppPreferences2.getAppPreferences(Evernote.getAppContext());
        if (appPreference != null) {
            Set<String> categories = appPreference.getStringSet(key + "_category", null);
            if (categories == null) {
                categories = new HashSet<>();
            } else {
                // the set returned by SharedPreferences must not be modified in place
                categories = new HashSet<>(categories);
            }
            // modified is false when hiding an absent category or showing one already present, so
            // the write below is skipped.
            boolean modified;
            if (hide) {
                modified = categories.remove(category);
            } else {
                modified = categories.add(category);
            }
            if (modified) {
                // apply() writes to disk asynchronously, but reads through the same preferences
                // object see the new set at once.
                appPreference.edit().putStringSet(key + "_category", categories).apply();
            }
        }
    }

    public static Boolean isCategoryHidden(String key, String category) {
        SharedPreferences appPreference = AppPreferences2.getAppPreferences(Evernote.getAppContext());
        if (appPreference != null) {
            Set<String> categories = appPreference.getStringSet(key + "_category", null);
            // Membership means visible, so a missing set or missing preferences yields TRUE
            // (hidden).
            if (categories != null && categories.contains(category)) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    public static void clearCategories(String key) {
        AppPreferences2.getAppPreferences(Evernote.getAppContext()).edit().remove(key).remove(key + "_category").apply();
    }
}
