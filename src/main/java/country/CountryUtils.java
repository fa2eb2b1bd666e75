package country;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The country the user says they are in (asked by CountryChoiceActivity when the device's network
 * country and locale disagree), kept in the app's preferences as an ISO 3166 code (upper case).
 */
public final class CountryUtils {

    static final String PREFS = "country_prefs";
    static final String KEY_COUNTRY = "USER_COUNTRY";

    private CountryUtils() {
    }

    public static void saveCountry(Context context, String countryCode) {
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        prefs(context).edit().putString(KEY_COUNTRY, countryCode.toUpperCase(Locale.US)).apply();
    }

    /** The saved country, or null when the user never chose one. */
    public static String getSavedCountry(Context context) {
        return prefs(context).getString(KEY_COUNTRY, null);
    }

    /** The country of the mobile network (else of the SIM card); null when unknown. */
    public static String guessCountry(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null) {
            return null;
        }
        String country = telephony.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = telephony.getSimCountryIso();
        }
        return TextUtils.isEmpty(country) ? null : country.toUpperCase(Locale.US);
    }

    /** The country of the device's language setting. */
    public static String localeCountry() {
        return Locale.getDefault().getCountry();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
