/*
 * Supplies the notification settings intent and the channel id. The intent opens the preference
 * activity directly on the notifications fragment for the default account.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.ui.NotificationsPreferenceFragment;
import com.evernote.ui.helper.IntentBuilder;

import config.ConfigProvider;
import config.IntentConfig;

public class NotificationSettingsIntentFactory implements ConfigProvider {

    @NonNull
    @Override
    public IntentConfig createSettingsIntent(@NonNull Context context) {
        final IntentBuilder builder = new IntentBuilder(EvernotePreferenceActivity.class);
        // ":android:show_fragment" is the PreferenceActivity extra naming the fragment to show on
        // launch instead of the header list.
        builder.putExtra(":android:show_fragment", NotificationsPreferenceFragment.class.getName());
        builder.withAccount(AppComponents.defaultAccount());
        final Intent intent = builder.getIntent();
        return new IntentConfig(intent, 1);
    }

    /** The collect notifications go to the "collectId" channel (NotificationChannelRegistrar). */
    @NonNull
    @Override
    public String getConfigId() {
        return "collectId";
    }
}
