/*
 * Counts usage sessions per login account and per external app package, counting at most one per
 * 15-minute interval, and keeps them as one JSON string in SharedPreferences. init must run first:
 * it picks the preferences file, moving data out of the default preferences when present, and
 * loads saved entries into the two maps. recordLoginEvent and recordEvent look up or create a
 * SessionInfo and pass it to updateSession. That method bumps the count when the interval has
 * changed and then rewrites the whole JSON through persist2. Counts are read back with the get
 * methods and cleared with the reset methods; one shared instance is reached through getInstance.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.AppPreferences;
import com.evernote.client.gtm.SplitTestManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracker {

    /**
     * Log tag, also used as the name of the private preferences file that init switches to.
     */
    private static final String TAG = "EDAMUsage";

    /**
     * Key holding the whole JSON document, in the default preferences before migration and in the
     * private file after.
     */
    private static final String PROP_CONTENT = "AndroidEDAMUsage";

    /**
     * Written into every saved document; loadPersisted parses every version the same way.
     */
    private static final int VERSION = 2;

    private static final String PROP_VERSION = "Version";

    private static final String PROP_SESSION_INFO = "SessionInfos";

    private static final String PROP_TYPE = "Type";

    private static final String PROP_LOGIN_HOST = "LoginHost";

    private static final String PROP_LOGIN_USERNAME = "LoginUsername";

    private static final String PROP_SESSION_COUNT = "SessionCount";

    private static final String PROP_INTERVAL = "SessionLastInterval";

    private static final String PROP_APP_PACKAGE_NAME = "AppPackageName";

    private static final String TYPE_LOGIN = "Login";

    private static final String TYPE_APP = "App";

    /**
     * Set by recordLoginEvent in this process only and never saved, so it is 0 after each start
     * until a login event arrives.
     */
    private static long lastEventTime = 0l;

    /**
     * Null until init assigns it; loadPersisted and persist2 read and write through it.
     */
    protected SharedPreferences prefs;

    /**
     * Lookups here depend on how com.evernote.client.LoginInfo defines equals and hashCode. Entries rebuilt
     * by loadLoginSession carry only the username and host.
     */
    protected Map<com.evernote.client.LoginInfo, SessionInfo> loginSessions = new HashMap<>();

    protected Map<String, SessionInfo> appSessions = new HashMap<>();

    /**
     * The instance is created when getInstance first touches this holder, and class initialization
     * makes that happen once.
     */
    static class InstanceHolder {
        static SessionTracker instance = new SessionTracker();
    }

    protected SessionTracker() {
    }

    public static SessionTracker getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Holds the number of counted intervals and the index of the last one; reset clears only the
     * count, so a reset session is counted again only once a new interval begins.
     */
    protected static class SessionInfo {
        private long mLastInterval = 0;

        private int mCount = 0;

        public SessionInfo() {
            this(0, 0);
        }

        public SessionInfo(int count, long lastInterval) {
            mCount = count;
            mLastInterval = lastInterval;
        }

        public long getLastInterval() {
            return mLastInterval;
        }

        public int getCount() {
            return mCount;
        }

        public void increment() {
            mCount++;
        }

        public void reset() {
            mCount = 0;
        }

        public void setLastInterval(long interval) {
            mLastInterval = interval;
        }
    }

    /**
     * Field layout mirrors what loadLoginSession reads back, with Type always Login.
     */
    private JSONObject loginSessionToJson(com.evernote.client.LoginInfo loginInfo, SessionInfo sessionInfo) throws JSONException {
        JSONObject loginJson = new JSONObject();
        loginJson.put(PROP_TYPE, TYPE_LOGIN);
        loginJson.put(PROP_LOGIN_HOST, loginInfo.getLoginHost());
        loginJson.put(PROP_LOGIN_USERNAME, loginInfo.getLoginUsername());
        loginJson.put(PROP_SESSION_COUNT, sessionInfo.getCount());
        loginJson.put(PROP_INTERVAL, sessionInfo.getLastInterval());
        return loginJson;
    }

    private boolean loadLoginSession(JSONObject json) throws JSONException {

        // getString throws JSONException when a key is absent; loadPersisted catches it and skips
        // just this entry.
        String loginUserName = json.getString(PROP_LOGIN_USERNAME);
        String loginHost = json.getString(PROP_LOGIN_HOST);

        if (loginHost == null || loginUserName == null) {
            Log.e(TAG, "load() - loginHost or loginUsername is null - host=" +
                    loginHost + " username=" + loginUserName);
            return false;
        }

        com.evernote.client.LoginInfo loginInfo = new com.evernote.client.LoginInfo(false, loginUserName, null, loginHost, null, null, 0);

        int sessionCount = json.getInt(PROP_SESSION_COUNT);
        // The interval is saved as a long but read with getInt. An index is epoch milliseconds
        // divided by 900000, about 1.9 million for present-day clocks, well inside int range.
        long sessionLastInterval = json.getInt(PROP_INTERVAL);

        SessionInfo sessionInfo = new SessionInfo(sessionCount, sessionLastInterval);
        // A later entry with an equal LoginInfo replaces an earlier one.
        loginSessions.put(loginInfo, sessionInfo);
        return true;
    }

    private boolean loadAppSession2(JSONObject json) throws JSONException {
        String appPackageName = json.getString(PROP_APP_PACKAGE_NAME);
        // An empty name is refused here, while a missing key throws from getString instead.
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e(TAG, "loadAppSession() - appPackageName is empty");
            return false;
        }

        int sessionCount = json.getInt(PROP_SESSION_COUNT);
        long sessionLastInterval = json.getInt(PROP_INTERVAL);
        Log.d(TAG, "found session for app=" + appPackageName);

        SessionInfo sessionInfo = new SessionInfo(sessionCount, sessionLastInterval);
        // Duplicate package names keep the last entry read.
        appSessions.put(appPackageName, sessionInfo);
        return true;
    }

    protected void loadPersisted() {
        // With nothing stored, both maps are left as they were.
        String content = prefs.getString(PROP_CONTENT, null);

        if (null != content) {
            try {
                JSONObject json = new JSONObject(content);
                // Documents without a Version key are treated as version 1.
                int version = 1;
                try {
                    version = json.getInt(PROP_VERSION);
                } catch (JSONException e) {
                    // ignore
                }

                // Both labels reach the same block, so every version, including 1 and unknown
                // ones, is parsed with the current reader.
                switch (version) {
                    case VERSION:
                        // fall through
                    default: {
                        // getJSONArray throws when the key is missing or not an array; that lands
                        // in the outer catch and nothing is loaded.
                        JSONArray sessionArray = json.getJSONArray(PROP_SESSION_INFO);
                        if (null != sessionArray) {
                            int jsonArrayLength = sessionArray.length();
                            for (int i = 0; i < jsonArrayLength; i++) {
                                // Each entry has its own try, so a malformed entry is logged and
                                // skipped while the rest still load.
                                try {
                                    JSONObject sessionJson = sessionArray.getJSONObject(i);
                                    if (sessionJson != null) {
                                        String type;
                                        try {
                                            type = sessionJson.getString(PROP_TYPE);
                                        } catch (Exception e) {
                                            // entries without a type are login sessions
                                            type = TYPE_LOGIN;
                                        }

                                        // Any type other than Login, unknown ones included, is
                                        // read as an app session.
                                        if (type.equals(TYPE_LOGIN)) {
                                            // The boolean results are ignored; a refused entry is
                                            // simply not added.
                                            loadLoginSession(sessionJson);
                                        } else {
                                            loadAppSession2(sessionJson);
                                        }
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error parsing session entry", e);
                                }
                            }
                        } else {
                            Log.w(TAG, "load() - Session array is null");
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "load() - Error while loading persisted session data", e);
            }
        }
    }

    /**
     * A session is counted only when the current 15-minute interval differs from the stored one.
     * At 1,800,000 ms the interval is 2, a call at 2,699,999 ms is still 2 and counts nothing, and
     * one at 2,700,000 ms is 3 and counts. A new SessionInfo with interval 0 counts on its first
     * update.
     */
    private void updateSession(SessionInfo sessionInfo, @Nullable com.evernote.client.BaseAccount account) {
        // sessions are counted at most once per 15 minute interval
        long currentInterval = System.currentTimeMillis() / (15 * 60 * 1000);
        // make sure the last interval is old
        if (currentInterval != sessionInfo.getLastInterval()) {
            final Context context = Evernote.getAppContext();

            // Login-side extras run only when an account is passed and this SessionInfo is the
            // very object stored for that account's LoginInfo, compared by reference; app sessions
            // pass null and skip them.
            if (account != null) {
                com.evernote.client.LoginInfo loginInfo = account.getInfo().getLoginInfo();
                if (loginInfo != null && sessionInfo == loginSessions.get(loginInfo)) {
                    // The account's own session tracker and the split test usage values are
                    // updated before the local count moves.
                    account.getSessionTracker().recordSession();
                    SplitTestManager.getSplitTest().addUsageValues(
                            com.google.android.gms.tagmanager.c_2.c(context).b()
                    );
                }
            }

            // Each counted session is written out at once, so updateSession writes at most once
            // per interval per session.
            sessionInfo.increment();
            sessionInfo.setLastInterval(currentInterval);
            persist2();
        }
    }

    /**
     * Records an event for an external application
     */
    public void recordEvent(String appPackageName) {
        // Empty names are refused without creating an entry.
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e(TAG, "event() appPackageName is empty");
            return;
        }

        // catch any potential exceptions so it doesn't bubble up to the caller
        try {
            SessionInfo sessionInfo = appSessions.get(appPackageName);
            // The first event for a package creates its entry with interval 0, so it is counted
            // immediately.
            if (sessionInfo == null) {
                sessionInfo = new SessionInfo(0, 0);
                appSessions.put(appPackageName, sessionInfo);
            }
            updateSession(sessionInfo, null);
        } catch (Exception e) {
            // Errors are logged and not rethrown; the entry may already have been created.
            Log.e(TAG, "", e);
        }
    }

    /**
     * Returns the session count for the specified application or 0 if none has been recorded
     */
    public int getAppSessionCount(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e(TAG, "getSessionCount() appPackageName is empty");
            return 0;
        }

         SessionInfo sessionInfo = appSessions.get(appPackageName);
        // Unknown packages read as 0, the same as a reset one.
        return (null != sessionInfo) ? sessionInfo.getCount() : 0;
    }

    public int getLoginSessionCount(com.evernote.client.LoginInfo loginInfo) {
        // A null or unknown LoginInfo finds no entry and reads as 0.
        SessionInfo sessionInfo = loginSessions.get(loginInfo);
        return (null == sessionInfo) ? 0 : sessionInfo.getCount();
    }

    public boolean isCooldownElapsed() {
        // The usageNoUserInteraction test preference forces false.
        if (AppPreferences.TestPreferences.usageNoUserInteraction.getValue()) {
            return false;
        }
        // True only if a login event was recorded in this process no earlier than
        // TimeUtils.getStartOfDayMillis for the current calendar; with lastEventTime still 0 it is
        // false.
        return lastEventTime >= TimeUtils.getStartOfDayMillis(Calendar.getInstance());
    }

    public void init(Context context) {
        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Migration runs only while the old key is still in the default preferences; removing it
        // afterwards sends later starts to the else branch.
        if (defaultPrefs.contains(PROP_CONTENT)) {
            // migration from old default prefs to new user-specific
            this.prefs = defaultPrefs;
            // Loading must come before the switch so the maps hold the old data when persist2
            // writes to the new file. If the old data held no entries, persist2 writes nothing,
            // yet the old key is still removed.
            loadPersisted();
            // force the persist to the user-specific prefs
            prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            persist2();
            // now delete our old property content
            defaultPrefs.edit().remove(PROP_CONTENT).apply();
        } else {
            prefs = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
            loadPersisted();
        }
    }

    public void recordLoginEvent(com.evernote.client.BaseAccount account) {
        if (account == null) {
            return;
        }

        // catch any potential exceptions so it doesn't bubble up to the caller
        try {
            com.evernote.client.LoginInfo accountSession = account.getInfo().getLoginInfo();
            if (accountSession == null) {
                return;
            }

            // Set before the interval check, so every login event updates this time even when no
            // session is counted.
            lastEventTime = System.currentTimeMillis();

            SessionInfo loginSessionInfo = loginSessions.get(accountSession);
            if (loginSessionInfo == null) {
                loginSessionInfo = new SessionInfo(0, 0);
                loginSessions.put(accountSession, loginSessionInfo);
            }
            updateSession(loginSessionInfo, account);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    protected void persist2() {
        // don't bother if there isn't anything to store
        if (!loginSessions.isEmpty() || !appSessions.isEmpty()) {
            try {
                JSONObject json = new JSONObject();
                json.put(PROP_VERSION, VERSION);
                // An empty array is placed first so accumulate appends to it; SessionInfos then
                // stays an array even with a single entry, as loadPersisted's getJSONArray
                // requires.
                json.put(PROP_SESSION_INFO, new JSONArray());

                for (Map.Entry<com.evernote.client.LoginInfo, SessionInfo> entry : new HashSet<>(loginSessions.entrySet())) {
                    try {
                        com.evernote.client.LoginInfo loginInfo = entry.getKey();
                        SessionInfo sessionInfo = entry.getValue();

                        if (loginInfo == null) {
                            Log.e(TAG, "loginInfo is null");
                            continue;
                        }

                        if (sessionInfo == null) {
                            Log.e(TAG, "sessionInfo is null");
                            continue;
                        }

                        // A failure in one entry is logged and skipped, and the others are still
                        // saved.
                        json.accumulate(PROP_SESSION_INFO, loginSessionToJson(loginInfo, sessionInfo));
                    } catch (Exception e) {
                        Log.e(TAG, "persist() - Error while creating JSON for session - " +
                                entry.getKey());
                    }
                }

                for (Map.Entry<String, SessionInfo> entry : new HashSet<>(appSessions.entrySet())) {
                    try {
                        String appPackageName = entry.getKey();
                        SessionInfo sessionInfo = entry.getValue();

                        if (TextUtils.isEmpty(appPackageName)) {
                            Log.e(TAG, "appPackageName is empty");
                            continue;
                        }

                        if (sessionInfo == null) {
                            Log.e(TAG, "sessionInfo is null");
                            continue;
                        }

                        // App entries are built inline with the same keys loadAppSession2 reads,
                        // plus Type App.
                        JSONObject sessionJson = new JSONObject();
                        sessionJson.put(PROP_TYPE, TYPE_APP);
                        sessionJson.put(PROP_APP_PACKAGE_NAME, appPackageName);
                        sessionJson.put(PROP_SESSION_COUNT, sessionInfo.getCount());
                        sessionJson.put(PROP_INTERVAL, sessionInfo.getLastInterval());

                        json.accumulate(PROP_SESSION_INFO, sessionJson);
                    } catch (Exception e) {
                        Log.e(TAG, "persist() - Error while creating JSON for session - " +
                                entry.getKey());
                    }
                }

                // The whole document replaces the previous string; apply writes it asynchronously.
                prefs.edit().putString(PROP_CONTENT, json.toString()).apply();
            } catch (Exception e) {
                Log.e(TAG, "Exception while persisting session info", e);
            }
        }
    }

    /**
     * Resets the count for an app session
     */
    public void resetApp(String appPackageName) {
        if (TextUtils.isEmpty(appPackageName)) {
            Log.e(TAG, "reset() appPackageName is empty");
            return;
        }

        Log.d(TAG, "reset() app=" + appPackageName);
        SessionInfo sessionInfo = appSessions.get(appPackageName);
        // Unknown packages are ignored. A known one keeps its interval, so another event in the
        // same 15-minute interval still won't count.
        if (sessionInfo != null) {
            sessionInfo.reset();
            persist2();
        }
    }

    /**
     * Resets the count for an login session
     */
    public void resetLogin(com.evernote.client.LoginInfo loginInfo) {
        // Works like resetApp but is keyed by LoginInfo equality; nothing is persisted when the
        // login is unknown.
        SessionInfo sessionInfo = loginSessions.get(loginInfo);
        if (sessionInfo != null) {
            sessionInfo.reset();
            persist2();
        }
    }
}
