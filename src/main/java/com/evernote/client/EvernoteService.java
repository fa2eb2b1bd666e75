package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.AppComponents;
import com.evernote.util.GoogleSignInHelper;
import com.evernote.util.HttpJsonClient;
import com.evernote.util.PasswordResetHelper;
import com.evernote.util.RegistrationUtil;
import com.obnevio.evertask.R;

import app.broadcast.ContextDeviceKt;

import errors.AuthException;

import io.reactivex.Single;

import kotlin.Pair;

import logging.Logger2;

import net.HttpClientFactory;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

/**
 * The app's account service: keeps one note-service session per signed-in account, handles the
 * account and tag work that screens queue as intents (log in, log out, two-factor, tag rename and
 * delete, note tags, notebook save), and offers the helpers around sessions and guids.
 * Results go out as app broadcasts ("...LOGIN_RESULT" with "status" 1 on success, 4 when a second
 * factor is needed, 0 with "error" on failure).
 */
public class EvernoteService extends EvernoteJobIntentService {

  protected static final Logger2 LOGGER = Logger2.forClass(EvernoteService.class);

  /** A request that reports no status of its own. */
  public static final int STATUS_NONE = 0;

  public static final int JOB_ID = 1001;

  public static final int STATUS_SUCCESS = 1;
  public static final int STATUS_FAILURE = 0;
  public static final int STATUS_TWO_FACTOR = 4;

  private static final String ACTION_PREFIX = "com.obnevio.action.";

  /** Sessions by user id; a session lives until log-out. */
  private static final Map<Integer, EvernoteSession> sessions = new HashMap<>();

  /** The session that waits for its second factor (between LOG_IN and COMPLETE_TWO_FACTOR). */
  private static EvernoteSession twoFactorSession;

  private static volatile boolean syncDisabled;

  // ---------------------------------------------------------------- sessions

  /**
   * The account's session, created from its stored token and service urls on first use.
   *
   * @throws IllegalStateException when the session cannot be created (e.g. no network)
   */
  @NonNull
  public static EvernoteSession getSessionForAccount(@NonNull BaseAccount account) {
    synchronized (sessions) {
      EvernoteSession session = sessions.get(account.getUserId());
      if (session != null) {
        return session;
      }
      AppAccountInfo info = account.getInfo();
      try {
        session = new EvernoteSession(info.getUserStoreUrl(), account, info.getNoteStoreUrl(),
            info.getWebPrefixUrl(), info.getWebSocketUrl(), info.getMessageStoreUrl());
      } catch (Exception e) {
        throw new IllegalStateException("no session for account " + account.getUserId(), e);
      }
      sessions.put(account.getUserId(), session);
      return session;
    }
  }

  @NonNull
  public static EvernoteSession getSession(@NonNull BaseAccount account) {
    return getSessionForAccount(account);
  }

  @NonNull
  public static EvernoteSession forAccount(@NonNull BaseAccount account) {
    return getSessionForAccount(account);
  }

  @NonNull
  public static EvernoteSession getSession(Context context, @NonNull AppAccountInfo info) {
    return getSessionForAccount(info.getAccount());
  }

  /** The session of the account the info belongs to; null info means the default account. */
  @NonNull
  public static EvernoteSession getSession2(Context context, @Nullable AppAccountInfo info) {
    BaseAccount account = info != null ? info.getAccount()
        : AppComponents.accountManager().getDefaultAccount();
    return getSessionForAccount(account);
  }

  /** The session of the account with this user id (the default account when none has it). */
  @NonNull
  public static EvernoteSession getSession2(Context context, int userId) {
    BaseAccount account = AppComponents.accountManager().getAccount(userId);
    if (account == null) {
      account = AppComponents.accountManager().getDefaultAccount();
    }
    return getSessionForAccount(account);
  }

  @NonNull
  public static EvernoteSession getClientSession(Context context, @NonNull AppAccountInfo info) {
    return getSessionForAccount(info.getAccount());
  }

  /** The session that is waiting for a second factor, or null. */
  @Nullable
  public static synchronized EvernoteSession getTwoFactorSession() {
    return twoFactorSession;
  }

  private static void dropSession(int userId) {
    synchronized (sessions) {
      sessions.remove(userId);
    }
  }

