/*
 * A camera settings screen loaded from an XML resource and then trimmed by feature flags. onCreate
 * seeds the camera result type if it has none, closes the activity for an invalid account, and
 * registers for permission results. It then removes or wires the video, multishot, smart-sticker,
 * Post-it, business-card and PDF preferences. The save-to-gallery toggle needs storage permission:
 * turning it on without permission starts a request and rejects the change. The box is later
 * checked by onRequestPermissionsResult or by the explanation screen's result. onResume refreshes
 * the upsell badge on the business-card entry.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.TwoStatePreference;

import androidx.annotation.NonNull;

import app.auth.ServiceLevel;
import logging.Logger2;
import com.evernote.AppPreferences;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

public class CameraPreferenceFragment extends EvernotePreferenceFragment {

    private static final Logger2 LOGGER = Logger2.getLogger(CameraPreferenceFragment.class);

    /**
     * Kept as a field because the permission callbacks set it checked after the user grants
     * storage access.
     */
    private TwoStatePreference saveToGalleryPreference;



    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Either storage explanation type turns the toggle on; any other result, or a cancel,
            // leaves it unchanged.
            case 8290:
                // the user made a choice on the permission explanation
                if (resultCode == Activity.RESULT_OK && data != null) {
                    PermissionExplanationActivity.ExplanationType result =
                            (PermissionExplanationActivity.ExplanationType) data.getSerializableExtra("EXTRA_EXPLANATION");
                    if (result == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED
                            || result == PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED) {
                        saveToGalleryPreference.setChecked(true);
                    }
                }
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPreferences.Preference2<String> cameraResultTypePref = AppPreferences.cameraResultType;
        if (!cameraResultTypePref.exists()) {
            String beanStyle = cameraResultTypePref.getDefault();
            // With no default, -1 is stored; a default such as "07" is parsed and stored back as
            // "7", while a non-numeric default would throw NumberFormatException. This runs before
            // addPreferencesFromResource, so a value is already stored when the screen is bound.
            int value = -1;
            if (beanStyle != null) {
                value = Integer.parseInt(beanStyle);
            }
            cameraResultTypePref.setBlocking(String.valueOf(value));
        }

        addPreferencesFromResource(R.xml.camera_preferences);

        if (!getAccount().isValid()) {
            ToastUtils.showMessageWithGravity(R.string.active_account_not_found, 0, 0);
            activity.finish();
            return;
        }

        // Registering lets onRequestPermissionsResult receive the storage request outcome;
        // onDestroy removes the callback.
        activity.addPermissionCallback(this);

        PreferenceCategory cameraCategory = (PreferenceCategory) findPreference("CAMERA_PREFERENCE_CATEGORY");
        Preference pref = findPreference("VIDEO_USE_EXTERNAL");
        if (pref != null) {
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    if (((EvernoteCheckBoxPreference) preference).isChecked()) {
                        Tracker.trackEvent("settings", "camera", "set_video_on", 0L);
                    } else {
                        Tracker.trackEvent("settings", "camera", "set_video_off", 0L);
                    }
                    return true;

                }
            });

            // Video recording stays only when the video-capture flag is on for this account;
            // otherwise the preference is removed from the category.
            if (AppComponents.features().isEnabled(activity, FeatureFlags.Feature.VIDEO_CAPTURE, getAccount())) {
                pref.setEnabled(true);
            } else {
                cameraCategory.removePreference(pref);
            }
        }

        pref = findPreference("ENABLE_MULTISHOT_CAMERA");
        // This check passes no account; a hidden multishot preference still gets its summary and
        // the click listener below.
        if (!AppComponents.features().isEnabled(activity, FeatureFlags.Feature.MULTISHOT_CAMERA, null)) {
            EvernotePreferenceActivity.hidePreference(pref);
            pref.setSummary(R.string.multishot_camera_not_supported);
        }

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference p) {
                if (((EvernoteCheckBoxPreference) p).isChecked()) {
                    Tracker.trackEvent("settings", "camera", "set_multishot_on", 0L);
                } else {
                    Tracker.trackEvent("settings", "camera", "set_multishot_off", 0L);
                }
                return true;
            }
        });

        // Smart sticker and Post-it settings are only offered with the page camera
        if (!AppComponents.features().isEnabled(activity, FeatureFlags.Feature.PAGE_CAMERA, null)) {
            cameraCategory.removePreference(findPreference("smart_stickers"));
            cameraCategory.removePreference(findPreference("post_it"));
        } else {
            pref = findPreference("smart_stickers");
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    Intent smartStickerSettingsIntent = new Intent();
                    smartStickerSettingsIntent.setClass(activity, SmartNotebookSettingsActivity.class);
                    activity.startActivity(smartStickerSettingsIntent);
                    Tracker.trackEvent("settings", "camera", "smart_stickers", 0L);
                    return true;
                }
            });
            // The Post-it entry needs both the page-camera and the Post-it flags; otherwise it is
            // removed.
            if (AppComponents.features().isEnabled(activity, FeatureFlags.Feature.POST_IT, null)) {
                pref = findPreference("post_it");
                pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference p) {
                        Intent postitSettingsIntent = new Intent();
                        postitSettingsIntent.setClass(activity, PostItSettingsActivity.class);
                        activity.startActivity(postitSettingsIntent);
                        Tracker.trackEvent("settings", "camera", "post_it", 0L);
                        return true;
                    }
                });
            }
            else {
                cameraCategory.removePreference(findPreference("post_it"));
            }
        }

        // Allow business card scanning launch
        final EvernotePreference businessCardPref = (EvernotePreference) findPreference("business_cards");
        businessCardPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Reopens the settings activity with BusinessCardsPreferenceFragment as the
                // fragment to show.
                IntentBuilder intentBuilder = new IntentBuilder(EvernotePreferenceActivity.class);
                intentBuilder.putStringExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                        BusinessCardsPreferenceFragment.class.getName());
                intentBuilder.start(activity);
                return true;
            }
        });
        // The listener is set first, so the entry works whenever it survives this removal.
        if (!AppComponents.features().isBusinessCardsEnabled(activity)) {
            cameraCategory.removePreference(businessCardPref);
        }

        saveToGalleryPreference = (TwoStatePreference) findPreference("SAVE_TO_PHOTO_GALLERY");
        saveToGalleryPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(android.preference.Preference preference, Object newValue) {
                // Turning the option off is always accepted. Turning it on without permission
                // returns false, which keeps the box unchecked until a permission callback sets
                // it.
                if (newValue instanceof Boolean && ((boolean) newValue)) {
                    if (PermissionManager.getInstance().hasPermission(Permission.STORAGE)) {
                        return true;
                    } else {
                        PermissionManager.getInstance().requestPermission(Permission.STORAGE, activity);
                        return false;
                    }
                }
                return true;
            }
        });

        // The result-type preference is found by the key of the preference seeded at the start,
        // and is removed when PDF creation is not supported for the account.
        pref = findPreference(cameraResultTypePref.getKey());
        if (pref != null && !AppComponents.features().isSupported(FeatureFlags.Feature.CAMERA_PDF_CREATION, getAccount())) {
            cameraCategory.removePreference(pref);
        }
    }

    @Override
    public void onDestroy() {
        activity.removePermissionCallback(this);
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Grant checks the gallery toggle; EXPLAIN and DENIED open the explanation screen with the
        // matching type, whose result returns through onActivityResult.
        switch (PermissionManager.getInstance().handleResult(Permission.STORAGE, permissions, grantResults)) {
            case GRANTED:
                saveToGalleryPreference.setChecked(true);
                break;

            case EXPLAIN:
                PermissionExplanationActivity.startForLegacyFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED);
                break;

            case DENIED:
                PermissionExplanationActivity.startForLegacyFragment(this, PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED_DENIED);
                break;

            default:
                // do nothing
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        Tracker.trackScreen("/cameraSettings");

        // Update the upsell badge on the business cards preference
        EvernotePreference businessCardPref = (EvernotePreference) findPreference("business_cards");
        // The entry may have been removed in onCreate when business cards are disabled, so a
        // missing entry is skipped.
        if (businessCardPref != null) {
            // only show for non premium users
            if (getAccount().getInfo().isPremiumOrBusiness()) {
                // Premium and business accounts get no badge; everyone else sees a Premium upsell
                // badge tagged for this settings entry.
                businessCardPref.disableUpsellBadge();
            } else {
                businessCardPref.enableUpsellBadge(activity, ServiceLevel.PREMIUM,
                        "perm_businesscard_button_settings", "SCAN_BIZ_CARDS");
            }
        }
    }
}
