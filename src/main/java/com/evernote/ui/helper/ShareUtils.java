/*
 * Provides the app's sharing helpers for notes and notebooks: an app chooser for a share intent,
 * public note links, and updates to who a notebook or note is shared with. For the chooser,
 * shareViaIntent stores the intent and options in fields, shows a progress dialog and starts
 * LoadShareAppsTask. That task finds, filters and sorts the matching activities off the main
 * thread, then shows them in a dialog whose clicks reach onClick. The static and instance note
 * methods get a share key from a BaseSession, write it to the local note provider and start a
 * sync. The membership methods build thrift request objects and wrap the server call in an RxJava
 * Maybe. The cancelled flag, set by onDestroy2, stops later shareViaIntent calls and stops the
 * task from tearing down the progress dialog.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.SyncService;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.share.model.ShareInfo;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.ShareDialogActivity;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.util.ActivityUtil;
import com.evernote.util.CollectionUtils;
import com.evernote.util.DebugReport;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import app.thrift.messages.Invitation;
import app.thrift.messages.InvitationUpdate;
import app.thrift.messages.Membership;
import app.thrift.messages.MembershipResult;
import app.thrift.messages.NotebookRef;
import app.thrift.messages.ShareError;
import app.auth.SharePrivilege;
import app.thrift.messages.ShareUpdateResult;
import app.thrift.messages.UpdateShareRequest;
import app.thrift.messages.UserMembership;

import app.auth.ContactType;
import app.auth.Contact2;
import app.auth.IdentityType;
import app.auth.NoteAttributes;
import app.auth.NotePrivilege;
import app.auth.NotebookRestrictions;
import app.auth.UserIdentity;

import app.share.ShareChannel;
import nl.ShareDispatcher;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.Maybe;
import logging.Logger2;
import errors.AlreadyLinkedException;
import errors.AuthException;
import errors.ServiceException;

import io.reactivex.internal.operators.maybe.MaybeFromCallable;
import io.reactivex.internal.operators.maybe.MaybeJust;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * One instance holds the state of one chooser flow; it is both the cancel listener of its dialogs
 * and the click listener of the chooser list.
 */
public class ShareUtils implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {
    /**
     * Marker type for the screen that started sharing; onClick casts a non-null host to
     * ShareDialogActivity and finishes it after an app is picked.
     */
    public interface ShareHost {
    }

    /**
     * Plain result holder filled by getNoteShareInfo; any field can stay null when the matching
     * column or value is missing.
     */
    public static class NoteShareInfo {
        public String link;
        public String name;
        public String pictureUrl;
        public String registrationLink;
        public String snippet;
        public String sourceUrl;

        @Override
        public String toString() {
            // Builds a multi-line dump for debug logs; each helper call below is given a field
            // value, the line separator and the label of the next field, so labels and values
            // alternate line by line.
            StringBuilder sb = new StringBuilder();
            // Platform line ending, so the dump splits into lines the same way as other log
            // output.
            String systemProperty = System.getProperty("line.separator");
            sb.append("NoteShareInfo { ");
            sb.append(systemProperty);
            sb.append("  name: ");
            android.support.v4.media.session.e_2.appendAll(sb, this.name, systemProperty, "  link: ");
            android.support.v4.media.session.e_2.appendAll(sb, this.link, systemProperty, "  pictureUrl: ");
            android.support.v4.media.session.e_2.appendAll(sb, this.pictureUrl, systemProperty, "  sourceUrl: ");
            android.support.v4.media.session.e_2.appendAll(sb, this.sourceUrl, systemProperty, "  snippet: ");
            android.support.v4.media.session.e_2.appendAll(sb, this.snippet, systemProperty, "  registrationLink: ");
            return android.support.v4.media.session.e_2.appendAndBuild(sb, this.registrationLink, systemProperty, "}", systemProperty);
        }
    }

    /**
     * Runs the package query in doInBackground and shows the chooser from onPostExecute on the
     * main thread; the outer instance supplies intent, packageManager and excludeOwnApp, which
     * shareViaIntent sets before it starts the task.
     */
    private final class LoadShareAppsTask extends AsyncTask<Void, Object, ShareAdapter> {
        @Override
        public void onPreExecute() {
        }