  /** "https://": the scheme put before service hosts. */
  public static String getServiceScheme() {
    return "https://";
  }

  /**
   * Links the Google account of the id token to the session's user (force is not passed on: the
   * service call has no such option).
   */
  public static void associateOpenId2(@NonNull BaseSession session, String idToken,
      boolean force) throws Exception {
    session.associateOpenIdWithUser(
        GoogleSignInHelper.getInstance().createGoogleAccountInfo(idToken));
  }

  // ---------------------------------------------------------------- bootstrap

  /**
   * Fetches the bootstrap profiles (which service to use) and publishes the result to the
   * BootstrapManager. The pair's first value is null when no server answered; the second is the
   * server url or the error.
   */
  public static Single<Pair<BaseSession2.BootstrapResult, String>> getBootstrapInfo2(
      final Context context, @Nullable final String serviceUrl, @Nullable final Object unused) {
    return Single.fromCallable(new Callable<Pair<BaseSession2.BootstrapResult, String>>() {
      @Override
      public Pair<BaseSession2.BootstrapResult, String> call() {
        try {
          BaseSession2.BootstrapResult result = loadBootstrapInfo(serviceUrl);
          return new Pair<>(result, result.getUrl());
        } catch (Exception e) {
          LOGGER.error("getBootstrapInfo2 failed", e);
          return new Pair<>(null, String.valueOf(e));
        }
      }
    });
  }

  /** Like getBootstrapInfo2, but emits the result itself and fails when no server answered. */
  public static Single<BaseSession2.BootstrapResult> fetchBootstrapInfo(final Context context,
      @Nullable final String serviceUrl, @Nullable final Object unused) {
    return Single.fromCallable(new Callable<BaseSession2.BootstrapResult>() {
      @Override
      public BaseSession2.BootstrapResult call() throws Exception {
        return loadBootstrapInfo(serviceUrl);
      }
    });
  }

  private static BaseSession2.BootstrapResult loadBootstrapInfo(@Nullable String serviceUrl)
      throws Exception {
    BaseSession2.BootstrapResult result = new BaseSession2(serviceUrl, 0).getBootstrapInfo3();
    if (result.getInfo() == null) {
      throw new IllegalStateException("no bootstrap info from " + result.getUrl());
    }
    BootstrapManager.getInstance().setBootstrapInfoWrapper(result);
    return result;
  }

  // ---------------------------------------------------------------- notebooks and guids

  /** Values of a new, not yet uploaded personal notebook (with a fresh guid). */
  public static ContentValues createNotebookValues(String name, @Nullable String stack,
      boolean allowExternalAccess) {
    ContentValues values = new ContentValues();
    values.put("guid", UUID.randomUUID().toString());
    values.put("name", name);
    values.put("stack", stack);
    values.put("usn", 0);
    values.put("dirty", true);
    values.put("offline", false);
    values.put("published", allowExternalAccess);
    values.put("deleted", false);
    return values;
  }

  /** Values of a new, not yet uploaded business (linked) notebook of the account. */
  public static ContentValues createLinkedNotebookValues(String name, @Nullable String stack,
      @NonNull BaseAccount account, boolean allowExternalAccess) {
    ContentValues values = new ContentValues();
    values.put("guid", UUID.randomUUID().toString());
    values.put("notebook_guid", UUID.randomUUID().toString());
    values.put("share_name", name);
    values.put("stack", stack);
    values.put("usn", 0);
    values.put("dirty", true);
    values.put("uploaded", false);
    values.put("sync_mode", allowExternalAccess ? 1 : 0);
    values.put("user_id", account.getUserId());
    return values;
  }

  /**
   * The guid that replaced the given one after upload (guid_updates holds old_guid -> new_guid;
   * chains are followed), or the guid itself when it was never replaced.
   */
  public static String getUpdatedGuid(@NonNull BaseAccount account, String guid, int depth) {
    if (guid == null || depth > 16) {
      return guid;
    }
    String newGuid = null;
    SQLiteDatabase db = account.getDatabaseHelper().getReadableDatabase();
    Cursor cursor = db.query("guid_updates", new String[] {"new_guid"}, "old_guid=?",
        new String[] {guid}, null, null, null);
    try {
      if (cursor.moveToFirst()) {
        newGuid = cursor.getString(0);
      }
    } finally {
      cursor.close();
    }
    if (newGuid == null || newGuid.equals(guid)) {
      return guid;
    }
    return getUpdatedGuid(account, newGuid, depth + 1);
  }

