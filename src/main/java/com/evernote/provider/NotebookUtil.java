/*
 * Gives per-account access to notebook data in the local store: personal notebooks in the
 * notebooks table, linked and business ones in remote_notebooks, and their notes, resources,
 * sharing rows and workspace associations. forAccount hands out a live implementation for a valid
 * account, or one shared placeholder whose methods log a warning and return neutral values, so
 * callers get an object in both cases. The live implementation reads through provider URIs, raw
 * SQLite and the ProviderQueries builders, writes through the account's writers, and wraps several
 * lookups as RxJava streams. Read-modify-write updates of note counts and sizes take a per-guid
 * lock from UpdateGuidLocks and release it in a finally block. It also builds the intents, the
 * delete confirmation dialog and the upsell card used to open, share, delete or take notebooks
 * offline.
 */
package com.evernote.provider;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDiskIOException;
import android.net.Uri;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.LinkedNotebookInfo;
import com.evernote.client.UserProfileManager;
import com.evernote.client.SyncBroadcast;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.FeatureFlags;
import com.evernote.client.gtm.tests.GtmTestConfig2;
import com.evernote.client.gtm.tests.HeadlineCopyVariant;
import com.evernote.client.gtm.tests.PurchaseVariant;
import com.evernote.client.gtm.tests.TiersNoPlusTest;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.messages.Card;
import com.evernote.messages.InterstitialActivity;
import com.evernote.messages.MessageCardDialog2;
import com.evernote.messages.MessageCardView;
import com.evernote.messages.OfflineNotebooksUpsellNotificationProducer;
import com.evernote.messages.freetrial.FreeTrialInterstitialActivity;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.avatar.Avatar;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.IntentBuilder;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.ui.helper.NotebookHelper;
import com.evernote.ui.notebook.NotebookCursorLoader;
import com.evernote.ui.notebook.NotebookCursorLoader.NotebookFilterState;
import com.evernote.ui.notebook.NotebookCursorLoader.NotebookQueryResult;
import com.evernote.ui.notebook.NotebookShareSession;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.AppComponents;
import com.evernote.util.DialogHelper;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.evernote.util.UpdateGuidLocks;
import com.evernote.util.UpsellTracker;
import com.evernote.util.ViewUtils;

import query.CursorFetcher;
import query.QueryValue;
import query.StringConverter;


import database.DatabaseScheduler;

import logging.Logger2;

import workspace.WorkspaceNotebook;

import errors.NoteNotFoundException;

import io.reactivex.schedulers.Schedulers;

import app.thrift.messages.Invitation;
import app.thrift.messages.UserMembership;
import app.thrift.messages.SharedNotebookDetails;


import app.auth.Contact2;
import app.auth.ContactType;
import app.auth.IdentityType;
import app.auth.LinkedNotebook;
import app.auth.NotebookRestrictions;
import app.auth.ServiceLevel;
import app.auth.UserIdentity;


import app.debuglog.Breadcrumbs;

import app.broadcast.ContextDeviceKt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.regex.Pattern;

import io.reactivex.Completable;
import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.data.ProviderWriteHelper;

import paywall.PayWallDiscountUtils;

import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import app.remote.RemoteNotebook;

import app.model.enums.NotificationMode;
import app.model.enums.SharingLevel;

/**
 * Most members are abstract and implemented twice, by the placeholder NO_OP and by
 * NotebookUtilImpl; the concrete ones, such as lookupNotebook, updateNoteCounts,
 * updateNotebookSize and createNotebook, build on abstract members or return defaults that the
 * implementation overrides.
 */
public abstract class NotebookUtil {

    /**
     * Static, so the placeholder's anonymous methods and every implementation instance share one
     * logger, named after this class's simple name.
     */
    protected static final Logger2 log;
    /**
     * Matches a single control character (Cc), line separator (Zl) or paragraph separator (Zp);
     * resolveNameError replaces each match with one space when repairing a NAME_INVALID name.
     */
    private static final Pattern CONTROL_CHAR_PATTERN;
    /**
     * Created once in the static initializer and returned by forAccount for every invalid account,
     * so it holds no account state of its own.
     */
    private static final NotebookUtil NO_OP;

