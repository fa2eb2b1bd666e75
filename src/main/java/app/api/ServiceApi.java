package app.api;

import java.util.HashMap;

import io.reactivex.Single;

import org.json.JSONObject;

/**
 * What the mobile-number binding screens (com.obnevio.bindmobile) ask of their host: whether
 * binding is offered, the service calls (send a one-time code, bind the number with the code, how
 * many accounts use the number), the end of a successful binding, and event tracking.
 */
public interface ServiceApi {

    /** Binding may be offered. */
    boolean isEnabled();

    /** Sends a one-time code to the mobile number; emits the service's JSON reply. */
    Single<JSONObject> fetchJsonAsync(String mobile);

    /** Binds the mobile number with the one-time code; emits the service's JSON reply. */
    Single<JSONObject> fetchJsonAsyncWithKey(String mobile, String code);

    /** The service's status of the mobile number as a user name (0 when it is free). */
    int getSyncStatus(String mobile);

    /** Called once the number is bound, with the bound number. */
    void clearCache(String mobile);

    void logEvent(String category, String action, String label, Long value, HashMap<String, String> extras);
}