  public static String resolveGuid(@NonNull BaseAccount account, String guid, int depth) {
    return getUpdatedGuid(account, guid, depth);
  }

  public static String resolveNoteGuid(@NonNull BaseAccount account, String guid, int depth) {
    return getUpdatedGuid(account, guid, depth);
  }

  /**
   * Sets the note's tags by name: tags that do not exist yet are created; for a business note
   * (notebookGuid set) the notebook's tags are used.
   */
  public static void updateNoteTags2(@NonNull BaseAccount account, String noteGuid,
      @Nullable String notebookGuid, List<String> oldTagNames, List<String> newTagNames) {
    account.getTagUtil().updateNoteTags(Evernote.getAppContext(), noteGuid,
        oldTagNames == null ? new ArrayList<String>() : new ArrayList<>(oldTagNames),
        newTagNames == null ? new ArrayList<String>() : new ArrayList<>(newTagNames),
        notebookGuid);
  }

  /**
   * The intent that exports the given resources of the account to a folder (and shares them when
   * share is set); it is handled by this service.
   */
  public static Intent exportResources(@NonNull BaseAccount account, String[] guids,
      String filepath, boolean share, @Nullable int[] handlerIds) {
    Intent intent = new Intent(ACTION_PREFIX + "EXPORT_RESOURCES");
    AppComponents.accountManager().addAccountExtraToIntent(intent, account);
    intent.putExtra("guids", guids);
    intent.putExtra("filepath", filepath);
    intent.putExtra("share", share);
    if (handlerIds != null) {
      intent.putExtra("handler_ids", handlerIds);
    }
    enqueueWork(EvernoteService.class, intent);
    return intent;
  }

  // ---------------------------------------------------------------- sync

  public static void startSync(String reason) {
    if (!syncDisabled) {
      SyncService.startSync(Evernote.getAppContext(), null, reason);
    }
  }

  public static void requestSync(String reason) {
    startSync(reason);
  }

  public static void stopSync() {
    SyncService.cancelSync();
  }

  /** Stops the running sync and keeps new ones from starting until startSync is allowed again. */
  public static void disableAndStopSync2() {
    syncDisabled = true;
    SyncService.cancelSync();
  }

  /** Re-allows sync after disableAndStopSync2. */
  public static void enableSync() {
    syncDisabled = false;
  }

  public static void enqueue(@NonNull Intent intent) {
    enqueueWork(EvernoteService.class, intent);
  }

  // ---------------------------------------------------------------- queued work

  @Override
  protected void onHandleWork(@NonNull Intent intent) {
    String action = intent.getAction();
    LOGGER.info("onHandleWork: " + action, null);
    if (action == null) {
      return;
    }
    try {
      switch (action) {
        case ACTION_PREFIX + "LOGIN":
        case ACTION_PREFIX + "LOG_IN":
        case ACTION_PREFIX + "LOG_IN_OPENID":
        case ACTION_PREFIX + "REAUTHENTICATE":
          logIn(intent);
          break;
        case ACTION_PREFIX + "REAUTHENTICATE_FOR_EXPUNGE_USER":
          reauthenticateForExpunge(intent);
          break;
        case ACTION_PREFIX + "COMPLETE_TWO_FACTOR":
          completeTwoFactor(intent);
          break;
        case ACTION_PREFIX + "LOG_OUT":
          logOut(intent);
          break;
        case ACTION_PREFIX + "LOG_IN_PREP":
          send(new Intent(ACTION_PREFIX + "LOG_IN_PREP_DONE"));
          break;
        case ACTION_PREFIX + "ACTION_GET_BOOTSTRAP_INFO":
          getBootstrapInfo();
          break;
        case ACTION_PREFIX + "REGISTER":
          register(intent);
          break;
        case ACTION_PREFIX + "GET_REGISTRATION_URLS":
          getRegistrationUrls();
          break;
        case ACTION_PREFIX + "GET_CAPTCHA":
          getCaptcha(intent);
          break;
        case ACTION_PREFIX + "RESET_PASSWORD":
          resetPassword(intent);
          break;
        case ACTION_PREFIX + "RENAME_TAG":
          renameTag(intent);
          break;
        case ACTION_PREFIX + "DELETE_TAG":
          deleteTag(intent);
          break;
        case ACTION_PREFIX + "UPDATE_NOTE_TAGS":
          updateNoteTags(intent);
          break;
        case ACTION_PREFIX + "SAVE_NOTEBOOK":
          saveNotebook(intent);
          break;
        default:
          LOGGER.info("onHandleWork: nothing to do for " + action, null);
      }
    } catch (Exception e) {
      LOGGER.error("onHandleWork: " + action + " failed", e);
    }
  }

