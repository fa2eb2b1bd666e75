package com.evernote.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;

import com.evernote.Evernote;

import app.config2.ConfigManager;

/**
 * Settings of the marketing promotions: whether promotions (the home floating entry and the top
 * activity of the promotion list) and the "my rewards" entry are shown. Each switch is also
 * gated by the remote config.
 */
public class PromotionPreferenceFragment extends EvernotePreferenceFragment {

    public static final String KEY_SHOW_PROMOTION = "promotion_show";
    public static final String KEY_REWARDS_ENTRANCE = "promotion_rewards_entrance";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getActivity();
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(context);

        SwitchPreference show = new SwitchPreference(context);
        show.setKey(KEY_SHOW_PROMOTION);
        show.setTitle("Show promotions");
        show.setDefaultValue(Boolean.TRUE);
        screen.addPreference(show);

        SwitchPreference rewards = new SwitchPreference(context);
        rewards.setKey(KEY_REWARDS_ENTRANCE);
        rewards.setTitle("Show my rewards");
        rewards.setDefaultValue(Boolean.TRUE);
        screen.addPreference(rewards);

        setPreferenceScreen(screen);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(Evernote.getEvernoteApplicationContext());
    }

    /** The promotions entry (home floating view) may be shown: user switch and remote config. */
    public static boolean isPromotionAllowed() {
        return prefs().getBoolean(KEY_SHOW_PROMOTION, true)
                && Boolean.TRUE.equals(ConfigManager.getInstance().getConfig("promotion_allowed", Boolean.TRUE));
    }

    /** The configured top activity is put first in the promotion list. */
    public static boolean shouldShowPromotion() {
        return isPromotionAllowed()
                && Boolean.TRUE.equals(ConfigManager.getInstance().getConfig("promotion_top_activity_enable", Boolean.TRUE));
    }

    /** The "my rewards" entry of the Mine tab may be shown. */
    public static boolean isRewardsEntranceEnabled() {
        return prefs().getBoolean(KEY_REWARDS_ENTRANCE, true)
                && Boolean.TRUE.equals(ConfigManager.getInstance().getConfig("promotion_rewards_enable", Boolean.TRUE));
    }
}
