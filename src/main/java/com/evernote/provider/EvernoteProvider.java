/*
 * Serves note data and files to other apps as an Android content provider. It checks each caller,
 * picks the account from a user id in the URI, and passes the URI to that account's stores with
 * the user id removed. Access is granted by caller UID, by package allowlist, by matching signing
 * certificate, or by a time-limited whitelist of readable URIs. Whitelist entries live both in a
 * static map and in the "whitelist_uri" preferences file. onCreate reloads the map from that file,
 * and addWhitelistUri writes to both.
 */
package com.evernote.provider;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.util.CrashReporter;
import com.evernote.util.FileUtils2;
import com.evernote.util.MimeUtils;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.data.ProviderUriCodes;
import app.model.enums.SharingLevel;
import logging.Logger2;
import com.evernote.AppPreferences2;
import com.evernote.client.BaseAccount;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.ProviderContract;

public class EvernoteProvider extends ContentProvider {
    protected static final Logger2 LOG = new Logger2("EvernoteProvider", null);
    /**
     * Maps a caller UID to the time it last read a whitelisted URI. checkCallerPermission uses it
     * to let that UID query the two resource list URIs for up to one minute afterwards.
     */
    @SuppressLint("UseSparseArrays")
    private static final HashMap<Integer, Long> uidAccessTimes = new HashMap<>();
    /**
     * Maps a URI string to the time it was whitelisted. This is a cache of the "whitelist_uri"
     * preferences file, and pruneWhitelist drops entries from both together.
     */
    private static final HashMap<String, Long> whitelistUris = new HashMap<>();
    /**
     * This is the provider's own UID. Calls from it skip every check in checkCallerPermission and
     * enable the missing-user-id report in getAccount.
     */
    private static final int myUid = android.os.Process.myUid();
    /**
     * Holds UIDs that already passed a check. Entries are added by addTrustedUid and by the
     * package and signature branches of checkCallerPermission. Nothing in this class removes them,
     * so a UID stays allowed for the life of the process.
     */
    private static final HashSet<Integer> trustedUids = new HashSet<>();
    /**
     * Holds package names that are let through without a signature comparison. It is filled once
     * in the static initializer.
     */
    private static final HashSet<String> trustedPackages = new HashSet<>();
    /**
     * Column order matters. getType reads index 1 as the stored MIME type and index 2 as the file
     * name used to guess a type.
     */
    private static final String[] RESOURCE_COLUMNS;
    /**
     * Holds a SQL filter fragment built in the static initializer. It restricts remote notebooks
     * to the ALL and META sharing levels.
     */
    public static final String SYNC_MODE_SELECTION;

    /**
     * Later calls from this UID return at the first set lookup in checkCallerPermission, before
     * any package or signature check.
     */
    public static void addTrustedUid(int uid) {
        synchronized (trustedUids) {
            trustedUids.add(uid);
        }
    }