  private void logIn(Intent intent) {
    Intent result = new Intent(ACTION_PREFIX + "LOGIN_RESULT");
    Bundle extras = intent.getExtras();
    if (extras != null) {
      result.putExtras(extras);
    }
    try {
      String host = BootstrapManager.getInstance().getServiceHost();
      if (TextUtils.isEmpty(host)) {
        throw new IllegalStateException("no service host");
      }
      EvernoteSession session = new EvernoteSession(
          new EvernoteSession.LoginCredentials(intent),
          getServiceScheme() + host + "/edam/user",
          EvernoteSession.getConsumerKey(),
          EvernoteSession.getConsumerSecret());
      if (session.isTwoFactorInProgress()) {
        synchronized (EvernoteService.class) {
          twoFactorSession = session;
        }
        result.putExtra("status", STATUS_TWO_FACTOR);
        result.putExtra("hint", session.getTwoFactorHint());
      } else {
        loggedIn(session, result);
      }
    } catch (AuthException e) {
      LOGGER.error("logIn refused", e);
      result.putExtra("status", STATUS_FAILURE);
      result.putExtra("error", getString("password".equals(e.getParameter()) ? R.string.invalid_password
          : R.string.invalid_username));
    } catch (Exception e) {
      LOGGER.error("logIn failed", e);
      result.putExtra("status", STATUS_FAILURE);
      result.putExtra("error", String.valueOf(e.getMessage()));
    }
    send(result);
  }

  /**
   * The password re-check before the account is deleted: a session made with its logout flag set
   * reports the user it authenticated ("...EXPUNGE_USER_AUTH") and signs nobody in; a refused
   * check reports user id -1 and the error.
   */
  private void reauthenticateForExpunge(Intent intent) {
    try {
      new EvernoteSession(new EvernoteSession.LoginCredentials(intent),
          getServiceScheme() + BootstrapManager.getInstance().getServiceHost() + "/edam/user",
          EvernoteSession.getConsumerKey(), EvernoteSession.getConsumerSecret(), true);
    } catch (Exception e) {
      LOGGER.error("reauthenticateForExpunge refused", e);
      Intent result = new Intent(ACTION_PREFIX + "EXPUNGE_USER_AUTH");
      result.putExtra("expunge_user_auth_user_id_extra", -1);
      result.putExtra("error", !(e instanceof AuthException) ? String.valueOf(e.getMessage())
          : getString("password".equals(((AuthException) e).getParameter()) ? R.string.invalid_password
          : R.string.invalid_username));
      send(result);
    }
  }

  private void completeTwoFactor(Intent intent) {
    Intent result = new Intent(ACTION_PREFIX + "LOGIN_RESULT");
    EvernoteSession session = getTwoFactorSession();
    try {
      if (session == null) {
        throw new IllegalStateException("no two-factor login in progress");
      }
      session.completeTwoFactor(intent.getStringExtra("code"));
      synchronized (EvernoteService.class) {
        twoFactorSession = null;
      }
      loggedIn(session, result);
    } catch (Exception e) {
      LOGGER.error("completeTwoFactor failed", e);
      result.putExtra("status", STATUS_FAILURE);
      result.putExtra("error", String.valueOf(e.getMessage()));
    }
    send(result);
  }

