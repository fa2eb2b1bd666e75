/*
 * Builds the notebook settings screen in code and keeps the default notebook row's summary in sync
 * with the account. The row's click opens NotebookPickerActivity under REQUEST_DEFAULT_NOTEBOOK.
 * onActivityResult stores the picked guid as the account's default and calls
 * refreshDefaultNotebook, which looks up the name on an io thread and sets it as the summary on
 * the main thread. Each lookup subscription goes into a shared CompositeDisposable that onDestroy
 * clears. The offline row's text and click handling depend on a feature flag checked once, in
 * onCreate.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;

import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging.Logger2;
import services.ServiceLocator;

/**
 * Notebook settings: the default notebook (tap: pick another one; the row shows the notebook's
 * name) and offline notebooks (an upgrade offer for accounts whose plan has no offline notebooks).
 */
public class NotebooksPreferenceFragment extends EvernotePreferenceFragment {

    /** Opens the notebook list of that account (its account extra set). */
    static void showAccountNotebooks(NotebooksPreferenceFragment fragment, BaseAccount account) {
        // A detached fragment has no activity, so nothing is started then.
        Activity activity = fragment.getActivity();
        if (activity == null) {
            return;
        }
        Intent intent = navigation.ActivityIntents.notebooks(activity);
        // Adds the account to the intent so the notebook list opens for this account and not
        // another signed-in one.
        AppComponents.accountManager().addAccountExtraToIntent(intent, account);
        fragment.startActivity(intent);
    }

    protected static final Logger2 LOG = new Logger2(NotebooksPreferenceFragment.class.getSimpleName(), null);

    /**
     * Request code that onActivityResult matches to pick out the default notebook picker's result.
     */
    static final int REQUEST_DEFAULT_NOTEBOOK = 1;

    /** Finds a notebook by its name for the settings rows (off the main thread). */
    static class NotebookLoader {
        final BaseAccount account;
        final Object listener;

        NotebookLoader(BaseAccount account, Object listener) {
            this.account = account;
            this.listener = listener;
        }

        Single<Object> load(String name) {
            // The lookup runs on the io scheduler; subscribers must switch to the main thread
            // themselves before touching views.
            return Single.fromCallable(new NotebookLookupCallable(this, name)).subscribeOn(Schedulers.io());
        }
    }

    PluralFormatter pluralFormatter;

    /**
     * Holds every pending name lookup so onDestroy can drop them all at once.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    private Preference defaultNotebook;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pluralFormatter = ServiceLocator.ViewModelLocatorHolder.INSTANCE
                .getComponent(getActivity(), PluralFormatterProvider.class).getFormatter();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getActivity());

        defaultNotebook = new Preference(getActivity());
        defaultNotebook.setTitle(R.string.default_notebook);
        defaultNotebook.setOnPreferenceClickListener(preference -> {
            Intent picker = new Intent(getActivity(), NotebookPickerActivity.class);
            // Passes the current default guid so the picker can show which notebook is selected
            // now.
            picker.putExtra("EXTRA_SELECTED_NB_GUID", getAccount().info().getDefaultNotebook());
            startActivityForResult(picker, REQUEST_DEFAULT_NOTEBOOK);
            return true;
        });
        screen.addPreference(defaultNotebook);

        Preference offline = new Preference(getActivity());
        offline.setTitle(R.string.access_notebooks_offline);
        // Without the offline feature, the row shows the upgrade text and its click goes to the
        // premium offer; with it, the row only shows text and has no click action.
        if (!AppComponents.features().isEnabled(FeatureFlags.Feature.OFFLINE_NOTEBOOK, getAccount())) {
            offline.setSummary(R.string.access_offline_desc);
            offline.setOnPreferenceClickListener(new NotebookOfflineClickListener(this, ServiceLevel.PREMIUM));
        } else {
            offline.setSummary(R.string.notebook_available_offline);
        }
        screen.addPreference(offline);
        setPreferenceScreen(screen);
        // Fills the summary right away, so the row is not blank until the user first picks a
        // notebook.
        refreshDefaultNotebook();
    }

    /** Shows the default notebook's name. */
    void refreshDefaultNotebook() {
        final BaseAccount account = getAccount();
        final String guid = account.info().getDefaultNotebook();
        // With no default guid the summary is cleared and no lookup runs.
        if (TextUtils.isEmpty(guid)) {
            defaultNotebook.setSummary(null);
            return;
        }
        disposables.add(Single.fromCallable(() -> {
                    String name = account.notebookHelper().getNotebookName(guid, false);
                    // A missing name becomes an empty string, because an RxJava 2 Single cannot
                    // emit null; the row then shows an empty summary.
                    return name == null ? "" : name;
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(name -> defaultNotebook.setSummary(name),
                        error -> LOG.warn("can't read the default notebook", error)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DEFAULT_NOTEBOOK && resultCode == Activity.RESULT_OK && data != null) {
            String guid = data.getStringExtra("EXTRA_NB_GUID");
            // Empty guids and linked notebooks are ignored, so the stored default changes only to
            // a non-empty guid whose linked flag is absent or false.
            if (!TextUtils.isEmpty(guid) && !data.getBooleanExtra("EXTRA_IS_LINKED_NB", false)) {
                getAccount().info().setDefaultNotebook(guid);
                refreshDefaultNotebook();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Disposes the pending lookups, so a late result never sets the summary of a destroyed
        // screen.
        disposables.clear();
        super.onDestroy();
    }
}
