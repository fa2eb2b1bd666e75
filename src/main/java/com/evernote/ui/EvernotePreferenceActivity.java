package com.evernote.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import com.evernote.ui.pinlock.LockablePreferenceActivity;
import com.obnevio.evertask.R;

import app.auth.ServiceLevel;
import app.util4.ExceptionUtils;

/**
 * Hosts the settings screens (the preference fragment named by the ":android:show_fragment"
 * extra, else the list of them), shows their message dialogs and draws the grouped-row look of the app's preferences.
 */
public class EvernotePreferenceActivity extends LockablePreferenceActivity {

    /**
     * Set from the screen configuration when the activity is created.
     */
    public static boolean sIsTablet = false;

    /**
     * Message dialogs the settings screens show with {@link #dialogMessage}.
     */
    static final int DIALOG_NETWORK_MESSAGE = 13;
    static final int DIALOG_ACCOUNT_MESSAGE = 14;

    private EvernotePreferenceFragment currentFragment;

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        sIsTablet = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        super.onCreate(savedInstanceState);
        setSupportActionBar(mToolBar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // A page opened by name (e.g. the account page from Manage account) is titled as its row
        // in the list of pages.
        List<Header> pages = new ArrayList<>();
        onBuildHeaders(pages);
        for (Header page : pages) {
            if (page.fragment.equals(getIntent().getStringExtra(EXTRA_SHOW_FRAGMENT))) {
                setTitle(page.getTitle(getResources()));
            }
        }
    }

    /** Opened without a page (the settings entry), the activity lists the settings pages. */
    @Override
    public void onBuildHeaders(List<Header> target) {
        loadHeadersFromResource(R.xml.evernote_preference_headers, target);
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        // Only the app's own settings screens may be opened through the fragment extra.
        return fragmentName != null && fragmentName.startsWith("com.evernote.");
    }

    /**
     * Called by each settings screen when it comes to the front.
     */
    public void registerFragment(EvernotePreferenceFragment fragment) {
        currentFragment = fragment;
    }

    public EvernotePreferenceFragment getCurrentFragment() {
        return currentFragment;
    }

    /** Settings screens that want the activity's permission results (e.g. the camera screen). */
    private final List<EvernotePreferenceFragment> permissionCallbacks = new ArrayList<>();

    public void addPermissionCallback(EvernotePreferenceFragment fragment) {
        if (fragment != null && !permissionCallbacks.contains(fragment)) {
            permissionCallbacks.add(fragment);
        }
    }

    public void removePermissionCallback(EvernotePreferenceFragment fragment) {
        permissionCallbacks.remove(fragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A copy, so a screen may unregister itself while handling the result.
        for (EvernotePreferenceFragment fragment : new ArrayList<>(permissionCallbacks)) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the upgrade flow to {@code tier}, tracked under the paywall option's key.
     */
    public void launchUpgrade(ServiceLevel tier, String offerText, String key) {
        Intent intent = ExceptionUtils.launchTierCarousel(getAccount(), this, tier, offerText != null ? offerText : key);
        if (intent != null) {
            TierCarouselActivity.addHighlightedFeatureToIntent(intent, key);
            startActivity(intent);
        }
    }

    @Override
    @SuppressWarnings("deprecation")
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_NETWORK_MESSAGE || id == DIALOG_ACCOUNT_MESSAGE) {
            return new AlertDialog.Builder(this)
                    .setMessage(dialogMessage)
                    .setPositiveButton(R.string.ok, null)
                    .create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onPrepareDialog(int id, Dialog dialog) {
        if ((id == DIALOG_NETWORK_MESSAGE || id == DIALOG_ACCOUNT_MESSAGE) && dialog instanceof AlertDialog) {
            ((AlertDialog) dialog).setMessage(dialogMessage);
        }
        super.onPrepareDialog(id, dialog);
    }

    // ---------------------------------------------------------------- row look

    /**
     * Rows of a group share one card: the first row rounds the top corners, the last one the
     * bottom corners, a single row all four.
     */
    public static void setItemBackground(Context context, View view, int position, int count) {
        if (view == null) {
            return;
        }
        float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, context.getResources().getDisplayMetrics());
        float top = position <= 0 ? radius : 0;
        float bottom = position >= count - 1 ? radius : 0;
        GradientDrawable background = new GradientDrawable();
        background.setColor(ContextCompat.getColor(context, R.color.white));
        background.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        view.setBackground(background);
    }

    public static void applyRowBackground(Context context, View view, int position, int count) {
        setItemBackground(context, view, position, count);
    }

    public static void applyPositionStyle(Context context, View view, int position, int count) {
        setItemBackground(context, view, position, count);
    }

    /**
     * Shows the preference as a plain message row (no click feedback).
     */
    public static void applyStyle(Preference preference) {
        if (preference != null) {
            preference.setSelectable(false);
        }
    }

    /**
     * The row stays in place (it keeps its listeners) but cannot be used.
     */
    public static void hidePreference(Preference preference) {
        if (preference != null) {
            preference.setEnabled(false);
            preference.setSelectable(false);
        }
    }

    public static void disablePreference(Preference preference) {
        if (preference != null) {
            preference.setEnabled(false);
        }
    }
}