  /**
   * Keeps the session and makes its user the active account (added on the first sign-in) with the
   * user's id, name, token, service urls and the bootstrap profile that the sign-in used, and
   * starts the account's sync.
   */
  private void loggedIn(EvernoteSession session, Intent result) throws Exception {
    int userId = session.getUserId();
    synchronized (sessions) {
      sessions.put(userId, session);
    }
    AccountManager accounts = AppComponents.accountManager();
    BaseAccount account = accounts.getAccount(userId);
    if (account == null) {
      account = accounts.createAccount(userId);
      accounts.addAndActivateAccount(account, accounts.createAccountComponent(account));
    } else {
      accounts.activateAccount(account);
    }
    AppAccountInfo info = account.getInfo();
    com.evernote.client.BootstrapManager.applyProfileToAccount(getApplicationContext(), info,
        BootstrapManager.getInstance().getSelectedBootstrapProfile(),
        BootstrapManager.getInstance().getBootstrapWrapper().getUrl());
    session.userInfoUpdated(session.getUser(), info);
    if (Integer.valueOf(1).equals(AppPreferences.newUserFlag.get())) {
      // the first sign-in after the sign-up that LandingActivity completed: the account is new
      AppPreferences.newUserFlag.set(0);
      info.setCreatedTime(AppPreferences.registrationTime.get(), true);
    }
    info.setAuthToken(session.getAuthenticationToken(), true);
    session.refreshAccount();
    // the account's first sync brings its notebooks (a note needs one) and its notes
    SyncService.startSync(new SyncService.SyncOptions(account, false,
        SyncService.SyncType.BY_APP_IMP, true), "signed in");
    result.putExtra("status", STATUS_SUCCESS);
    result.putExtra("userid", userId);
  }

  private void logOut(Intent intent) {
    BaseAccount account = AppComponents.accountManager().getAccountFromIntent(intent);
    if (account != null) {
      dropSession(account.getUserId());
      AppComponents.accountManager().removeAccount2(account.getUserId(),
          intent.getBooleanExtra("wipe_data", true));
    }
    Intent done = new Intent(ACTION_PREFIX + "LOGOUT_DONE.V2");
    if (account != null) {
      done.putExtra("userid", account.getUserId());
    }
    send(done);
  }

  private void getBootstrapInfo() {
    Intent result = new Intent(ACTION_PREFIX + "ACTION_GET_BOOTSTRAP_INFO_RESULT");
    try {
      loadBootstrapInfo(null);
      result.putExtra("status", STATUS_SUCCESS);
    } catch (Exception e) {
      LOGGER.error("getBootstrapInfo failed", e);
      result.putExtra("status", STATUS_FAILURE);
      result.putExtra("error", String.valueOf(e.getMessage()));
    }
    send(result);
  }

  /** The url of the service form action, on the host of the selected bootstrap profile. */
  private static String serviceUrl(String action) {
    return getServiceScheme() + BootstrapManager.getInstance().getServiceHost() + "/" + action;
  }