    /**
     * Prunes with the same editor first, so removals of expired entries and the new entry are
     * committed by the single apply() below. The timestamp goes both to the map and to
     * preferences, so onCreate can restore it after a restart. Whitelisting an existing URI again
     * overwrites its time, which restarts its four-hour life.
     */
    public static void addWhitelistUri(Uri uri) {
        synchronized (whitelistUris) {
            SharedPreferences.Editor edit = Evernote.getAppContext().getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE).edit();
            pruneWhitelist(edit);
            String uriKey = uri.toString();
            long currentTimeMillis = System.currentTimeMillis();
            whitelistUris.put(uriKey, Long.valueOf(currentTimeMillis));
            edit.putLong(uriKey, currentTimeMillis);
            edit.apply();
        }
    }

    /**
     * Lets the call through for this app, trusted packages, packages signed with this app's certificate,
     * reads of whitelisted URIs, and resource reads shortly after such a whitelisted read.
     */
    static void checkCallerPermission(Context context, Uri uri, String mode) {
        // A caller whose UID equals myUid falls past this if and returns without any check.
        int callingUid = Binder.getCallingUid();
        if (callingUid != myUid) {
            synchronized (trustedUids) {
                if (trustedUids.contains(Integer.valueOf(callingUid))) {
                    return;
                }
            }
            // Only read mode consults the whitelist. insert, update, delete and bulkInsert pass an
            // empty mode, so a whitelisted URI never grants writes.
            if ("r".equals(mode)) {
                // Pruning first means an entry older than four hours cannot grant access, even
                // when nothing else has pruned since it expired.
                pruneWhitelist(null);
                if (isWhitelisted(uri)) {
                    synchronized (uidAccessTimes) {
                        // Records the read time so that resource list queries from this UID
                        // shortly afterwards can pass the final branch below.
                        uidAccessTimes.put(Integer.valueOf(callingUid), Long.valueOf(System.currentTimeMillis()));
                    }
                    return;
                }
            }
            PackageManager packageManager = Evernote.getAppContext().getPackageManager();
            String[] packagesForUid = packageManager.getPackagesForUid(callingUid);
            // A UID with no installed packages cannot be matched against the allowlist or a
            // signature, so it is denied at once.
            if (packagesForUid == null || packagesForUid.length == 0) {
                throw new SecurityException(android.support.v4.media.a_2.concat("permission denial for uid:", callingUid));
            }
            int length = packagesForUid.length;
            int i = 0;
            // Index i walks the caller's packages against the allowlist. When i reaches the end
            // with no match, the branch below runs the signature comparison and the recent-access
            // check, and then either returns or throws.
            while (true) {
                if (i >= length) {
                    Signature signature = null;
                    try {
                        // Only the first signature of this app is compared. If it cannot be read,
                        // the caller is denied rather than compared against null.
                        signature = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures[0];
                    } catch (Throwable th) {
                        LOG.error("", th);
                        throw new SecurityException(android.support.v4.media.a_2.concat("permission denial for uid:", callingUid));
                    }
                    // Holds the last non-empty package name examined. It is used only in the
                    // tracking event and in the denial message.
                    String callerPackage = "";
                    for (String packageName : packagesForUid) {
                        if (!TextUtils.isEmpty(packageName)) {
                            try {
                                Signature[] packageSignatures = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
                                // A package passes when its first signature equals this app's
                                // first signature. Failures while looking up one package are
                                // logged, and the loop moves on to the next package.
                                if (packageSignatures != null && packageSignatures.length != 0 && signature.equals(packageSignatures[0])) {
                                    synchronized (trustedUids) {
                                        // Caching the UID lets later calls skip the package
                                        // manager lookups entirely.
                                        trustedUids.add(Integer.valueOf(callingUid));
                                    }
                                    return;
                                }
                            } catch (Exception e) {
                                LOG.error("", e);
                            }
                            callerPackage = packageName;
                        }
                    }
                    synchronized (uidAccessTimes) {
                        Long lastAccessTime = uidAccessTimes.get(Integer.valueOf(callingUid));
                        if (lastAccessTime != null) {
                            long sinceLastAccess = System.currentTimeMillis() - lastAccessTime.longValue();
                            // An access older than one minute, or dated in the future because the
                            // clock moved back, is discarded. For example, a whitelisted read at T
                            // followed by a query of the resources URI at T+30 s passes. At T+61 s
                            // the entry is removed and the call is denied.
                            if (sinceLastAccess > 60000 || sinceLastAccess < 0) {
                                uidAccessTimes.remove(Integer.valueOf(callingUid));
                            } else if (ProviderContract.ResourcesUris.RESOURCES_URI.equals(uri) || ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI.equals(uri)) {
                                return;
                            }
                        }
                    }
                    // The event is sent before the exception, so a denied caller is recorded even
                    // though the throw ends the call.
                    Tracker.sendEvent("internal_android", "invalid_access", callerPackage, 0L);
                    throw new SecurityException("permission denial for caller uid:" + callingUid + " caller package:" + callerPackage + " uri: " + uri);
                } else {
                    String packageName = packagesForUid[i];
                    if (!TextUtils.isEmpty(packageName) && trustedPackages.contains(packageName)) {
                        android.support.v4.media.b_2.logError("Package: ", packageName, " opening file", LOG, null);
                        synchronized (trustedUids) {
                            trustedUids.add(Integer.valueOf(callingUid));
                        }
                        return;
                    }
                    i++;
                }
            }
        }
    }

    // Drops whitelist entries older than four hours or dated in the future.
    private static boolean pruneWhitelist(SharedPreferences.Editor editor) {
        // Reports whether any entry was removed. On any throwable it logs the error and returns
        // whatever was found so far.
        boolean removed = false;
        try {
            long currentTimeMillis = System.currentTimeMillis();
            // When the caller supplies an editor, sharedPreferences stays null and this method
            // does not apply. The caller's own apply() then commits the removals.
            SharedPreferences.Editor editor2 = editor;
            SharedPreferences sharedPreferences = null;
            synchronized (whitelistUris) {
                Iterator<Map.Entry<String, Long>> it = whitelistUris.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Long> next = it.next();
                    long longValue = next.getValue().longValue();
                    // For example, an entry stamped at 10:00 is kept at 13:59 and removed at
                    // exactly 14:00, because the difference reaches 14400000 ms.
                    if (currentTimeMillis - longValue >= 14400000L || currentTimeMillis - longValue < 0) {
                        if (editor2 == null) {
                            // Without a caller editor, preferences are opened lazily, only once
                            // the first expired entry is found.
                            sharedPreferences = Evernote.getAppContext().getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE);
                            editor2 = sharedPreferences.edit();
                        }
                        editor2.remove(next.getKey());
                        it.remove();
                        removed = true;
                    }
                }
            }
            // A non-null sharedPreferences means this method created editor2 itself, so it must
            // commit the removals.
            if (sharedPreferences != null) {
                editor2.apply();
            }
            return removed;
        } catch (Throwable th) {
            LOG.error("", th);
            return removed;
        }
    }

    /**
     * A null URI selects the default account. Otherwise the user id embedded in the URI chooses
     * the account.
     */
    private BaseAccount getAccount(@Nullable Uri uri) {
        if (uri == null) {
            return AppComponents.defaultAccount();
        }
        int userIdFromUri = ProviderUriCodes.matcher.getUserIdFromUri(uri);
        // The value -1 means the URI carries no user id. An id that names no account also yields
        // null, and both cases fall back to the default account.
        BaseAccount account = userIdFromUri != -1 ? AppComponents.accountManager().getAccountById(userIdFromUri) : null;
        if (account == null) {
            // A missing user id is reported only for calls from this process. Other callers
            // silently get the default account.
            if (Binder.getCallingUid() == myUid) {
                CrashReporter.reportRuntimeException(new IllegalArgumentException("user id was omitted: " + uri.toString()));
            }
            account = AppComponents.defaultAccount();
        }
        return account;
    }

    /**
     * Matching is on the full URI string, so query parameters and a user id segment must be
     * identical to the whitelisted form.
     */
    private static boolean isWhitelisted(Uri uri) {
        synchronized (whitelistUris) {
            return whitelistUris.containsKey(uri.toString());
        }
    }

    /**
     * Passes a null observer, so every registered observer of this URI is notified.
     */
    public static void notifyChange(Uri uri, Context context) {
        context.getContentResolver().notifyChange(uri, null);
    }

    /**
     * Answers only code-100 URIs whose second path segment is a key in
     * AppPreferences2.defaultValues. Any other URI yields null. The row carries that key's integer
     * default as its first value.
     */
    static Cursor queryLoginStatus(Uri uri) {
        String username = null;
        int code = ProviderUriCodes.matcher.getCode(uri);
        int loggedIn = 0;
        List<String> pathSegments = uri.getPathSegments();
        if (code == 100) {
            String key = pathSegments.get(1);
            if (AppPreferences2.defaultValues.containsKey(key)) {
                int intValue = AppPreferences2.defaultValues.get(key).intValue();
                // The login and user-name keys return null when there is no active account, or
                // when the account is logged out or invalidated. Callers then get no row at all
                // rather than a logged-out row.
                if (key.equals("is_loggedin") || key.equals("username")) {
                    BaseAccount activeAccount = AppComponents.accountManager().getActiveAccount();
                    if (activeAccount == null || !activeAccount.isLoggedIn() || !activeAccount.isNotInvalidated()) {
                        return null;
                    }
                    if (key.equals("is_loggedin")) {
                        // A logged-in user is reported as 1. For other keys, loggedIn keeps its
                        // default of 0 and username stays null.
                        loggedIn = 1;
                    } else if (key.equals("username")) {
                        username = activeAccount.getInfo().getUsername();
                    } else {
                        return null;
                    }
                }
                return new SingleRowCursor(intValue, loggedIn, 0L, username);
            }
        }
        return null;
    }

    @Override
    public int bulkInsert(Uri uri, @NonNull ContentValues[] contentValuesArr) {
        // The empty mode skips the whitelist branch, so only an allowed UID, package or signature
        // can write.
        checkCallerPermission(getContext(), uri, "");
        BaseAccount account = getAccount(uri);
        Uri stripUserId = ProviderContract.stripUserId(uri);
        // Stores receive the URI without the user id. The notification below uses the same
        // stripped URI.
        int bulkInsert = account.getWriteStore().bulkInsert(stripUserId, contentValuesArr);
        // bulkInsert notifies even when nothing was inserted. delete and update notify only when a
        // row changed.
        notifyChange(stripUserId, getContext());
        return bulkInsert;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        checkCallerPermission(getContext(), uri, "");
        BaseAccount account = getAccount(uri);
        Uri stripUserId = ProviderContract.stripUserId(uri);
        // Only a positive count triggers a notification, so deletes that match nothing do not wake
        // observers.
        int delete = account.getDeleteStore().delete(stripUserId, selection, selectionArgs);
        if (delete > 0) {
            notifyChange(stripUserId, getContext());
        }
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType;
        BaseAccount account = getAccount(uri);
        Uri stripUserId = ProviderContract.stripUserId(uri);
        switch (ProviderUriCodes.matcher.getCode(stripUserId)) {
            case 1000:
            case 1030:
                return "vnd.android.cursor.dir/note";
            case 1001:
                return "vnd.android.cursor.item/note";
            case 1002:
                return "vnd.android.cursor.dir/tag";
            case 1003:
            case 13007:
                return "text/enml";
            case 1004:
            case 1005:
            case 1022:
            case 13008:
            case 13009:
            case 13025:
                return "text/html";
            case 1008:
                return "vnd.android.cursor.item/notethumbnail";
            case 1009:
                return "image/jpeg";
            case 1010:
                return "vnd.android.cursor.dir/resource";
            case 1011:
                // Path segments 1 and 3 hold the note guid and the resource hash. The query
                // compares the hash as lowercase hex, so an uppercase hash in the URI finds no row
                // and the method returns null.
                String noteGuid = stripUserId.getPathSegments().get(1);
                String hash = stripUserId.getPathSegments().get(3);
                Cursor cursor = null;
                try {
                    cursor = account.getQueryStore().query(ProviderContract.ResourcesUris.RESOURCES_URI, RESOURCE_COLUMNS, "note_guid=? AND lower(hex(hash)) =?", new String[]{noteGuid, hash}, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (cursor != null) {
                            cursor.close();
                        }
                        return null;
                    }
                    mimeType = cursor.getString(1);
                    // An empty type or the generic octet-stream type is replaced by a guess from
                    // the file name in column 2.
                    if (TextUtils.isEmpty(mimeType) || "application/octet-stream".equalsIgnoreCase(mimeType)) {
                        mimeType = MimeUtils.guessMimeType(cursor.getString(2));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    return mimeType;
                } catch (Throwable th2) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th2;
                }
            case 1012:
            case 1013:
                return "vnd.android.cursor.dir/note";
            case 1024:
            case 1025:
                return "vnd.android.cursor.dir/note";
            case 2000:
                return "vnd.android.cursor.dir/notebook";
            case 2001:
                return "vnd.android.cursor.item/notebook";
            case 2003:
            case 3003:
                return "vnd.android.cursor.dir/note";
            case 3000:
                return "vnd.android.cursor.dir/tag";
            case 3001:
                return "vnd.android.cursor.item/tag";
            case 3008:
                return "vnd.android.cursor.dir/remindernotes";
            case 4000:
                return "vnd.android.cursor.dir/savedsearch";
            case 4001:
                return "vnd.android.cursor.item/savedsearch";
            case 5000:
                return "vnd.android.cursor.dir/resource";
            case 5001:
                return "vnd.android.cursor.item/resource";
            case 5002:
                // Path segment 1 is the resource guid. It is appended to the resources URI to
                // select that one row.
                String resourceGuid = stripUserId.getPathSegments().get(1);
                Uri resourceUri = Uri.parse(ProviderContract.ResourcesUris.RESOURCES_URI + "/" + resourceGuid);
                Cursor cursor2 = null;
                try {
                    cursor2 = account.getQueryStore().query(resourceUri, RESOURCE_COLUMNS, null, null, null);
                    if (cursor2 == null || !cursor2.moveToFirst()) {
                        if (cursor2 != null) {
                            cursor2.close();
                        }
                        return null;
                    }
                    mimeType = cursor2.getString(1);
                    if (TextUtils.isEmpty(mimeType) || "application/octet-stream".equalsIgnoreCase(mimeType)) {
                        mimeType = MimeUtils.guessMimeType(cursor2.getString(2));
                    }
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                    return mimeType;
                } catch (Throwable th4) {
                    if (cursor2 != null) {
                        cursor2.close();
                    }
                    throw th4;
                }
            case 5005:
            case 14003:
                return "image/png";
            case 5007:
                return "image/jpeg";
            case 5008:
                return "vnd.android.cursor.item/notethumbnail";
            case 6000:
                return "vnd.android.cursor.dir/errorlog";
            case 7000:
                return "vnd.android.cursor.dir/note";
            case 7001:
                return "vnd.android.cursor.dir/note";
            case 8000:
                return "vnd.android.cursor.dir/snippets";
            case 9000:
                return "vnd.android.cursor.dir/notetag";
            case 10000:
                return "vnd.android.cursor.dir/searchfilter";
            case 10001:
                return "vnd.android.cursor.dir/searchhistory";
            case 10002:
                return "vnd.android.cursor.dir/searchdefinition";
            case 10003:
                return "vnd.android.cursor.dir/searchresult";
            case 10005:
                return "vnd.android.cursor.dir/searchfilter";
            case 10006:
            case 10015:
                return "vnd.android.cursor.dir/recentsearch";
            case 10007:
            case 10014:
                return "vnd.android.cursor.dir/savedsearch";
            case 10008:
                return "vnd.android.cursor.dir/notebookcontext";
            case 10009:
                return "vnd.android.cursor.dir/tagcontext";
            case 10010:
                return "vnd.android.cursor.dir/businessfilter";
            case 10011:
                return "vnd.android.cursor.dir/businessnotebookcontext";
            case 10012:
                return "vnd.android.cursor.dir/businesstagcontext";
            case 10013:
                return "vnd.android.cursor.dir/searchfilterall";
            case 11000:
                return "vnd.android.cursor.dir/guidupdate";
            case 12000:
                return "vnd.android.cursor.dir/note";
            case 13000:
                return "vnd.android.cursor.dir/linkednotebook";
            case 13002:
                return "vnd.android.cursor.item/linkednotebook";
            case 13005:
                return "vnd.android.cursor.dir/linkednote";
            case 13006:
                return "vnd.android.cursor.item/linkednote";
            case 13012:
            case 13013:
                return "vnd.android.cursor.dir/linkednote";
            case 13014:
            case 14008:
                return "vnd.android.cursor.item/notethumbnail";
            case 13015:
            case 14007:
                return "image/jpeg";
            case 13016:
                return "vnd.android.cursor.dir/linkedresource";
            case 13017:
                // This is the linked-notebook counterpart of code 1011. It uses the same segment
                // positions and hash comparison, but queries the linked resources table.
                String linkedNoteGuid = stripUserId.getPathSegments().get(1);
                String linkedHash = stripUserId.getPathSegments().get(3);
                Cursor cursor3 = null;
                try {
                    cursor3 = account.getQueryStore().query(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI, RESOURCE_COLUMNS, "note_guid=? AND lower(hex(hash)) =?", new String[]{linkedNoteGuid, linkedHash}, null);
                    if (cursor3 == null || !cursor3.moveToFirst()) {
                        if (cursor3 != null) {
                            cursor3.close();
                        }
                        return null;
                    }
                    mimeType = cursor3.getString(1);
                    // This applies the same fallback as the other resource cases: the stored type
                    // is used unless it is empty or octet-stream.
                    if (TextUtils.isEmpty(mimeType) || "application/octet-stream".equalsIgnoreCase(mimeType)) {
                        mimeType = MimeUtils.guessMimeType(cursor3.getString(2));
                    }
                    if (cursor3 != null) {
                        cursor3.close();
                    }
                    return mimeType;
                } catch (Throwable th6) {
                    if (cursor3 != null) {
                        cursor3.close();
                    }
                    throw th6;
                }
            case 13018:
                return "vnd.android.cursor.dir/linkedtag";
            case 13019:
                return "vnd.android.cursor.item/linkedtag";
            case 13028:
                return "vnd.android.cursor.dir/linkednotebook";
            case 13039:
                return "vnd.android.cursor.dir/linkednote";
            case 14000:
                return "vnd.android.cursor.dir/linkedresource";
            case 14001:
                return "vnd.android.cursor.item/linkedresource";
            case 14002:
                // This is the linked counterpart of code 5002. The resource guid from segment 1 is
                // appended to the linked resources URI.
                String linkedResourceGuid = stripUserId.getPathSegments().get(1);
                Uri linkedResourceUri = Uri.parse(ProviderContract.LinkedResourcesUris.LINKED_RESOURCES_URI + "/" + linkedResourceGuid);
                Cursor cursor4 = null;
                try {
                    cursor4 = account.getQueryStore().query(linkedResourceUri, RESOURCE_COLUMNS, null, null, null);
                    if (cursor4 == null || !cursor4.moveToFirst()) {
                        if (cursor4 != null) {
                            cursor4.close();
                        }
                        return null;
                    }
                    mimeType = cursor4.getString(1);
                    if (TextUtils.isEmpty(mimeType) || "application/octet-stream".equalsIgnoreCase(mimeType)) {
                        mimeType = MimeUtils.guessMimeType(cursor4.getString(2));
                    }
                    if (cursor4 != null) {
                        cursor4.close();
                    }
                    return mimeType;
                } catch (Throwable th8) {
                    if (cursor4 != null) {
                        cursor4.close();
                    }
                    throw th8;
                }
            case 15000:
                return "vnd.android.cursor.dir/linkednotetag";
            case 16001:
                return "vnd.android.cursor.dir/linkedtag";
            case 16002:
                return "vnd.android.cursor.dir/linkednote";
            case 16006:
                return "vnd.android.cursor.dir/searchhistory";
            case 18000:
                return "vnd.android.cursor.dir/syncstate";
            case 18001:
                return "vnd.android.cursor.dir/syncerror";
            case 19000:
                return "vnd.android.cursor.dir/searchindex";
            case 20000:
            case 20001:
                return "text/javascript";
            case 20008:
                return "image/png";
            case 100000:
                return "vnd.android.cursor.dir/searchfilter";
            default:
                // A URI that the matcher does not recognise fails loudly here rather than
                // returning null.
                throw new IllegalArgumentException(androidx.appcompat.widget.b_2.concat("Unknown URI: ", stripUserId));
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Insert passes the stripped URI to the account's write store. No notification is sent
        // here.
        checkCallerPermission(getContext(), uri, "");
        BaseAccount account = getAccount(uri);
        return account.getWriteStore().insert(ProviderContract.stripUserId(uri), contentValues);
    }

    @Override
    public boolean onCreate() {
        // The global application context is set only when nothing has set it yet. The provider can
        // be created before other app code runs, and the permission and whitelist code relies on
        // this context. The application context is preferred so that a provider-scoped context is
        // not held.
        if (Evernote.getAppContext() == null) {
            if (getContext().getApplicationContext() != null) {
                Evernote.setAppContext(getContext().getApplicationContext());
            } else {
                Evernote.setAppContext(getContext());
            }
        }
        try {
            SharedPreferences sharedPreferences = Evernote.getAppContext().getSharedPreferences("whitelist_uri", Context.MODE_PRIVATE);
            synchronized (whitelistUris) {
                // Restores every persisted whitelist entry into the map. Entries are expected to
                // be Long timestamps. Any failure while reading is swallowed, leaving the map with
                // whatever was loaded before the failure.
                for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
                    whitelistUris.put(entry.getKey(), (Long) entry.getValue());
                }
            }
        } catch (Throwable th) {
        }
        LOG.info("Provider+++++onCreate()", null);
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
        // The caller is checked here and again inside openFile for any URI that falls through to
        // it.
        checkCallerPermission(getContext(), uri, mode);
        // The code is matched on the URI as received, with no user id stripped, unlike the other
        // entry points.
        int code = ProviderUriCodes.matcher.getCode(uri);
        Resources resources = getContext().getResources();
        Exception e = null;
        switch (code) {
            // The script URIs get the default account's user id added, then fall through to
            // openFile below, which strips it again to pick the account.
            case 20000:
            case 20001:
                try {
                    LOG.info("preppending user id", null);
                    uri = ProviderContract.addUserId(uri, AppComponents.defaultAccount().getUserId());
                    break;
                } catch (Exception e2) {
                    e = e2;
                    break;
                }
            case 20002:
                try {
                    LOG.info("opening audio icon resource", null);
                    // Bundled icon codes return a descriptor over the raw drawable resource
                    // directly. openFile is never called for them.
                    return resources.openRawResourceFd(R.drawable.ic_attachment_audio);
                } catch (Exception e3) {
                    e = e3;
                    break;
                }
            case 20003:
                try {
                    LOG.info("opening attachment icon resource", null);
                    return resources.openRawResourceFd(R.drawable.ic_attachment_file);
                } catch (Exception e4) {
                    e = e4;
                    break;
                }
            case 20004:
                try {
                    LOG.info("opening video icon resource", null);
                    return resources.openRawResourceFd(R.drawable.ic_attachment_video);
                } catch (Exception e5) {
                    e = e5;
                    break;
                }
            case 20005:
                try {
                    LOG.info("opening video overlay icon resource", null);
                    return resources.openRawResourceFd(R.drawable.videooverlay);
                } catch (Exception e6) {
                    e = e6;
                    break;
                }
            case 20006:
                try {
                    return resources.openRawResourceFd(R.drawable.editor_check_off);
                } catch (Exception e7) {
                    e = e7;
                    break;
                }
            case 20007:
                try {
                    return resources.openRawResourceFd(R.drawable.editor_check_on);
                } catch (Exception e8) {
                    e = e8;
                    break;
                }
            case 20008:
                try {
                    LOG.info("opening overflow icon resource", null);
                    return resources.openRawResourceFd(R.drawable.vd_attachment_more_ic);
                } catch (Exception e9) {
                    e = e9;
                    break;
                }
            case 20009:
                try {
                    LOG.info("opening archive icon resource", null);
                    return resources.openRawResourceFd(R.drawable.ic_attachment_zip);
                } catch (Exception e10) {
                    e = e10;
                    break;
                }
            case 20010:
                try {
                    LOG.info("opening edit icon resource", null);
                    return resources.openRawResourceFd(R.drawable.ic_attachment_edit);
                } catch (Exception e11) {
                    e = e11;
                    break;
                }
            case 20011:
                try {
                    LOG.info("opening open icon resource", null);
                    return resources.openRawResourceFd(R.drawable.ic_attachment_open);
                } catch (Exception e12) {
                    e = e12;
                    break;
                }
            case 20012:
                try {
                    LOG.info("opening play icon resource", null);
                    return resources.openRawResourceFd(R.drawable.ic_attachment_play);
                } catch (Exception e13) {
                    e = e13;
                    break;
                }
            case 20013:
                try {
                    LOG.info("opening post it logo resource", null);
                    return resources.openRawResourceFd(R.raw.post_it_logo_xhdpi);
                } catch (Exception e14) {
                    e = e14;
                    break;
                }
        }
        // An error in any case above sets e and ends in FileNotFoundException. Codes not listed
        // here go through openFile. The -1 length is the platform's unknown-length value, meaning
        // the descriptor extends to the end of the file.
        if (e == null) {
            return new AssetFileDescriptor(openFile(uri, mode), 0, -1);
        }
        LOG.error("Error opening file", e);
        throw new FileNotFoundException();
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        checkCallerPermission(getContext(), uri, mode);
        BaseAccount account = getAccount(uri);
        Uri stripUserId = ProviderContract.stripUserId(uri);
        int code = ProviderUriCodes.matcher.getCode(stripUserId);
        LOG.info("openFile() uri=" + stripUserId + "::mode=" + mode, null);
        String filePath = null;
        switch (code) {
            case 1009:
            case 5007:
            case 13015:
            case 14007:
                // For thumbnail codes, path segment 1 is a guid. When no thumbnail exists, the
                // generic attachment icon is decoded and served in its place.
                String guid = stripUserId.getPathSegments().get(1);
                Bitmap thumbnailBitmap = ProviderUtils.getThumbnailBitmap(guid, account);
                if (thumbnailBitmap == null) {
                    thumbnailBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_attachment_file);
                }
                File file = null;
                try {
                    // The bitmap is written as a JPEG at quality 100 into a uniquely named file in
                    // the cache directory.
                    File createTempFile = File.createTempFile(guid, ".thumb", getContext().getCacheDir());
                    file = createTempFile;
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(createTempFile));
                    thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bufferedOutputStream);
                    bufferedOutputStream.close();
                    // Only read mode returns a descriptor. Any other mode deletes the file and
                    // breaks out of the switch. filePath is still null there, so the call ends in
                    // FileNotFoundException.
                    if (!mode.equals("r")) {
                        createTempFile.delete();
                        break;
                    } else {
                        ParcelFileDescriptor open = ParcelFileDescriptor.open(createTempFile, ParcelFileDescriptor.MODE_READ_ONLY);
                        // Deleting right after opening is fine because the open descriptor keeps
                        // the file's data readable. It also means no temp file is left in the
                        // cache.
                        createTempFile.delete();
                        return open;
                    }
                } catch (IOException e) {
                    LOG.error("Couldn't generate temp file for thumb view, guid:" + guid, e);
                    if (file != null) {
                        file.delete();
                    }
                    break;
                } catch (Throwable th) {
                    if (file != null) {
                        file.delete();
                    }
                    throw th;
                }
            case 20000:
                LOG.info("opening note_script file", null);
                try {
                    LOG.debug("jsNote::Start=" + System.currentTimeMillis(), null);
                    // The script is copied from the raw resource only when the file is missing. An
                    // existing copy is served as it is, with no comparison to the bundled
                    // resource.
                    File file2 = new File(AppComponents.file().getPath() + "/.note_script.js");
                    if (!file2.exists()) {
                        FileUtils2.copyStreamToFile(getContext().getResources().openRawResource(R.raw.js_note_script), file2);
                    }
                    LOG.debug("jsNote::End=" + System.currentTimeMillis(), null);
                    return ParcelFileDescriptor.open(file2, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (IOException e2) {
                    LOG.error("JS_NOTE", e2);
                    break;
                }
            case 20001:
                LOG.info("opening note_script file", null);
                try {
                    LOG.debug("jsNote::Start=" + System.currentTimeMillis(), null);
                    // This is the edit counterpart of the case above, using a separate file and
                    // raw resource.
                    File file3 = new File(AppComponents.file().getPath() + "/.edit_note_script.js");
                    if (!file3.exists()) {
                        FileUtils2.copyStreamToFile(getContext().getResources().openRawResource(R.raw.js_edit_note_script), file3);
                    }
                    LOG.debug("jsNote::End=" + System.currentTimeMillis(), null);
                    return ParcelFileDescriptor.open(file3, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (IOException e3) {
                    LOG.error("JS_EDIT_NOTE", e3);
                    break;
                }
            default:
                // For every other code, the account's file helper maps the URI and mode to a path.
                // A null path ends in FileNotFoundException below.
                filePath = account.fileHelper().getFilePath(stripUserId, mode);
                break;
        }
        if (filePath != null) {
            File file4 = new File(filePath);
            // Only the exact modes "r" and "w" are accepted. Other mode strings, such as "rw",
            // throw IllegalArgumentException.
            if (mode.equals("r")) {
                LOG.debug("Reading file: " + file4 + " with Uri:" + stripUserId, null);
                return ParcelFileDescriptor.open(file4, ParcelFileDescriptor.MODE_READ_ONLY);
            } else if (mode.equals("w")) {
                // A failure to create the file is only logged. The open call below then reports
                // its own error if the file still cannot be opened.
                if (!file4.exists()) {
                    try {
                        file4.createNewFile();
                    } catch (IOException e4) {
                        LOG.error("Failed to create file:" + file4 + " from Uri: " + stripUserId, e4);
                    }
                }
                LOG.debug("Writing file: " + file4 + " with Uri:" + stripUserId, null);
                return ParcelFileDescriptor.open(file4, 738197504);
            } else {
                throw new IllegalArgumentException(android.support.v4.media.b_2.concat("Unsupported mode ", mode));
            }
        }
        throw new FileNotFoundException("path is null");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean loginStatusQuery;
        // Every query is checked as a read, so whitelisted URIs can be queried.
        checkCallerPermission(getContext(), uri, "r");
        BaseAccount account = getAccount(uri);
        Uri stripUserId = ProviderContract.stripUserId(uri);
        // Code 100 with a second path segment of "is_loggedin" or "username" is answered from the
        // active account. The size check guards the get(1) call. All other URIs go to the
        // account's query store.
        if (ProviderUriCodes.matcher.getCode(stripUserId) == 100) {
            List<String> pathSegments = stripUserId.getPathSegments();
            if (pathSegments.size() < 2) {
                loginStatusQuery = false;
            } else {
                String key = pathSegments.get(1);
                loginStatusQuery = TextUtils.equals(key, "is_loggedin") || TextUtils.equals(key, "username");
            }
        } else {
            loginStatusQuery = false;
        }
        return loginStatusQuery ? queryLoginStatus(stripUserId) : account.getQueryStore().query(stripUserId, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues contentValues, String selection, String[] selectionArgs) {
        // Updates are checked with an empty mode, so whitelisted read access does not extend to
        // them.
        checkCallerPermission(getContext(), uri, "");
        BaseAccount account = getAccount(uri);
        Uri stripUserId = ProviderContract.stripUserId(uri);
        int update = account.getWriteStore().update(stripUserId, contentValues, selection, selectionArgs);
        // As with delete, observers are notified only when at least one row changed.
        if (update > 0) {
            notifyChange(stripUserId, getContext());
        }
        return update;
    }

    static {
        // Fills the package allowlist that checkCallerPermission consults before comparing
        // signatures.
        android.support.v4.media.session.e_2.addAll(trustedPackages, "com.evernote.widget", "com.evernote.food", "com.evernote.daltetro", "com.evernote.daltetro.dev");
        android.support.v4.media.session.e_2.addAll(trustedPackages, "com.evernote.daltetro.beta", "com.evernote.hello", "com.mobisystems.editor.office_with_reg", "com.mobisystems.office");
        android.support.v4.media.session.e_2.addAll(trustedPackages, "com.samsung.android.snote", "com.sec.android.Kies", "com.sec.android.app.popupuireceiver", "com.sec.android.inputmethod");
        android.support.v4.media.session.e_2.addAll(trustedPackages, "com.samsung.android.app.galaxyfinder", "com.google.android.googlequicksearchbox", "com.android.quicksearchbox", "com.evernote.example.intents");
        trustedPackages.add("com.lge.qmemoplus");
        trustedPackages.add("com.lge.systemservice");
        trustedPackages.add("com.lge.qmemoplus.compatible.evernote");
        // The order of these columns is relied on by index in getType.
        RESOURCE_COLUMNS = new String[]{"guid", "mime", "filename"};
        Uri.parse("content://com.evernote.provider");
        // Builds a fragment of the form "remote_notebooks.sync_mode IN(x,y)", with x and y being
        // the stored values of the ALL and META sharing levels.
        StringBuilder builder = new StringBuilder("remote_notebooks.sync_mode IN(");
        builder.append(SharingLevel.ALL.getValue());
        builder.append(",");
        builder.append(SharingLevel.META.getValue());
        builder.append(")");
        SYNC_MODE_SELECTION = builder.toString();
    }
}