        @Override
        public void onPostExecute(ShareAdapter shareAdapter) {
            // Nothing is shown if the task was cancelled or the activity is finishing, because a
            // dialog needs a live activity window.
            if (!isCancelled() && !ShareUtils.this.activity.isFinishing()) {
                // When onDestroy2 has set cancelled it has already dismissed and detached the
                // progress dialog, so this teardown is skipped.
                if (!ShareUtils.this.cancelled) {
                    ProgressDialog progressDialog = ShareUtils.this.progressDialog;
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            ShareUtils.this.progressDialog.dismiss();
                        }
                        // Detaching the listener keeps a later cancel of this reused dialog from
                        // cancelling a task that has already finished.
                        ShareUtils.this.progressDialog.setOnCancelListener(null);
                    }
                }
                if (shareAdapter != null) {
                    // Kept in a field because onClick looks up the clicked ResolveInfo by its
                    // position in this adapter.
                    ShareUtils.this.adapter = shareAdapter;
                    new AlertDialog.Builder(ShareUtils.this.activity).setTitle(R.string.share_with).setAdapter(shareAdapter, ShareUtils.this).setOnCancelListener(ShareUtils.this).show();
                } else {
                    ShareUtils.this.showShareFailure();
                }
            }
        }

        @Override
        public ShareAdapter doInBackground(Void... voidArr) {
            // Activities that can handle the intent given to shareViaIntent.
            List<ResolveInfo> queryFilteredActivities = ActivityUtil.queryFilteredActivities(ShareUtils.this.intent);
            String packageName = ShareUtils.this.context.getPackageName();
            ShareUtils.LOG.debug("Matches for share intent", null);
            Iterator<ResolveInfo> it = queryFilteredActivities.iterator();
            // The iterator is used so entries of this app's own package can be removed safely
            // during the scan.
            if (ShareUtils.this.excludeOwnApp) {
                while (it.hasNext()) {
                    ResolveInfo next = it.next();
                    ActivityInfo activityInfo = next.activityInfo;
                    // A match with no activityInfo was resolved to a service, so its package name
                    // comes from serviceInfo.
                    String appPackage = activityInfo == null ? next.serviceInfo.packageName : activityInfo.packageName;
                    ShareUtils.LOG.debug(next.loadLabel(ShareUtils.this.packageManager) + " package: " + appPackage, null);
                    if (packageName.equals(appPackage)) {
                        ShareUtils.LOG.debug("Removing Quillbook from list", null);
                        it.remove();
                    }
                }
            }
            ShareUtils.LOG.debug("List to show", null);
            for (ResolveInfo resolveInfo : queryFilteredActivities) {
                ShareUtils.LOG.debug(resolveInfo.loadLabel(ShareUtils.this.packageManager).toString(), null);
            }
            // Sorts by visible label; the comparator loads labels through the package manager.
            Collections.sort(queryFilteredActivities, new ResolveInfo.DisplayNameComparator(ShareUtils.this.packageManager));
            // Copied into an ArrayList because that is the type the ShareAdapter constructor
            // takes.
            ArrayList arrayList = new ArrayList(queryFilteredActivities.size());
            arrayList.addAll(queryFilteredActivities);
            return new ShareAdapter(ShareUtils.this.activity, arrayList);
        }
    }

    /**
     * Shows one chooser row per ResolveInfo with the app's icon and label.
     */
    private class ShareAdapter extends ArrayAdapter<ResolveInfo> {
        LayoutInflater inflater;

        public ShareAdapter(Activity activity, ArrayList<ResolveInfo> arrayList) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the default one.
            super(activity, 0, arrayList);
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            ResolveInfo resolveInfo = (ResolveInfo) getItem(i);
            // A new row is inflated and its child views cached in a tag; a recycled row reuses the
            // cached holder and skips findViewById.
            if (view == null) {
                view = this.inflater.inflate(R.layout.share_chooser_item, viewGroup, false);
                viewHolder = new ViewHolder((ImageView) view.findViewById(R.id.app_icon), (TextView) view.findViewById(R.id.app_name));
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // Icon and label are loaded from the package manager on every bind, so recycled rows
            // always show the current item.
            viewHolder.icon.setImageDrawable(resolveInfo.loadIcon(ShareUtils.this.packageManager));
            viewHolder.label.setText(resolveInfo.loadLabel(ShareUtils.this.packageManager));
            return view;
        }

        private class ViewHolder {
            ImageView icon;
            TextView label;

            public ViewHolder(ImageView imageView, TextView textView) {
                this.icon = imageView;
                this.label = textView;
            }
        }
    }

    protected static final Logger2 LOG = Logger2.forClass(ShareUtils.class);
    // Higher value means the contact type is preferred.
    private static final Map<ContactType, Integer> SHARE_PRIORITY = Collections.unmodifiableMap(new HashMap<ContactType, Integer>() {
        {
            put(ContactType.EVERNOTE, 4);
            put(ContactType.LINKEDIN, 3);
            put(ContactType.FACEBOOK, 3);
            put(ContactType.TWITTER, 3);
            put(ContactType.EMAIL, 2);
            put(ContactType.SMS, 1);
        }
    });
    /**
     * Used by every instance method that reads notes, sessions or share clients; it stays null
     * after the no-argument constructor.
     */
    protected BaseAccount account;
    protected ShareAdapter adapter;
    protected Activity activity;
    protected DialogInterface.OnCancelListener cancelListener;
    /**
     * Set only by onDestroy2; once true, shareViaIntent does nothing and onPostExecute leaves the
     * progress dialog alone.
     */
    protected boolean cancelled;
    protected Context context;
    /**
     * When true, the load task drops activities whose package equals this app's package.
     */
    protected boolean excludeOwnApp;
    protected ShareHost host;
    protected Intent intent;
    /**
     * The running chooser load; it is cancelled and cleared by onDestroy2 and onCancel.
     */
    protected LoadShareAppsTask loadTask;
    /**
     * mimeType and uri are only read by onClick, to choose between the channel dispatcher and a
     * plain intent.
     */
    protected String mimeType;
    protected PackageManager packageManager;
    protected ProgressDialog progressDialog;
    protected Uri uri;

    /**
     * recipient holds a UserMembership when isUser is true and an Invitation otherwise, as
     * applyPrivilege casts it; label is display text.
     */
    public static class Recipient {
        public boolean isUser;
        public String label;
        public Object recipient;

        public Recipient(String name, boolean isUser, Object recipient, String label) {
            this.isUser = isUser;
            this.recipient = recipient;
            this.label = label;
        }
    }

    // Reads title, share date and share URL of the note from the local database.
    @NonNull
    public static NoteSharingProperties queryShareInfo(BaseAccount baseAccount, BaseSession baseSession, String guid, boolean isLinked) {
        // The projection order fixes the column indices read below: 0 title, 1 share date, 2 share
        // key.
        Cursor cursor = null;

        String shareUrl;
        try {
            // Notes in linked notebooks live under a separate provider URI with the same columns.
            if (isLinked) {
                cursor = baseAccount.getProvider().query(ProviderContract.LinkedNotesUris.LINKED_NOTES_URI, new String[]{"title", "note_share_date", "note_share_key"}, "guid=?", new String[]{guid}, null);
            } else {
                cursor = baseAccount.getProvider().query(ProviderContract.NoteUris.NOTES_URI, new String[]{"title", "note_share_date", "note_share_key"}, "guid=?", new String[]{guid}, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                String title = cursor.getString(0);
                long shareDate = cursor.getLong(1);
                String shareKey = cursor.getString(2);
                // Without a stored key there is no URL; ensureNoteShared treats a null URL as a
                // reason to share again. Example: shard base B, guid g1, key k9 gives B +
                // "sh/g1/k9".
                if (!TextUtils.isEmpty(shareKey)) {
                    shareUrl = String.format(baseSession.getShardBase() + "sh/%s/%s", guid, shareKey);
                } else {
                    shareUrl = null;
                }
                NoteSharingProperties noteSharingProperties = new NoteSharingProperties(title, shareDate, shareUrl);
                cursor.close();
                return noteSharingProperties;
            }
        } catch (Exception e) {
            LOG.error("Exception while querying sharing info", e);
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        if (cursor != null) {
            cursor.close();
        }
        return NoteSharingProperties.getEmpty();
    }

    /**
     * The activity serves as both context and activity, so dialogs and startActivity use it.
     */
    public ShareUtils(Activity activity, BaseAccount baseAccount) {
        this.context = null;
        this.activity = null;
        this.adapter = null;
        this.excludeOwnApp = false;
        this.cancelled = false;
        this.context = activity;
        this.activity = activity;
        this.account = baseAccount;
    }

    /**
     * Only the application context is set; account and activity stay null, so methods that
     * dereference account need the two-argument constructor.
     */
    public ShareUtils() {
        this.context = null;
        this.activity = null;
        this.adapter = null;
        this.excludeOwnApp = false;
        this.cancelled = false;
        this.context = Evernote.getAppContext();
    }

    /**
     * True when the ref holds at least one unshare, invitation or membership change;
     * updateMembership uses this to skip the server call.
     */
    public static boolean hasPendingChanges(NotebookRef notebookRef) {
        return !CollectionUtils.isNullOrEmpty(notebookRef.getUnshares()) || !CollectionUtils.isNullOrEmpty(notebookRef.getInvitationsToCreateOrUpdate()) || !CollectionUtils.isNullOrEmpty(notebookRef.getMembershipsToUpdate());
    }

    /**
     * Returns null when the note row is missing or no share key could be read or created, and
     * otherwise a filled NoteShareInfo.
     */
    public static NoteShareInfo getNoteShareInfo(BaseAccount baseAccount, @NonNull String guid, @Nullable String linkedNotebookGuid) {
        Cursor cursor = null;
        NoteShareInfo noteShareInfo = null;
        boolean found = false;
        try {
            // An empty linked notebook guid means the note is the user's own, so the personal
            // notes URI is queried.
            Uri uri = TextUtils.isEmpty(linkedNotebookGuid) ? ProviderContract.NoteUris.NOTES_URI : ProviderContract.LinkedNotesUris.LINKED_NOTES_URI;
            try {
                // The limit parameter asks the provider for one row, since only the first match is
                // read.
                Uri build = uri.buildUpon().appendQueryParameter("limit", "1").build();
                LOG.info("URI: " + build, null);
                cursor = baseAccount.getProvider().query(build, null, "guid=?", new String[]{guid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Prints the whole result to standard output; it restores the cursor position,
                    // so the reads below still see the first row.
                    DatabaseUtils.dumpCursor(cursor);
                    found = true;
                }
            } catch (Exception e) {
                LOG.error("createList()::error=", e);
            }
            // A missing row is only logged here, and the method returns null after the cursor is
            // closed below.
            if (!found) {
                LOG.error("Some problem in querying to get note info", null);
            } else {
                String shareKey = null;
                // getColumnIndex returns -1 for an absent column, so the key then stays null and a
                // new one is requested.
                int columnIndex = cursor.getColumnIndex("note_share_key");
                if (columnIndex >= 0) {
                    shareKey = cursor.getString(columnIndex);
                    if (!TextUtils.isEmpty(shareKey)) {
                        LOG.debug("Share key is in DB", null);
                    } else {
                        LOG.debug("Share key is NOT in DB", null);
                    }
                }
                BaseSession baseSession = null;
                NoteStoreConnection noteStoreConnection = null;
                try {
                    // The thrown ShareException is caught just below and only logged, which leaves
                    // baseSession null and yields no share info.
                    baseSession = NotePermissionHelper.getSessionForLevel(NotePermissionHelper.getPermissions2(baseAccount, guid).sharePubliclySession, guid, baseAccount);
                    if (baseSession == null) {
                        LOG.error("Current user does not have permissions to share this note.", null);
                        throw new DisplayUtils.ShareException("Session is null");
                    }
                    // The server is asked for a key only when the database has none, and a sync
                    // follows so the new key reaches the local row.
                    if (TextUtils.isEmpty(shareKey)) {
                        noteStoreConnection = baseSession.getSyncConnection();
                        shareKey = baseSession.shareNote(noteStoreConnection, guid);
                        SyncService.startSync(Evernote.getAppContext(), null, "share note," + ShareUtils.class.getName());
                    }
                } catch (Exception e) {
                    LOG.error("Can't Share Note", e);
                } finally {
                    // The connection is released whether or not sharing succeeded.
                    if (noteStoreConnection != null) {
                        noteStoreConnection.release();
                    }
                }
                // Both are needed: the key goes into the links and the session supplies the shard
                // base.
                if (!TextUtils.isEmpty(shareKey) && baseSession != null) {
                    noteShareInfo = new NoteShareInfo();
                    int columnIndex2 = cursor.getColumnIndex("title");
                    if (columnIndex2 >= 0) {
                        noteShareInfo.name = cursor.getString(columnIndex2);
                    }
                    // %1$s is used twice, so shard base B, guid g1 and key k9 give B +
                    // "sh/g1/k9/thm/note/g1".
                    noteShareInfo.pictureUrl = String.format(baseSession.getShardBase() + "sh/%1$s/%2$s/thm/note/%1$s", guid, shareKey);
                    noteShareInfo.link = String.format(baseSession.getShardBase() + "sh/%s/%s", guid, shareKey);
                    noteShareInfo.registrationLink = "https://www.quillbook.example/Registration.action";
                    String noteSnippet = baseAccount.notes().getSnippet2(guid);
                    // An empty snippet leaves the field null instead of holding an empty string.
                    if (!(noteSnippet == null || TextUtils.isEmpty(noteSnippet))) {
                        noteShareInfo.snippet = noteSnippet;
                    }
                    int columnIndex3 = cursor.getColumnIndex("source_url");
                    if (columnIndex3 >= 0) {
                        noteShareInfo.sourceUrl = cursor.getString(columnIndex3);
                    }
                }
            }
        } catch (Throwable th) {
            if (cursor != null) {
                cursor.close();
            }
            throw th;
        }
        // found is false both when the query failed and when it returned no rows, so the cursor
        // may be null or an empty open cursor.
        if (!found) {
            if (cursor != null) {
                cursor.close();
            }
            return null;
        }
        // Reaching this line means found is true, so the cursor is non-null and open.
        cursor.close();
        LOG.debug("shareNote() - returning info: ", null);
        if (noteShareInfo != null) {
            DebugReport.logIfDebug(LOG, noteShareInfo.toString());
        }
        return noteShareInfo;
    }

    /**
     * Blocks the calling thread until the restrictions Maybe finishes; blockingGet returns null if
     * it completes empty.
     */
    public NotebookRestrictions getNote(String guid) {
        return (NotebookRestrictions) NotePermissionHelper.getNotebookRestrictions(this.account, guid).blockingGet();
    }

    @NonNull
    public List<NoteListCursor.NotebookRecipient> getContacts(String guid) {
        return this.account.notes().getSharedRecipients(guid);
    }

    /**
     * Ends the chooser flow: cancelled is set first so a late onPostExecute or shareViaIntent does
     * nothing, then the dialog is closed and detached and the task cancelled with interruption.
     */
    public void onDestroy2() {
        LOG.debug("onDestroy()", null);
        this.cancelled = true;
        ProgressDialog progressDialog2 = this.progressDialog;
        if (progressDialog2 != null) {
            if (progressDialog2.isShowing()) {
                this.progressDialog.dismiss();
            }
            this.progressDialog.setOnCancelListener(null);
        }
        LoadShareAppsTask loadShareAppsTask = this.loadTask;
        if (loadShareAppsTask != null) {
            loadShareAppsTask.cancel(true);
            this.loadTask = null;
        }
    }

    /**
     * With forceRefresh false this only reads the local share info. With true it needs the
     * network, reads the server share date and re-shares or clears the local key before reading.
     * Missing permission and service errors give empty properties; network and provider failures
     * are thrown.
     */
    public NoteSharingProperties ensureNoteShared(String guid, boolean forceRefresh, String linkedNotebookGuid) throws DisplayUtils.ShareException, SQLiteException {
        Context context2 = this.context;
        BaseAccount baseAccount = this.account;
        boolean isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
        NoteStoreConnection noteStoreConnection = null;
        try {
            // A user without public-share permission gets empty properties instead of an
            // exception.
            BaseSession baseSession = NotePermissionHelper.getSessionForLevel(NotePermissionHelper.getPermissions2(baseAccount, guid).sharePubliclySession, guid, baseAccount);
            if (baseSession == null) {
                LOG.error("Current user does not have permissions to share this note.", null);
                return NoteSharingProperties.getEmpty();
            }
            // The connection is taken even when forceRefresh is false; the finally block releases
            // it on every path.
            noteStoreConnection = baseSession.getSyncConnection();
            if (forceRefresh) {
                if (DisplayUtils.isNetworkUnreachable(context2)) {
                    throw new DisplayUtils.ShareException("Network Unreachable");
                }
                ContentValues contentValues = new ContentValues();
                NoteAttributes attributes = baseSession.getNote(noteStoreConnection, guid, false, false, false, false).getAttributes();
                if (attributes.isSetShareDate()) {
                    long shareDate = attributes.getShareDate();
                    // Example: local share date 1000 and server date 2000 cause a new shareNote
                    // call; equal dates with a stored URL leave contentValues empty, so nothing is
                    // written.
                    NoteSharingProperties queryShareInfo = queryShareInfo(baseAccount, baseSession, guid, isLinked);
                    long shareDateMs = queryShareInfo.getShareDateMs();
                    // Re-share when there is no local share URL or the server share date differs.
                    if (queryShareInfo.getUrl() == null || shareDateMs != shareDate) {
                        String shareKey = baseSession.shareNote(noteStoreConnection, guid);
                        if (isLinked) {
                            contentValues.put("note_share_date", Long.valueOf(shareDate));
                            contentValues.put("note_share_key", shareKey);
                        } else {
                            contentValues.put("note_share_date", Long.valueOf(shareDate));
                            contentValues.put("note_share_key", shareKey);
                        }
                    }
                } else if (isLinked) {
                    // The server has no share date, so the local date is set to 0 and the key
                    // cleared, which makes the final read return a null URL.
                    contentValues.put("note_share_date", (Integer) 0);
                    contentValues.put("note_share_key", (String) null);
                } else {
                    contentValues.put("note_share_date", (Integer) 0);
                    contentValues.put("note_share_key", (String) null);
                }
                // The write is skipped when nothing changed, such as dates that already match.
                if (contentValues.size() > 0) {
                    try {
                        baseAccount.getWritableProvider().update(Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI, guid), contentValues, null, null);
                    } catch (Exception e) {
                        // Any provider failure becomes an SQLiteException, which the catch further
                        // down logs and rethrows.
                        throw new SQLiteException();
                    }
                }
            }
            // Read back from the database so the result reflects any key written above.
            return queryShareInfo(baseAccount, baseSession, guid, isLinked);
        } catch (ServiceException | AlreadyLinkedException | AuthException e) {
            LOG.error("Can't Share Note", e);
            return NoteSharingProperties.getEmpty();
        } catch (ThriftException e) {
            LOG.error("Can't Share Note", e);
            throw new DisplayUtils.ShareException("Network Unreachable");
        } catch (DisplayUtils.ShareException | SQLiteException e) {
            LOG.error("Can't Share Note", e);
            throw e;
        } catch (Exception e) {
            LOG.error("Can't Share Note", e);
            return NoteSharingProperties.getEmpty();
        } finally {
            if (noteStoreConnection != null) {
                noteStoreConnection.release();
            }
        }
    }

    /**
     * Window feature 1 is FEATURE_NO_TITLE; this instance is the cancel listener, so cancelling
     * the dialog reaches onCancel and stops the load.
     */
    private ProgressDialog createProgressDialog(Context dialogContext) {
        ProgressDialog progressDialog2 = new ProgressDialog(dialogContext);
        progressDialog2.requestWindowFeature(1);
        progressDialog2.setMessage(this.context.getString(R.string.processing));
        progressDialog2.setOnCancelListener(this);
        return progressDialog2;
    }

    /**
     * Both arguments must be keys of SHARE_PRIORITY, since a missing key unboxes null. Example:
     * EMAIL (2) against SMS (1) gives EMAIL; LINKEDIN against FACEBOOK, both 3, gives the first
     * argument.
     */
    public ContactType higherPriority(ContactType contactType, ContactType contactType2) {
        return SHARE_PRIORITY.get(contactType).intValue() < SHARE_PRIORITY.get(contactType2).intValue() ? contactType2 : contactType;
    }

    /**
     * Converts a server membership into a recipient row with name, avatar, user id and privilege
     * value.
     */
    public NoteListCursor.NotebookRecipient toRecipient(Membership membership) {
        BaseAccount baseAccount = this.account;
        Contact2 contact2 = new Contact2();
        String contactName = null;
        if (membership.isSetRecipientUserId()) {
            contactName = baseAccount.contactNameUtil().getNameOrDefault(membership.getRecipientUserId(), null);
        }
        // The display name is used when no contact name was found or the lookup returned the id
        // itself; for user 42 a lookup result of "42" falls back to the display name.
        if (TextUtils.isEmpty(contactName) || contactName.equals(Integer.toString(membership.getRecipientUserId()))) {
            contactName = membership.getDisplayName();
        }
        contact2.setName(contactName);
        contact2.setPhotoUrl(baseAccount.getAvatarImageFetcher().getAvatarUrl(membership.getRecipientUserId()));
        NoteListCursor.NotebookRecipient notebookRecipient = new NoteListCursor.NotebookRecipient(contact2);
        notebookRecipient.userId = membership.getRecipientUserId();
        // Stored as the enum's int value; updateShare compares a new privilege against this
        // number.
        notebookRecipient.privilege = membership.getPrivilege().getValue();
        return notebookRecipient;
    }

    public void showShareFailure() {
        ToastUtils.showMessageWithGravity(R.string.share_failure, 0, 0);
    }

    /**
     * Does nothing after onDestroy2. Otherwise it stores the intent and options that the task and
     * onClick read, shows the progress dialog and starts a new load task on each call.
     */
    public void shareViaIntent(Intent shareIntent, boolean excludeOwnApp, DialogInterface.OnCancelListener onCancelListener, ShareHost shareHost, String mimeType, Uri shareUri) {
        if (!this.cancelled) {
            this.intent = shareIntent;
            this.packageManager = this.context.getPackageManager();
            this.excludeOwnApp = excludeOwnApp;
            this.cancelListener = onCancelListener;
            this.host = shareHost;
            this.mimeType = mimeType;
            this.uri = shareUri;
            if (this.progressDialog == null) {
                this.progressDialog = createProgressDialog(this.context);
            } else {
                // A reused dialog gets the listener back because onPostExecute detaches it.
                this.progressDialog.setOnCancelListener(this);
            }
            if (!this.progressDialog.isShowing()) {
                this.progressDialog.show();
            }
            this.loadTask = new LoadShareAppsTask();
            this.loadTask.execute(new Void[0]);
        }
    }

    /**
     * Creates a new dialog on each call and replaces the field; cancelling it reaches
     * cancelListener through onCancel.
     */
    public void showLoadingDialog(DialogInterface.OnCancelListener onCancelListener) {
        this.cancelListener = onCancelListener;
        this.progressDialog = createProgressDialog(this.context);
        this.progressDialog.show();
    }

    /**
     * Always asks the server for a share key and returns the public URL, or null on any failure;
     * only the network check throws.
     */
    public String startSharingNote2(String guid, @Nullable String linkedNotebookGuid) throws DisplayUtils.ShareException {
        String shareUrl = null;
        Context context2 = this.context;
        BaseAccount baseAccount = this.account;
        LOG.debug("startSharingNote() guid=" + guid, null);
        if (DisplayUtils.isNetworkUnreachable(context2)) {
            LOG.debug("startSharingNote() network is unreachable", null);
            throw new DisplayUtils.ShareException("Network Unreachable");
        }
        boolean isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
        NoteStoreConnection noteStoreConnection = null;
        BaseSession baseSession = null;
        String shareKey = null;
        try {
            baseSession = NotePermissionHelper.getSessionForLevel(NotePermissionHelper.getPermissions2(baseAccount, guid).sharePubliclySession, guid, baseAccount);
            if (baseSession != null) {
                noteStoreConnection = baseSession.getSyncConnection();
                shareKey = baseSession.shareNote(noteStoreConnection, guid);
            }
        } catch (Exception e) {
            LOG.error("Can't Share Note", e);
            // Any failure while sharing gives a null key, so no URL is built, nothing is written
            // and null is returned.
            shareKey = null;
        } finally {
            if (noteStoreConnection != null) {
                noteStoreConnection.release();
            }
        }
        if (!TextUtils.isEmpty(shareKey) && baseSession != null) {
            // Example: shard base B, guid g1 and key k9 give B + "sh/g1/k9".
            shareUrl = String.format(baseSession.getShardBase() + "sh/%s/%s", guid, shareKey);
            ContentValues contentValues = new ContentValues();
            if (isLinked) {
                contentValues.put("note_share_key", shareKey);
            } else {
                contentValues.put("note_share_key", shareKey);
            }
            try {
                baseAccount.getWritableProvider().update(Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI, guid), contentValues, null, null);
            } catch (Exception e) {
                // A failed local write is only logged; the URL is still returned and the sync
                // below still runs.
                LOG.error("startSharingNote() - Error while trying to update DB with share key", null);
            }
            SyncService.startSync(context2, new SyncService.SyncOptions(baseAccount, false, SyncService.SyncType.BY_APP_IMP, false), "startSharingNote");
        }
        DebugReport.logWithDetail(LOG, "startSharingNote()", "startSharingNote() - returning url: " + shareUrl);
        return shareUrl;
    }

    /**
     * Returns true when the server stopped sharing, even if clearing the local key failed. The
     * ShareException thrown for a null session is caught below, so it returns false; only the
     * network check throws to the caller.
     */
    public boolean stopSharingNote2(String guid, String linkedNotebookGuid) throws DisplayUtils.ShareException {
        Activity activity2 = this.activity;
        BaseAccount baseAccount = this.account;
        LOG.debug("stopSharingNote() guid=" + guid, null);
        if (DisplayUtils.isNetworkUnreachable(activity2)) {
            LOG.debug("stopSharingNote() network is unrechable", null);
            throw new DisplayUtils.ShareException("Network Unreachable");
        }
        boolean isLinked = !TextUtils.isEmpty(linkedNotebookGuid);
        NoteStoreConnection noteStoreConnection = null;
        try {
            BaseSession baseSession = NotePermissionHelper.getSessionForLevel(NotePermissionHelper.getPermissions2(baseAccount, guid).sharePubliclySession, guid, baseAccount);
            if (baseSession == null) {
                LOG.debug("stopSharingNote() session is null", null);
                throw new DisplayUtils.ShareException("Session is null");
            }
            noteStoreConnection = baseSession.getSyncConnection();
            // The server call comes first, so the local key is cleared only after the server has
            // accepted the unshare.
            baseSession.stopSharingNote(noteStoreConnection, guid);
            ContentValues contentValues = new ContentValues();
            if (isLinked) {
                contentValues.put("note_share_key", (String) null);
            } else {
                contentValues.put("note_share_key", (String) null);
            }
            try {
                baseAccount.getWritableProvider().update(Uri.withAppendedPath(isLinked ? ProviderContract.LinkedNotesUris.LINKED_NOTES_URI : ProviderContract.NoteUris.NOTES_URI, guid), contentValues, null, null);
            } catch (Exception e) {
                LOG.error("stopSharingNote() - Error while trying to remove share key from DB.", null);
            }
            SyncService.startSync(activity2, new SyncService.SyncOptions(baseAccount, false, SyncService.SyncType.BY_APP_IMP, false), "stopSharingNote");
            return true;
        } catch (Exception e) {
            LOG.error("Can't Share Note", e);
            return false;
        } finally {
            if (noteStoreConnection != null) {
                noteStoreConnection.release();
            }
        }
    }

    /**
     * With pending changes the NotebookCallable runs on subscription; without them an empty
     * MembershipResult is emitted and the server is not called. onAssembly applies any global
     * RxJava assembly hooks.
     */
    public Maybe<MembershipResult> updateMembership(NotebookShareSession notebookShareSession, NotebookRef notebookRef) {
        return hasPendingChanges(notebookRef) ? RxJavaPlugins.onAssembly(new MaybeFromCallable<>(new NotebookCallable(notebookShareSession, notebookRef))) : RxJavaPlugins.onAssembly(new MaybeJust<>(new MembershipResult()));
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // i is the position of the tapped row in the chooser adapter set by onPostExecute.
        androidx.appcompat.app.a_2.logDebug("onClick - pos: ", i, LOG, null);
        ResolveInfo item = this.adapter.getItem(i);
        if (item != null) {
            String packageName = item.activityInfo.applicationInfo.packageName;
            // The package named here gets its own dispatcher path only for a non-text MIME type;
            // text, or no MIME type, goes through the plain intent.
            if ("com.tencent.mm".equalsIgnoreCase(packageName) && !TextUtils.isEmpty(this.mimeType) && !this.mimeType.contains("text")) {
                ShareInfo shareInfo = new ShareInfo();
                if (this.uri != null) {
                    shareInfo.uri = this.uri;
                }
                // An image MIME type sends the URI as an image message, and any other non-text
                // type is sent as a file.
                if (this.mimeType.contains("image")) {
                    if (this.uri != null) {
                        shareInfo.image = this.uri.toString();
                    }
                    shareInfo.setMsgTypeToImg();
                } else {
                    shareInfo.setMsgTypeToFile();
                }
                ShareChannel shareChannel = ShareChannel.WECHAT;
                // The sub-target is found by comparing the app's label with localized strings, and
                // the default channel is used when neither matches.
                String label = item.loadLabel(this.packageManager).toString();
                if (this.activity.getString(R.string.wechat_moments).equalsIgnoreCase(label)) {
                    shareChannel = ShareChannel.MOMENTS;
                } else if (this.activity.getString(R.string.wechat_favorites).equalsIgnoreCase(label)) {
                    shareChannel = ShareChannel.WECHAT_FAVORITE;
                }
                ShareDispatcher.getInstance().share(this.activity, shareChannel, shareInfo);
            } else {
                // An explicit component sends the intent to the chosen activity only, with no
                // system chooser.
                this.intent.setComponent(new ComponentName(packageName, item.activityInfo.name));
                // 3 is FLAG_GRANT_READ_URI_PERMISSION plus FLAG_GRANT_WRITE_URI_PERMISSION,
                // letting the target open any content URI in the intent.
                this.intent.addFlags(3);
                this.context.startActivity(this.intent);
            }
            // The host screen is finished after either branch has handed off the share.
            if (this.host != null) {
                ((ShareDialogActivity) this.host).finish();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // Cancelling the task means onPostExecute will not show the chooser after the user backed
        // out.
        if (this.loadTask != null) {
            this.loadTask.cancel(true);
            this.loadTask = null;
        }
        if (this.cancelListener != null) {
            this.cancelListener.onCancel(dialogInterface);
        }
    }

    /**
     * Returns a ref with at most one change. A null privilege unshares the recipient, a new
     * privilege updates it, and the same privilege yields an empty ref that hasPendingChanges
     * reports as false. The passed membership or invitation is changed in place.
     */
    public NotebookRef applyPrivilege(@NonNull Recipient recipient, @Nullable SharePrivilege sharePrivilege) {
        NotebookRef notebookRef = new NotebookRef();
        if (recipient.isUser) {
            // A member user is unshared by an identity built from its user id, while an invitation
            // carries its own identity.
            UserMembership userMembership = (UserMembership) recipient.recipient;
            if (sharePrivilege == null) {
                UserIdentity userIdentity = new UserIdentity();
                userIdentity.setType(IdentityType.EVERNOTE_USERID);
                userIdentity.setLongIdentifier(userMembership.getRecipientUserId());
                notebookRef.addToUnshares(userIdentity);
            } else if (sharePrivilege != userMembership.getBestPrivilege()) {
                userMembership.setIndividualPrivilege(sharePrivilege);
                notebookRef.addToMembershipsToUpdate(userMembership);
            }
        } else {
            Invitation invitation = (Invitation) recipient.recipient;
            if (sharePrivilege == null) {
                notebookRef.addToUnshares(invitation.getRecipientUserIdentity());
            } else if (sharePrivilege != invitation.getPrivilege()) {
                invitation.setPrivilege(sharePrivilege);
                notebookRef.addToInvitationsToCreateOrUpdate(invitation);
            }
        }
        return notebookRef;
    }

    /**
     * Emits an empty ShareUpdateResult without calling the server when the privilege is unchanged;
     * otherwise the request is built and sent when the Maybe is subscribed.
     */
    public Maybe<ShareUpdateResult> updateShare(final String noteGuid, final NoteListCursor.NotebookRecipient notebookRecipient, @Nullable final Membership membership, @Nullable final InvitationUpdate invitationUpdate, final NotePrivilege notePrivilege) {
        // A null privilege means the recipient is unshared.
        final boolean unshare = notePrivilege == null;
        // Example: a recipient privilege of 2 and a new privilege whose value is 2 give false
        // here, so the empty result is returned.
        final boolean privilegeChanged = notePrivilege != null && notePrivilege.getValue() != notebookRecipient.privilege;
        return (notePrivilege == null || privilegeChanged) ? RxJavaPlugins.onAssembly(new MaybeFromCallable<>(new Callable<ShareUpdateResult>() {
            @Override
            public ShareUpdateResult call() throws Exception {
                UpdateShareRequest updateShareRequest = new UpdateShareRequest();
                updateShareRequest.setNoteGuid(noteGuid);
                // When the privilege changed but neither a membership nor an invitation update was
                // given, a request holding only the note guid is still sent.
                if (privilegeChanged) {
                    if (membership != null) {
                        membership.setPrivilege(notePrivilege);
                        updateShareRequest.addToMembershipsToUpdate(membership);
                    } else if (invitationUpdate != null) {
                        invitationUpdate.setPrivilege(notePrivilege);
                        updateShareRequest.addToInvitationsToUpdate(invitationUpdate);
                    }
                } else if (unshare) {
                    // A positive user id unshares a membership; otherwise a positive lastActivity
                    // value is sent as the invitation to unshare.
                    if (notebookRecipient.userId > 0) {
                        updateShareRequest.addToMembershipsToUnshare(notebookRecipient.userId);
                    } else if (notebookRecipient.lastActivity > 0) {
                        updateShareRequest.addToInvitationsToUnshare(notebookRecipient.lastActivity);
                    }
                }
                // A blocking call that runs on whatever thread subscribes to the Maybe.
                ShareUpdateResult sendUpdateShare = ShareUtils.this.account.getShareClient().sendUpdateShare(updateShareRequest);
                // Per-recipient errors are only logged, not thrown, so the caller receives the
                // result with its errors still set.
                if (sendUpdateShare.isSetErrors()) {
                    for (ShareError shareError : sendUpdateShare.getErrors()) {
                        if (shareError.isSetNotFoundException()) {
                            ShareUtils.LOG.error("updateShare error: not found", null);
                            continue;
                        }
                        if (shareError.isSetUserException()) {
                            ShareUtils.LOG.error("updateShare error", shareError.getUserException());
                        }
                    }
                }
                return sendUpdateShare;
            }
        })) : RxJavaPlugins.onAssembly(new MaybeJust<>(new ShareUpdateResult()));
    }
}