  /** Posts the form and reads the JSON answer; null values are left out. */
  private static JSONObject postForm(String url, String... namesAndValues) throws Exception {
    FormBody.Builder form = new FormBody.Builder();
    for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
      if (namesAndValues[i + 1] != null) {
        form.add(namesAndValues[i], namesAndValues[i + 1]);
      }
    }
    return HttpJsonClient.requestForJSON(HttpJsonClient.newRequestBuilder(url).post(form.build()).build());
  }

  /** The code of the first error of a JSON form answer ("success" false), or null on success. */
  @Nullable
  private static String errorCode(JSONObject answer) {
    if (answer.optBoolean("success")) {
      return null;
    }
    JSONArray errors = answer.optJSONArray("errors");
    JSONObject first = errors != null ? errors.optJSONObject(0) : null;
    return first != null ? first.optString("code") : "unknown";
  }

  private void getRegistrationUrls() {
    Intent result = new Intent(ACTION_PREFIX + "GET_REGISTRATION_URLS_RESULT");
    try {
      JSONObject urls = HttpJsonClient.requestForJSON(
          HttpJsonClient.newRequestBuilder(serviceUrl("RegistrationUrls.action")).build());
      result.putExtra("status", STATUS_SUCCESS);
      result.putExtra("client_version", urls.optString("clientVersion"));
      result.putExtra("register_url", urls.optString("registerUrl"));
      result.putExtra("captcha_url", urls.optString("captchaUrl", null));
    } catch (Exception e) {
      LOGGER.error("getRegistrationUrls failed", e);
      result.putExtra("status", STATUS_FAILURE);
      result.putExtra("error", getString(R.string.cant_register));
    }
    send(result);
  }

  /** Signs the user up with an e-mail, or a mobile number and the code sent to it. */
  private void register(Intent intent) {
    Intent result = new Intent(ACTION_PREFIX + "REGISTER_RESULT");
    String email = intent.getStringExtra("email");
    result.putExtra("email", email);
    try {
      String url = intent.getStringExtra("register_url");
      String mobile = intent.getStringExtra("mobile_number");
      JSONObject answer = postForm(TextUtils.isEmpty(url) ? serviceUrl("Register.action") : url,
          "email", TextUtils.isEmpty(email) ? null : email,
          "username", intent.getStringExtra("username"),
          "password", intent.getStringExtra("password"),
          "mobileNumber", TextUtils.isEmpty(mobile) ? null : mobile,
          "otp", intent.getStringExtra("verify_code"),
          "sessionId", TextUtils.isEmpty(mobile) ? null : PasswordResetHelper.getSessionId(mobile),
          "captcha", intent.getStringExtra("captcha"));
      String error = errorCode(answer);
      if (error == null) {
        result.putExtra("status", STATUS_SUCCESS);
      } else {
        result.putExtra("status", STATUS_FAILURE);
        result.putExtra(RegistrationUtil.EXTRA_EMAIL_CONFLICT, "email.taken".equals(error));
        result.putExtra("error", getString(error.endsWith(".taken") ? R.string.account_exists
            : error.startsWith("otp.") ? R.string.mobile_otp_verify_fail
            : error.startsWith("validation.") ? R.string.invalid_password : R.string.cant_register));
      }
    } catch (Exception e) {
      LOGGER.error("register failed", e);
      result.putExtra("status", STATUS_FAILURE);
      result.putExtra("error", getString(R.string.cant_register));
    }
    send(result);
  }

  /** Fetches the captcha picture that the registration urls named. */
  private void getCaptcha(Intent intent) {
    Intent result = new Intent(ACTION_PREFIX + "GET_CAPTCHA_RESULT");
    try (Response response = HttpClientFactory.createDefaultClient()
        .newCall(new Request.Builder().url(intent.getStringExtra("captcha_url")).build()).execute()) {
      if (!response.isSuccessful() || response.body() == null) {
        throw new IllegalStateException("HTTP " + response.code());
      }
      result.putExtra("status", STATUS_SUCCESS);
      result.putExtra("captcha", response.body().bytes());
    } catch (Exception e) {
      LOGGER.error("getCaptcha failed", e);
      result.putExtra("status", STATUS_FAILURE);
      result.putExtra("error", getString(R.string.cant_register));
    }
    send(result);
  }

  /** Asks the service to send the reset code of the account of the user name or e-mail. */
  private void resetPassword(Intent intent) {
    Intent result = new Intent(ACTION_PREFIX + "RESET_PASSWORD_RESULT");
    try {
      String error = errorCode(postForm(serviceUrl("ResetPassword.action"),
          "username", intent.getStringExtra("username"), "email", intent.getStringExtra("email")));
      result.putExtra("status", error == null ? STATUS_SUCCESS : STATUS_FAILURE);
      if (error != null) {
        result.putExtra("error", getString(R.string.invalid_username));
      }
    } catch (Exception e) {
      LOGGER.error("resetPassword failed", e);
      result.putExtra("status", STATUS_FAILURE);
      result.putExtra("error", getString(R.string.reset_password_error));
    }
    send(result);
  }

  private void renameTag(Intent intent) throws Exception {
    BaseAccount account = AppComponents.accountManager().getAccountFromIntent(intent);
    if (account != null) {
      account.getTagUtil().renameTag(intent.getStringExtra("tag_guid"),
          intent.getStringExtra("tag_name"));
    }
  }

  private void deleteTag(Intent intent) {
    BaseAccount account = AppComponents.accountManager().getAccountFromIntent(intent);
    if (account != null) {
      account.getTagUtil().deleteUnusedTag(intent.getStringExtra("tag_guid"));
    }
  }

  /**
   * Sets the note's tags from the names it had (old_tag_list) and has now (new_tag_list): a name
   * added is linked to the note, made a new tag first when the account has none of that name
   * (dirty, for the sync to create on the service); a name dropped is unlinked. A note whose tags
   * changed is marked dirty, so the sync uploads it with them. The editor names a new note's
   * notebook too: only the note of a linked notebook takes that notebook's tags.
   */
  private void updateNoteTags(Intent intent) throws Exception {
    BaseAccount account = AppComponents.accountManager().getAccountFromIntent(intent);
    if (account == null) {
      return;
    }
    String noteGuid = resolveNoteGuid(account, intent.getStringExtra("guid"), 0);
    List<String> oldTags = intent.getStringArrayListExtra("old_tag_list");
    List<String> newTags = intent.getStringArrayListExtra("new_tag_list");
    oldTags = oldTags == null ? new ArrayList<String>() : oldTags;
    newTags = newTags == null ? new ArrayList<String>() : newTags;
    SQLiteDatabase db = account.getDatabase().getWritableDatabase();
    String notebook = intent.getStringExtra("linked_notebook_guid");
    boolean linked = notebook != null && DatabaseUtils.queryNumEntries(db,
        "linked_notes", "guid=?", new String[] {noteGuid}) > 0;
    String tagTable = linked ? "linked_tags_table" : "tags_table";
    String linkTable = linked ? "linked_note_tag" : "note_tag";
    String byName = linked ? "name=? COLLATE NOCASE AND linked_notebook_guid=?" : "name=? COLLATE NOCASE";
    boolean changed = false;
    db.beginTransaction();
    try {
      for (String name : newTags) {
        if (TextUtils.isEmpty(name) || oldTags.contains(name)) {
          continue;
        }
        String[] args = linked ? new String[] {name, notebook} : new String[] {name};
        String tagGuid = stringForQuery(db, "SELECT guid FROM " + tagTable + " WHERE " + byName, args);
        if (tagGuid == null) {
          tagGuid = UUID.randomUUID().toString();
          ContentValues tag = new ContentValues();
          tag.put("guid", tagGuid);
          tag.put("name", name);
          tag.put("usn", 0);
          tag.put("dirty", true);
          if (linked) {
            tag.put("linked_notebook_guid", notebook);
          }
          db.insertOrThrow(tagTable, null, tag);
        }
        ContentValues link = new ContentValues();
        link.put("note_guid", noteGuid);
        link.put("tag_guid", tagGuid);
        if (linked) {
          link.put("linked_notebook_guid", notebook);
        }
        changed |= db.insertWithOnConflict(linkTable, null, link, SQLiteDatabase.CONFLICT_IGNORE) != -1;
      }
      for (String name : oldTags) {
        if (newTags.contains(name)) {
          continue;
        }
        String[] args = linked ? new String[] {noteGuid, name, notebook} : new String[] {noteGuid, name};
        changed |= db.delete(linkTable, "note_guid=? AND tag_guid IN (SELECT guid FROM " + tagTable
            + " WHERE " + byName + ")", args) > 0;
      }
      if (changed) {
        ContentValues dirty = new ContentValues();
        dirty.put("dirty", true);
        db.update(linked ? "linked_notes" : "notes", dirty, "guid=?", new String[] {noteGuid});
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    if (changed) {
      getContentResolver().notifyChange(ProviderContract.TagUris.TAGS_URI, null);
    }
  }

  @Nullable
  private static String stringForQuery(SQLiteDatabase db, String sql, String[] args) {
    Cursor cursor = db.rawQuery(sql, args);
    try {
      return cursor.moveToFirst() ? cursor.getString(0) : null;
    } finally {
      cursor.close();
    }
  }

  /** A notebook's name and stack as the notebook list saves them (SaveNotebookClickListener). */
  private void saveNotebook(Intent intent) {
    BaseAccount account = AppComponents.accountManager().getAccountFromIntent(intent);
    if (account != null) {
      new app.injection.NotebookManager(account).updateNotebook(intent.getStringExtra("guid"),
          intent.getStringExtra("name"), intent.getStringExtra("stack"),
          intent.getBooleanExtra("is_business", false) || intent.getBooleanExtra("is_linked", false),
          intent.getStringExtra("workspace")).blockingGet();
    }
  }

  private void send(Intent intent) {
    ContextDeviceKt.sendEvernoteBroadcast(getApplicationContext(), intent);
  }
}
