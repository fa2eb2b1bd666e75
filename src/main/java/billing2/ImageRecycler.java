package billing2;

import android.content.Context;
import android.content.SharedPreferences;

import com.evernote.Evernote;
import com.google.gson.Gson;

import java.util.Map;

/**
 * Keeps billing subscriptions (purchases in progress) across app restarts: each one is stored as
 * JSON in its preference file (a shared default when it names none), keyed by its id (or provider
 * SKU). {@link #recycle()} drops stored subscriptions that are finished.
 */
public final class ImageRecycler {

    static final String DEFAULT_PREF_FILE = "billing_subscriptions";

    private static final ImageRecycler INSTANCE = new ImageRecycler();

    private final Gson gson = new Gson();

    private ImageRecycler() {
    }

    public static ImageRecycler getInstance() {
        return INSTANCE;
    }

    public void save(BillingSubscription subscription) {
        prefs(subscription.getPrefFile()).edit()
                .putString(keyOf(subscription), gson.toJson(subscription))
                .apply();
    }

    /** Removes the finished subscriptions from the shared store. */
    public static void recycle() {
        SharedPreferences prefs = INSTANCE.prefs(null);
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            Object value = entry.getValue();
            if (!(value instanceof String)) {
                continue;
            }
            try {
                BillingSubscription subscription = INSTANCE.gson.fromJson((String) value, BillingSubscription.class);
                if (subscription == null || subscription.isFinished()) {
                    editor.remove(entry.getKey());
                }
            } catch (RuntimeException e) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    private SharedPreferences prefs(String prefFile) {
        Context context = Evernote.getAppContext();
        return context.getSharedPreferences(prefFile != null ? prefFile : DEFAULT_PREF_FILE, Context.MODE_PRIVATE);
    }

    private static String keyOf(BillingSubscription subscription) {
        return subscription.getId() != null ? subscription.getId() : subscription.getProviderSku();
    }
}
