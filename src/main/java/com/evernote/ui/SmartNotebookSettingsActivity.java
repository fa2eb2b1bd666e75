/*
 * Settings screen where each smart notebook sticker is bound to a notebook and a tag. onCreate
 * starts a cached tag-count load that needsSync reads, restores any pending picker selection,
 * shows a progress dialog and runs LoadStickersTask to build the table. Tapping a cell's tag or
 * notebook area opens a picker; when needsSync says so, default sticker rows are written and a
 * sync is started first. onActivityResult writes the choice through UpdateStickerTask and edits
 * the shared StickerCache entry in place. StickerCache merges, per user id, sticker bindings from
 * a SmartTagSource with those in the smart tags table and caches the result.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.android.pagecam.PageCamSmartTag;
import com.evernote.client.BaseAccount;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.help.HelpDialog;
import com.evernote.help.RectSpotlightView;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.DisplayUtil;
import com.obnevio.evertask.R;

import java.util.Iterator;
import java.util.Map;


public class SmartNotebookSettingsActivity extends LockableActivity {
    protected static final logging.Logger2 LOGGER = logging.Logger2.getLogger(SmartNotebookSettingsActivity.class);

    /**
     * Dialog ids passed to betterShowDialog and betterRemoveDialog and built in buildDialog.
     */
    protected static final int TASK_DIALOG = 3;
    protected static final int TAG_NOT_SYNCED_ERROR_DIALOG = 4;
    protected static final int HELP_DIALOG = 5;

    /**
     * Request codes that onActivityResult uses to tell the notebook picker result from the tag
     * picker result.
     */
    protected static final int SMARTNB_NOTEBOOK_PICKER = 1000;
    protected static final int SMARTNB_TAG_PICKER = 1001;

    /**
     * Saved-state keys; onCreate reads the same keys back with the defaults false, -1 and null.
     */
    private static final String SI_SHOWING_HELP = "SI_SHOWING_HELP";
    private static final String SI_HIDE_HELP = "SI_HIDE_HELP";
    private static final String SI_SELECTION_TYPE = "SI_SELECTION_TYPE";
    private static final String SI_STICKER_ID = "SI_STICKER_ID";
    private static final String SI_TRANSIENT_NB_GUID = "SI_TRANSIENT_NB_GUID";

    protected View scrollView;
    /**
     * Labels of the cell whose picker is open, updated when the picker returns; after recreation,
     * LoadStickersTask or tagAssociationViews supply the new views.
     */
    protected TextView selectedTagView;
    protected TextView selectedNotebookView;
    /**
     * Notebook guid the sticker had when its notebook picker opened; a result with an equal guid
     * counts as no change.
     */
    protected String transientNbGuid;
    protected int columnCount;
    protected View firstRow;
    protected SparseArray<TextView> tagAssociationViews = new SparseArray<TextView>();
    protected boolean helpShowing;
    protected boolean helpHidden;
    protected Handler handler = new Handler();

    protected View stickerGroup;

    /**
     * Sticker id of the open picker, or -1 when none is open.
     */
    protected int selectedStickerId = -1;
    /**
     * -1 when no picker is open, 1 while the notebook picker is open, 2 while the tag picker is
     * open.
     */
    protected int selectionType = -1;

    /**
     * Cached result of zipping the two tag counts in onCreate, with errors replaced by 0;
     * needsSync blocks on it.
     */
    private io.reactivex.Single<Integer> loadSubscription;

    /**
     * Holds the merged entries in a sparse array keyed by sticker id; the array reference is
     * final, but the entries are mutable and shared by everyone holding the cached instance.
     */
    public static class StickerCache implements Iterable<SmartTagInfo> {
        protected final SparseArray<SmartTagInfo> tagInfos;

        protected StickerCache(@Nullable SparseArray<SmartTagInfo> tagInfos) {
            // A null array becomes an empty one, so lookups and iteration never meet a null
            // tagInfos.
            this.tagInfos = tagInfos == null ? new SparseArray<>() : tagInfos;
        }

        /**
         * Maps one smart tags row to an entry; the int columns count as true when nonzero, and tag
         * and notebook names are left null at this step.
         */
        private static final query.StringConverter<SmartTagInfo> cursorConverter = new query.StringConverter<SmartTagInfo>() {
            @Nullable
            @Override
            public SmartTagInfo convert(@NonNull Cursor cursor) {
                SmartTagInfo info = new SmartTagInfo(cursor.getInt(cursor.getColumnIndex("sticker_id")));
                info.tagGuid = cursor.getString(cursor.getColumnIndex("tag_guid"));
                info.notebookGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"));
                info.tagLinked = cursor.getInt(cursor.getColumnIndex("tag_linked")) != 0;
                info.notebookLinked = cursor.getInt(cursor.getColumnIndex("notebook_linked")) != 0;
                info.notebookBusiness = cursor.getInt(cursor.getColumnIndex("notebook_business")) != 0;
                return info;
            }
        };
        /**
         * Key used by toMap, so each map below holds at most one entry per sticker id, a later
         * entry replacing an earlier one with the same id.
         */
        private static final io.reactivex.functions.Function<SmartTagInfo, Integer> keyExtractor = new io.reactivex.functions.Function() {
            @Override
            public Object apply(Object o) throws Exception {
                return ((SmartTagInfo) o).stickerId;
            }
        };
    
        /**
         * The six sticker ids the merged cache is built for; an entry under any other id in either
         * map is left out of the merge.
         */
        public static final int[] smartTagValues = {
                PageCamSmartTag.HOME.getValue(),
                PageCamSmartTag.ACTION.getValue(),
                PageCamSmartTag.REJECTED.getValue(),
                PageCamSmartTag.APPROVED.getValue(),
                PageCamSmartTag.TRAVEL.getValue(),
                PageCamSmartTag.WORK.getValue()
        };

        /**
         * One cached load per user id; it is read and written only inside the synchronized static
         * methods, which share the class lock.
         */
        private static SparseArray<io.reactivex.Maybe<StickerCache>> CACHE = new SparseArray<>();
        /**
         * Returns the account's cached load, building it on first use. Because of cache(), the
         * returned Maybe replays its single result or error to every subscriber, so the queries
         * run once per user id until the cache is cleared.
         */
        public static synchronized io.reactivex.Maybe<StickerCache> observeTagInfo(BaseAccount account) {
            io.reactivex.Maybe<StickerCache> cacheSingle = CACHE.get(account.getUserId());

            if (cacheSingle == null) {
                SmartTagSource smartTagSource = new SmartTagSource(account);
                io.reactivex.Observable<SmartTagInfo> smartTagObservable = io.reactivex.Observable.create(smartTagSource);
                // Entries from a SmartTagSource, collected into a map by sticker id on an io
                // thread.
                io.reactivex.Maybe<Map<Integer, SmartTagInfo>> sourceStickerInfos = smartTagObservable
                        .toMap(keyExtractor)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).toMaybe();

                // Entries from the smart tags table for this account, each passed through a
                // resolver and a mapper before being keyed by sticker id.
                io.reactivex.Maybe<Map<Integer, SmartTagInfo>> cachedDeviceStickerInfos = com.evernote.provider.ProviderQueries.uriQuery(ProviderContract.SmartTagsUris.SMART_TAGS_URI)
                        .observe(account, cursorConverter)
                        .map(new SmartTagResolver(account))
                        .map(new SmartTagInfoMapper(account))
                        .toMap(keyExtractor)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io()).toMaybe();


                // zip waits for both maps; if either side fails, the whole load fails.
                cacheSingle = io.reactivex.Maybe.zip(sourceStickerInfos, cachedDeviceStickerInfos, new io.reactivex.functions.BiFunction() {
                    @Override
                    public Object apply(Object sourceObj, Object sourceDeviceObj) throws Exception {
                        Map<Integer, SmartTagInfo> source = (Map<Integer, SmartTagInfo>) sourceObj;
                        Map<Integer, SmartTagInfo> sourceDevice = (Map<Integer, SmartTagInfo>) sourceDeviceObj;
                        // Prefer the device entries, filling their empty notebook and tag fields from the source entries
                        SparseArray<SmartTagInfo> merged = new SparseArray<>(smartTagValues.length);
                        // If the device entry for a sticker has a tag guid but an empty notebook
                        // guid, and the source entry has notebook N and tag T, the result is the
                        // device entry with N's guid, name and flags and its own tag. A sticker
                        // missing from both maps gets a blank entry, so each value here ends up
                        // with an entry.
                        for (int tag : smartTagValues) {
                            SmartTagInfo sourceInfo = source.get(tag);
                            SmartTagInfo sourceDeviceInfo = sourceDevice.get(tag);
                            if (sourceDeviceInfo == null && sourceInfo == null) {
                                merged.put(tag, new SmartTagInfo(tag));
                            } else if (sourceDeviceInfo == null) { // Device did not have the sticker
                                merged.put(tag, sourceInfo);
                            } else if (sourceInfo == null) {
                                merged.put(tag, sourceDeviceInfo);
                            } else { // Both source and device have information, keep the device entry
                                // The source fields are copied into the device object itself, so
                                // that map entry is changed in place.
                                if (TextUtils.isEmpty(sourceDeviceInfo.notebookGuid)) { // Assign notebook info from source to device
                                    sourceDeviceInfo.notebookGuid = sourceInfo.notebookGuid;
                                    sourceDeviceInfo.notebookName = sourceInfo.notebookName;
                                    sourceDeviceInfo.notebookLinked = sourceInfo.notebookLinked;
                                    sourceDeviceInfo.notebookBusiness = sourceInfo.notebookBusiness;
                                }
                                if (TextUtils.isEmpty(sourceDeviceInfo.tagGuid)) {
                                    sourceDeviceInfo.tagGuid = sourceInfo.tagGuid;
                                    sourceDeviceInfo.tagName = sourceInfo.tagName;
                                    sourceDeviceInfo.tagLinked = sourceInfo.tagLinked;
                                }
                                merged.put(tag, sourceDeviceInfo);
                            }
                        }
                        return merged;
                    }
                }).map(new io.reactivex.functions.Function() {
                    @Override
                    public Object apply(Object o) throws Exception {
                        SparseArray<SmartTagInfo> infos = (SparseArray<SmartTagInfo>) o;
                        return new StickerCache(infos);
                    }
                }).observeOn(io.reactivex.schedulers.Schedulers.computation()).cache();
                CACHE.put(account.getUserId(), cacheSingle);
            }

            io.reactivex.Maybe<StickerCache> loggedSingle = cacheSingle.doOnError(new io.reactivex.functions.Consumer() {
                @Override
                public void accept(Object throwable) throws Exception {
                    LOGGER.error("Failed to get stickers", (Throwable)throwable);
                }
            });
            // Subscribing once here starts the load now; this subscription only logs and drops an
            // error, while the returned Maybe still carries it to callers.
            loggedSingle.onErrorComplete().subscribe();

            return cacheSingle;
        }

        @Nullable
        public static StickerCache getTagInfoNow(BaseAccount account) {
            io.reactivex.Maybe<StickerCache> cacheSingle = observeTagInfo(account);
            return cacheSingle.blockingGet();
        }

        /**
         * Forgets the cached loads of every account, not only the current one; instances already
         * handed out keep their entries.
         */
        public static synchronized void clearCache() {
            CACHE.clear();
        }

        /**
         * Clears every account's load and starts a new one for this account, so later
         * getTagInfoNow calls reuse it; errors are dropped on this subscription, and the caller
         * owns the returned disposable.
         */
        public static synchronized io.reactivex.disposables.Disposable refreshTagInfo(BaseAccount account) {
            CACHE.clear();
            return observeTagInfo(account).onErrorComplete().subscribeOn(io.reactivex.schedulers.Schedulers.computation()).subscribe();
        }

        public SmartTagInfo getSmartTagInfo(int stickerId) {
            return tagInfos.get(stickerId);
        }

        @Override
        public Iterator<SmartTagInfo> iterator() {
            return new StickerCacheIterator(this);
        }

        /**
         * Maps each sticker's smart tag name from PageCamSmartTag.fromInt to its bound tag name,
         * which may be null; every key must be one that fromInt accepts.
         */
        public Bundle toBundle() {
            Bundle b = new Bundle();
            for (int i = 0; i < tagInfos.size(); i++) {
                int key = tagInfos.keyAt(i);
                SmartTagInfo info = tagInfos.valueAt(i);
                b.putString(PageCamSmartTag.fromInt(key).toString(), info.tagName);
            }
            return b;
        }
    }

    /**
     * Binding of one sticker to a tag and a notebook; equality, hashing and ordering use only the
     * sticker id, so two entries with the same id but different bindings are equal.
     */
    public static class SmartTagInfo implements Parcelable, Comparable {
        protected String tagGuid;
        protected String tagName;
        protected boolean tagLinked;
        protected String notebookGuid;
        protected String notebookName;
        protected boolean notebookLinked;
        protected boolean notebookBusiness;
        protected final int stickerId;

        protected SmartTagInfo(int id) {
            this.stickerId = id;
        }

        // Used to sort in ascending stickerId order.
        @Override
        public int compareTo(@NonNull Object object) {
            SmartTagInfo other = (SmartTagInfo) object;
            return Integer.compare(stickerId, other.stickerId);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SmartTagInfo that = (SmartTagInfo) o;
            return stickerId == that.stickerId;
        }

        @Override
        public int hashCode() {
            return stickerId;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("SmartTagInfo{mStickerId=");
            sb.append(stickerId);
            sb.append(", mTagGuid='").append(tagGuid).append('\'');
            sb.append(", mTagName='").append(tagName).append('\'');
            sb.append(", mTagLinked=").append(tagLinked);
            sb.append(", mNotebookGuid='").append(notebookGuid).append('\'');
            sb.append(", mNotebookName='").append(notebookName).append('\'');
            sb.append(", mNotebookLinked=").append(notebookLinked);
            sb.append(", mNotebookBusiness=").append(notebookBusiness);
            sb.append('}');
            return sb.toString();
        }

        /**
         * Describe the kinds of special objects contained in this Parcelable's marshaled
         * representation.
         *
         * @return a bitmask indicating the set of special object types marshaled by this Parcelable
         * object instance.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Flatten this object into a {@link Parcel}.
         *
         * @param dest The {@link Parcel} in which the object should be written.
         * @param flags Additional flags about how the object should be written. May be 0)
         * or {@link android.os.Parcelable#PARCELABLE_WRITE_RETURN_VALUE}.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Fields must be written in exactly the order createFromParcel reads them; booleans
            // travel as one byte, 1 for true.
            dest.writeInt(stickerId);
            dest.writeString(tagGuid);
            dest.writeString(tagName);
            dest.writeByte(tagLinked? (byte)1: 0);
            dest.writeString(notebookGuid);
            dest.writeString(notebookName);
            dest.writeByte(notebookLinked? (byte)1: 0);
            dest.writeByte(notebookBusiness? (byte)1: 0);
        }

        public static final Parcelable.Creator<SmartTagInfo> CREATOR = new Parcelable.Creator<SmartTagInfo>() {
            @Override
            public SmartTagInfo createFromParcel(Parcel source) {
                SmartTagInfo info = new SmartTagInfo(source.readInt());
                info.tagGuid = source.readString();
                info.tagName = source.readString();
                // Any byte other than 1 reads as false.
                info.tagLinked = (1 == source.readByte()? true : false);
                info.notebookGuid = source.readString();
                info.notebookName = source.readString();
                info.notebookLinked = (1 == source.readByte()? true : false);
                info.notebookBusiness = (1 == source.readByte()? true : false);
                return info;
            }

            @Override
            public SmartTagInfo[] newArray(int i) {
                return new SmartTagInfo[i];
            }
        };
    }

    /**
     * The clicked view is the cell's tag layout, whose tag LoadStickersTask set to the sticker id.
     */
    protected View.OnClickListener onTagClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            selectedTagView = view.findViewById(R.id.smartnb_tag_association);
            selectedStickerId = (Integer) view.getTag();

            // Read now, before any background work, and passed to the picker as the current
            // selection; it may be the none label.
            final String tagName = selectedTagView.getText().toString();

            // needsSync blocks until the tag count from onCreate is done. When it returns true,
            // default sticker rows are written and a sync is started on a pool thread before the
            // picker opens; errors there are only logged, and the picker still opens.
            if (needsSync()) {
                new EvernoteAsyncTask<Void, Void, Void>(SmartNotebookSettingsActivity.this) {
                    @Override
                    protected Void doInBackground(Void... unused) {
                        try {
                            persistSmartTags();
                        }
                        catch (Exception e) {
                            LOGGER.error("", e);
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The picker is not opened if the task was cancelled or the screen is
                        // closing.
                        if (!isCancelled() && !isFinishing()) {
                            openTagPicker(tagName);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            else {
                openTagPicker(tagName);
            }
        }
    };

    /**
     * Unlike the tag click, this sets selectionType right here. It looks up the tag label by
     * sticker id so a notebook change can reset it.
     */
    protected View.OnClickListener onNotebookClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            selectedNotebookView = view.findViewById(R.id.smartnb_nb_association);
            selectedStickerId = (Integer) view.getTag();
            selectedTagView = tagAssociationViews.get(selectedStickerId);

            selectionType = 1;

            StickerCache stickerCache = getTagInfoCache();
            // Without a loaded cache the picker is not opened.
            if (stickerCache == null) return;
            SmartTagInfo info = stickerCache.getSmartTagInfo(selectedStickerId);
            // Kept so onActivityResult can tell whether the picked notebook differs from this one.
            transientNbGuid = info.notebookGuid;

            // Here the defaults are written on a plain thread, and the picker opens at once
            // without waiting for it.
            if (needsSync()) {
                new Thread(new Runnable() {
                public void run() {
                    try {
                        persistSmartTags();
                    }
                    catch (Exception e) {
                        LOGGER.error("", e);
                    }
                }
                }).start();
            }

            final Intent intent = new Intent(SmartNotebookSettingsActivity.this, NotebookPickerActivity.class);
            startActivityForResult(intent, SMARTNB_NOTEBOOK_PICKER);
            Tracker.trackEvent("internal_android_show", "SmartNotebookSettingsActivity", "/notebook", 0L);
        }
    };

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
        // Cancelable progress shown in onCreate while LoadStickersTask runs; its cancel listener
        // receives the activity.
        case TASK_DIALOG:
            ProgressDialog ret = new ProgressDialog(this);
            ret.setMessage(getString(R.string.processing));
            ret.setCanceledOnTouchOutside(true);
            ret.setIndeterminate(true);
            ret.setCancelable(true);
            ret.setOnCancelListener(new SmartNotebookCancelListener(SmartNotebookSettingsActivity.this));
            return ret;
        case HELP_DIALOG:
            final HelpDialog helpDialog = new HelpDialog(SmartNotebookSettingsActivity.this);
            // stickerGroup is set by LoadStickersTask, which posts this dialog only after building
            // the table.
            helpDialog.addSpotlightView(new RectSpotlightView.ViewTarget(SmartNotebookSettingsActivity.this, stickerGroup.getId()));
            helpDialog.setTitle(R.string.fd_smart_notebook);
            helpDialog.setMessageText(R.string.fd_smart_notebook_msg);
            helpDialog.setOnCancelListener(new SmartNotebookDismissListener(SmartNotebookSettingsActivity.this));
            // Marked as showing when built; saved and restored through SI_SHOWING_HELP.
            helpShowing = true;
            return helpDialog;
        case TAG_NOT_SYNCED_ERROR_DIALOG:
            return new AlertDialog.Builder(this).setTitle(R.string.try_again).setMessage(getString(R.string.tag_not_synced_error)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Confirming the error also closes the screen.
                    betterRemoveDialog(TAG_NOT_SYNCED_ERROR_DIALOG);
                    finish();
                }
            }).create();
        default:
            return super.buildDialog(id);
        }
    }

    @SuppressLint("CommitPrefEdits")
    protected synchronized void persistSmartTags() throws Exception {
        if (needsSync()) {
            AppPreferences2.getAppPreferences(Evernote.getAppContext());
            Context context = Evernote.getAppContext();
            SQLiteDatabase db = getAccount().getDatabase().getWritableDatabase();
            EvernoteDatabaseHelper.populateDefaultSmartTags(getAccount().getInfo(), db);
            Evernote.updateCountsInBackground(getAccount(), false, false, false, true, false, false);

            SyncService.startSync(context, new SyncService.SyncOptions(false, SyncService.SyncType.BY_APP_IMP), "createSmartTagEntriesInDB" + SmartNotebookSettingsActivity.class.getName());
            // After this, getTagInfoCache returns the load started here rather than the earlier
            // cached result.
            StickerCache.refreshTagInfo(getAccount());
        }
    }

    @Nullable
    protected StickerCache getTagInfoCache() {
        return StickerCache.getTagInfoNow(getAccount());
    }

    protected boolean needsSync() {
        // Business accounts never need it. For others, the value cached in onCreate decides: 0 or
        // less gives true, and because a failed count becomes 0, a failure also gives true. Call
        // only after onCreate has set loadSubscription.
        return !getAccount().getInfo().isBusinessUser() && loadSubscription.blockingGet() <= 0;
    }

    @Override
    public String getTitleText() {
        return getResources().getString(R.string.smart_notebook_screen_title);
    }

    /**
     * Passes the sticker's notebook scope to the tag picker: a business notebook sends the
     * business id, a linked notebook sends its guid, and a personal one sends neither. With no
     * notebook set, business users get the business id.
     */
    protected void openTagPicker(String tagName) {
        final Intent intent = new Intent(SmartNotebookSettingsActivity.this, SimpleTagSelectionActivity.class);

        StickerCache stickerCache = getTagInfoCache();
        // Without a loaded cache the picker is not opened and selectionType is not set.
        if (stickerCache == null) return;
        SmartTagInfo info = stickerCache.getSmartTagInfo(selectedStickerId);

        if (info != null) {
            if (!TextUtils.isEmpty(info.notebookGuid)) {
                if (info.notebookBusiness) {
                    intent.putExtra("BUSINESS_ID", getAccount().getInfo().getBusinessId());
                } else if (info.notebookLinked) {
                    intent.putExtra("LINKED_NOTEBOOK_GUID", info.notebookGuid);
                }
            } else {
                if (getAccount().getInfo().isBusinessUser()) {
                    intent.putExtra("BUSINESS_ID", getAccount().getInfo().getBusinessId());
                }
            }
        }


        intent.putExtra("SELECTED_TAG", tagName);
        // Set just before launch, so a recreation while the picker is open lets LoadStickersTask
        // rebind selectedTagView.
        selectionType = 2;
        startActivityForResult(intent, SMARTNB_TAG_PICKER);
        Tracker.trackEvent("internal_android_show", "SmartNotebookSettingsActivity", "/tags", 0L);
    }

    @Override
    public void onActionBarHomeIconClicked() {
        finish();
    }

    @Deprecated
    @Override
    public View getCustomView() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results with data are handled; anything else leaves the selection fields
        // as they were.
        if (requestCode == SMARTNB_NOTEBOOK_PICKER && resultCode == RESULT_OK && data != null) {

            String resultGuid = data.getStringExtra("EXTRA_NB_GUID");
            String resultTitle = data.getStringExtra("EXTRA_NB_TITLE");
            boolean newLinkedNotebook = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
            boolean newBusinessNotebook = data.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);
            // TextUtils.equals treats two nulls as equal, so picking no notebook when there was
            // none also counts as no change.
            if (TextUtils.equals(transientNbGuid, resultGuid)) {
                LOGGER.debug("choose nb:no change", null);
                return;
            }

            // After recreation the table may not be built yet; LoadStickersTask then shows the
            // cached entry updated below.
            if (selectedNotebookView != null) selectedNotebookView.setText(resultTitle);
            // The tag label is needed in case the tag is reset below.
            if (selectedTagView == null) selectedTagView = tagAssociationViews.get(selectedStickerId);

            StickerCache stickerCache = getTagInfoCache();
            if (stickerCache == null) return;
            // info is the shared cached entry and still holds the old notebook at this point,
            // which the reset check below compares against.
            SmartTagInfo info = stickerCache.getSmartTagInfo(selectedStickerId);

            // true when the current tag no longer fits the newly chosen notebook
            boolean resetTag = false;
            // A sticker moving from a personal notebook to a business one gives resetTag true;
            // business to business keeps the tag, and a previously linked notebook always resets
            // it.
            if (info.notebookBusiness) {
                resetTag = !newBusinessNotebook;
            } else if (info.notebookLinked) {
                resetTag = true;
            } else {
                // nb is personal
                resetTag = newLinkedNotebook || newBusinessNotebook;
            }

            String tagGuid;
            boolean tagLinked;
            if (!resetTag) {
                tagGuid = info.tagGuid;
                tagLinked = info.tagLinked;
            } else {
                if (selectedTagView != null) selectedTagView.setText(getResources().getString(R.string.smartnb_none));
                tagGuid = null;
                tagLinked = false;
            }

            // cols and vals are parallel, so vals[i] is written to cols[i]; booleans are stored as
            // the strings 1 and 0, and a reset tag writes a null guid.
            String[] cols = new String[]{"notebook_guid", "notebook_linked", "notebook_business", "tag_guid", "tag_linked",
            };
            String[] vals = new String[]{resultGuid, newLinkedNotebook? "1" : "0", newBusinessNotebook? "1" : "0", tagGuid, tagLinked? "1" : "0",
            };

            // The provider write runs in the background while the cached entry is updated at once
            // below, so the screen does not wait for the write.
            final UpdateStickerTask usti = new UpdateStickerTask(this, cols, vals, selectedStickerId);
            usti.execute();

            // update the cached value
            synchronized (SmartNotebookSettingsActivity.this) {
                stickerCache = getTagInfoCache();
                if (stickerCache != null) {
                    // This edits the shared cached entry directly, so later reads of the cache see
                    // the new notebook. The tag fields are cleared too when the tag label was
                    // reset.
                    info = stickerCache.tagInfos.get(selectedStickerId);
                    if (info != null) {
                        info.notebookGuid = resultGuid;
                        info.notebookName = resultTitle;
                        info.notebookBusiness = newBusinessNotebook;
                        info.notebookLinked = newLinkedNotebook;
                        if (resetTag) {
                            info.tagGuid = null;
                            info.tagName = null;
                            info.tagLinked = false;
                        }

                        // Tells the caller that bindings changed, but only when the cached entry
                        // was found.
                        setResult(Activity.RESULT_OK, new Intent());
                    }
                }
            }

            // Clears the pending selection so saved state no longer records it.
            selectionType = -1;
            selectedStickerId = -1;
            transientNbGuid = null;
        } else if (requestCode == SMARTNB_TAG_PICKER && resultCode == Activity.RESULT_OK && data != null) {
            boolean newLinkedTag = data.getBooleanExtra("TAG_IS_LINKED", false);
            String resultName = data.getStringExtra("TAG_NAME");
            String resultGuid = data.getStringExtra("TAG_GUID");

            // An empty name is treated as a cancel and clears the selection without writing
            // anything.
            if (TextUtils.isEmpty(resultName)) {
                // cancelled
                selectionType = -1;
                selectedStickerId = -1;
                return;
            }
            // After recreation, the view reference may have been lost. The view is looked up again
            // by sticker id; if the table is not built yet, LoadStickersTask shows the cached entry.
            if (selectedTagView == null) selectedTagView = tagAssociationViews.get(selectedStickerId);
            if (selectedTagView != null) selectedTagView.setText(resultName);

            String[] cols = new String[]{"tag_guid", "tag_linked",
            };
            String[] vals = new String[]{resultGuid, newLinkedTag? "1" : "0",
            };
            final UpdateStickerTask usti = new UpdateStickerTask(this, cols, vals, selectedStickerId);
            usti.execute();

            // update the cached value
            synchronized (this) {
                StickerCache stickerCache = getTagInfoCache();
                if (stickerCache != null) {
                    SmartTagInfo info = stickerCache.tagInfos.get(selectedStickerId);
                    if (info != null) {
                        info.tagGuid = resultGuid;
                        info.tagName = resultName;
                        info.tagLinked = newLinkedTag;

                        setResult(Activity.RESULT_OK, new Intent());
                    }
                }
            }

            selectionType = -1;
            selectedStickerId = -1;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOGGER.debug("onCreate()", null);
        // The no-title feature is requested before the content view is set, since window features
        // must be requested first.
        if (DisplayUtil.isTablet2())
            supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // TaskBlockingLaunchHelper combines the two tag counts; an error is logged by
        // TagsCountErrorConsumer and replaced by 0. cache(), together with the subscribe below,
        // starts the count now and keeps its value for every later needsSync call.
        loadSubscription = io.reactivex.Single.zip(getAccount().getTagHelper().countTags(false), getAccount().getTagHelper().countTags(true), new TaskBlockingLaunchHelper(this)).doOnError(new TagsCountErrorConsumer(this)).onErrorReturnItem(0).subscribeOn(io.reactivex.schedulers.Schedulers.io()).cache();
        loadSubscription.subscribe();

        // Restored before LoadStickersTask runs, so its loop can rebind the labels of a picker
        // that was open before recreation.
        if (savedInstanceState != null) {
            helpShowing = savedInstanceState.getBoolean(SI_SHOWING_HELP, false);
            helpHidden = savedInstanceState.getBoolean(SI_HIDE_HELP, false);
            selectionType = savedInstanceState.getInt(SI_SELECTION_TYPE, -1);
            selectedStickerId = savedInstanceState.getInt(SI_STICKER_ID, -1);
            transientNbGuid = savedInstanceState.getString(SI_TRANSIENT_NB_GUID);
        }

        setContentView(R.layout.smart_notebook_screen);
        scrollView = findViewById(R.id.smart_notebook_scroll_view);
        // LoadStickersTask removes this once loading finishes.
        betterShowDialog(TASK_DIALOG);

        new LoadStickersTask(this).execute();

    }

    @Override
    protected void onResume() {
        super.onResume();
        Tracker.trackPageView("/smartStickersSettings");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        LOGGER.info("onSaveInstanceState()", null);
        outState.putBoolean(SI_HIDE_HELP, helpHidden);
        outState.putBoolean(SI_SHOWING_HELP, helpShowing);
        // The selection is saved only while a picker is open; otherwise onCreate falls back to -1.
        if (selectionType != -1) {
            outState.putInt(SI_SELECTION_TYPE, selectionType);
            outState.putInt(SI_STICKER_ID, selectedStickerId);
        }
        if (transientNbGuid != null) {
            outState.putString(SI_TRANSIENT_NB_GUID, transientNbGuid);
        }
        super.onSaveInstanceState(outState);
    }
}
