/*
 * Wraps Context.getSystemService lookups in typed getters, each casting the result for its service
 * constant. getInputMethodBridge wraps the input method manager in a new
 * KeyboardUtils.InputMethodBridge on every call, and all such bridges share KeyboardUtils' static
 * keyboard state.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public final class SystemServices {

    public static AudioManager getAudioManager(Context c){
        return (AudioManager)c.getSystemService(Context.AUDIO_SERVICE);
    }

    public static WindowManager getWindowManager(Context c){
        return (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
    }

    public static ConnectivityManager getConnectivityManager(Context c) {
        // Unlike the other getters, looks the service up on the application context rather than on
        // c itself.
        return (ConnectivityManager) c.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static LocationManager getLocationManager(Context c){
        return (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
    }

    public static NotificationManager getNotificationManager(Context c) {
        return (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static ClipboardManager getClipboardManager(Context c) {
        return (ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    /**
     * TargetApi only silences lint for API 21; it adds no runtime check.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static AppWidgetManager getAppWidgetManager(Context c) {
        return (AppWidgetManager) c.getSystemService(Context.APPWIDGET_SERVICE);
    }

    public static LayoutInflater getLayoutInflater(Context c) {
        return (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static KeyboardUtils.InputMethodBridge getInputMethodBridge(final Context c) {
        // Builds a new wrapper each time, so callers hold no bridge between calls.
        return new KeyboardUtils.InputMethodBridge((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE));
    }
}
