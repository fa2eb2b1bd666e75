package com.evernote.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.evernote.publicinterface.ProviderContract;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Search and storage settings: the row that clears the search history (recent searches and saved
 * search definitions). The row is disabled when there is no history (checked off the main thread
 * by {@link HistoryPrefInitRunnable}); tapping it clears the history.
 */
public class SearchAndStoragePreferenceFragment extends EvernotePreferenceFragment {

    public static final Logger2 LOGGER = new Logger2("SearchAndStoragePreferenceFragment", null);

    final Handler mainHandler = new Handler(Looper.getMainLooper());

    volatile boolean destroyed;

    Preference historyPreference;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());
        historyPreference = new Preference(getActivity());
        historyPreference.setTitle(R.string.pref_clear_search_history);
        historyPreference.setOnPreferenceClickListener(preference -> {
            clearHistory();
            return true;
        });
        screen.addPreference(historyPreference);
        setPreferenceScreen(screen);
        new Thread(new HistoryPrefInitRunnable(this), "HistoryPrefInit").start();
    }

    /** Deletes the recent searches and search definitions, then disables the row. */
    void clearHistory() {
        final android.content.ContentResolver resolver = getActivity().getContentResolver();
        new Thread(() -> {
            try {
                resolver.delete(ProviderContract.SearchHistoryUris.SEARCH_HISTORY_URI, null, null);
                resolver.delete(ProviderContract.SearchDefinitionUris.SEARCH_DEFINITION_URI, null, null);
            } catch (Exception e) {
                LOGGER.warn("clearHistory::error", e);
            }
            mainHandler.post(() -> {
                if (!destroyed) {
                    EvernotePreferenceActivity.disablePreference(historyPreference);
                }
            });
        }, "ClearSearchHistory").start();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
