/*
 * A settings screen for business-card scanning. onCreate resolves the account from the hosting
 * activity's intent, closes the activity if that account is invalid, and otherwise registers a
 * receiver that refreshes the upsell footer when the service level changes. onCreateView builds
 * two preferences in code on its first run: a default-notebook picker and a social-search sign-in
 * toggle. It gives each a click listener and fills the notebook summary on a background thread.
 * onActivityResult writes back the notebook picked under request 1, or flips the sign-in title
 * under request 9. onDestroy unregisters the receiver.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.auth.ServiceLevel;
import logging.Logger2;
import com.evernote.cardscan.CardScanNoteBuilder;
import com.evernote.cardscan.CardscanManagerHelper;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.util.AppComponents;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

public class BusinessCardsPreferenceFragment extends EvernotePreferenceFragment {

    protected static final Logger2 log = Logger2.getLogger(BusinessCardsPreferenceFragment.class);

    private Intent activityIntent;

    /**
     * Set in onCreate from the activity's intent, and read by every later method, so those methods
     * rely on onCreate having found a valid account.
     */
    BaseAccount account;

    /**
     * Found in onCreateView from the inflated layout; it stays null until then, and
     * updateUpsellVisibility skips all work while either view is null.
     */
    protected View upsellContainerView;

    protected View goPremiumTextView;

    /**
     * The notebook to use by default when saving business cards
     */
    protected String selectedNotebookGuid;

    /**
     * Created on the first onCreateView; once it is non-null, later view recreations skip building
     * and wiring the preferences again.
     */
    private PreferenceScreen preferenceScreen;
    /**
     * Holds both preferences; a non-null value when the screen is first built is treated as a
     * repeated build and logged instead of adding duplicates.
     */
    private EvernotePreferenceCategory category;

    private BroadcastReceiver serviceLevelReceiver;

    /**
     * @return The notebook saved for business cards, or a default one for the account if none is saved
     */
    public static String getDefaultNotebookName(BaseAccount account) {
        // Falls back only when no business-card notebook is stored; business users take their
        // default business notebook, others their default notebook. The result may still be null,
        // and callers check with TextUtils.isEmpty.
        AppAccountInfo accountInfo = account.getInfo();
        String name = accountInfo.getDefaultBusinessCardNotebook();
        if (name == null) {
            name = accountInfo.isBusinessUser() ? accountInfo.getDefaultBusinessNotebook() : accountInfo.getDefaultNotebook();
        }
        return name;
    }

    /**
     * Shows both upsell views, and makes the go-premium text launch a Premium upgrade, only for
     * accounts that are neither premium nor business; otherwise both views are hidden. It runs
     * from onCreateView and on each service-level broadcast, so an upgrade made while the screen
     * is open hides the footer.
     */
    private void updateUpsellVisibility() {
        if (upsellContainerView != null && goPremiumTextView != null) {
            View[] upsellViews = new View[]{
                    upsellContainerView,
                    goPremiumTextView};
            // only show for non premium users
            if (account.getInfo().isPremiumOrBusiness()) {
                for (View view : upsellViews) {
                    view.setVisibility(View.GONE);
                }
            } else {
                for (View view : upsellViews) {
                    view.setVisibility(View.VISIBLE);
                }
                goPremiumTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.launchUpgrade(ServiceLevel.PREMIUM, "ctxt_businesscard_settings_footer", "SCAN_BIZ_CARDS");
                    }
                });
            }
        }
    }

    /**
     * Open an activity to allow the user to choose which notebook to save business cards to
     */
    protected void openNotebookPicker() {
        Intent intent = new Intent();
        intent.setClass(activity, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", selectedNotebookGuid);
        intent.putExtra("EXTRA_SWITCH_ACCOUNT_ENABLED", account.getInfo().isBusinessUser());
        // Request code 1 routes the choice back to onActivityResult; the current guid is
        // preselected, and account switching is offered only to business users.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 is the notebook picker; request 9 only switches the sign-in preference to its
        // sign-out title on success; any other code goes to the superclass.
        switch (requestCode) {
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        String guid = data.getStringExtra("EXTRA_NB_GUID");
                        // The guid is saved and kept as the current selection even when no title
                        // comes back; the summary changes only when a title is present.
                        account.getInfo().setDefaultBusinessCardNotebook(guid);
                        selectedNotebookGuid = guid;
                        String name = data.getStringExtra("EXTRA_NB_TITLE");
                        if (null != name) {
                            Preference defaultNotebookPref = findPreference("DEFAULT_BUSINESS_CARD_NB");
                            defaultNotebookPref.setSummary(name);
                        }
                    }
                }
                break;
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    findPreference("LINKED_IN_AUTH").setTitle(R.string.linked_in_pref_title_sign_out);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.getApplicationContext();
        activityIntent = activity.getIntent();
        account =  AppComponents.accountManager().getAccountFromIntent(activityIntent);

        // Returning here happens before the receiver is created, which is why onDestroy checks it
        // for null.
        if (!account.isValid()) {
            ToastUtils.showMessageWithGravity(R.string.active_account_not_found, 0, 0);
            activity.finish();
            return;
        }

        serviceLevelReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED".equals(intent.getAction())) {
                    updateUpsellVisibility();
                }
            }
        };
        // The same action string is used for the filter and checked again in onReceive, so only
        // service-level changes refresh the upsell.
        activity.registerReceiver(serviceLevelReceiver, new IntentFilter("com.obnevio.action.ACTION_SERVICE_LEVEL_CHANGED"));
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.business_cards_preference_fragment, container, false);
        // Only the first call builds the screen; every call still looks up the fresh upsell views
        // below.
        if (this.preferenceScreen == null) {
            this.preferenceScreen = getPreferenceManager().createPreferenceScreen(activity);
            setPreferenceScreen(this.preferenceScreen);

            PreferenceScreen root = this.preferenceScreen;
            if (!isAdded() || isRemoving()) {
                log.error("loadPreferences - fragment is not attached; aborting!", null);
            }
            else if (category != null) {
                log.warning("loadPreferences - duplicate call to loadPreferences; attempting elegant recovery", null);
            } else{
                // build preferences via code
                root.addPreference(category = new EvernotePreferenceCategory(activity));
                Preference pref = new EvernotePreference(activity);
                pref.setKey("DEFAULT_BUSINESS_CARD_NB");
                pref.setTitle(R.string.default_business_card_notebook_pref_title);
                category.addPreference(pref);

                // Set up LinkedIn Preference
                pref = new EvernotePreference(activity);
                pref.setKey("LINKED_IN_AUTH");
                pref.setTitle(R.string.linked_in_pref_message);
                category.addPreference(pref);
            }

            // Set up the LinkedIn Authentication Preference
            CardScanNoteBuilder builder = CardscanManagerHelper.create(activity, getAccount());
            Preference pref = category.findPreference("LINKED_IN_AUTH");
                if (builder.isSocialSearchEnabled()) {
                    pref.setTitle(R.string.linked_in_pref_title_sign_out);
                } else {
                    pref.setTitle(R.string.linked_in_pref_title_sign_in);
                }
                pref.setOnPreferenceClickListener(new LoginStatusCursor(this,  builder, pref));


            // The returned value is kept as the selected notebook guid and passed to the picker as
            // its preselection.
            selectedNotebookGuid = getDefaultNotebookName(account);
            final Preference notebookPref = category.findPreference("DEFAULT_BUSINESS_CARD_NB");
            notebookPref.setOnPreferenceClickListener(new BusinessCardsClickListener(this));

            // now update the displayed summary with the user's default notebook
            if (!TextUtils.isEmpty(selectedNotebookGuid)) {
                // The summary is filled off the main thread by SummaryUpdateRunnable, and nothing
                // waits for it; it starts only when a stored or default value exists.
                Thread th = new Thread(new SummaryUpdateRunnable(this, notebookPref));
                th.start();
            }
        }
        // Looked up on every call, because each call inflates a new view.
        upsellContainerView = v.findViewById(R.id.business_cards_upsell_container_view);
        goPremiumTextView = v.findViewById(R.id.go_premium_text_view);
        updateUpsellVisibility();
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the receiver is not registered when onCreate bailed out early
        if (serviceLevelReceiver != null) {
            activity.unregisterReceiver(serviceLevelReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Tracker.trackScreen("/businessCardsSettings");
    }
}