    static {
        String simpleName = NotebookUtil.class.getSimpleName();
        log = new Logger2(simpleName, null);
        CONTROL_CHAR_PATTERN = Pattern.compile("[\\p{Cc}\\p{Zl}\\p{Zp}]");
        // Return values honour the abstract signatures' @NonNull promises: lists and maps come
        // back empty, streams complete empty, Singles emit FALSE or 0, and a few methods build
        // fresh objects instead of returning null.
        NO_OP = new NotebookUtil() {
            @Override
            public Observable<String> observeName() {
                log.warn("Called on no-op notebook util", null);
                return Observable.empty();
            }

            @Override
            public boolean isNotebookPublished(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public NotebookQueryResult loadNotebook(String type, int filterType) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public NotebookQueryResult filterNotebooks(String text, int sortOrder, boolean includeBusiness)
                    throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public NotebookQueryResult filterOwnNotebooks(String text, int sortOrder) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public NotebookQueryResult filterBusinessNotebooks(String text, int sortOrder) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean isNotebookWritable(String notebookGuid) throws NoteNotFoundException {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public NotebookQueryResult loadNotebookFiltered(String type, int filterType, boolean descOrder)
                    throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean isSyncRevoked(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public NotebookQueryResult loadNotebookPartial(String type, int filterType, boolean descOrder)
                    throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean isShareNameDirty(String linkedNbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public NotebookQueryResult loadNotebookFull(String linkedNbGuid, int refreshPolicy, boolean visited,
                    boolean descOrder) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean isStackDirty(String linkedNbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public NotebookQueryResult loadNotebookSimple(String type, int filterType) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Single<Boolean> observeWorkspaceAssociationDirty(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return Single.just(Boolean.FALSE);
            }

            @Override
            public String findNotebookGuid(String notebookName, boolean isNewLinkedNb) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean isWorkspaceAssociated(String nbGuid, boolean isBusiness) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            @Nullable
            public LinkedNotebookInfo getLinkedNotebookLinkInfo(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean existsInRemoteNotebooks(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public Maybe<LinkedNotebookInfo> queryLinkedNotebookInfo(SQLiteDatabase db, String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Maybe.empty();
            }

            @Override
            public LinkedNotebook getLinkedNotebook(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public int countNotes(String nbGuid, boolean isLinked, boolean activeOnly) {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public boolean markNotebookDirty(String notebookGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public WorkspaceNotebook getNotebookDetails(String nbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public String resolveNameError(String originalName, NameCheckResult.NameError nameError,
                    boolean linked) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public NotebookRow getNotebookRow(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean hasRelatedNotebooks(String notebookGuid, boolean linked) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public NotebookRow getNotebookRowByGuid(String notebookGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean isNotebookNameTaken(String name) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public DirtyNotebook getDirtyNotebook(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Observable<Float> observeDownloadProgress(String notebookGuid, boolean linked) {
                log.warn("Called on no-op notebook util", null);
                return Observable.empty();
            }

            @Override
            public String getNotebookName(@NonNull String nbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public void refreshNoteCount(String notebookGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
            }

            @Override
            @NonNull
            public List<Contact2> getSharedRecipients(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Collections.emptyList();
            }

            @Override
            public Completable moveWorkspaceAssociations(String oldNbGuid, String newNbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Completable.complete();
            }

            @Override
            public int getSharedStatus(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public Single markDirtyAndSync(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Single.just(0);
            }

            @Override
            @NonNull
            public List<Integer> getSharedUserIds(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Collections.emptyList();
            }

            @Override
            public void updateNoteCount(String nbGuid, boolean isLinked, boolean increment, int count) {
                log.warn("Called on no-op notebook util", null);
            }

            @Override
            public long getNotebookSize(String notebookGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return 0L;
            }

            @Override
            public void setOffline(String nbGuid, boolean isLinked, boolean offline) {
                log.warn("Called on no-op notebook util", null);
            }

            @Override
            public int getShareCount(String nbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public void setOrder(String nbGuid, boolean isLinked, long order) {
                log.warn("Called on no-op notebook util", null);
            }

            @Override
            public int getShareRecipientCount(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public Completable markWorkspaceAssociationDirty(String notebookGuid, boolean dirty) {
                log.warn("Called on no-op notebook util", null);
                return Completable.complete();
            }

            @Override
            public Observable<String> getOfflineNotebookGuids(boolean isDraggable, boolean isBusiness) {
                log.warn("Called on no-op notebook util", null);
                return Observable.empty();
            }

            @Override
            public boolean hasStackNotebooks(String stackName, boolean business) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public String getWorkspaceGuid(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean replaceNotebookGuid(String oldNbGuid, String newNbGuid) throws IOException {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public int getOwnedSharedNotebookCount() {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public void updateSharedNoteCount(String nbGuid, boolean isLinked, boolean oldStatus,
                    boolean newStatus) {
                log.warn("Called on no-op notebook util", null);
            }

            @Override
            public int getNotebookCount() {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public NotebookQueryResult queryBusinessNotebooks(int sortOrder, boolean allowSelectContext) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public NotebookQueryResult queryAllNotebooks(int sortOrder, boolean allowSelectContext,
                    boolean allowSelectCheckMark, boolean includeBusiness) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public NotebookQueryResult queryOwnNotebooks(int sortOrder, boolean allowSelectContext,
                    boolean allowSelectCheckMark, boolean excludeJoined) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public int notebookCount(boolean excludeJoined) {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public int linkedNotebookCount() {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public boolean linkedNotebookExists(String guid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public boolean isLinkedNotebookLoaded(String linkedNotebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public boolean isLinkedNotebookRefreshed(String linkedNotebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public boolean notebookExists(String guid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public int addNotebookSize(String notebookGuid, long notebookSize) {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public NotebookFilterState fillNotebookViewItem(Cursor cursor, NotebookFilterState state,
                    boolean searching) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Completable updateWorkspaceAssociation(String nbGuid, String workspaceGuid, boolean sync) {
                log.warn("Called on no-op notebook util", null);
                return Completable.complete();
            }

            @Override
            public NotebookQueryResult getNotebookPage(int refreshPolicy, boolean isLinked, boolean descOrder,
                    boolean fetchGuid) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Observable<RemoteNotebook> observeBusinessNotebooks() {
                log.warn("Called on no-op notebook util", null);
                return Observable.empty();
            }

            @Override
            public int getBusinessNotebookCount(boolean refresh) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public Observable<RemoteNotebook> observeLinkedNotebooks(String nbGuid) {
                // Unlike the other members, this one returns its empty stream without logging a
                // warning.
                return Observable.empty();
            }

            @Override
            public Map<Integer, Avatar> getAvatars(Context context, String nbGuid, boolean linked) {
                log.warn("Called on no-op notebook util", null);
                return Collections.emptyMap();
            }

            @Override
            public Dialog createOfflineUpsellDialog(Activity activity, String source, FeatureFlags purchaseTest,
                    GtmTestConfig2 headlineTest) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Maybe<RemoteNotebook> observeRemoteNotebook(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Maybe.empty();
            }

            @Override
            public boolean canShareNotebook(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public String getLinkedNotebookGuid(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public String sanitizeName(String dirty) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Maybe<RemoteNotebook> observeNotebook(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Maybe.empty();
            }

            @Override
            public void closeCursor(NotebookQueryResult result, String logMessage) {
                log.warn("Called on no-op notebook util", null);
            }

            @Override
            public NotebookPermissionInfo getNotebookBusinessInfo(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Observable<String> getStackName(String stackNbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return Observable.empty();
            }

            @Override
            public Dialog createDeleteNotebookDialog(String notebookGuid, String notebookName,
                    EvernoteFragment fragment, EvernoteFragmentActivity activity) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            @NonNull
            public NotebookQueryResult getNotebookPageFor(int refreshPolicy, String filterType,
                    String filterValue) throws Exception {
                log.warn("Called on no-op notebook util", null);
                // A fresh result object instead of null keeps the @NonNull promise for callers
                // that read its fields.
                return new NotebookQueryResult();
            }

            @Override
            @NonNull
            public NameCheckResult validateNotebookName(String name, boolean linked) {
                log.warn("Called on no-op notebook util", null);
                // The result carries no error, guid or intent, so a caller that checks only error
                // sees the name as accepted although no notebook was created.
                return new NameCheckResult();
            }

            @Override
            public int getBusinessNotebookTotal() {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            @NonNull
            public NameCheckResult validateAndFixName(String name, boolean linked) {
                log.warn("Called on no-op notebook util", null);
                // Delegates to validateNotebookName above, which logs its own warning, so one call
                // here logs twice.
                return validateNotebookName(name, linked);
            }

            @Override
            public NotebookRestrictions getNotebookPermissions(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
                // Default restrictions rather than null, the same value the implementation returns
                // for an empty guid or a missing row.
                return DimensionUtil.defaultRestrictions();
            }

            @Override
            public boolean isNoteInNotebook(String noteGuid, String nbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public int getLinkedUpdateCount(@NonNull String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                // -1 is the same value the implementation's orElse produces when no linked row
                // exists.
                return -1;
            }

            @Override
            public boolean nameExists(String name, boolean includeLinked, boolean linkedOnly) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public int getUsn(String nbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public boolean nameExistsInNotebooks(String name, boolean includeLinked, boolean linkedOnly,
                    boolean allowOneMatch) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public Intent getBusinessNotebookIntent(String nbGuid, String name, int nbRestrictions,
                    boolean isPublished) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Single<Integer> observeShareCount(String notebookGuid, boolean linked) {
                log.warn("Called on no-op notebook util", null);
                return Single.just(0);
            }

            @Override
            public Intent getOfflineNotebooksIntent(boolean isBusiness) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Observable<BaseAccount> observeNotebookAccount(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Observable.empty();
            }

            @Override
            public Intent getLinkedNotebookIntent(String nbGuid, String name, int nbRestrictions) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Map<String, Integer> getShareCounts() {
                log.warn("Called on no-op notebook util", null);
                return Collections.emptyMap();
            }

            @Override
            public Intent getViewNotebookIntent(String notebookGuid, boolean isNewLinkedNb) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public Maybe<String> observeWorkspaces(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return Maybe.empty();
            }

            @Override
            public Intent getPersonalNotebookIntent(String nbGuid, String name) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public int getBusinessId(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public Intent getBusinessStackIntent(String stackName, boolean isBusinessStack) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public NotebookFilterState fillLinkedNotebookView(Cursor cursor, NotebookFilterState state,
                    boolean searching) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId,
                    Logger2 log, @Nullable String tag) {
                // Here log names the parameter, which shadows the static field, so the warning
                // goes to the caller's logger.
                log.warn("Called on no-op notebook util", null);
            }

            @Override
            public NotebookQueryResult getNotebookPageForType(int refreshPolicy, boolean isLinked)
                    throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public void evictCache(String notebookGuid) {
                log.warn("Called on no-op notebook util", null);
            }

            @Override
            public NotebookQueryResult getNotebookPageFiltered(int refreshPolicy, boolean isLinked,
                    boolean descOrder, boolean fetchGuid) throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public boolean hasBusinessId(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public int getNotebookCountTotal() throws Exception {
                log.warn("Called on no-op notebook util", null);
                return 0;
            }

            @Override
            public boolean isBusinessNotebook(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public List<RemoteNotebook> getBusinessNotebooksToCatchUp() {
                log.warn("Called on no-op notebook util", null);
                return Collections.emptyList();
            }

            @Override
            public boolean isNoneSyncMode(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public List<String> getBusinessStacks() throws Exception {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            @NonNull
            public boolean hasRemoteNotebook(String nbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public Observable<String> observeGuid() {
                log.warn("Called on no-op notebook util", null);
                return Observable.empty();
            }

            @Override
            public boolean isNotebookOffline(String nbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public boolean isOwnNotebook(String linkedNbGuid) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public Intent createShareNotebookIntent(String notebookGuid, String notebookName) {
                log.warn("Called on no-op notebook util", null);
                // An empty Intent rather than null, so callers receive a non-null Intent to add
                // extras to.
                return new Intent();
            }

            @Override
            public boolean prepareNotebook(String notebookGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return false;
            }

            @Override
            public String getNotebookGuid(String nbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }

            @Override
            public String getSearchContextQuery(String nbGuid, boolean isLinked) {
                log.warn("Called on no-op notebook util", null);
                return null;
            }
        };
    }

    /**
     * A new implementation is built on every call, each with its own share-count cache and
     * notebook loader; an invalid account gets the shared placeholder instead.
     */
    public static NotebookUtil forAccount(@NonNull BaseAccount account) {
        return account.isValid() ? new NotebookUtilImpl(account) : NO_OP;
    }

    /**
     * The implementation asks its loader's getCooperationSpaceGuid for the "name" column;
     * observeGuid makes the same call for "guid".
     */
    public abstract Observable<String> observeName();

    /**
     * True only when the remote_notebooks row with this guid has published_to_business equal to 1;
     * an empty guid, a missing row or a failed query all give false.
     */
    public abstract boolean isNotebookPublished(String notebookGuid);

    /**
     * Implemented as the loader's business-notebook filter with type in the filter-text slot,
     * filterType in the sort slot and false as the order flag.
     */
    public abstract NotebookQueryResult loadNotebook(String type, int filterType) throws Exception;

    /** Notebooks whose name matches text (business ones too when includeBusiness is set). */
    public abstract NotebookQueryResult filterNotebooks(String text, int sortOrder, boolean includeBusiness)
            throws Exception;

    /** Personal notebooks whose name matches text. */
    public abstract NotebookQueryResult filterOwnNotebooks(String text, int sortOrder) throws Exception;

    /** Business notebooks whose name matches text. */
    public abstract NotebookQueryResult filterBusinessNotebooks(String text, int sortOrder) throws Exception;

    /**
     * Throws NoteNotFoundException when remote_notebooks holds no row with this guid; any other
     * failure reads as not writable. The restrictions lookup blocks the calling thread.
     */
    @WorkerThread
    public abstract boolean isNotebookWritable(String notebookGuid) throws NoteNotFoundException;

    /**
     * Same loader call as loadNotebook, with descOrder forwarded as the third argument.
     */
    public abstract NotebookQueryResult loadNotebookFiltered(String type, int filterType, boolean descOrder)
            throws Exception;

    /**
     * A guid with no linked row counts as revoked, so unknown notebooks report true.
     */
    public abstract boolean isSyncRevoked(String nbGuid);

    public abstract NotebookQueryResult loadNotebookPartial(String type, int filterType, boolean descOrder)
            throws Exception;

    /**
     * Reads share_name_dirty of the linked row with this guid; false when there is no row.
     */
    public abstract boolean isShareNameDirty(String linkedNbGuid);

    /**
     * Forwarded unchanged to the loader's four-argument getFilterNotebooks, so linkedNbGuid fills
     * the filter-text slot and visited the include-business slot that filterNotebooks uses.
     */
    public abstract NotebookQueryResult loadNotebookFull(String linkedNbGuid, int refreshPolicy, boolean visited,
            boolean descOrder) throws Exception;

    public abstract boolean isStackDirty(String linkedNbGuid);

    public abstract NotebookQueryResult loadNotebookSimple(String type, int filterType) throws Exception;

    public abstract Single<Boolean> observeWorkspaceAssociationDirty(String notebookGuid);

    /**
     * Exact, case-sensitive name match, unlike the lower() comparisons used by the name-taken
     * checks; null for an empty name, no match or a failed query.
     */
    public abstract String findNotebookGuid(String notebookName, boolean isNewLinkedNb);

    /**
     * False for any non-business call; for a business one, the linked row's notebook_guid must map
     * to a workspace.
     */
    public abstract boolean isWorkspaceAssociated(String nbGuid, boolean isBusiness);

    @Nullable
    public abstract LinkedNotebookInfo getLinkedNotebookLinkInfo(String nbGuid);

    /**
     * Keyed by remote_notebooks.guid, the linked row's own id, not by its notebook_guid column.
     */
    public abstract boolean existsInRemoteNotebooks(String nbGuid);

    /**
     * db only picks the scheduler the query subscribes on; the rows come through the linked
     * notebooks provider URI, and errors end the Maybe empty.
     */
    public abstract Maybe<LinkedNotebookInfo> queryLinkedNotebookInfo(SQLiteDatabase db, String nbGuid);

    public abstract LinkedNotebook getLinkedNotebook(String nbGuid);

    /**
     * A null guid counts 0. Active-only counts need is_active equal to 1; linked notes are matched
     * on their linked_notebook_guid column.
     */
    public abstract int countNotes(@Nullable String nbGuid, boolean isLinked, boolean activeOnly);

    /**
     * True when at least one row was updated; linked rows are matched by their guid, personal ones
     * by guid in notebooks.
     */
    public abstract boolean markNotebookDirty(String notebookGuid, boolean isLinked);

    /**
     * Linked notebooks are looked up by notebook_guid here, personal ones by guid; null when no
     * row matches.
     */
    public abstract WorkspaceNotebook getNotebookDetails(String nbGuid, boolean isLinked);

    /**
     * Returns originalName unchanged when nameError is null.
     */
    public abstract String resolveNameError(String originalName, NameCheckResult.NameError nameError,
            boolean linked);

    /**
     * Same as getNotebookRowByGuid with isLinked false, so it matches on the linked row's guid
     * column.
     */
    public abstract NotebookRow getNotebookRow(String notebookGuid);

    public abstract boolean hasRelatedNotebooks(String notebookGuid, boolean linked);

    /**
     * Both cases read the linked notebooks URI; isLinked only switches the key column between
     * notebook_guid and guid.
     */
    public abstract NotebookRow getNotebookRowByGuid(String notebookGuid, boolean isLinked);

    public abstract boolean isNotebookNameTaken(String name);

    /**
     * The guid of the user's own notebook with this name (case-insensitive), or "" when there is
     * none (NotebooksPreferenceFragment's loader; its listener is not called here, the result goes
     * through the loader's Single).
     */
    @NonNull
    public Object lookupNotebook(String name, Object listener) {
        // A null name skips the lookup; a null name and an unmatched name both produce the
        // empty-string result, so callers cannot tell them apart.
        String guid = name == null ? null : findNotebookGuidByName(name);
        return guid == null ? "" : guid;
    }

    /** The guid of the own notebook named name (case-insensitive), or null. */
    @Nullable
    protected String findNotebookGuidByName(@NonNull String name) {
        // Base default; the placeholder inherits it, so lookupNotebook on the placeholder answers
        // with the empty-string result for every name.
        return null;
    }

    public abstract DirtyNotebook getDirtyNotebook(String notebookGuid);

    /**
     * Emits values until one reaches 1.0, then completes; values are delivered on the main thread.
     */
    public abstract Observable<Float> observeDownloadProgress(String notebookGuid, boolean linked);

    @Nullable
    public abstract String getNotebookName(@NonNull String nbGuid, boolean isLinked);

    /**
     * Recounts active notes and overwrites note_count; a count query that returns no row leaves
     * the stored value untouched.
     */
    public abstract void refreshNoteCount(String notebookGuid, boolean isLinked);

    @NonNull
    public abstract List<Contact2> getSharedRecipients(String nbGuid);

    public abstract Completable moveWorkspaceAssociations(String oldNbGuid, String newNbGuid);

    /**
     * The numeric codes are listed on the implementation.
     */
    public abstract int getSharedStatus(String nbGuid);

    public abstract Single markDirtyAndSync(String nbGuid);

    @NonNull
    public abstract List<Integer> getSharedUserIds(String nbGuid);

    /**
     * Adds count when increment is set and subtracts it otherwise, starting from 0 when the
     * notebook row is not found.
     */
    public abstract void updateNoteCount(String nbGuid, boolean isLinked, boolean increment, int count);

    /**
     * Adjusts the note count of a notebook after a note was written: removeOld means the note was
     * counted in this notebook before, addNew that it counts there now. Only a change moves the
     * count (by one); when both or neither hold, the count stays.
     */
    public void updateNoteCounts(String nbGuid, boolean isLinked, boolean removeOld, boolean addNew) {
        if (removeOld == addNew) {
            return;
        }
        // Example: removeOld true and addNew false calls updateNoteCount with increment false and
        // count 1, lowering the stored count by one; true and true returns above without a write.
        updateNoteCount(nbGuid, isLinked, addNew, 1);
    }

    /** Stores size as the notebook's size (personal notebooks table); returns the rows updated. */
    public int updateNotebookSize(String notebookGuid, long size) {
        // Base default writes nothing and reports 0 rows; the implementation overrides it, the
        // placeholder does not.
        return 0;
    }

    public abstract long getNotebookSize(String notebookGuid, boolean isLinked);

    /**
     * Linked notebooks switch sync_mode between ALL and META, personal ones their offline column;
     * either way a sync is started afterwards.
     */
    public abstract void setOffline(String nbGuid, boolean isLinked, boolean offline);

    /**
     * Fetches the shares through a NotebookShareSession; observeShareCount wraps this method in a
     * per-notebook cache.
     */
    public abstract int getShareCount(String nbGuid, boolean isLinked);

    /**
     * Writes nb_order directly; the intent builders below pass System.currentTimeMillis() as the
     * order each time they build an intent.
     */
    public abstract void setOrder(String nbGuid, boolean isLinked, long order);

    public abstract int getShareRecipientCount(String nbGuid);

    public abstract Completable markWorkspaceAssociationDirty(String notebookGuid, boolean dirty);

    /**
     * isDraggable chooses linked rows with sync_mode ALL over personal rows with offline set;
     * isBusiness only matters for the linked rows.
     */
    public abstract Observable<String> getOfflineNotebookGuids(boolean isDraggable, boolean isBusiness);

    public abstract boolean hasStackNotebooks(String stackName, boolean business);

    /**
     * Maps a linked row's guid to its notebook_guid; null when no row matches.
     */
    public abstract String getWorkspaceGuid(String notebookGuid);

    /**
     * Runs its workspace-association move with blockingAwait, so the whole call blocks until that
     * write finishes.
     */
    @WorkerThread
    public abstract boolean replaceNotebookGuid(String oldNbGuid, String newNbGuid) throws IOException;

    public abstract int getOwnedSharedNotebookCount();

    public abstract void updateSharedNoteCount(String nbGuid, boolean isLinked, boolean oldStatus,
            boolean newStatus);

    /**
     * -1 when the count query fails or returns nothing; notebookCount clamps that to 0.
     */
    public abstract int getNotebookCount();

    /** The business notebooks, for a notebook picker. */
    public abstract NotebookQueryResult queryBusinessNotebooks(int sortOrder, boolean allowSelectContext)
            throws Exception;

    /** The own and joined notebooks, and the business ones when includeBusiness is set. */
    public abstract NotebookQueryResult queryAllNotebooks(int sortOrder, boolean allowSelectContext,
            boolean allowSelectCheckMark, boolean includeBusiness) throws Exception;

    /** The own notebooks, and the joined (shared with the user) ones unless excludeJoined is set. */
    public abstract NotebookQueryResult queryOwnNotebooks(int sortOrder, boolean allowSelectContext,
            boolean allowSelectCheckMark, boolean excludeJoined) throws Exception;

    /** Number of the user's notebooks, plus the joined ones unless excludeJoined is set. */
    public abstract int notebookCount(boolean excludeJoined);

    /** Number of linked (joined and business) notebooks. */
    public abstract int linkedNotebookCount();

    /** Whether a linked notebook with this guid is stored. */
    public abstract boolean linkedNotebookExists(String guid);

    /** Whether the linked notebook is stored locally (its row was loaded). */
    public abstract boolean isLinkedNotebookLoaded(String linkedNotebookGuid);

    /** Whether the linked notebook has been synced from the service at least once. */
    public abstract boolean isLinkedNotebookRefreshed(String linkedNotebookGuid);

    /** Whether a notebook with this guid is stored (a linked one when isLinked). */
    public abstract boolean notebookExists(String guid, boolean isLinked);

    /**
     * Adds to the stored size under the guid lock and returns the rows updated; 0 when the guid is
     * empty or the size cannot be read.
     */
    public abstract int addNotebookSize(String notebookGuid, long notebookSize);

    public abstract NotebookFilterState fillNotebookViewItem(Cursor cursor, NotebookFilterState state,
            boolean searching);

    /**
     * The work runs on the database scheduler inside one transaction; an empty workspaceGuid
     * removes the association.
     */
    public abstract Completable updateWorkspaceAssociation(String nbGuid, String workspaceGuid, boolean sync);

    public abstract NotebookQueryResult getNotebookPage(int refreshPolicy, boolean isLinked, boolean descOrder,
            boolean fetchGuid) throws Exception;

    public abstract Observable<RemoteNotebook> observeBusinessNotebooks();

    public abstract int getBusinessNotebookCount(boolean refresh) throws Exception;

    public abstract Observable<RemoteNotebook> observeLinkedNotebooks(String nbGuid);

    public abstract Map<Integer, Avatar> getAvatars(Context context, String nbGuid, boolean linked);

    public abstract Dialog createOfflineUpsellDialog(Activity activity, String source, FeatureFlags purchaseTest,
            GtmTestConfig2 headlineTest);

    public abstract Maybe<RemoteNotebook> observeRemoteNotebook(String nbGuid);

    /**
     * Personal notebooks can be shared; linked ones need both share restrictions off.
     */
    public abstract boolean canShareNotebook(String nbGuid);

    public abstract String getLinkedNotebookGuid(String notebookGuid);

    /**
     * Replaces CR and LF with spaces and trims; null and empty input come back as they are.
     */
    public abstract String sanitizeName(String dirty);

    public abstract Maybe<RemoteNotebook> observeNotebook(String nbGuid);

    public abstract void closeCursor(NotebookQueryResult result, String logMessage);

    /**
     * null when the linked row is missing or the lookup fails.
     */
    public abstract NotebookPermissionInfo getNotebookBusinessInfo(String notebookGuid);

    public abstract Observable<String> getStackName(String stackNbGuid, boolean isLinked);

    public abstract Dialog createDeleteNotebookDialog(String notebookGuid, String notebookName,
            EvernoteFragment fragment, EvernoteFragmentActivity activity);

    @NonNull
    public abstract NotebookQueryResult getNotebookPageFor(int refreshPolicy, String filterType, String filterValue)
            throws Exception;

    @NonNull
    public abstract NameCheckResult validateNotebookName(String name, boolean linked);

    /**
     * Creates a local notebook (a business one when business is set) named name: the result holds
     * the new notebook's guid, or the name error and no notebook is created. validateNotebookName
     * does exactly this.
     */
    @NonNull
    public NameCheckResult createNotebook(String name, boolean business) {
        // business is passed as validateNotebookName's linked flag, so a business notebook is
        // inserted through the linked notebooks URI; on the placeholder this yields an empty
        // result.
        return validateNotebookName(name, business);
    }

    public abstract int getBusinessNotebookTotal();

    /**
     * Validates the name; if it has an error, the name is corrected (trimmed, suffixed with a number
     * such as (1) when taken) and validated again.
     */
    @NonNull
    public abstract NameCheckResult validateAndFixName(String name, boolean linked);

    /**
     * The implementation starts from default restrictions and keeps them for an empty guid, a
     * missing row or a failed query.
     */
    public abstract NotebookRestrictions getNotebookPermissions(String notebookGuid);

    public abstract boolean isNoteInNotebook(String noteGuid, String nbGuid, boolean isLinked);

    /**
     * -1 when no linked row has this guid.
     */
    public abstract int getLinkedUpdateCount(@NonNull String nbGuid);

    public abstract boolean nameExists(String name, boolean includeLinked, boolean linkedOnly);

    /**
     * -1 when the notebook row is missing.
     */
    public abstract int getUsn(String nbGuid, boolean isLinked);

    /**
     * allowOneMatch lets a notebook keep its own name during a rename check: one matching row is
     * then not a clash.
     */
    public abstract boolean nameExistsInNotebooks(String name, boolean includeLinked, boolean linkedOnly,
            boolean allowOneMatch);

    public abstract Intent getBusinessNotebookIntent(String nbGuid, String name, int nbRestrictions,
            boolean isPublished);

    /**
     * The returned Single is cached per notebook guid until evictCache removes it or the cache
     * pushes it out.
     */
    public abstract Single<Integer> observeShareCount(String notebookGuid, boolean linked);

    public abstract Intent getOfflineNotebooksIntent(boolean isBusiness);

    /**
     * Scores every account the account manager lists and emits at most one, on the io scheduler.
     */
    public abstract Observable<BaseAccount> observeNotebookAccount(String nbGuid);

    public abstract Intent getLinkedNotebookIntent(String nbGuid, String name, int nbRestrictions);

    public abstract Map<String, Integer> getShareCounts();

    /**
     * Throws on the main thread; otherwise null when no notebook matches or any lookup fails, a
     * revoked linked notebook included.
     */
    @WorkerThread
    public abstract Intent getViewNotebookIntent(String notebookGuid, boolean isNewLinkedNb) throws Exception;

    public abstract Maybe<String> observeWorkspaces(String nbGuid);

    public abstract Intent getPersonalNotebookIntent(String nbGuid, String name);

    /**
     * -1 when no linked row has this notebook_guid or the lookup fails.
     */
    public abstract int getBusinessId(String nbGuid);

    public abstract Intent getBusinessStackIntent(String stackName, boolean isBusinessStack);

    public abstract NotebookFilterState fillLinkedNotebookView(Cursor cursor, NotebookFilterState state,
            boolean searching);

    public abstract void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, Logger2 log,
            @Nullable String tag);

    public abstract NotebookQueryResult getNotebookPageForType(int refreshPolicy, boolean isLinked) throws Exception;

    /**
     * Drops cached share counts for the guid and for its linked row's guid.
     */
    @WorkerThread
    public abstract void evictCache(String notebookGuid);

    public abstract NotebookQueryResult getNotebookPageFiltered(int refreshPolicy, boolean isLinked,
            boolean descOrder, boolean fetchGuid) throws Exception;

    /**
     * True only for a positive business id; the -1 not-found value and 0 both read false.
     */
    public abstract boolean hasBusinessId(String nbGuid);

    public abstract int getNotebookCountTotal() throws Exception;

    public abstract boolean isBusinessNotebook(String nbGuid);

    public abstract List<RemoteNotebook> getBusinessNotebooksToCatchUp();

    /**
     * A missing linked row gives false here, whereas isSyncRevoked treats a missing row as
     * revoked.
     */
    public abstract boolean isNoneSyncMode(String nbGuid);

    public abstract List<String> getBusinessStacks() throws Exception;

    /**
     * True when the remote row with this guid has a notebook_guid value.
     */
    public abstract boolean hasRemoteNotebook(String nbGuid);

    public abstract Observable<String> observeGuid();

    public abstract boolean isNotebookOffline(String nbGuid, boolean isLinked);

    /** True when the linked notebook of that guid belongs to this account's own user. */
    public abstract boolean isOwnNotebook(String linkedNbGuid);

    /** The message composer, set to share the notebook (guid and title) with others. */
    public abstract Intent createShareNotebookIntent(String notebookGuid, String notebookName);

    /**
     * Checks the notebook a note is about to be created in; returns false (and logs) when this
     * account does not hold it.
     */
    public abstract boolean prepareNotebook(String notebookGuid, boolean isLinked);

    /**
     * The service guid of the notebook: for a linked (workspace) notebook the notebook_guid of its
     * linked notebook row, for a personal one the guid itself (null when a linked one is unknown).
     */
    public abstract String getNotebookGuid(String nbGuid, boolean isLinked);

    /** The search query ({@code notebook:"name"}) that limits a search to that notebook. */
    public abstract String getSearchContextQuery(String nbGuid, boolean isLinked);

    /**
     * Bound to one account for its lifetime; every query runs against that account's database or
     * provider, and the cache and loader below belong to this instance alone.
     */
    private static final class NotebookUtilImpl extends NotebookUtil {
        /**
         * Holds at most 250 Singles keyed "notebook_shares_" + guid. Synchronizing on the cache
         * object makes the get-then-put in observeShareCount one step, so two callers cannot each
         * create a Single for the same key.
         */
        private final LruCache<String, Single<Integer>> sharesCache = new LruCache<>(250);
        private final BaseAccount account;
        /**
         * List, count, size and avatar queries delegate to this loader, built for the same
         * account.
         */
        private final NotebookCursorLoader notebookQuery;

        NotebookUtilImpl(BaseAccount account) {
            this.account = account;
            notebookQuery = new NotebookCursorLoader(account);
        }

        /**
         * Each call opens through the account's database helper and can throw IOException; callers
         * catch it or declare it.
         */
        private SQLiteDatabase getWritableDb() throws IOException {
            return account.getDatabase().getWritableDatabase();
        }

        private void evictShareCache(String notebookGuid) {
            // The key format must match observeShareCount exactly, e.g. guid "abc" gives
            // "notebook_shares_abc", or the eviction misses.
            String key = "notebook_shares_" + notebookGuid;
            synchronized (sharesCache) {
                sharesCache.remove(key);
            }
        }

        // allowOneMatch: a single match (the notebook itself) does not count as taken
        private boolean hasMatchingNotebook(String name, boolean allowOneMatch, boolean linked,
                boolean includeBusiness) {
            // Searches personal names in notebooks or share names in remote_notebooks and only
            // reports whether enough rows match; the matching rows themselves are not read.
            ProviderQueries.SqlQuery query = new ProviderQueries.SqlQuery();
            if (linked) {
                // Both sides are lowercased, so "Work" and "work" count as the same name. When
                // business notebooks are excluded, only linked rows with no business_id are
                // matched by name.
                String where = "lower(share_name)=?" + (!includeBusiness ? " AND business_id IS NULL " : "");
                query.from("remote_notebooks").select("guid").where(where).args(name.toLowerCase());
            } else {
                // Personal names have no business filter; includeBusiness only affects the linked
                // branch.
                query.from("notebooks").select("guid")
                        .where("lower(name)=?").args(name.toLowerCase());
            }
            // Two rows settle every case, since the test below compares the count with 0 or 1.
            // With allowOneMatch true, one match gives 1 > 1, false (free), and a second gives 2 >
            // 1, true (taken); with allowOneMatch false, one match gives 1 > 0, true.
            query.limit(2);
            return query.execute(account).count() > (allowOneMatch ? 1 : 0);
        }

        @Override
        public Observable<String> observeName() {
            NotebookCursorLoader loader = notebookQuery;
            if (loader != null) {
                return loader.getCooperationSpaceGuid("name");
            }
            return Observable.just("");
        }

        @Override
        public boolean isNotebookPublished(String notebookGuid) {
            // Null or empty guids return before the database is opened.
            if (TextUtils.isEmpty(notebookGuid)) {
                return false;
            }
            boolean published = false;
            try {
                // Matched on remote_notebooks.guid, so a personal notebook guid finds no row and
                // reads as unpublished.
                Cursor cursor = getWritableDb().query("remote_notebooks", new String[]{"published_to_business"},
                        "guid=?", new String[]{notebookGuid}, null, null, null);
                if (cursor != null) {
                    try {
                        // Only the stored value 1 counts; any other value, or no row, leaves
                        // published false.
                        if (cursor.moveToFirst() && cursor.getInt(0) == 1) {
                            published = true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // Failures, including getWritableDb's IOException, are logged and swallowed.
                log.error("Failed to get isNotebookPublished", e);
            }
            return published;
        }

        @Override
        public NotebookQueryResult loadNotebook(String type, int filterType) throws Exception {
            // Same loader call as filterBusinessNotebooks; type fills the filter-text slot and
            // filterType the sort slot.
            return notebookQuery.getFilterBusinessNotebooks(type, filterType, false);
        }

        @Override
        public NotebookQueryResult filterNotebooks(String text, int sortOrder, boolean includeBusiness)
                throws Exception {
            // The trailing false is the slot loadNotebookFull fills with descOrder.
            return notebookQuery.getFilterNotebooks(text, sortOrder, includeBusiness, false);
        }

        @Override
        public NotebookQueryResult filterOwnNotebooks(String text, int sortOrder) throws Exception {
            return notebookQuery.getFilterPersonalOnlyNotebooks(text, sortOrder);
        }

        @Override
        public NotebookQueryResult filterBusinessNotebooks(String text, int sortOrder) throws Exception {
            return notebookQuery.getFilterBusinessNotebooks(text, sortOrder, false);
        }

        @Override
        public boolean isNotebookWritable(String notebookGuid) throws NoteNotFoundException {
            try {
                // Goes through account.notebookUtil() rather than this, so the existence check
                // runs on whatever instance the account supplies.
                if (!account.notebookUtil().existsInRemoteNotebooks(notebookGuid)) {
                    throw new NoteNotFoundException("Notebook: " + notebookGuid);
                }
                // blockingGet waits for the restrictions Single on the calling thread before the
                // writable check.
                return DimensionUtil.isWritable(
                        (NotebookRestrictions) NotePermissionHelper.getRestrictions(account, notebookGuid).blockingGet());
            } catch (Exception e) {
                log.error("Exception while checking if notebook is writable", e);
                // Only NoteNotFoundException escapes; every other exception is logged and answered
                // with false.
                if (e instanceof NoteNotFoundException) {
                    throw (NoteNotFoundException) e;
                }
                return false;
            }
        }

        @Override
        public NotebookQueryResult loadNotebookFiltered(String type, int filterType, boolean descOrder)
                throws Exception {
            return notebookQuery.getFilterBusinessNotebooks(type, filterType, descOrder);
        }

        @Override
        public boolean isSyncRevoked(String nbGuid) {
            QueryValue<Integer> syncMode = getSyncMode(nbGuid);
            SharingLevel revoked = SharingLevel.REVOKED;
            // Example: no row gives orElse(REVOKED), so the comparison is true; a stored META
            // value compares unequal and gives false.
            return syncMode.orElse(Integer.valueOf(revoked.getValue())).intValue() == revoked.getValue();
        }

        @Override
        public NotebookQueryResult loadNotebookPartial(String type, int filterType, boolean descOrder)
                throws Exception {
            return notebookQuery.getFilterNotebooks(type, filterType, descOrder, false);
        }

        @Override
        public boolean isShareNameDirty(String linkedNbGuid) {
            // mapFirst reads only the first row, StringConverter.BOOLEAN converts the column, and
            // a missing row becomes FALSE.
            return (Boolean) ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                    .select("share_name_dirty")
                    .whereEquals("guid", linkedNbGuid)
                    .execute(account)
                    .mapFirst(StringConverter.BOOLEAN)
                    .orElse(Boolean.FALSE);
        }

        @Override
        public NotebookQueryResult loadNotebookFull(String linkedNbGuid, int refreshPolicy, boolean visited,
                boolean descOrder) throws Exception {
            return notebookQuery.getFilterNotebooks(linkedNbGuid, refreshPolicy, visited, descOrder);
        }

        @Override
        public boolean isStackDirty(String linkedNbGuid) {
            // Same pattern as isShareNameDirty, reading stack_dirty instead.
            return (Boolean) ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                    .select("stack_dirty")
                    .whereEquals("guid", linkedNbGuid)
                    .execute(account)
                    .mapFirst(StringConverter.BOOLEAN)
                    .orElse(Boolean.FALSE);
        }

        @Override
        public NotebookQueryResult loadNotebookSimple(String type, int filterType) throws Exception {
            return notebookQuery.getFilterPersonalOnlyNotebooks(type, filterType);
        }

        @Override
        public Single<Boolean> observeWorkspaceAssociationDirty(String notebookGuid) {
            // Keyed by notebook_guid, unlike most linked lookups here that use guid; first(FALSE)
            // emits false when the query yields no row.
            return ProviderQueries.query("remote_notebooks")
                    .select("workspace_association_dirty")
                    .where("notebook_guid=?")
                    .args(notebookGuid)
                    .executeAsync(account, StringConverter.BOOLEAN)
                    .first(Boolean.FALSE);
        }

        @Override
        public String findNotebookGuid(String notebookName, boolean isNewLinkedNb) {
            // Empty or null names return null without a query.
            if (TextUtils.isEmpty(notebookName)) {
                return null;
            }
            String guid = null;
            Cursor cursor = null;
            try {
                // The SQL aliases the column as query; only index 0 of the first row is read, so
                // with several equal names the first row the database returns wins.
                cursor = account.getDatabase().getWritableDatabase()
                        .rawQuery(isNewLinkedNb ? "SELECT guid AS query FROM remote_notebooks WHERE share_name = ?"
                                : "SELECT guid AS query FROM notebooks WHERE name = ?", new String[]{notebookName});
                if (cursor != null && cursor.moveToFirst()) {
                    guid = cursor.getString(0);
                }
            } catch (Exception ex) {
                // Errors are logged and the method falls through to return null.
                log.error("exception while querying", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return guid;
        }

        @Override
        public boolean isWorkspaceAssociated(String nbGuid, boolean isBusiness) {
            if (isBusiness) {
                // notebookGuid here holds the linked row's notebook_guid, the key the workspace
                // lookup uses.
                String notebookGuid = getWorkspaceGuid(nbGuid);
                if (notebookGuid != null) {
                    // Associated when a workspace holds the notebook; no workspace or an error
                    // means not associated.
                    return account.workspaceDao().getWorkspaceForNotebook(notebookGuid)
                            .map(workspace -> Boolean.TRUE)
                            .onErrorReturnItem(Boolean.FALSE)
                            .blockingGet(Boolean.FALSE);
                }
            }
            return false;
        }

        @Override
        @Nullable
        public LinkedNotebookInfo getLinkedNotebookLinkInfo(String nbGuid) {
            try {
                // Query errors already end the Maybe empty, and blockingGet then returns null; the
                // catch covers getWritableDb failing.
                return queryLinkedNotebookInfo(getWritableDb(), nbGuid).blockingGet();
            } catch (Exception e) {
                log.error("getLocalLinkedNotebookLinkInfo", e);
                return null;
            }
        }

        @Override
        public boolean existsInRemoteNotebooks(String nbGuid) {
            // Existence only: any remote row with this guid gives true.
            return ProviderQueries.query("remote_notebooks")
                    .select("guid")
                    .whereEquals("guid", nbGuid)
                    .execute(account)
                    .count() > 0;
        }

        @Override
        public Maybe<LinkedNotebookInfo> queryLinkedNotebookInfo(SQLiteDatabase db, String nbGuid) {
            // The projection is SyncService.LINKED_NOTEBOOK_PROJECTION, converted row by row by
            // LinkedNotebookInfo.FACTORY; the passed db only selects the scheduler, and
            // firstElement keeps the first row.
            return ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                    .select(SyncService.LINKED_NOTEBOOK_PROJECTION)
                    .whereEquals("guid", nbGuid)
                    .executeAsync(account, LinkedNotebookInfo.FACTORY)
                    .subscribeOn(DatabaseScheduler.forDatabase(db))
                    .firstElement()
                    .onErrorComplete(new Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable e) throws Exception {
                            log.error("Exception while querying for notebook name", e);
                            // Returning true makes every error complete the Maybe empty after it
                            // has been logged.
                            return true;
                        }
                    });
        }

        @Override
        public LinkedNotebook getLinkedNotebook(String nbGuid) {
            // The argument is resolved through getLinkedNotebookGuidForNote2 first; a null answer
            // skips the query and the method returns null.
            String linkedNbGuid = account.noteHelper().getLinkedNotebookGuidForNote2(nbGuid);
            LinkedNotebook result = null;
            if (linkedNbGuid != null) {
                Cursor cursor = null;
                try {
                    // Rows whose sync_mode equals REVOKED are excluded, so a revoked notebook
                    // returns null like a missing one.
                    cursor = account.queryHelper().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                            SyncService.LINKED_NOTEBOOK_PROJECTION, "guid=? AND sync_mode!=?",
                            new String[]{linkedNbGuid, String.valueOf(SharingLevel.REVOKED.getValue())}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        result = SyncService.toLinkedNotebook(cursor);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return result;
        }

        @Override
        public int countNotes(@Nullable String nbGuid, boolean isLinked, boolean activeOnly) {
            if (nbGuid == null) {
                return 0;
            }
            ProviderQueries.SqlQuery query = new ProviderQueries.SqlQuery();
            if (activeOnly) {
                if (isLinked) {
                    // Arguments are bound as strings, so is_active is compared with "1".
                    query.from("linked_notes").where("linked_notebook_guid=? AND is_active=?")
                            .args(nbGuid, String.valueOf(1));
                } else {
                    query.from("notes").where("notebook_guid=? AND is_active=?").args(nbGuid, String.valueOf(1));
                }
            } else if (isLinked) {
                query.from("linked_notes").whereEquals("linked_notebook_guid", nbGuid);
            } else {
                query.from("notes").whereEquals("notebook_guid", nbGuid);
            }
            // count(*) yields one row, read as Integer; orElse(0) only applies when no row comes
            // back.
            query.select("count(*)");
            return (Integer) query.execute(account).mapFirst(StringConverter.INTEGER).orElse(0);
        }

        @Override
        public boolean markNotebookDirty(String notebookGuid, boolean isLinked) {
            try {
                ContentValues values = new ContentValues();
                if (isLinked) {
                    values.put("dirty", Boolean.TRUE);
                    // Linked rows are matched on guid; the update count tells whether the notebook
                    // existed.
                    return account.writer().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, values, "guid=?",
                            new String[]{notebookGuid}) > 0;
                }
                values.put("dirty", Boolean.TRUE);
                return account.writer().update(ProviderContract.NotebookUris.NOTEBOOKS_URI, values, "guid=?",
                        new String[]{notebookGuid}) > 0;
            } catch (Exception e) {
                // Any failure is logged and reported as false, the same answer as no matching row.
                log.error("Failed to mark notebook dirty guid: " + notebookGuid, e);
                return false;
            }
        }

        /**
         * A notebooks row (personal) or remote_notebooks row (linked) as a workspace notebook:
         * guid, name, whether it is shared, sync mode and restriction bits.
         */
        private WorkspaceNotebook workspaceNotebookFromCursor(Cursor cursor, boolean isLinked) {
            // Linked rows use notebook_guid as the id, share_name as the name, TRUE for shared,
            // and sync_mode and permissions with 0 when absent or NULL. Personal rows use guid and
            // name, sync mode 0 and null restrictions.
            if (isLinked) {
                // A missing guid becomes an empty string so the constructor receives a non-null
                // id.
                String guid = stringColumn(cursor, "notebook_guid");
                return new WorkspaceNotebook(
                        guid == null ? "" : guid,
                        stringColumn(cursor, "share_name"),
                        Boolean.TRUE,
                        intColumn(cursor, "sync_mode", 0),
                        intColumn(cursor, "permissions", 0));
            }
            String guid = stringColumn(cursor, "guid");
            return new WorkspaceNotebook(
                    guid == null ? "" : guid,
                    stringColumn(cursor, "name"),
                    intColumn(cursor, "published", 0) != 0 || !TextUtils.isEmpty(stringColumn(cursor, "shared_notebook_ids")),
                    0,
                    null);
        }

        private static String stringColumn(Cursor cursor, String column) {
            int index = cursor.getColumnIndex(column);
            // getColumnIndex returns -1 for a column outside the projection, so absent and NULL
            // columns both give null; one converter can then read rows from either table.
            return index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
        }

        private static int intColumn(Cursor cursor, String column, int fallback) {
            int index = cursor.getColumnIndex(column);
            // Same rule, with the caller's fallback in place of null.
            return index < 0 || cursor.isNull(index) ? fallback : cursor.getInt(index);
        }

        @Override
        public WorkspaceNotebook getNotebookDetails(String nbGuid, final boolean isLinked) {
            // No select call is made; the key column is notebook_guid for linked and guid for
            // personal, mapFirst converts the first row, and orNull gives null when none.
            return (WorkspaceNotebook) ProviderQueries.query(isLinked ? "remote_notebooks" : "notebooks")
                    .whereEquals(isLinked ? "notebook_guid" : "guid", nbGuid)
                    .execute(account)
                    .mapFirst(new StringConverter() {
                        @Override
                        @NonNull
                        public Object convert(@NonNull Cursor cursor) {
                            return workspaceNotebookFromCursor(cursor, isLinked);
                        }
                    })
                    .orNull();
        }

        @Override
        @NonNull
        public String resolveNameError(String originalName, NameCheckResult.NameError nameError, boolean linked) {
            // Fixes the name in three steps: an error-specific edit, truncation that leaves room
            // for a numeric suffix, then "(1)", "(2)" and so on until nameExists finds the
            // candidate free.
            Context context = Evernote.getAppContext();
            if (nameError != null) {
                switch (nameError) {
                    case NAME_EMPTY:
                        // An empty name is replaced by the localized untitled-notebook string,
                        // which then goes through the same truncation and suffix steps.
                        originalName = context.getString(com.obnevio.evertask.R.string.untitled_notebook);
                        break;
                    case NAME_INVALID: {
                        String trimmed = originalName.trim();
                        // Trims first, then turns each control, line-separator or
                        // paragraph-separator character into one space; e.g. " a\tb " becomes "a
                        // b".
                        originalName = CONTROL_CHAR_PATTERN.matcher(trimmed).replaceAll(" ");
                        break;
                    }
                    case NAME_LONG:
                    // These two need no text edit; the truncation and suffix steps below handle
                    // both.
                    case NAME_EXISTS:
                        break;
                    default:
                        log.error("invalid error or no new title created", null);
                        return originalName;
                }
                // Reserves the length of "(N)" where N is the account's notebook count: with 37
                // notebooks "(37)" takes 4 characters, so at most 96 remain.
                int maxLength = 100 - ("(" + account.info().getNotebookCount() + ")").length();
                if (originalName.length() > maxLength) {
                    // E.g. a 120-character name with 5 notebooks ("(5)", 3 characters) is cut to
                    // its first 97 characters.
                    originalName = originalName.substring(0, maxLength);
                }
                String candidate = originalName;
                int suffix = 1;
                // The suffix goes on the truncated base, not on the previous candidate: "Work"
                // taken gives "Work(1)", and if that is taken too, "Work(2)". linked is passed as
                // linkedOnly, so linked names are checked against linked rows only.
                while (nameExists(candidate, true, linked)) {
                    candidate = originalName + "(" + suffix + ")";
                    suffix++;
                }
                return candidate;
            }
            return originalName;
        }

        @Override
        public NotebookRow getNotebookRow(String notebookGuid) {
            // Fixed to isLinked false, so the lookup keys on the linked row's guid column.
            return getNotebookRowByGuid(notebookGuid, false);
        }

        @Override
        public boolean hasRelatedNotebooks(String notebookGuid, boolean linked) {
            ProviderQueries.SqlQuery query = new ProviderQueries.SqlQuery();
            if (linked) {
                // Linked: a remote row whose notebook_guid equals the argument; personal: a
                // notebooks row with that guid.
                query.from("remote_notebooks").select("guid").whereEquals("notebook_guid", notebookGuid);
            } else {
                query.from("notebooks").select("guid").whereEquals("guid", notebookGuid);
            }
            try {
                return query.execute(account).count() > 0;
            } catch (SQLiteDiskIOException e) {
                log.error("Query failed", e);
                return false;
            }
        }

        @Override
        public NotebookRow getNotebookRowByGuid(String notebookGuid, boolean isLinked) {
            Cursor cursor = null;
            try {
                String column = isLinked ? "notebook_guid" : "guid";
                // Both branches read the linked notebooks URI; only the key column differs.
                cursor = account.queryHelper().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                        NotebookRow.QUERY_COLUMNS, column + "=?", new String[]{notebookGuid}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return null;
                }
                // Indexes follow NotebookRow.QUERY_COLUMNS: 0 share_name, 1 guid, 2 user_name, 3
                // sync_mode, 4 permissions, 5 linked_update_count, 6 notebook_guid, 7 dirty, 8
                // business_id, 9 subscription_settings, 10 rowid, 11 contact, 12 shard_id, 13
                // share_key. Reordering that array breaks this mapping. An unknown sync_mode
                // becomes NONE so the @NonNull field is filled.
                SharingLevel level = SharingLevel.Companion.fromValue(cursor.getInt(3));
                SharingLevel syncMode = level == null ? SharingLevel.NONE : level;
                // Same fallback for subscription_settings, to NotificationMode.NONE.
                NotificationMode mode = NotificationMode.Companion.fromValue(cursor.getInt(9));
                NotificationMode notificationMode = mode == null ? NotificationMode.NONE : mode;
                // userName gets contact when it is non-empty, else user_name; e.g. contact "" and
                // user_name "owner1" give "owner1".
                return new NotebookRow(cursor.getString(0), cursor.getString(1), -1, false,
                        TextUtils.isEmpty(cursor.getString(11)) ? cursor.getString(2) : cursor.getString(11),
                        syncMode, DimensionUtil.fromFlags(cursor.getInt(4)), cursor.getInt(5),
                        cursor.getString(6), cursor.getInt(7) != 0, cursor.getInt(8), notificationMode,
                        cursor.getInt(10), cursor.getString(12), cursor.getString(13));
            } catch (Exception e) {
                // Any failure yields null, the same answer as a missing row.
                log.error("Exception while getting notebook dirty", e);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public boolean isNotebookNameTaken(String name) {
            // Personal names only, ignoring case, and a single match already counts as taken.
            return hasMatchingNotebook(name, false, false, false);
        }

        /** The user id the identities table stores for this identity; 0 when unknown. */
        private int userIdForIdentity(long identityId) {
            ProviderQueries.SqlQuery query = new ProviderQueries.SqlQuery();
            query.from("identities").select("user_id").whereEquals("identity_id", String.valueOf(identityId));
            // A missing row gives 0; getShareCount treats a result of 0 or less as unresolved and
            // counts the identity on its own.
            Integer userId = (Integer) query.execute(account).mapFirst(StringConverter.INTEGER).orNull();
            return userId == null ? 0 : userId;
        }

        @Override
        protected String findNotebookGuidByName(@NonNull String name) {
            // Overrides the base null so lookupNotebook finds stored notebooks; lower() on both
            // sides ignores case.
            ProviderQueries.SqlQuery query = new ProviderQueries.SqlQuery();
            query.from("notebooks").select("guid").where("lower(name)=?").args(name.toLowerCase());
            // With names that differ only in case, whichever row the database returns first is
            // used.
            query.limit(1);
            return (String) query.execute(account).mapFirst(StringConverter.STRING).orNull();
        }

        @Override
        public DirtyNotebook getDirtyNotebook(String notebookGuid) {
            if (notebookGuid == null) {
                return null;
            }
            Cursor cursor = null;
            DirtyNotebook notebook = null;
            try {
                // rowid, name and dirty fill a new DirtyNotebook only when a row exists;
                // otherwise, and on errors, null is returned.
                NoteQueryHelper queryHelper = account.queryHelper();
                cursor = queryHelper.query(ProviderContract.NotebookUris.NOTEBOOKS_URI,
                        new String[]{"rowid", "name", "dirty"}, "guid=?", new String[]{notebookGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    notebook = new DirtyNotebook();
                    notebook.rowId = cursor.getInt(0);
                    notebook.name = cursor.getString(1);
                    notebook.guid = notebookGuid;
                    // Any non-zero dirty value reads as true.
                    notebook.dirty = cursor.getInt(2) != 0;
                }
            } catch (Exception e) {
                log.error("Exception while getting notebook dirty", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return notebook;
        }

        @Override
        public Observable<Float> observeDownloadProgress(final String notebookGuid, final boolean linked) {
            if (TextUtils.isEmpty(notebookGuid)) {
                log.error("notebookGuid is empty", null);
                // An empty guid emits a finished 1.0 at once, so subscribers complete instead of
                // waiting for broadcasts.
                return Observable.just(1.0F);
            }
            Callable progressCallable = new Callable() {
                @Override
                public Object call() throws Exception {
                    return computeSyncProgress(notebookGuid, linked);
                }
            };
            // The first value is computed on the io scheduler when the stream is subscribed;
            // startWith below places it ahead of every broadcast-driven value.
            Observable initialObservable = Observable.fromCallable(progressCallable)
                    .subscribeOn(Schedulers.io());
            // each content or resource download of this notebook triggers a new progress value
            Observable progressObservable = Observable.merge(
                    SyncService.observeBroadcasts(SyncBroadcast.ContentDone.class).filter(new Predicate() {
                        @Override
                        public boolean test(Object o) throws Exception {
                            SyncBroadcast.ContentDone done = (SyncBroadcast.ContentDone) o;
                            // Accepts broadcasts naming this guid as either the notebook or the
                            // linked notebook, so one filter serves personal and linked notebooks.
                            return notebookGuid.equals(done.getNotebookGuid())
                                    || notebookGuid.equals(done.getLinkedNotebookGuid());
                        }
                    }).cast(SyncBroadcast.class),
                    SyncService.observeBroadcasts(SyncBroadcast.ResourceDone.class).filter(new Predicate() {
                        @Override
                        public boolean test(Object o) throws Exception {
                            SyncBroadcast.ResourceDone done = (SyncBroadcast.ResourceDone) o;
                            return notebookGuid.equals(done.getNotebookGuid())
                                    || notebookGuid.equals(done.getLinkedNotebookGuid());
                        }
                    }).cast(SyncBroadcast.class)).map(new Function() {
                        @Override
                        public Object apply(Object broadcast) throws Exception {
                            // Each matching broadcast triggers a full recount through
                            // computeSyncProgress rather than an increment.
                            return computeSyncProgress(notebookGuid, linked);
                        }
                    }).startWith(initialObservable);
            Predicate isComplete = new Predicate() {
                @Override
                public boolean test(Object progress) throws Exception {
                    return (Float) progress >= 1.0F;
                }
            };
            // takeUntil with a predicate emits the first value of 1.0 or more and then completes,
            // so subscribers still receive that final value; observeOn moves delivery to the main
            // thread.
            return progressObservable.takeUntil(isComplete)
                    .observeOn(AndroidSchedulers.mainThread());
        }

        @Override
        public String getNotebookName(@Nullable String nbGuid, boolean isLinked) {
            // Null returns null before any query, though the abstract declaration marks the
            // parameter @NonNull.
            if (nbGuid == null) {
                return null;
            }
            ProviderQueries.SqlQuery query = new ProviderQueries.SqlQuery();
            if (isLinked) {
                // Linked: share_name of the row with this remote guid; personal: name. null when
                // no row.
                query.from("remote_notebooks").select("share_name").whereEquals("guid", nbGuid);
            } else {
                query.from("notebooks").select("name").whereEquals("guid", nbGuid);
            }
            return (String) query.execute(account).mapFirst(StringConverter.STRING).orNull();
        }

        @Override
        public void refreshNoteCount(String notebookGuid, boolean isLinked) {
            // -1 marks a count query that returned no row; such a result is logged below and
            // nothing is written.
            Integer failed = -1;
            int noteCount;
            if (!isLinked) {
                noteCount = (Integer) ProviderQueries.query("notes")
                        .select("count(*)")
                        .where("notebook_guid=? AND is_active=?")
                        .args(notebookGuid, String.valueOf(1))
                        .execute(account)
                        .mapFirst(StringConverter.INTEGER)
                        .orElse(failed);
            } else {
                // Linked notes are counted by notebook_guid, and the result goes to the linked row
                // whose notebook_guid matches.
                noteCount = (Integer) ProviderQueries.query("linked_notes")
                        .select("count(*)")
                        .where("notebook_guid=? AND is_active=?")
                        .args(notebookGuid, String.valueOf(1))
                        .execute(account)
                        .mapFirst(StringConverter.INTEGER)
                        .orElse(failed);
            }
            if (noteCount < 0) {
                log.info("refreshNoteCount() countNotesInNotebook() failed", null);
                return;
            }
            try {
                // The lock covers only the write; finally releases it even when the update throws,
                // and an unlock failure is only logged.
                UpdateGuidLocks.getInstance().lock(notebookGuid);
                ContentValues values = new ContentValues();
                if (!isLinked) {
                    values.put("note_count", Integer.valueOf(noteCount));
                    account.writer().update(ProviderContract.NotebookUris.NOTEBOOKS_URI, values, "guid=?",
                            new String[]{notebookGuid});
                } else {
                    values.put("note_count", Integer.valueOf(noteCount));
                    account.writer().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, values, "notebook_guid=?",
                            new String[]{notebookGuid});
                }
            } catch (Throwable throwable) {
                // Any throwable from locking or writing surfaces as an unchecked RuntimeException.
                throw new RuntimeException(throwable);
            } finally {
                try {
                    UpdateGuidLocks.getInstance().unlock(notebookGuid);
                } catch (Exception e) {
                    log.error(e, null);
                }
            }
        }

        @Override
        @NonNull
        public List<Contact2> getSharedRecipients(String nbGuid) {
            Cursor cursor = null;
            try {
                // Joins each shared_nb row to its user_info row through user_row_id = rowid,
                // filtered to this notebook.
                cursor = account.getDatabase().getReadableDatabase()
                        .rawQuery("SELECT user_info.user_id, user_info.name, user_info.email, shared_nb.user_row_id, shared_nb.notebook_guid FROM user_info, shared_nb WHERE user_info.rowid = shared_nb.user_row_id AND shared_nb.notebook_guid=?",
                                new String[]{nbGuid});
                if (cursor != null && cursor.moveToFirst()) {
                    // Sized from the cursor count, one contact per row.
                    ArrayList<Contact2> recipients = new ArrayList<>(cursor.getCount());
                    do {
                        Contact2 contact = new Contact2();
                        int id = cursor.getInt(0);
                        String name = cursor.getString(1);
                        String email = cursor.getString(2);
                        if (name != null) {
                            // The name falls back to the email when user_info.name is NULL.
                            contact.setName(name);
                        } else {
                            contact.setName(email);
                        }
                        // user_id -1 marks an email-only recipient, whose email becomes the id;
                        // any other id is a registered user, who gets the numeric id and a profile
                        // photo url instead.
                        if (id == -1) {
                            contact.setType(ContactType.EMAIL);
                            contact.setId(email);
                        } else {
                            contact.setType(ContactType.EVERNOTE);
                            contact.setId(String.valueOf(id));
                            contact.setPhotoUrl(UserProfileManager.getInstance().getPhotoUrl(account, id));
                        }
                        recipients.add(contact);
                    } while (cursor.moveToNext());
                    // Returned only when at least one row exists; no rows and errors both fall
                    // through to an empty list.
                    return recipients;
                }
            } catch (Exception e) {
                log.error("Error retrieving shared notebook recipients", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return Collections.emptyList();
        }

        @Override
        public Completable moveWorkspaceAssociations(String oldNbGuid, String newNbGuid) {
            // The writer targets workspaces_to_notebook and rewrites every row for oldNbGuid to
            // newNbGuid; ignoreElement drops the update count and keeps only success or failure.
            ContentWriter writer = ContentWriter.create(account);
            writer.table = "workspaces_to_notebook";
            String[] args = {oldNbGuid};
            writer.where("notebook_guid=?", args);
            writer.putString("notebook_guid", newNbGuid);
            return writer.updateAsync().ignoreElement();
        }

        // 1: not found, 2: not shared, 3: published, 4: shared
        @Override
        public int getSharedStatus(String nbGuid) {
            // A null guid, a missing row and a failed query all return 1.
            if (nbGuid == null) {
                return 1;
            }
            Cursor cursor = null;
            try {
                cursor = account.queryHelper().query(ProviderContract.NotebookUris.NOTEBOOKS_URI,
                        new String[]{"published", "shared_notebook_ids"}, "guid=?", new String[]{nbGuid}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return 1;
                }
                // published is checked before shared_notebook_ids, so a published notebook that
                // also has share ids returns 3, not 4.
                if (cursor.getInt(0) > 0) {
                    return 3;
                }
                // An empty or NULL shared_notebook_ids string means not shared.
                if (TextUtils.isEmpty(cursor.getString(1))) {
                    return 2;
                }
                return 4;
            } catch (Exception e) {
                log.error("Exception while querying for notebook shared status", e);
                return 1;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public Single markDirtyAndSync(String nbGuid) {
            // The account info is told at call time, before the returned Single is subscribed.
            account.info().onNotebookDirty(nbGuid);
            ContentWriter writer = ContentWriter.create(account);
            writer.putInt("dirty", 1);
            String[] args = {nbGuid};
            writer.where("guid=?", args);
            return writer.updateAsync();
        }

        @Override
        @NonNull
        public List<Integer> getSharedUserIds(String nbGuid) {
            if (nbGuid == null) {
                return Collections.emptyList();
            }
            try {
                // Sorted by upper-cased name under the LOCALIZED collator; only user_id values
                // come back, one per shared_nb row.
                return new CursorFetcher(getWritableDb()
                        .rawQuery("SELECT user_id FROM shared_nb INNER JOIN user_info ON shared_nb.user_row_id=user_info.rowid WHERE shared_nb.notebook_guid = ?  ORDER BY UPPER (name) COLLATE LOCALIZED ASC",
                                new String[]{nbGuid})).mapAll(StringConverter.INTEGER);
            } catch (Throwable t) {
                log.error("getNotebookSharedUsers()", t);
                // Failures are logged and yield an empty list, as a null guid does.
                return Collections.emptyList();
            }
        }

        @Override
        public void updateNoteCount(String nbGuid, boolean isLinked, boolean increment, int count) {
            // A null or empty guid returns before the lock is taken.
            if (StringUtils.isEmptyText(nbGuid)) {
                return;
            }
            try {
                // The read and the write both run under the guid lock, so callers holding the same
                // guid lock do not interleave with this adjustment.
                UpdateGuidLocks.getInstance().lock(nbGuid);
                ContentValues values = new ContentValues();
                if (!isLinked) {
                    Uri uri = ProviderContract.NotebookUris.NOTEBOOKS_URI;
                    Cursor cursor = null;
                    int noteCount;
                    try {
                        cursor = account.queryHelper().query(uri, new String[]{"note_count"}, "guid=?",
                                new String[]{nbGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            noteCount = cursor.getInt(0);
                        } else {
                            log.warn("setNoteCount()::Unable to find note count for PERSONAL notebook:" + nbGuid,
                                    null);
                            // A missing row is logged and treated as a count of 0.
                            noteCount = 0;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // Example: stored 5 with increment false and count 2 writes 3; with increment
                    // true it writes 7.
                    values.put("note_count", Integer.valueOf(increment ? noteCount + count : noteCount - count));
                    account.writer().update(uri, values, "guid=?", new String[]{nbGuid});
                } else {
                    Uri uri = ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI;
                    Cursor cursor = null;
                    int noteCount;
                    try {
                        cursor = account.queryHelper().query(uri, new String[]{"note_count"}, "notebook_guid=?",
                                new String[]{nbGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            noteCount = cursor.getInt(0);
                        } else {
                            log.warn("setNoteCount()::Unable to find note count for LINKED notebook:" + nbGuid,
                                    null);
                            noteCount = 0;
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    values.put("note_count", Integer.valueOf(increment ? noteCount + count : noteCount - count));
                    // Linked counts are read and written by notebook_guid.
                    account.writer().update(uri, values, "notebook_guid=?", new String[]{nbGuid});
                }
            } catch (Throwable throwable) {
                // As in refreshNoteCount, every throwable becomes a RuntimeException, and finally
                // still releases the lock.
                throw new RuntimeException(throwable);
            } finally {
                try {
                    UpdateGuidLocks.getInstance().unlock(nbGuid);
                } catch (Exception e) {
                    log.error(e, null);
                }
            }
        }

        @Override
        public long getNotebookSize(String notebookGuid, boolean isLinked) {
            return notebookQuery.getNotebookSize(notebookGuid, isLinked);
        }

        @Override
        public void setOffline(String nbGuid, boolean isLinked, boolean offline) {
            Context context = Evernote.getAppContext();
            ContentValues values = new ContentValues();
            if (isLinked) {
                // Offline linked notebooks get sync_mode ALL, online ones META.
                values.put("sync_mode", Integer.valueOf((offline ? SharingLevel.ALL : SharingLevel.META).getValue()));
                if (!offline) {
                    // Going online clears downloaded; going offline sets it only when
                    // computeSyncProgress already reports 1.0 or more, and otherwise leaves the
                    // stored value.
                    values.put("downloaded", Boolean.FALSE);
                } else if (computeSyncProgress(nbGuid, isLinked) >= 1.0F) {
                    values.put("downloaded", Boolean.TRUE);
                }
                // Linked rows are matched on guid here.
                account.writer().update(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, values, "guid=?",
                        new String[]{nbGuid});
            } else {
                // Personal notebooks keep the flag in their offline column, with the same
                // downloaded rule.
                values.put("offline", Boolean.valueOf(offline));
                if (!offline) {
                    values.put("downloaded", Boolean.FALSE);
                } else if (computeSyncProgress(nbGuid, isLinked) >= 1.0F) {
                    values.put("downloaded", Boolean.TRUE);
                }
                account.writer().update(ProviderContract.NotebookUris.NOTEBOOKS_URI, values, "guid=?",
                        new String[]{nbGuid});
            }
            if (offline) {
                // Only enabling offline is tracked.
                AppComponents.tracker().trackEvent("notebook-downloaded", "note-downloaded_type",
                        "offline_notebook_set");
            }
            // The update broadcast goes out before the sync starts, and the sync reason names the
            // direction of the change.
            SyncService.postBroadcast(new SyncBroadcast.NotebookUpdated(account), true);
            SyncService.startSync(context, null, offline ? "enable_offline_sync" : "disable_offline_sync");
        }

        @Override
        public int getShareCount(String nbGuid, boolean isLinked) {
            HashSet<Integer> userIds = new HashSet<>();
            HashSet<Long> identityIds = new HashSet<>();
            HashSet<String> emails = new HashSet<>();
            // The original guid is kept because nbGuid is reassigned below; unlock must use the
            // same guid as lock.
            final String lockedGuid = nbGuid;
            try {
                UpdateGuidLocks.getInstance().lock(nbGuid);
                // From here the query and the share session use the guid UpdateGuidLocks reports
                // as current for the account.
                nbGuid = UpdateGuidLocks.getInstance().getCurrentGuid(account, nbGuid);
                // Only personal notebooks can take the short cut: when the notebooks query yields
                // no shared_notebook_ids value, no session is opened and the count stays 0. Linked
                // notebooks always go to the session.
                boolean notShared = !isLinked && !ProviderQueries.query("notebooks")
                        .select("shared_notebook_ids")
                        .whereEquals("guid", nbGuid)
                        .execute(account)
                        .mapFirst(StringConverter.STRING)
                        .isPresent();
                if (notShared) {
                    log.info("Notebook is not shared to anyone. Not calling #getNotebookShares", null);
                } else {
                    NotebookShareSession session = null;
                    SharedNotebookDetails shares = null;
                    try {
                        session = new NotebookShareSession(Evernote.getAppContext(), account, nbGuid, isLinked);
                        log.info("Notebook is shared. Calling #getNotebookShares to get recipients info", null);
                        // Session creation and the fetch share one try: a failure is logged,
                        // shares stays null and nothing is counted, and finally closes any opened
                        // session.
                        shares = session.getNotebookShares();
                    } catch (Exception e) {
                        log.error("Failed to get notebook shares", e);
                    } finally {
                        if (session != null) {
                            session.close();
                        }
                    }
                    if (shares != null) {
                        List<Invitation> invitations = shares.getInvitations();
                        if (invitations != null) {
                            for (Invitation invitation : invitations) {
                                UserIdentity recipientUserIdentity = invitation.getRecipientUserIdentity();
                                // Three identity kinds are counted: numeric user ids, email
                                // addresses and identity ids; other kinds are skipped.
                                if (recipientUserIdentity.getType() == IdentityType.EVERNOTE_USERID) {
                                    userIds.add((int) recipientUserIdentity.getLongIdentifier());
                                    continue;
                                }
                                if (recipientUserIdentity.getType() == IdentityType.EMAIL) {
                                    emails.add(recipientUserIdentity.getStringIdentifier());
                                    continue;
                                }
                                if (recipientUserIdentity.getType() == IdentityType.IDENTITYID) {
                                    long identityId = invitation.getRecipientUserIdentity().getLongIdentifier();
                                    // An identity id that resolves to a user id joins userIds, so
                                    // the same person reached by an invitation and a membership
                                    // counts once.
                                    int userId = userIdForIdentity(identityId);
                                    if (userId > 0) {
                                        userIds.add(userId);
                                        continue;
                                    }
                                    identityIds.add(identityId);
                                }
                            }
                        }
                        List<UserMembership> memberships = shares.getMemberships();
                        if (memberships != null) {
                            for (UserMembership membership : memberships) {
                                // Memberships add user ids; the HashSet drops duplicates.
                                userIds.add(membership.getRecipientUserId());
                            }
                        }
                    }
                }
            } finally {
                try {
                    UpdateGuidLocks.getInstance().unlock(lockedGuid);
                } catch (IOException e) {
                    // lock release failure is ignored
                }
            }
            // Example: 2 emails, 1 unresolved identity and user ids {42, 57, 42} give 2 + 1 + 2 =
            // 5.
            return emails.size() + identityIds.size() + userIds.size();
        }

        @Override
        public void setOrder(String nbGuid, boolean isLinked, long order) {
            // Writes straight to the database rather than through account.writer(); linked rows
            // are keyed by guid, and errors are logged and dropped.
            try {
                SQLiteDatabase db = getWritableDb();
                ContentValues values = new ContentValues();
                if (!isLinked) {
                    values.put("nb_order", Long.valueOf(order));
                    db.update("notebooks", values, "guid=?", new String[]{nbGuid});
                } else {
                    values.put("nb_order", Long.valueOf(order));
                    db.update("remote_notebooks", values, "guid=?", new String[]{nbGuid});
                }
            } catch (Throwable throwable) {
                log.error(throwable, null);
            }
        }

        @Override
        public int getShareRecipientCount(String nbGuid) {
            if (nbGuid == null) {
                return 0;
            }
            Cursor cursor = null;
            try {
                // Counts shared_nb rows of this notebook whose user is not the account's own user,
                // so the account's own entry is not counted.
                cursor = getWritableDb()
                        .rawQuery("SELECT  count(*) FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE snt.notebook_guid=? AND uit.user_id!=?",
                                new String[]{nbGuid, Integer.toString(account.info().getUserId())});
                if (cursor == null || !cursor.moveToFirst()) {
                    return 0;
                }
                return cursor.getInt(0);
            } catch (Exception e) {
                log.info("Failed to get notebook share count", e);
                // No row and a failed query both read as 0.
                return 0;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public Completable markWorkspaceAssociationDirty(String notebookGuid, boolean dirty) {
            ContentWriter writer = ContentWriter.create(account);
            // Keyed by notebook_guid; ignoreElement keeps only completion or failure.
            writer.table = "remote_notebooks";
            writer.putBoolean("workspace_association_dirty", dirty);
            String[] args = {notebookGuid};
            writer.where("notebook_guid=?", args);
            return writer.updateAsync().ignoreElement();
        }

        @Override
        public Observable<String> getOfflineNotebookGuids(boolean isDraggable, boolean isBusiness) {
            Observable result;
            // isDraggable picks the linked table, where offline means sync_mode ALL; otherwise
            // personal notebooks with offline equal to 1.
            if (isDraggable) {
                ProviderQueries.UriQuery query = ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                        .select("guid");
                Selection offlineSelection = Selections.equalTo("sync_mode",
                        String.valueOf(SharingLevel.ALL.getValue()));
                if (isBusiness) {
                    // For business, a business user gets only rows of their own business id; any
                    // other user gets every offline linked row.
                    query.whereSelection(account.info().isBusinessUser()
                            ? Selections.and(offlineSelection,
                            Selections.equalTo("business_id", String.valueOf(account.info().getBusinessId())))
                            : offlineSelection);
                } else {
                    // Non-business lists rows outside the account's business; the explicit IS NULL
                    // keeps rows without a business id, which != alone would drop because NULL
                    // comparisons are not true in SQL. Example: business id 0 keeps rows with NULL
                    // or any non-zero id.
                    query.where(offlineSelection.sql() + " AND  (business_id IS NULL OR business_id != "
                            + String.valueOf(account.info().getBusinessId()) + ")").argList(offlineSelection.args());
                }
                result = query.executeAsync(account, StringConverter.STRING);
            } else {
                result = ProviderQueries.uriQuery(ProviderContract.NotebookUris.NOTEBOOKS_URI)
                        .select("guid")
                        .whereEquals("offline", "1")
                        .executeAsync(account, StringConverter.STRING);
            }
            // Errors are logged and the stream then completes empty.
            result = result.doOnError(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    Throwable t = (Throwable) o;
                    log.error("Failed to get offline notebook guids", t);
                }
            }).onErrorResumeNext(Observable.empty());
            // The query and the conversion run on the io scheduler.
            return result.subscribeOn(Schedulers.io());
        }

        @Override
        public boolean hasStackNotebooks(String stackName, boolean business) {
            if (business) {
                // Business stacks: linked rows of the account's business with this stack.
                return ProviderQueries.query("remote_notebooks")
                        .where("business_id=? AND stack=?")
                        .args(String.valueOf(account.info().getBusinessId()), stackName)
                        .execute(account)
                        .count() > 0;
            }
            // In SQLite, IS NOT treats NULL as an ordinary value, so linked rows without a
            // business id also match here.
            if (ProviderQueries.query("remote_notebooks")
                    .where("business_id IS NOT ? AND stack=?")
                    .args(String.valueOf(account.info().getBusinessId()), stackName)
                    .execute(account)
                    .count() > 0) {
                return true;
            }
            // Falls back to personal notebooks when no non-business linked row uses the stack.
            return ProviderQueries.query("notebooks")
                    .whereEquals("stack", stackName)
                    .execute(account)
                    .count() > 0;
        }

        @Override
        public String getWorkspaceGuid(String notebookGuid) {
            Cursor cursor = null;
            try {
                // Reads notebook_guid of the linked row with this guid; query exceptions
                // propagate, and only errors while closing are swallowed.
                cursor = account.queryHelper().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI,
                        new String[]{"notebook_guid"}, "guid = ?", new String[]{notebookGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
            return null;
        }

        @Override
        public boolean replaceNotebookGuid(String oldNbGuid, String newNbGuid) throws IOException {
            // Rewrites references from oldNbGuid to newNbGuid in linked rows, linked notes,
            // notebook shortcuts, linked-notebook shortcuts and workspace associations, then
            // records the pair in guid_updates; the steps run one after another without a
            // transaction.
            SQLiteDatabase store = account.getDatabase().getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("notebook_guid", newNbGuid);
            store.update("remote_notebooks", values, "notebook_guid=?", new String[]{oldNbGuid});
            // Values are cleared between steps so a column meant for one table is not written into
            // the next.
            values.clear();
            values.put("notebook_guid", newNbGuid);
            store.update("linked_notes", values, "notebook_guid=?", new String[]{oldNbGuid});
            values.clear();
            values.put("identifier", newNbGuid);
            ProviderWriteHelper writer = account.getProviderWriteHelper();
            Uri shortcutsUri = ProviderContract.ShortcutUris.SHORTCUTS_URI;
            // Notebook-type shortcuts store the guid in identifier; this update goes through the
            // provider write helper, the next through account.writer().
            int updated = writer.update(shortcutsUri, values, "shortcut_type=? AND identifier=?",
                    new String[]{ItemType.NOTEBOOK.getValue(), oldNbGuid});
            values.clear();
            values.put("linked_notebook_guid", newNbGuid);
            // shortcuts sums both shortcut updates; e.g. 1 identifier match plus 2 linked matches
            // gives 3.
            int shortcuts = updated + account.writer().update(shortcutsUri, values, "linked_notebook_guid=?",
                    new String[]{oldNbGuid});
            // blockingAwait makes the association move finish before the shortcut refresh and the
            // guid_updates insert.
            account.notebookUtil().moveWorkspaceAssociations(oldNbGuid, newNbGuid).blockingAwait();
            // The shortcut list is reloaded only when a shortcut row changed.
            if (shortcuts > 0) {
                log.info("shortcuts modified due to business notebook...", null);
                account.shortcuts().refresh(true);
            }
            values.clear();
            values.put("new_guid", newNbGuid);
            values.put("old_guid", oldNbGuid);
            // The mapping row is stored with usn 0 whether or not shortcuts changed.
            values.put("usn", Integer.valueOf(0));
            store.insert("guid_updates", null, values);
            // The result reports only shortcut changes, not whether other tables had rows for
            // oldNbGuid.
            return shortcuts > 0;
        }

        @Override
        public int getOwnedSharedNotebookCount() {
            long count;
            try {
                // queryNumEntries counts undeleted notebooks whose shared_notebook_ids is not
                // NULL; an empty string there still counts.
                count = DatabaseUtils.queryNumEntries(getWritableDb(), "notebooks",
                        "deleted = ? AND shared_notebook_ids IS NOT NULL", new String[]{String.valueOf(0)});
            } catch (Exception e) {
                log.error("Failed to get owned shared notebook count via sql call", null);
                return -1;
            }
            // -1 above marks a failed query; here the long count is narrowed to int.
            return (int) count;
        }

        @Override
        public void updateSharedNoteCount(String nbGuid, boolean isLinked, boolean oldStatus, boolean newStatus) {
            if (nbGuid == null) {
                return;
            }
            // Equal statuses skip both branches and write nothing; a change goes through
            // updateNoteCount, so it moves note_count by one.
            if (!oldStatus && newStatus) {
                // 非共享转共享在当前共享的笔记计数器上 +1
                updateNoteCount(nbGuid, isLinked, true, 1);
            } else if (oldStatus && !newStatus) {
                // 共享转非共享在当前共享的笔记计数器上 -1
                updateNoteCount(nbGuid, isLinked, false, 1);
            }
        }

        @Override
        public int getNotebookCount() {
            // Starts at -1, which stays when the query throws; orElse(-1) gives the same when no
            // row comes back.
            int count = -1;
            try {
                // Counts undeleted personal notebooks that are not cooperation spaces.
                count = (Integer) ProviderQueries.query("notebooks")
                        .select("count(*)")
                        .whereSelection(Selections.and(Selections.equalTo("deleted", Integer.toString(0)),
                                Selections.equalTo("is_cooperation_space", Integer.toString(0))))
                        .execute(account)
                        .mapFirst(StringConverter.INTEGER)
                        .orElse(-1);
            } catch (Exception e) {
                // count stays -1
            }
            return count;
        }

        @Override
        public NotebookQueryResult queryBusinessNotebooks(int sortOrder, boolean allowSelectContext)
                throws Exception {
            // sortOrder goes into the slot getNotebookPage fills with refreshPolicy, and the three
            // flags are fixed false.
            return notebookQuery.queryNotebooks(sortOrder, false, false, false);
        }

        @Override
        public NotebookQueryResult queryAllNotebooks(int sortOrder, boolean allowSelectContext,
                boolean allowSelectCheckMark, boolean includeBusiness) throws Exception {
            // An empty filter text matches every name.
            return notebookQuery.getFilterNotebooks("", sortOrder, includeBusiness, false);
        }

        @Override
        public NotebookQueryResult queryOwnNotebooks(int sortOrder, boolean allowSelectContext,
                boolean allowSelectCheckMark, boolean excludeJoined) throws Exception {
            // The list query leaves out the shared (joined) notebooks.
            return notebookQuery.queryNotebookCounts(sortOrder, false, false, excludeJoined);
        }

        @Override
        public int notebookCount(boolean excludeJoined) {
            // A failed count (-1) is clamped to 0 first; e.g. -1 own and 3 linked gives 3.
            int own = Math.max(getNotebookCount(), 0);
            return excludeJoined ? own : own + linkedNotebookCount();
        }

        @Override
        public int linkedNotebookCount() {
            // Counts every remote_notebooks row, business ones included.
            return ProviderQueries.query("remote_notebooks")
                    .select("guid")
                    .execute(account)
                    .count();
        }

        @Override
        public boolean linkedNotebookExists(String guid) {
            // Reduces to a lookup of remote_notebooks.guid, as isLinkedNotebookLoaded does too.
            return existsInRemoteNotebooks(guid);
        }

        @Override
        public boolean isLinkedNotebookLoaded(String linkedNotebookGuid) {
            return existsInRemoteNotebooks(linkedNotebookGuid);
        }

        @Override
        public boolean isLinkedNotebookRefreshed(String linkedNotebookGuid) {
            // Also needs linked_update_count above 0; a missing row gives -1, so false either way.
            return existsInRemoteNotebooks(linkedNotebookGuid) && getLinkedUpdateCount(linkedNotebookGuid) > 0;
        }

        @Override
        public boolean notebookExists(String guid, boolean isLinked) {
            if (isLinked) {
                // Linked guids are checked against remote_notebooks.guid, personal ones against
                // notebooks.guid.
                return linkedNotebookExists(guid);
            }
            return ProviderQueries.query("notebooks")
                    .select("guid")
                    .whereEquals("guid", guid)
                    .execute(account)
                    .count() > 0;
        }

        @Override
        public int updateNotebookSize(String notebookGuid, long size) {
            // Replaces, rather than adds to, the stored size; an empty guid writes nothing and
            // reports 0 rows.
            if (StringUtils.isEmptyText(notebookGuid)) {
                return 0;
            }
            ContentValues values = new ContentValues();
            values.put("size", Long.valueOf(size));
            return account.writer().update(ProviderContract.NotebookUris.NOTEBOOKS_URI, values, "guid=?", new String[]{notebookGuid});
        }

        @Override
        public int addNotebookSize(String notebookGuid, long notebookSize) {
            if (StringUtils.isEmptyText(notebookGuid)) {
                return 0;
            }
            try {
                // The read and the write both happen under the guid lock, so concurrent additions
                // through the same lock do not read the same starting size.
                UpdateGuidLocks.getInstance().lock(notebookGuid);
                Uri uri = ProviderContract.NotebookUris.NOTEBOOKS_URI;
                long currentSize = (Long) ProviderQueries.uriQuery(uri)
                        .select("size")
                        .whereEquals("guid", notebookGuid)
                        .execute(account)
                        .mapFirst(StringConverter.LONG)
                        .orElse(-1L);
                // -1 marks a missing row; nothing is written and 0 rows are reported.
                if (currentSize == -1L) {
                    log.error("Failed to fetch notebook size", null);
                    return 0;
                }
                ContentValues values = new ContentValues();
                // Example: stored 1000 plus notebookSize 250 writes 1250; a negative notebookSize
                // shrinks it.
                values.put("size", Long.valueOf(currentSize + notebookSize));
                return account.writer().update(uri, values, "guid=?", new String[]{notebookGuid});
            } finally {
                try {
                    // An IOException from unlock is logged rather than thrown.
                    UpdateGuidLocks.getInstance().unlock(notebookGuid);
                } catch (IOException e) {
                    log.error(e, null);
                }
            }
        }

        @Override
        public NotebookFilterState fillNotebookViewItem(Cursor cursor, NotebookFilterState state, boolean searching) {
            if (state == null) {
                // A null state is replaced with a new one, so callers can pass one object to reuse
                // across rows.
                state = new NotebookFilterState();
            }
            state.isSearching = searching;
            // Column indexes are fixed positions in the loader's cursor and must follow its
            // projection.
            state.name = cursor.getString(1);
            state.notebookGuid = cursor.getString(2);
            // Column 0 equal to 1 marks a personal row; any other value sets isShared.
            if (cursor.getInt(0) == 1) {
                state.isPersonal = true;
            } else {
                state.isShared = true;
            }
            state.stackName = cursor.getString(10);
            NotificationMode mode = NotificationMode.Companion.fromValue(cursor.getInt(16));
            // Unknown values of column 16 map to NotificationMode.NONE; column 5 below falls back
            // to SharingLevel.NONE the same way.
            state.filterType = mode == null ? NotificationMode.NONE : mode;
            state.isPublished = cursor.getInt(11) > 0;
            SharingLevel level = SharingLevel.Companion.fromValue(cursor.getInt(5));
            state.sortType = level == null ? SharingLevel.NONE : level;
            state.isCooperationSpace = cursor.getInt(25) > 0;
            state.lastUpdated = cursor.getLong(23);
            boolean offline = cursor.getInt(12) > 0;
            state.isOffline = offline;
            // Offline when column 12 is positive; otherwise column 13 decides, e.g. 0 then 1 gives
            // offline.
            if (!offline) {
                state.isOffline = cursor.getInt(13) > 0;
            }
            state.pendingCount = cursor.getInt(14);
            state.ownerName = cursor.getString(8);
            state.isDirty = cursor.getInt(9) > 0;
            state.noteCount = cursor.getInt(6);
            state.order = cursor.getLong(22);
            state.contact = cursor.getString(4);
            state.workspaceGuid = cursor.getString(24);
            return state;
        }

        @Override
        public Completable updateWorkspaceAssociation(final String nbGuid, final String workspaceGuid,
                final boolean sync) {
            try {
                // The database is opened now, while the work runs only when the Completable is
                // subscribed, on this database's scheduler.
                final SQLiteDatabase database = account.getDatabase().getWritableDatabase();
                Action action = new Action() {
                    @Override
                    public void run() throws Exception {
                        // Changes in the transaction are committed only if
                        // setTransactionSuccessful is reached; an exception ends it without that
                        // call.
                        database.beginTransaction();
                        try {
                            // Existence is checked first to choose between delete, update and
                            // insert.
                            boolean exists = ProviderQueries.query("workspaces_to_notebook")
                                    .where("notebook_guid=?")
                                    .args(nbGuid)
                                    .execute(account)
                                    .count() > 0;
                            ContentWriter writer = ContentWriter.create(account);
                            writer.table = "workspaces_to_notebook";
                            String[] args = new String[1];
                            // The same guid fills the where argument and the notebook_guid value
                            // written.
                            String guid = args[0] = nbGuid;
                            writer.where("notebook_guid=?", args);
                            writer.putString("notebook_guid", guid);
                            writer.putString("workspace_guid", workspaceGuid);
                            // An empty workspaceGuid removes an existing association and does
                            // nothing when there is none.
                            if (TextUtils.isEmpty(workspaceGuid)) {
                                if (exists) {
                                    log.info("workspaceGuid is empty for " + nbGuid + ", deleting association", null);
                                    writer.delete();
                                }
                            } else if (exists) {
                                log.info("updating workspace association of " + nbGuid + " to " + workspaceGuid,
                                        null);
                                writer.update();
                            } else {
                                log.info("adding workspace association of " + nbGuid + " to " + workspaceGuid, null);
                                try {
                                    writer.insert();
                                } catch (Exception e) {
                                    ContentWriter.LOG.error("Failed to insert", e);
                                    // The insert failure is logged and rethrown, so the
                                    // transaction ends unsuccessful and the Completable fails.
                                    throw e;
                                }
                            }
                            if (sync) {
                                // getLinkedNotebookGuid turns the notebook_guid into the linked
                                // row's guid, the key markNotebookDirty uses for linked rows; both
                                // marks run only when sync is set.
                                markNotebookDirty(getLinkedNotebookGuid(nbGuid), true);
                                markWorkspaceAssociationDirty(nbGuid, true).blockingAwait();
                            }
                            database.setTransactionSuccessful();
                        } finally {
                            database.endTransaction();
                        }
                    }
                };
                return Completable.fromAction(action)
                        .subscribeOn(DatabaseScheduler.forDatabase(database));
            } catch (IOException e) {
                log.error("Failed to open database in updateWorkspaceAssociation", e);
                // Opening the database failed, so an already-failed Completable is returned.
                return Completable.error(e);
            }
        }

        @Override
        public synchronized NotebookQueryResult getNotebookPage(int refreshPolicy, boolean isLinked,
                boolean descOrder, boolean fetchGuid) throws Exception {
            // The only synchronized method here: concurrent page queries on one instance run one
            // at a time.
            return notebookQuery.queryNotebooks(refreshPolicy, isLinked, descOrder, fetchGuid);
        }

        @Override
        public Observable<RemoteNotebook> observeBusinessNotebooks() {
            // A business id of 0 returns an empty stream without a query.
            if (account.info().getBusinessId() == 0) {
                return Observable.empty();
            }
            return ProviderQueries.query("remote_notebooks")
                    .where("business_id=?")
                    .args(String.valueOf(account.info().getBusinessId()))
                    .executeAsync(account, RemoteNotebook.CREATOR);
        }

        @Override
        public int getBusinessNotebookCount(boolean refresh) throws Exception {
            return notebookQuery.countNotebookRows(refresh);
        }

        protected boolean confirmDeleteNotebook(final EvernoteFragmentActivity activity, EvernoteEditText input,
                final String notebookGuid, final EvernoteFragment fragment) {
            // Compares the trimmed, lower-cased input with the lower-cased localized "delete"
            // word; a mismatch returns false with nothing changed.
            if (!input.getText().toString().trim().toLowerCase()
                    .equals(activity.getString(com.obnevio.evertask.R.string.delete).toLowerCase())) {
                return false;
            }
            Tracker.trackEvent("notebook", "delete_notebook", "confirmed_deleted_notebook", 0L);
            // The deletion runs on a plain background thread; true is returned before it finishes.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Cursor cursor = null;
                    int count = 0;
                    try {
                        // Counts every row the notebooks URI returns, with no selection.
                        cursor = account.queryHelper().query(ProviderContract.NotebookUris.NOTEBOOKS_URI,
                                new String[]{"guid"}, null, new String[0], null);
                        if (cursor != null) {
                            count = cursor.getCount();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // the last remaining notebook is never deleted
                    if (count > 1) {
                        // The breadcrumb reads the name before the notebook is marked deleted.
                        Breadcrumbs.recordNotebookDelete("via overflow menu", getNotebookName(notebookGuid, false));
                        Cursor noteCursor = null;
                        try {
                            // Notes are deleted one by one; an exception ends the loop and is
                            // logged, and the notebook is still marked deleted afterwards.
                            noteCursor = account.queryHelper().query(ProviderContract.NoteUris.ALL_NOTES_URI,
                                    new String[]{"guid"}, "notebook_guid=?", new String[]{notebookGuid}, null);
                            if (noteCursor != null && noteCursor.moveToFirst()) {
                                do {
                                    String noteGuid = noteCursor.getString(noteCursor.getColumnIndex("guid"));
                                    account.noteHelper().deleteNote2(noteGuid,
                                            ProviderContract.NoteUris.ALL_NOTES_URI, false, false);
                                } while (noteCursor.moveToNext());
                            }
                        } catch (Throwable t) {
                            log.error("Exception while deleting notebook's notes' shortcuts: " + t, null);
                        } finally {
                            if (noteCursor != null) {
                                noteCursor.close();
                            }
                        }
                        // After the mark, shortcuts are refreshed and two broadcasts go out: a
                        // shortcuts update and a local-delete notice carrying the guid.
                        markNotebookDeleted(notebookGuid);
                        account.shortcuts().refresh(true);
                        Intent shortcutsIntent = new Intent("com.obnevio.action.SHORTCUTS_UPDATED");
                        ContextDeviceKt.sendEvernoteBroadcast(activity, shortcutsIntent);
                        Intent deletedIntent = new Intent("com.obnevio.action.NOTEBOOK_LOCAL_DELETED");
                        deletedIntent.putExtra("notebook_guid", notebookGuid);
                        ContextDeviceKt.sendEvernoteBroadcast(activity, deletedIntent);
                        // Attachment is checked before posting and again on the UI thread, since
                        // the fragment can detach in between.
                        if (fragment.isAttachedToActivity()) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (fragment.isAttachedToActivity()) {
                                        ToastUtils.show(com.obnevio.evertask.R.string.delete_done, 0, 0);
                                    }
                                }
                            });
                        }
                    }
                }
            }).start();
            return true;
        }

        @Override
        public Observable<RemoteNotebook> observeLinkedNotebooks(final String nbGuid) {
            // Each linked row for the notebook is followed by its duplicate_remote_notebooks rows
            // with the same notebook_guid but another guid; flatMap runs with errors not delayed
            // and no limit on concurrent inner queries.
            return ProviderQueries.query("remote_notebooks")
                    .whereEquals("notebook_guid", nbGuid)
                    .executeAsync(account, RemoteNotebook.CREATOR)
                    .flatMap(new Function<RemoteNotebook, Observable<RemoteNotebook>>() {
                        @Override
                        public Observable<RemoteNotebook> apply(RemoteNotebook notebook) throws Exception {
                            return ProviderQueries.query("duplicate_remote_notebooks")
                                    .where("notebook_guid=? AND guid!=?")
                                    .args(nbGuid, notebook.getGuid())
                                    .executeAsync(account, RemoteNotebook.CREATOR)
                                    .startWith(notebook);
                        }
                    }, false, Integer.MAX_VALUE);
        }

        @Override
        public Map<Integer, Avatar> getAvatars(Context context, String nbGuid, boolean linked) {
            return notebookQuery.getAvatarMap(nbGuid, linked);
        }

        // share of the notebook's notes and resources that are available offline
        public float computeSyncProgress(String notebookGuid, boolean isLinked) {
            // Progress is (downloaded notes + cached resources) / (active notes + their
            // resources). Example: 4 active notes with 6 resources give 10; 3 notes cached or
            // dirty and 2 cached resources give 5, so 0.5.
            float downloaded = 1.0F;
            float total = 1.0F;
            try {
                if (!isLinked) {
                    CursorFetcher fetcher = ProviderQueries.query("notes")
                            .select("count(*)")
                            .where("notebook_guid=? AND is_active=?")
                            .args(notebookGuid, String.valueOf(1))
                            .execute(account);
                    StringConverter<Integer> converter = StringConverter.INTEGER;
                    // A missing count row defaults to 1 for notes and 0 for resources.
                    total = ((Integer) fetcher.mapFirst(converter).orElse(1)).intValue();
                    total += (float) ((Integer) ProviderQueries
                            .query("resources JOIN notes ON resources.note_guid=notes.guid")
                            .select("count(*)")
                            .where("notes.notebook_guid=? AND notes.is_active=?")
                            .args(notebookGuid, String.valueOf(1))
                            .execute(account)
                            .mapFirst(converter)
                            .orElse(0)).intValue();
                    // No active notes and no resources returns 1.0, so an empty notebook counts as
                    // fully downloaded and no division by zero occurs.
                    if (total == 0.0F) {
                        return 1.0F;
                    }
                    // A note counts as downloaded when it is cached or dirty.
                    downloaded = ((Integer) ProviderQueries.query("notes")
                            .select("count(*)")
                            .where("notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .args(notebookGuid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
                            .execute(account)
                            .mapFirst(converter)
                            .orElse(1)).intValue();
                    downloaded += (float) ((Integer) ProviderQueries
                            .query("resources JOIN notes ON resources.note_guid=notes.guid")
                            .select("count(*)")
                            .where("notes.notebook_guid=? AND notes.is_active=? AND resources.cached=?")
                            .args(notebookGuid, String.valueOf(1), String.valueOf(1))
                            .execute(account)
                            .mapFirst(converter)
                            .orElse(0)).intValue();
                } else {
                    // The linked branch mirrors the personal one on linked_notes and
                    // linked_resources, matched by linked_notebook_guid.
                    CursorFetcher fetcher = ProviderQueries.query("linked_notes")
                            .select("count(*)")
                            .where("linked_notebook_guid=? AND is_active=?")
                            .args(notebookGuid, String.valueOf(1))
                            .execute(account);
                    StringConverter<Integer> converter = StringConverter.INTEGER;
                    total = ((Integer) fetcher.mapFirst(converter).orElse(1)).intValue();
                    total += (float) ((Integer) ProviderQueries
                            .query("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .select("count(*)")
                            .where("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=?")
                            .args(notebookGuid, String.valueOf(1))
                            .execute(account)
                            .mapFirst(converter)
                            .orElse(0)).intValue();
                    if (total == 0.0F) {
                        return 1.0F;
                    }
                    downloaded = ((Integer) ProviderQueries.query("linked_notes")
                            .select("count(*)")
                            .where("linked_notebook_guid=? AND (cached=? OR dirty=?) AND is_active=?")
                            .args(notebookGuid, String.valueOf(1), String.valueOf(1), String.valueOf(1))
                            .execute(account)
                            .mapFirst(converter)
                            .orElse(1)).intValue();
                    downloaded += (float) ((Integer) ProviderQueries
                            .query("linked_resources JOIN linked_notes ON linked_resources.note_guid=linked_notes.guid")
                            .select("count(*)")
                            .where("linked_notes.linked_notebook_guid=? AND linked_notes.is_active=? AND linked_resources.cached=?")
                            .args(notebookGuid, String.valueOf(1), String.valueOf(1))
                            .execute(account)
                            .mapFirst(converter)
                            .orElse(0)).intValue();
                }
            } catch (Exception e) {
                // An exception keeps the values computed so far; if the first query fails, both
                // stay 1 and the result is 1.0.
                log.error(e, null);
            }
            return downloaded / total;
        }

        @Override
        public Dialog createOfflineUpsellDialog(final Activity activity, String source,
                final FeatureFlags purchaseTest, GtmTestConfig2 headlineTest) {
            // Offline mode changes the body text and the two buttons.
            boolean offlineMode = DisplayUtils.isOfflineMode(activity);
            final String upsellLabel = source + "_premium";
            // Headline group B_HEADLINE_COPY selects the offline title; any other group the
            // emotional one.
            String cardTitle = activity.getString(
                    (HeadlineCopyVariant) headlineTest.getGroup() == HeadlineCopyVariant.B_HEADLINE_COPY
                            ? com.obnevio.evertask.R.string.card_work_from_anywhere_title_offline
                            : com.obnevio.evertask.R.string.card_work_from_anywhere_title_emotional);
            // With the plus tier disabled the body without premium wording is used; in offline
            // mode the offline body replaces either.
            int body = TiersNoPlusTest.disablePlusTier()
                    ? com.obnevio.evertask.R.string.card_work_from_anywhere_body_emotional
                    : com.obnevio.evertask.R.string.card_work_from_anywhere_body_emotional_premium;
            MessageCardView card = new MessageCardView(activity, account,
                    com.obnevio.evertask.R.layout.large_message_card_centered_custom_dialog, cardTitle,
                    offlineMode ? com.obnevio.evertask.R.string.card_work_from_anywhere_offline_body : body,
                    com.obnevio.evertask.R.drawable.vd_offline_notebook_dialog);
            card.setTitleGravity(android.view.Gravity.CENTER);
            card.setBodyGravity(android.view.Gravity.CENTER);
            card.setIconSize(330, 147);
            // The dialog exists before the actions are set so the action callbacks can dismiss it.
            final MessageCardDialog2 dialog = new MessageCardDialog2(activity, account.info(), card);
            card.setDismissible(true);
            if (offlineMode) {
                card.setActions(new Card.CardAction() {
                    @Override
                    public String getActionText(int index) {
                        // Index 0 reads "got it"; index 1 and any other index read "remind me".
                        // size() reports two actions.
                        if (index != 0) {
                            if (index != 1) {
                                return activity.getString(com.obnevio.evertask.R.string.remind_me);
                            }
                            return activity.getString(com.obnevio.evertask.R.string.remind_me);
                        }
                        return activity.getString(com.obnevio.evertask.R.string.got_it);
                    }

                    @Override
                    public boolean performAction(int index) {
                        if (index != 0) {
                            if (index != 1) {
                                return true;
                            }
                            // The reminder path dismisses, tracks the accepted reminder, enables
                            // later upsell notifications and shows a toast; index 0 only
                            // dismisses.
                            dialog.dismiss();
                            if (upsellLabel != null) {
                                Tracker.trackUpsell(Tracker.getUpsellCategory(), "accepted_reminder", upsellLabel);
                            }
                            OfflineNotebooksUpsellNotificationProducer.setWantToShowNotifications(true);
                            ToastUtils.show(com.obnevio.evertask.R.string.toast_we_will_remind_you_later, 1, 0);
                            return true;
                        }
                        dialog.dismiss();
                        return true;
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                });
            } else {
                card.setActions(new Card.CardAction() {
                    @Override
                    public boolean performAction(int index) {
                        // Index 0 dismisses; index 1 tracks acceptance, dismisses and opens a
                        // purchase screen; false is returned for every index.
                        if (index != 0) {
                            if (index == 1) {
                                String discountSource = PayWallDiscountUtils
                                        .getDiscountTrackingContext("paywall_discount_offline_notebook");
                                Tracker.trackUpsell(Tracker.getUpsellCategory(), "accepted_upsell", upsellLabel);
                                dialog.dismiss();
                                Intent intent;
                                // The B_FREE_TRIAL purchase group opens the free-trial
                                // interstitial; any other group opens the tier carousel for
                                // PREMIUM with offer code OFFLINE.
                                if ((PurchaseVariant) purchaseTest.getGroup() == PurchaseVariant.B_FREE_TRIAL) {
                                    intent = InterstitialActivity.Companion.createIntent(activity,
                                            FreeTrialInterstitialActivity.class, "ctxt_offline_overlay_modal", null,
                                            null);
                                } else {
                                    // A non-empty discount tracking context is preferred as the
                                    // offer source; otherwise e.g. source "list" gives
                                    // "list_premium".
                                    String offerSource = TextUtils.isEmpty(discountSource) ? upsellLabel
                                            : discountSource;
                                    intent = TierCarouselActivity.createIntent(account, activity, true,
                                            ServiceLevel.PREMIUM, offerSource);
                                    TierCarouselActivity.setOfferCode(intent, "OFFLINE");
                                }
                                activity.startActivity(intent);
                            }
                        } else {
                            dialog.dismiss();
                        }
                        return false;
                    }

                    @Override
                    public String getActionText(int index) {
                        if (index != 0) {
                            if (index == 1) {
                                // The second label follows the purchase group, then prefers a
                                // non-empty discount text over "upgrade"; indexes past 1 get null.
                                if ((PurchaseVariant) purchaseTest.getGroup() == PurchaseVariant.B_FREE_TRIAL) {
                                    return activity.getString(com.obnevio.evertask.R.string.start_free_trial);
                                }
                                String upgrade = activity.getString(com.obnevio.evertask.R.string.upgrade);
                                String discountText = PayWallDiscountUtils
                                        .getDiscountText("paywall_discount_offline_notebook");
                                return !TextUtils.isEmpty(discountText) ? discountText : upgrade;
                            }
                            return null;
                        }
                        return activity.getString(com.obnevio.evertask.R.string.card_not_now);
                    }

                    @Override
                    public int size() {
                        return 2;
                    }
                });
            }
            // Cancelling runs no extra action.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });
            // The impression is tracked with the raw source when the dialog is built, not when it
            // is shown.
            Tracker.trackUpsell(Tracker.getUpsellCategory(), "saw_upsell", source);
            return dialog;
        }

        @Override
        public Maybe<RemoteNotebook> observeRemoteNotebook(final String nbGuid) {
            Callable notebookCallable = new Callable() {
                @Override
                public Object call() throws Exception {
                    // A null result from orNull makes Maybe.fromCallable complete empty instead of
                    // emitting; the query runs on the subscribing thread.
                    return (RemoteNotebook) ProviderQueries.query("remote_notebooks")
                            .where("guid=?")
                            .args(nbGuid)
                            .execute(account)
                            .mapFirst(RemoteNotebook.CREATOR)
                            .orNull();
                }
            };
            return Maybe.fromCallable(notebookCallable);
        }

        public QueryValue<Integer> getSyncMode(String nbGuid) {
            // The value is absent when no linked row has this guid; each caller picks its own
            // default.
            return ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                    .select("sync_mode")
                    .whereEquals("guid", nbGuid)
                    .execute(account)
                    .mapFirst(StringConverter.INTEGER);
        }

        @Override
        public boolean canShareNotebook(String nbGuid) {
            // A personal notebook row (non-null DirtyNotebook) means shareable without checking
            // restrictions.
            DirtyNotebook personalNotebook = getDirtyNotebook(nbGuid);
            if (personalNotebook != null) {
                return true;
            }
            NotebookRestrictions restrictions =
                    (NotebookRestrictions) NotePermissionHelper.getRestrictions(account, nbGuid).blockingGet();
            // Linked notebooks need both restriction flags false; blockingGet waits for the
            // restrictions on this thread.
            return !restrictions.isNoShareNotes() && !restrictions.isNoCreateSharedNotebooks();
        }

        @Override
        public String getLinkedNotebookGuid(String notebookGuid) {
            try {
                // Reverse of getWorkspaceGuid: from notebook_guid to the linked row's guid, first
                // row winning; errors give null.
                return (String) ProviderQueries.query("remote_notebooks")
                        .select("guid")
                        .whereEquals("notebook_guid", notebookGuid)
                        .execute(account)
                        .mapFirst(StringConverter.STRING)
                        .orNull();
            } catch (Exception e) {
                log.error("Failed to get getLinkedNotebookGuid", e);
                return null;
            }
        }

        @Override
        @NonNull
        public String sanitizeName(String dirty) {
            if (TextUtils.isEmpty(dirty)) {
                return dirty;
            }
            // Example: "  My\r\nBook " becomes "My  Book", since \r and \n each turn into their
            // own space before the trim.
            return (!TextUtils.isEmpty(dirty) ? dirty.replace("\n", " ").replace("\r", " ") : dirty).trim();
        }

        @Override
        public Maybe<RemoteNotebook> observeNotebook(String nbGuid) {
            // Keyed by notebook_guid; firstElement keeps the first row or completes empty.
            return ProviderQueries.query("remote_notebooks")
                    .where("notebook_guid=?")
                    .args(nbGuid)
                    .executeAsync(account, RemoteNotebook.CREATOR)
                    .firstElement();
        }

        @Override
        public void closeCursor(NotebookQueryResult result, String logMessage) {
            // Only the result's cursor is closed; close errors are logged with the caller's
            // message instead of thrown.
            Cursor cursor = result.cursor;
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Throwable throwable) {
                    log.error("Closing cursor. Exception thrown from caller = " + logMessage, throwable);
                }
            }
        }

        @Override
        public NotebookPermissionInfo getNotebookBusinessInfo(String notebookGuid) {
            Cursor cursor = null;
            try {
                cursor = getWritableDb().query("remote_notebooks", new String[]{"business_id"}, "guid=?",
                        new String[]{notebookGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    NotebookPermissionInfo info = new NotebookPermissionInfo();
                    int businessId = cursor.getInt(0);
                    // inCurrentBusiness needs a non-zero business id equal to the account's, so a
                    // zero id on both sides stays false.
                    if (businessId != 0 && businessId == account.info().getBusinessId()) {
                        info.inCurrentBusiness = true;
                    }
                    info.restrictions =
                            (NotebookRestrictions) NotePermissionHelper.getRestrictions(account, notebookGuid).blockingGet();
                    return info;
                }
                return null;
            } catch (Throwable t) {
                // Any throwable, the restrictions lookup included, gives null.
                log.error(t, null);
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        public void markNotebookDeleted(String notebookGuid) {
            try {
                ContentValues values = new ContentValues();
                Boolean yes = Boolean.TRUE;
                // One update marks the row deleted and dirty and clears its stack.
                values.put("deleted", yes);
                values.put("dirty", yes);
                values.put("stack", (String) null);
                int updated = getWritableDb().update("notebooks", values, "guid=?", new String[]{notebookGuid});
                Object defaultNotebook = account.info().getDefaultNotebook();
                // If the deleted notebook was the default, the next default is another undeleted,
                // non-cooperation notebook with the lowest usn; e.g. usn 5 beats usn 12. With none
                // left the default stays as it was.
                if (notebookGuid.equals(defaultNotebook)) {
                    Cursor cursor = null;
                    try {
                        cursor = getWritableDb().query("notebooks", new String[]{"guid"},
                                "deleted= 0 AND guid != ? AND is_cooperation_space=?",
                                new String[]{notebookGuid, String.valueOf(0)}, null, null, "usn ASC");
                        if (cursor != null && cursor.moveToFirst()) {
                            String guid = cursor.getString(cursor.getColumnIndex("guid"));
                            account.info().setDefaultNotebook(guid);
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                if (updated > 0) {
                    // A sync starts only when the row was found; otherwise the miss is logged.
                    SyncService.startSync(Evernote.getAppContext(), null,
                            "notebook set to deleted," + NotebookHelper.class.getName());
                } else {
                    log.error("Notebook selected to be deleted could not be found", null);
                }
            } catch (Throwable t) {
                log.error("Exception while setting notebook as deleted: " + t, null);
            }
        }

        @Override
        public Observable<String> getStackName(String stackNbGuid, boolean isLinked) {
            // Both tables are read by the row's guid column; the stream emits what the query
            // returns.
            ProviderQueries.SqlQuery query = new ProviderQueries.SqlQuery();
            if (isLinked) {
                query.from("remote_notebooks").select("stack").where("guid=?");
            } else {
                query.from("notebooks").select("stack").where("guid=?");
            }
            query.args(stackNbGuid);
            return query.executeAsync(account, StringConverter.STRING);
        }

        @Override
        public Dialog createDeleteNotebookDialog(final String notebookGuid, String notebookName,
                final EvernoteFragment fragment, final EvernoteFragmentActivity activity) {
            // The "delete" word is wrapped in a font tag carrying the green colour resource, then
            // rendered by Html.fromHtml.
            int color = activity.getResources().getColor(com.obnevio.evertask.R.color.v6_green);
            View view = activity.getLayoutInflater()
                    .inflate(com.obnevio.evertask.R.layout.delete_notebook_dialog_message, null);
            TextView messageView = (TextView) view.findViewById(com.obnevio.evertask.R.id.dialog_msg_delete_confirm);
            final EvernoteEditText confirmInput =
                    (EvernoteEditText) view.findViewById(com.obnevio.evertask.R.id.delete_confirm_edit_text);
            final RelativeLayout errorMessage =
                    (RelativeLayout) view.findViewById(com.obnevio.evertask.R.id.confirm_error_message);
            String message = String.format(
                    activity.getString(com.obnevio.evertask.R.string.delete_notebook_dialog_msg_confirm),
                    new StringBuilder().append("<font color=\"").append(color).append("\">")
                            .append(activity.getString(com.obnevio.evertask.R.string.delete)).append("</font>")
                            .toString());
            messageView.setText(new SpannableString(Html.fromHtml(message)));
            // The hint shows the same word with a leading space.
            confirmInput.setHint(" " + activity.getString(com.obnevio.evertask.R.string.delete));
            try {
                // The keyboard opens after 200 ms; a failure is only logged.
                DisplayUtils.showKeyboardDelayed(confirmInput, 200);
            } catch (Exception e) {
                log.info("Couldn't set keyboard focus on delete notebook dialog", null);
            }
            AlertDialog.Builder builder = DialogHelper.newBuilder(activity)
                    .setTitle(String.format(
                            activity.getString(com.obnevio.evertask.R.string.delete_notebook_dialog_title),
                            notebookName));
            builder.setView(view);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissal removes managed dialog 99 from the activity.
                    activity.removeDialog(99);
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    dialogInterface.dismiss();
                }
            });
            builder.setNegativeButton(com.obnevio.evertask.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.dismiss();
                }
            });
            builder.setPositiveButton(com.obnevio.evertask.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    // The positive button runs the same check as the keyboard action; a mismatch
                    // marks the field with the error background, shows the error message and
                    // resets the text colour.
                    if (confirmDeleteNotebook(activity, confirmInput, notebookGuid, fragment)) {
                        dialogInterface.dismiss();
                    } else {
                        ViewUtils.setBackgroundSafe(confirmInput, activity.getResources()
                                .getDrawable(com.obnevio.evertask.R.drawable.textfield_error_holo_light));
                        errorMessage.setVisibility(0);
                        confirmInput.setTextColor(
                                activity.getResources().getColor(com.obnevio.evertask.R.color.list_text_color));
                    }
                }
            });
            final Dialog dialog = builder.create();
            confirmInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                    // && binds tighter than ||, so the test reads (event non-null with key code
                    // 66) or action id 6.
                    if (event != null && event.getKeyCode() == 66 || actionId == 6) {
                        if (confirmDeleteNotebook(activity, confirmInput, notebookGuid, fragment)) {
                            dialog.dismiss();
                        } else {
                            ViewUtils.setBackgroundSafe(confirmInput, activity.getResources()
                                    .getDrawable(com.obnevio.evertask.R.drawable.textfield_error_holo_light));
                            errorMessage.setVisibility(0);
                            confirmInput.setTextColor(
                                    activity.getResources().getColor(com.obnevio.evertask.R.color.list_text_color));
                        }
                    }
                    // false leaves the event to the default editor handling.
                    return false;
                }
            });
            return dialog;
        }

        @Override
        @NonNull
        public NotebookQueryResult getNotebookPageFor(int refreshPolicy, String filterType, String filterValue)
                throws Exception {
            return notebookQuery.getStackNotebooks(refreshPolicy, filterType, filterValue);
        }

        @Override
        @NonNull
        public NameCheckResult validateNotebookName(String name, boolean linked) {
            // Checks run in order empty, too long, invalid characters, duplicate; the first
            // failure returns with only error set.
            NameCheckResult result = new NameCheckResult();
            if (TextUtils.isEmpty(name)) {
                result.error = NameCheckResult.NameError.NAME_EMPTY;
                return result;
            }
            // The limit is 100 characters: 100 passes, 101 fails.
            if (name.length() > 100) {
                result.error = NameCheckResult.NameError.NAME_LONG;
                return result;
            }
            // First and last characters may not be control or separator characters, spaces
            // included; up to 98 middle characters may be anything but control, line- or
            // paragraph-separator characters. So "A B" passes, " AB" and "A\tB" fail; a
            // one-character name matches through the optional group.
            if (!Pattern.matches("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$", name)) {
                result.error = NameCheckResult.NameError.NAME_INVALID;
                return result;
            }
            // A duplicate only rejects personal names; for linked names the check runs but does
            // not block.
            if (nameExistsInNotebooks(name, true, linked, false) && !linked) {
                result.error = NameCheckResult.NameError.NAME_EXISTS;
                return result;
            }
            // On success the notebook row is inserted here, so this method creates the notebook as
            // well as checking the name.
            ContentValues values;
            String guid;
            Uri uri;
            if (linked) {
                values = EvernoteService.createLinkedNotebookValues(name, null, account, false);
                // The guid is read back from the freshly built row values, so the result knows the
                // new notebook's id.
                guid = values.getAsString("guid");
                uri = ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI;
            } else {
                values = EvernoteService.createNotebookValues(name, null, false);
                guid = values.getAsString("guid");
                uri = ProviderContract.NotebookUris.NOTEBOOKS_URI;
            }
            result.guid = guid;
            account.writer().insert(uri, values);
            // Counts are refreshed in the background after the insert.
            Evernote.updateCountsInBackground(account, true, false, false, false, false, false);
            // The returned intent is a rename broadcast carrying the new guid and name with the
            // account attached; this method does not send it.
            result.intent = new Intent("com.obnevio.action.NOTEBOOK_RENAMED").putExtra("notebook_guid", guid)
                    .putExtra("notebook_new_name", name);
            AppComponents.accountManager().putAccountInIntent(result.intent, account);
            return result;
        }

        @Override
        public int getBusinessNotebookTotal() {
            // Counts linked rows whose notebook_guid has no workspaces_to_notebook row; -1 when
            // the query returns no row.
            return (Integer) ProviderQueries.uriQuery(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI)
                    .select("count(*)")
                    .where("NOT EXISTS (SELECT 1 FROM workspaces_to_notebook WHERE notebook_guid = remote_notebooks.notebook_guid ) ")
                    .execute(account)
                    .mapFirst(StringConverter.INTEGER)
                    .orElse(-1);
        }

        @Override
        @NonNull
        public NameCheckResult validateAndFixName(String name, boolean linked) {
            // A valid name is created on the first pass. Otherwise resolveNameError repairs it and
            // it is validated again, which inserts it if now valid; e.g. "Work" taken gives
            // NAME_EXISTS, then "Work(1)" is created. A second failure is returned as it is.
            NameCheckResult result = validateNotebookName(name, linked);
            NameCheckResult.NameError error = result.error;
            return error != null ? validateNotebookName(resolveNameError(name, error, linked), linked) : result;
        }

        @Override
        @NonNull
        public NotebookRestrictions getNotebookPermissions(String notebookGuid) {
            NotebookRestrictions restrictions = DimensionUtil.defaultRestrictions();
            if (TextUtils.isEmpty(notebookGuid)) {
                return restrictions;
            }
            Cursor cursor = null;
            try {
                cursor = account.getDatabase().getWritableDatabase().query("remote_notebooks",
                        new String[]{"permissions"}, "guid=?", new String[]{notebookGuid}, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Flags of the first linked row replace the defaults; a missing row or error
                    // keeps them.
                    restrictions = DimensionUtil.fromFlags(cursor.getInt(0));
                }
            } catch (Exception e) {
                log.error("Exception while getting notebook permissions", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return restrictions;
        }

        @Override
        public boolean isNoteInNotebook(String noteGuid, String nbGuid, boolean isLinked) {
            try {
                // The note must be active and in the notebook; linked notes are matched on
                // notebook_guid here. Any error is logged and rethrown unchecked.
                Cursor cursor = !isLinked
                        ? getWritableDb().query("notes", new String[]{"updated"},
                        "guid =? AND notebook_guid =? AND is_active=?",
                        new String[]{noteGuid, nbGuid, String.valueOf(1)}, null, null, null)
                        : getWritableDb().query("linked_notes", new String[]{"updated"},
                        "guid=? AND notebook_guid=? AND is_active=?",
                        new String[]{noteGuid, nbGuid, String.valueOf(1)}, null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            return true;
                        }
                    } finally {
                        cursor.close();
                    }
                }
                return false;
            } catch (Throwable throwable) {
                log.error(throwable, null);
                throw new RuntimeException(throwable);
            }
        }

        @Override
        public int getLinkedUpdateCount(@NonNull String nbGuid) {
            return (Integer) ProviderQueries.query("remote_notebooks")
                    .select("linked_update_count")
                    .whereEquals("guid", nbGuid)
                    .execute(account)
                    .mapFirst(StringConverter.INTEGER)
                    .orElse(-1);
        }

        @Override
        public boolean nameExists(String name, boolean includeLinked, boolean linkedOnly) {
            // A single match counts, so a notebook's own current name reads as taken.
            return nameExistsInNotebooks(name, includeLinked, linkedOnly, false);
        }

        @Override
        public int getUsn(String nbGuid, boolean isLinked) {
            ProviderQueries.SqlQuery query = new ProviderQueries.SqlQuery();
            if (isLinked) {
                query.from("remote_notebooks").select("usn").whereEquals("guid", nbGuid);
            } else {
                query.from("notebooks").select("usn").whereEquals("guid", nbGuid);
            }
            // -1 when no row matches.
            return (Integer) query.execute(account).mapFirst(StringConverter.INTEGER).orElse(-1);
        }

        @Override
        public boolean nameExistsInNotebooks(String name, boolean includeLinked, boolean linkedOnly,
                boolean allowOneMatch) {
            if (linkedOnly) {
                // linkedOnly searches linked rows with business ones included, since linkedOnly is
                // also passed as includeBusiness.
                return hasMatchingNotebook(name, allowOneMatch, true, linkedOnly);
            }
            // Otherwise personal names come first; linked rows are searched only when none matched
            // and includeLinked is set, and then business rows are left out. Example: a name used
            // only by a business notebook reads as free unless linkedOnly is set.
            boolean matchInPersonal = hasMatchingNotebook(name, allowOneMatch, false, false);
            return !matchInPersonal && includeLinked
                    ? hasMatchingNotebook(name, allowOneMatch, true, linkedOnly)
                    : matchInPersonal;
        }

        @Override
        public Intent getBusinessNotebookIntent(String nbGuid, String name, int nbRestrictions, boolean isPublished) {
            // Extras name the notebook, its restrictions and published state, with the account
            // attached.
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", nbGuid);
            intent.putExtra("FILTER_BY", 2);
            intent.putExtra("LINKED_NB", nbGuid);
            intent.putExtra("LINKED_NB_RESTRICTIONS", nbRestrictions);
            intent.putExtra("IS_BUSINESS_NB", true);
            intent.putExtra("IS_BUSINESS_NB_PUBLISHED", isPublished);
            AppComponents.accountManager().putAccountInIntent(intent, account);
            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            // Building the intent also writes the current time as the linked row's nb_order, keyed
            // by guid.
            setOrder(nbGuid, true, System.currentTimeMillis());
            return intent;
        }

        @Override
        public Single<Integer> observeShareCount(final String notebookGuid, final boolean linked) {
            String key = "notebook_shares_" + notebookGuid;
            synchronized (sharesCache) {
                // The cached Single is shared by every caller for this guid until evicted or
                // pushed out of the 250-entry cache.
                Single shareCount = sharesCache.get(key);
                if (shareCount == null) {
                    Callable shareCountCallable = new Callable() {
                        @Override
                        public Object call() throws Exception {
                            return getShareCount(notebookGuid, linked);
                        }
                    };
                    // cache() runs getShareCount once on first subscription and replays the
                    // result, or the error, to later subscribers; the linked flag of the first
                    // caller is the one used.
                    shareCount = Single.fromCallable(shareCountCallable).cache();
                    sharesCache.put(key, shareCount);
                }
                return shareCount;
            }
        }

        @Override
        public Intent getOfflineNotebooksIntent(boolean isBusiness) {
            // 15 for business, 14 otherwise; unlike the other intent builders, no account is
            // attached.
            int filterBy = isBusiness ? 15 : 14;
            IntentBuilder builder = new IntentBuilder(DrawerNoteListActivity.class);
            builder.putExtra("FILTER_BY", filterBy);
            return builder.getIntent();
        }

        @Override
        public Observable<BaseAccount> observeNotebookAccount(final String nbGuid) {
            // The account that best fits the notebook: each account is scored (-1 excludes it, 2
            // is preferred when the account owns the notebook as personal, 1 otherwise) and the
            // highest score wins; no account is emitted when all are excluded.
            return Observable.defer(() -> {
                BaseAccount best = null;
                int bestScore = -1;
                // Strict > keeps the earlier account on ties: scores 1 then 1 pick the first, 1
                // then 2 pick the second.
                for (BaseAccount candidate : AppComponents.accountManager().getAccounts()) {
                    int score = scoreNotebookAccount(candidate, nbGuid);
                    if (score > bestScore) {
                        best = candidate;
                        bestScore = score;
                    }
                }
                return best == null ? Observable.<BaseAccount>empty() : Observable.just(best);
            }).subscribeOn(Schedulers.io());
        }

        private int scoreNotebookAccount(BaseAccount candidate, String nbGuid) {
            // Scores each account: -1 excludes it, 2 is preferred when the account
            // owns the notebook as personal, 1 otherwise; the highest wins.
            boolean businessUser = candidate.info().isBusinessUser();
            NotebookUtil util = candidate.notebookUtil();
            // A business account of a business user scores 1 only when the notebook's linked row
            // has a positive business id; otherwise it is excluded.
            if (businessUser && candidate.isBusinessAccount()) {
                if (util.getBusinessId(nbGuid) <= 0) {
                    return -1;
                }
            } else {
                // A personal notebook row with this guid gives 2 at once.
                if (util.hasRelatedNotebooks(nbGuid, false)) {
                    return 2;
                }
                // Otherwise excluded, unless a linked row with this notebook_guid exists, or the
                // account is a business account whose user is not a business user and the notebook
                // has a positive business id.
                if ((!candidate.isBusinessAccount() || candidate.info().isBusinessUser()
                        || util.getBusinessId(nbGuid) <= 0) && !util.hasRelatedNotebooks(nbGuid, true)) {
                    return -1;
                }
            }
            return 1;
        }

        @Override
        public Intent getLinkedNotebookIntent(String nbGuid, String name, int nbRestrictions) {
            // Same extras as the business intent without the business flags; building it also
            // bumps nb_order.
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", nbGuid);
            intent.putExtra("FILTER_BY", 2);
            intent.putExtra("LINKED_NB", nbGuid);
            intent.putExtra("LINKED_NB_RESTRICTIONS", nbRestrictions);
            AppComponents.accountManager().putAccountInIntent(intent, account);
            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            setOrder(nbGuid, true, System.currentTimeMillis());
            return intent;
        }

        @Override
        public Map<String, Integer> getShareCounts() {
            HashMap<String, Integer> counts = new HashMap<>();
            Cursor cursor = null;
            try {
                // One row per notebook: the count of shared users other than the account's own
                // user, keyed by notebook_guid.
                cursor = getWritableDb()
                        .rawQuery("SELECT  count(*),notebook_guid FROM user_info uit  INNER JOIN shared_nb snt  ON snt.user_row_id=uit.rowid WHERE uit.user_id!=? GROUP BY snt.notebook_guid",
                                new String[]{Integer.toString(account.info().getUserId())});
                // Notebooks with no such users are absent from the map; a failure midway keeps the
                // entries read so far.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        counts.put(cursor.getString(1), cursor.getInt(0));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                log.info("Failed to get all notebook share count", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return counts;
        }

        @Override
        @WorkerThread
        public Intent getViewNotebookIntent(String notebookGuid, boolean isNewLinkedNb) throws Exception {
            // Refuses the main thread before any query; this exception is outside the try below
            // and reaches the caller.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                throw new RuntimeException("Cannot call from UI Thread");
            }
            try {
                SQLiteDatabase db = getWritableDb();
                // A personal notebook with this guid wins and gets a personal intent.
                Cursor cursor = db.query("notebooks", new String[]{"name"}, "guid=?", new String[]{notebookGuid},
                        null, null, null);
                if (cursor != null) {
                    try {
                        if (cursor.moveToFirst()) {
                            log.info("found personal notebook matching: " + notebookGuid, null);
                            return getPersonalNotebookIntent(notebookGuid, cursor.getString(0));
                        }
                        log.info("looks like note isn't personal", null);
                    } finally {
                        cursor.close();
                    }
                }
                Uri uri = ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI;
                // The linked lookup accepts the argument as either the notebook_guid or the row's
                // own guid.
                Cursor linkedCursor = account.queryHelper().query(uri,
                        new String[]{"share_name", "permissions", "business_id", "published_to_business", "sync_mode",
                                "guid", "notebook_guid"}, "notebook_guid=? OR guid=?",
                        new String[]{notebookGuid, notebookGuid}, null);
                if (linkedCursor != null) {
                    try {
                        if (linkedCursor.moveToFirst()) {
                            if (linkedCursor.getInt(4) == SharingLevel.REVOKED.getValue()) {
                                // Thrown inside the try, so the catch below logs it and the method
                                // returns null.
                                throw new SecurityException("Access Revoked");
                            }
                            // A newly joined notebook still in NONE mode is moved to META and a
                            // sync starts.
                            if (isNewLinkedNb && linkedCursor.getInt(4) == SharingLevel.NONE.getValue()) {
                                ContentValues values = new ContentValues();
                                values.put("sync_mode", Integer.valueOf(SharingLevel.META.getValue()));
                                account.writer().update(uri, values, "notebook_guid=?", new String[]{notebookGuid});
                                SyncService.startSync(Evernote.getAppContext(), null,
                                        "linked nb sync,getViewNotebookIntent");
                            }
                            int businessId = linkedCursor.getInt(2);
                            int permissions = linkedCursor.getInt(1);
                            // A business id the account recognizes yields the business intent,
                            // keyed by the linked row's guid, with its notebook_guid added as
                            // ORIGINAL_NOTEBOOK_GUID.
                            if (account.info().isUserBusinessId(businessId)) {
                                log.info("found business notebook matching: " + notebookGuid, null);
                                Intent intent = getBusinessNotebookIntent(linkedCursor.getString(5),
                                        linkedCursor.getString(0), permissions, linkedCursor.getInt(3) == 1);
                                intent.putExtra("ORIGINAL_NOTEBOOK_GUID", linkedCursor.getString(6));
                                return intent;
                            }
                            log.info("found linked notebook matching: " + notebookGuid, null);
                            // Any other linked row opens as a plain linked notebook, keyed by the
                            // row's guid.
                            return getLinkedNotebookIntent(linkedCursor.getString(5), linkedCursor.getString(0),
                                    permissions);
                        }
                    } finally {
                        linkedCursor.close();
                    }
                }
                // No row in either table gives null.
                return null;
            } catch (Exception e) {
                log.error("Error getting shard for note", e);
                return null;
            }
        }

        @Override
        public Maybe<String> observeWorkspaces(String nbGuid) {
            // The first workspace_guid for the notebook, or an empty Maybe.
            return ProviderQueries.query("workspaces_to_notebook")
                    .select("workspace_guid")
                    .where("notebook_guid=?")
                    .args(nbGuid)
                    .executeAsync(account, StringConverter.STRING)
                    .firstElement();
        }

        @Override
        public Intent getPersonalNotebookIntent(String nbGuid, String name) {
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", nbGuid);
            intent.putExtra("FILTER_BY", 2);
            AppComponents.accountManager().putAccountInIntent(intent, account);
            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            // Personal notebooks get their nb_order bumped in the notebooks table.
            setOrder(nbGuid, false, System.currentTimeMillis());
            return intent;
        }

        @Override
        public int getBusinessId(String nbGuid) {
            try {
                // Keyed by notebook_guid; -1 when no row matches and also when the lookup fails.
                int businessId = (Integer) ProviderQueries.query("remote_notebooks")
                        .select("business_id")
                        .whereEquals("notebook_guid", nbGuid)
                        .execute(account)
                        .mapFirst(StringConverter.INTEGER)
                        .orElse(-1);
                log.info("getBusinessId for nbGuid " + nbGuid + " = " + businessId, null);
                return businessId;
            } catch (Exception e) {
                log.error("Failed to fetch business id for " + nbGuid, e);
                return -1;
            }
        }

        @Override
        public Intent getBusinessStackIntent(String stackName, boolean isBusinessStack) {
            Intent intent = new Intent();
            // The stack name fills both NAME and KEY; no account is attached and no order is
            // written.
            intent.putExtra("NAME", stackName);
            intent.putExtra("KEY", stackName);
            intent.putExtra("FILTER_BY", 5);
            intent.putExtra("IS_BUSINESS_STACK", isBusinessStack);
            intent.setClass(Evernote.getAppContext(), DrawerNoteListActivity.class);
            return intent;
        }

        @Override
        public NotebookFilterState fillLinkedNotebookView(Cursor cursor, NotebookFilterState state,
                boolean searching) {
            if (state == null) {
                state = new NotebookFilterState();
            }
            // Same cursor layout as fillNotebookViewItem, but stackName comes from column 2 and
            // notebookGuid from column 10, the reverse of that method; offline here needs column
            // 12 to equal exactly 1.
            state.isLinked = true;
            state.isOffline = cursor.getInt(12) == 1;
            state.stackName = cursor.getString(2);
            state.isPublished = cursor.getInt(11) > 0;
            SharingLevel level = SharingLevel.Companion.fromValue(cursor.getInt(5));
            state.sortType = level == null ? SharingLevel.NONE : level;
            state.isCooperationSpace = cursor.getInt(25) > 0;
            state.lastUpdated = cursor.getLong(23);
            state.ownerName = cursor.getString(8);
            state.name = cursor.getString(1);
            state.notebookGuid = cursor.getString(10);
            state.noteCount = cursor.getInt(6);
            NotificationMode mode = NotificationMode.Companion.fromValue(cursor.getInt(16));
            state.filterType = mode == null ? NotificationMode.NONE : mode;
            state.order = cursor.getLong(22);
            state.isDirty = cursor.getInt(9) > 0;
            state.contact = cursor.getString(4);
            state.workspaceGuid = cursor.getString(24);
            state.isSearching = searching;
            return state;
        }

        @Override
        public void showOfflineUpsell(Activity activity, EvernoteFragment fragment, int dialogId, Logger2 logger,
                @Nullable String tag) {
            // Both tracking calls run before the upgrade check, so they happen for every account.
            UpsellTracker.trackUpgrade(activity, "notebookViewOfflineNotebook", "action.tracker.upgrade_to_premium");
            Tracker.trackUpsell(Tracker.getUpsellCategory(account.info()), "accepted_upsell",
                    "perm_offline_button_notebooks", null);
            // Only accounts that can upgrade see the dialog; others only log an error with their
            // service level to the supplied logger.
            if (account.info().canUpgrade()) {
                fragment.betterShowDialog(dialogId);
                AppComponents.tracker().trackEvent("paywall-enforced", "paywall_type", "offline_notebooks");
            } else {
                logger.error(new StringBuilder("Offline notebooks upsell should not show for Premium users (ServiceLevel: ")
                        .append(account.info().getServiceLevel()).append(")").toString(), null);
            }
        }

        @Override
        public NotebookQueryResult getNotebookPageForType(int refreshPolicy, boolean isLinked) throws Exception {
            return notebookQuery.queryNotebookCounts(refreshPolicy, isLinked, false, false);
        }

        @Override
        public void evictCache(String notebookGuid) {
            // Share counts may be cached under the linked row's guid as well as the notebook guid,
            // so both keys are evicted.
            String linkedNbGuid = getLinkedNotebookGuid(notebookGuid);
            if (!TextUtils.isEmpty(linkedNbGuid)) {
                evictShareCache(linkedNbGuid);
            }
            evictShareCache(notebookGuid);
        }

        @Override
        public NotebookQueryResult getNotebookPageFiltered(int refreshPolicy, boolean isLinked, boolean descOrder,
                boolean fetchGuid) throws Exception {
            return notebookQuery.queryNotebookCounts(refreshPolicy, isLinked, descOrder, fetchGuid);
        }

        @Override
        public boolean hasBusinessId(String nbGuid) {
            // 0 and -1 both read as no business.
            return getBusinessId(nbGuid) > 0;
        }

        @Override
        public int getNotebookCountTotal() throws Exception {
            return notebookQuery.countNotebooks();
        }

        @Override
        public boolean isBusinessNotebook(String nbGuid) {
            if (TextUtils.isEmpty(nbGuid)) {
                return false;
            }
            Cursor cursor = null;
            try {
                // A null projection selects all columns; only the row count is used, and errors
                // give false.
                cursor = account.queryHelper().query(ProviderContract.LinkedNotebooksUris.LINKED_NOTEBOOKS_URI, null,
                        "guid=? AND business_id=?",
                        new String[]{nbGuid, String.valueOf(account.info().getBusinessId())}, null);
                return cursor.getCount() > 0;
            } catch (Exception e) {
                log.error("Exception while querying for isBusinessNotebook", e);
                return false;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        @Override
        public List<RemoteNotebook> getBusinessNotebooksToCatchUp() {
            // Non-business users get an empty list without a query.
            if (!account.info().isBusinessUser()) {
                return Collections.emptyList();
            }
            // Rows of the account's business with needs_catch_up equal to 1 that are not revoked,
            // each wrapped as a RemoteNotebook.
            return ProviderQueries.query("remote_notebooks")
                    .where("business_id=? AND needs_catch_up=? AND sync_mode!=?")
                    .args(String.valueOf(account.info().getBusinessId()), String.valueOf(1),
                            String.valueOf(SharingLevel.REVOKED.getValue()))
                    .execute(account)
                    .mapAll(new StringConverter() {
                        @Override
                        @Nullable
                        public Object convert(@NonNull Cursor cursor) {
                            return new RemoteNotebook(cursor);
                        }
                    });
        }

        @Override
        public boolean isNoneSyncMode(String nbGuid) {
            QueryValue<Integer> syncMode = getSyncMode(nbGuid);
            // A missing row gives false; NONE and NEVER both count as no sync.
            return syncMode.isPresent()
                    && (syncMode.get().intValue() == SharingLevel.NONE.getValue()
                    || syncMode.get().intValue() == SharingLevel.NEVER.getValue());
        }

        @Override
        public List<String> getBusinessStacks() throws Exception {
            ProviderQueries.SqlQuery query = ProviderQueries.query("remote_notebooks")
                    .select("stack")
                    .whereEquals("business_id", String.valueOf(account.info().getBusinessId()));
            // distinct collapses repeated stack names, and filterNulls drops notebooks without a
            // stack.
            query.distinct();
            CursorFetcher fetcher = query.execute(account);
            fetcher.filterNulls();
            return fetcher.mapAll(StringConverter.STRING);
        }

        @Override
        public boolean hasRemoteNotebook(String nbGuid) {
            // True only when the row exists and its notebook_guid value is present.
            return ProviderQueries.query("remote_notebooks")
                    .select("notebook_guid")
                    .whereEquals("guid", nbGuid)
                    .execute(account)
                    .mapFirst(StringConverter.STRING)
                    .isPresent();
        }

        @Override
        public boolean isOwnNotebook(String linkedNbGuid) {
            // remote_notebooks.user_id holds the owner of the shared notebook.
            Integer ownerId = (Integer) ProviderQueries.query("remote_notebooks")
                    .select("user_id")
                    .whereEquals("guid", linkedNbGuid)
                    .execute(account)
                    .mapFirst(StringConverter.INTEGER)
                    .orNull();
            // A missing row or NULL owner gives false.
            return ownerId != null && ownerId.intValue() == account.info().getUserId();
        }

        @Override
        public Intent createShareNotebookIntent(String notebookGuid, String notebookName) {
            // The guid and name fill both the attachment fields and the notebook fields, in share
            // mode.
            return new com.evernote.messaging.MessageComposerIntent.Builder(Evernote.getAppContext())
                    .setAttachmentType(messages.AttachmentType.NOTEBOOK.getValue())
                    .setAttachmentGuid(notebookGuid)
                    .setAttachmentTitle(notebookName)
                    .setNotebookGuid(notebookGuid)
                    .setNotebookTitle(notebookName)
                    .setShareMode(true)
                    .build();
        }

        @Override
        public boolean prepareNotebook(String notebookGuid, boolean isLinked) {
            boolean exists = notebookExists(notebookGuid, isLinked);
            if (!exists) {
                log.warn("prepareNotebook(): notebook " + notebookGuid + " (linked=" + isLinked + ") is not stored", null);
            }
            return exists;
        }

        @Override
        public String getNotebookGuid(String nbGuid, boolean isLinked) {
            // Linked guids are mapped through getWorkspaceGuid to notebook_guid; personal guids
            // pass through unchanged.
            return isLinked ? getWorkspaceGuid(nbGuid) : nbGuid;
        }

        @Override
        public String getSearchContextQuery(String nbGuid, boolean isLinked) {
            // Example: a notebook named Trip gives notebook:"Trip"; an unknown guid gives null.
            String name = getNotebookName(nbGuid, isLinked);
            // Same grammar as the notebook search suggestions of SearchHelper.
            return name == null ? null : "notebook:\"" + name + "\"";
        }

        @Override
        public Observable<String> observeGuid() {
            NotebookCursorLoader loader = notebookQuery;
            if (loader != null) {
                return loader.getCooperationSpaceGuid("guid");
            }
            return Observable.just("");
        }

        @Override
        public boolean isNotebookOffline(String nbGuid, boolean isLinked) {
            // Linked: offline means sync_mode ALL; a missing row is false.
            if (isLinked) {
                QueryValue<Integer> syncMode = getSyncMode(nbGuid);
                return syncMode.isPresent() && syncMode.get().intValue() == SharingLevel.ALL.getValue();
            }
            boolean offline = false;
            Cursor cursor = null;
            try {
                cursor = account.queryHelper().query(ProviderContract.NotebookUris.NOTEBOOKS_URI,
                        new String[]{"offline"}, "guid=?", new String[]{nbGuid}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // Personal: any non-zero offline value; a missing row or error is false.
                    offline = cursor.getInt(0) != 0;
                }
            } catch (Exception e) {
                log.error("isNotebookOffline(): Exception while querying for notebook name", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return offline;
        }
    }

    public enum NotebookType {
        PERSONAL,
        LINKED,
        BUSINESS
    }

    /**
     * Filled only by getNotebookBusinessInfo.
     */
    public static class NotebookPermissionInfo {
        public NotebookRestrictions restrictions;
        public boolean inCurrentBusiness;
    }

    public static class NotebookRow {
        /**
         * The order is positional: getNotebookRowByGuid reads the cursor by these indexes.
         */
        protected static final String[] QUERY_COLUMNS = {"share_name", "guid", "user_name", "sync_mode",
                "permissions", "linked_update_count", "notebook_guid", "dirty", "business_id",
                "subscription_settings", "rowid", "contact", "shard_id", "share_key"};
        public final String shareName;
        public final String guid;
        public final String userName;
        @NonNull
        public final SharingLevel syncMode;
        public final NotebookRestrictions permissions;
        public final String notebookGuid;
        public final boolean dirty;
        public final int businessId;
        @NonNull
        public final NotificationMode subscriptionSettings;
        public final int rowId;
        public final String shardId;
        public final String shareKey;

        public NotebookRow(String shareName, String guid, int unusedCount, boolean unusedFlag, String userName,
                @NonNull SharingLevel syncMode, NotebookRestrictions permissions, int linkedUpdateCount,
                String notebookGuid, boolean dirty, int businessId, @NonNull NotificationMode subscriptionSettings,
                int rowId, String shardId, String shareKey) {
            this.shareName = shareName;
            this.guid = guid;
            this.userName = userName;
            this.syncMode = syncMode;
            this.permissions = permissions;
            this.notebookGuid = notebookGuid;
            this.dirty = dirty;
            this.businessId = businessId;
            this.subscriptionSettings = subscriptionSettings;
            this.rowId = rowId;
            this.shardId = shardId;
            this.shareKey = shareKey;
        }
    }

    /**
     * Mutable holder filled by getDirtyNotebook; rowId is the SQLite rowid.
     */
    public static class DirtyNotebook {
        public int rowId;
        public boolean dirty;
        public String name;
        public String guid;
    }

    /**
     * guid and intent are set only when a notebook was inserted; error is set instead when a check
     * failed.
     */
    public static class NameCheckResult {
        public String guid;
        public NameError error;
        public Intent intent;

        /**
         * validateNotebookName checks these in declaration order: empty, long, invalid, exists.
         */
        public enum NameError {
            NAME_EMPTY,
            NAME_LONG,
            NAME_INVALID,
            NAME_EXISTS
        }
    }
}
