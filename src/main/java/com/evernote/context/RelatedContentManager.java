package com.evernote.context;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.StringRes;

import errors.ServiceException;

import logging.Logger2;

import com.evernote.AppPreferences2;
import com.evernote.Evernote;
import com.evernote.client.BaseAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import notestore.NoteStoreClient;
import com.evernote.client.NoteStoreConnection;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.AppAccountProviderPlugin;
import com.evernote.util.AppComponents;
import com.evernote.util.FeatureFlags;
import com.obnevio.evertask.R;

import types.RelatedContentType;
import notestore.RelatedQuery;
import notestore.RelatedResult;
import notestore.RelatedResultSpec;
import utility.RelatedContentSourcePreference;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The RelatedContentManager enables Evernote to find Related Content on the web for a specified note. The result of this
 * request is a RelatedResult Object, which is used to populate Context Cards for the user. <br>
 * <br>
 * The result of a findRelated() call is stored in the RelatedContentCache. When a deleted note is reported,
 * the whole cache is flushed. <br>
 * <br>
 * This class is responsible for determining if Context Cards are allowed to be displayed in the user's current context.
 * This is accomplished by calling the {@link #isContextEnabled} method. This check includes: <br>
 * 1. Is the Context feature available for the user's account.<br>
 * 2. Has the user enabled Context via a setting in the Evernote App.
 */
public class RelatedContentManager {

    protected static final Logger2 LOGGER = new Logger2(RelatedContentManager.class.getSimpleName(), null);

    /**
     * Created on first use by getInstance; the constructor registers a broadcast receiver on the
     * application context, so there is one registration for the life of the process.
     */
    private static RelatedContentManager instance;

    /**
     * Set before the worker thread starts and cleared in its finally block; while true, new
     * requests go to findRelatedQueue instead of starting another thread.
     */
    protected boolean findingRelated = false;

    /**
     * Holds at most one waiting query, so a burst of requests during a running one ends with only
     * the latest being served.
     */
    protected FindRelatedQueue findRelatedQueue = new FindRelatedQueue();

    protected Context context = Evernote.getAppContext();

    private List<RelatedContentSourcePreference> relatedContentSources = new ArrayList<>();

    private RelatedContentManager() {
        //Register BroadCast Receiver to flush the Context cache when a SAVE_NOTE_DONE intent reports a deleted note
        IntentFilter notechanged_intent = new IntentFilter();
        // The receiver reacts only to this action, and within it only to a note_type extra of 3;
        // any other note type leaves the cache untouched.
        notechanged_intent.addAction("com.obnevio.action.SAVE_NOTE_DONE");
        context.registerReceiver(noteChangedReceiver, notechanged_intent);
    }

    private BroadcastReceiver noteChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.debug("mNoteChangedFilter/onReceive - called", null);

            if (intent != null) {
                // A missing note_type extra reads as 0, which never flushes the cache.
                int messageType = intent.getIntExtra("note_type", 0);
                if (messageType == 3) {
                    LOGGER.debug("mNoteChangedFilter/onReceive - NOTE_TYPE_NOTE_DELETE", null);
                    // The whole cache is cleared, not just the entry for the deleted note, since
                    // the intent's guid is not read here.
                    RelatedContentCache.getInstance().flushCache();
                }
            }
        }
    };

    public interface RelatedContentListener {
        /**
         * Called upon successful response with non-empty result
         *
         * @param noteGuid the guid that the result is for
         * @param result   the related content result
         */
        void onRelatedContentFound(String noteGuid, RelatedResult result);

        /**
         * Called when no content is found relating to the target note
         *
         * @param noteGuid the guid that content was not found for
         */
        void onNoRelatedContent(String noteGuid);

        /**
         * Called when no related content result could be obtained
         *
         * @param noteGuid the guid that content could not be found for
         */
        void onRelatedContentUnavailable(String noteGuid);
    }


    /**
     * Lazy creation without synchronization; it is expected to be called from one thread,
     * otherwise two instances and two receiver registrations could result.
     */
    public static RelatedContentManager getInstance() {
        if (instance == null) {
            instance = new RelatedContentManager();
        }
        return instance;
    }

    /**
     *
     * @param activity host activity
     * @param buttonTextResId button text res id, 0 indicate default text
     * @return the education dialog
     */
    public static <T extends Activity & AppAccountProviderPlugin.ActiveAccountHost> Dialog createEducationDialog(T activity, @StringRes int buttonTextResId) {
        final Dialog dialog = new Dialog(activity);
        // The dialog sits near the bottom of the screen over an undimmed activity, offset upward
        // by 15% of the screen height through verticalMargin.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().getAttributes().verticalMargin = 0.15f;
        // requestWindowFeature must come before setContentView, which runs at the end of this
        // method.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        View view = activity.getLayoutInflater().inflate(R.layout.context_education_dialog, null);

        final TextView desc = view.findViewById(R.id.desc);
        // Accounts for which isObnevioBiji is true get a different description text; all others
        // keep the layout's default.
        if (activity.getAccount().getInfo().isChinaRegion()) {
            desc.setText(R.string.context_education_desc_yxbj);
        }

        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // A resource id of 0 keeps the button text from the layout.
        if(buttonTextResId != 0) {
            ((TextView)view.findViewById(R.id.button)).setText(buttonTextResId);
        }

        view.findViewById(R.id.dismiss_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Issue a find related request for the target account.
     * If a request is already running, the query is queued instead. A successful result is stored in the
     * RelatedContentCache.
     *
     * @param account           the account hosting the target Evernote note
     * @param noteGuid          the target note's guid
     * @param noteUsn           the target note's update sequence number
     * @param businessNote      whether the note is a Business note
     * @param relatedListener   an object to handle the return value after the request is complete
     *
     */
    public synchronized void findRelatedContent(final BaseAccount account, final String noteGuid, final int noteUsn, final boolean businessNote, final RelatedContentListener relatedListener) {
        LOGGER.debug("findRelatedContent - called with note GUID, " + noteGuid + ". isBusinessNote = " + businessNote, null);

        // Queued queries keep only their guid, usn and business flag; the queued listener is
        // dropped, and the queued run later reports to the listener of the request that just
        // finished.
        if (findingRelated) {
            LOGGER.warn("findRelatedContent - in the process of finding related content; queueing query for note with guid: " + noteGuid, null);
            FindRelatedQueue.FindRelatedQuery query =
                    new FindRelatedQueue.FindRelatedQuery(noteGuid, noteUsn, businessNote, new WeakReference<RelatedContentListener>(relatedListener));
            findRelatedQueue.addQuery(query);
        } else {
            findingRelated = true;

            // Held weakly so a pending request does not keep a closed screen alive; if it is
            // collected, the result is cached but no callback fires.
            final WeakReference<RelatedContentListener> interfaceWeakReference = new WeakReference<>(relatedListener);

            Thread findRelatedThread = new Thread() {
                @Override
                public void run() {
                    RelatedResult relatedResultSpec = null;
                    NoteStoreConnection noteStoreClient = null;
                    try {
                        // Returning here still runs the finally block, so findingRelated is
                        // cleared and the queue is drained, but no listener callback fires.
                        if (account == null) {
                            LOGGER.warn("findRelatedContent - accountInfo is null; returning now", null);
                            return;
                        }

                        // No request without a guid, or for a note without a usn that is only stored locally
                        if (noteGuid != null && !(noteUsn <= 0 && account.getNoteHelper().isNoteDirty(noteGuid, businessNote))) {
                            RelatedQuery filter = new RelatedQuery();
                            filter.setNoteGuid(noteGuid);
                            RelatedResultSpec resultSpec = createRelatedContentRequest();
                            String authToken;

                            EvernoteSession evernoteSession = EvernoteService.getSession2(Evernote.getAppContext(), account.getInfo());
                            BaseSession session = evernoteSession;
                            if (businessNote) {
                                LOGGER.debug("findRelatedContent - calling findRelated() on business session", null);
                                // Business notes are queried through the business session with its
                                // own token; personal notes use the personal session and the
                                // account's token.
                                session = evernoteSession.getBusinessSession(context);
                                authToken = session.getAuthenticationToken();
                            } else {
                                LOGGER.debug("findRelatedContent - calling findRelated() on personal Evernote session", null);
                                authToken = account.getInfo().getAuthToken();
                            }
                            noteStoreClient = session.getSyncConnection();
                            relatedResultSpec = session.findRelated(noteStoreClient, authToken, filter, resultSpec);

                            // Only non-null results are cached; the cache key is the guid paired
                            // with the usn used for the request.
                            if (relatedResultSpec != null) {
                                RelatedContentCache.getInstance().cacheRelatedResult(noteGuid, noteUsn, relatedResultSpec);
                            }
                            session.getSyncConnection().shutdown();
                        }

                        RelatedContentListener listener = interfaceWeakReference.get();
                        if (listener != null) {
                            if (relatedResultSpec == null) {
                                listener.onRelatedContentUnavailable(noteGuid);
                            }else{
                                // The result count adds notes and related content, treating a null
                                // list as 0, e.g. 2 notes and 3 articles give 5, tracked as
                                // num_context_result_5.
                                int size = relatedResultSpec.getNotes() == null ? 0 : relatedResultSpec.getNotes().size();
                                size += relatedResultSpec.getRelatedContent() == null ? 0 :relatedResultSpec.getRelatedContent().size();
                                Tracker.trackEvent("context", "context_request_executed","num_context_result_" + size, null);
                                if (size == 0) {
                                    listener.onNoRelatedContent(noteGuid);
                                } else {
                                    listener.onRelatedContentFound(noteGuid, relatedResultSpec);
                                }
                            }
                        } else LOGGER.warn("findRelatedContent - interfaceWeakReference does not hold an interface anymore! noteGuid = " + noteGuid, null);
                        // Returning skips the unavailable callback at the bottom, which is reached
                        // only after a caught exception.
                        return;
                    } catch (ServiceException e) {
                        LOGGER.error("findRelatedContent - EDAMUserException thrown: ", e);
                        LOGGER.error(e.getMessage() + " - " + e.getParameter() + " - " + e.getErrorCode(), null);
                    } catch (Exception e) {
                        LOGGER.error("findRelatedContent - exception thrown: ", e);
                        LOGGER.error(e.getMessage() + " - " + e.getLocalizedMessage() + " - " + e.getCause(), null);
                    } finally {
                        if (noteStoreClient != null) {
                            noteStoreClient.shutdown();
                        }
                        // Cleared before the queued query is started, so the recursive call below
                        // starts a new thread instead of queuing again.
                        synchronized (RelatedContentManager.this) {
                        findingRelated = false;

                        if (!findRelatedQueue.isQueueEmpty2()) {
                            LOGGER.debug("findRelatedContent - mFindRelatedQueue is not empty; attempting to process queued query", null);
                            //Get next item in queue if it's not empty!
                            FindRelatedQueue.FindRelatedQuery query = findRelatedQueue.pollQuery();
                            // The queued query runs only while the current request's listener is
                            // still reachable, and that listener receives the queued note's
                            // callbacks.
                            RelatedContentListener interfaceRef = interfaceWeakReference.get();
                            //The RelatedContentListener handle has not yet been GC'ed. Fire off the request for the queued query
                            if (interfaceRef != null) {
                                LOGGER.debug("findRelatedContent - WeakReference to interface holds something; calling findRelatedContent for note with guid = " + query.noteGuid, null);
                                findRelatedContent(account, query.noteGuid, query.noteUsn, query.businessNote, interfaceRef);
                            } else LOGGER.debug("findRelatedContent - WeakReference to interface holds nothing; not processing queued query for note with guid = " + query.noteGuid, null);
                        }
                        }
                    }

                    // Only reached after an exception was caught
                    RelatedContentListener listener = interfaceWeakReference.get();
                    if (listener != null) {
                        listener.onRelatedContentUnavailable(noteGuid);
                    }
                }
            };

            findRelatedThread.start();
        }
    }

    /**
     * Builds a RelatedResultSpec request object to specify the source types, size, and debug info to retrieve from the
     * server.
     */
    protected RelatedResultSpec createRelatedContentRequest() {
        RelatedResultSpec resultSpec = new RelatedResultSpec();
        // The request asks for at most 4 notes and at most 4 related content items, giving at most
        // 8 results in total.
        resultSpec.setMaxNotes(4);
        resultSpec.setMaxRelatedContent(4);
        resultSpec.setWritableNotebooksOnly(false);
        resultSpec.setWritableNotebooksOnly(false);
        resultSpec.setIncludeDebugInfo(false);

        // Only these three related content types are requested.
        HashSet<RelatedContentType> types = new HashSet<>();
        types.add(RelatedContentType.NEWS_ARTICLE);
        types.add(RelatedContentType.PROFILE_PERSON);
        types.add(RelatedContentType.PROFILE_ORGANIZATION);
        resultSpec.setRelatedContentTypes(types);

        return resultSpec;
    }

    List<RelatedContentSourcePreference> fetchRelatedContentSourcePreferences(BaseAccount account) {
        try {
            // The fetched list replaces the in-memory copy that updateSourceActivation edits; on
            // failure null is returned and the previous list is kept.
            relatedContentSources = EvernoteService.getSessionForAccount(account).getRelatedContentSourcePreferences();
            return relatedContentSources;
        } catch (Exception e) {
            LOGGER.error("getRelatedContentSourcePreferences() - exception thrown: ", e);
            return null;
        }
    }

    /**
     * Checks if Context should be enabled based on the feature availability for the account
     * and user setting in the Evernote App.
     *
     * @return true if the feature is available and the CONTEXT_ENABLED setting is ON
     */
    public boolean isContextEnabled(BaseAccount account) {
        // Feature availability is checked first, so the stored setting counts only for accounts
        // that have the feature.
        if (!isContextFeatureAvailable(account)) {
            LOGGER.info("isContextEnabled - user has free account; Context is not enabled; returning false", null);
            return false;
        }

        // The setting defaults to true, so Context is on until the user turns it off.
        boolean contextEnabled = AppPreferences2.getAppPreferences(context).getBoolean("CONTEXT_ENABLED", true);

        if (!contextEnabled) {
            LOGGER.info("isContextEnabled - global Context setting is toggled off in Settings; returning false", null);
        }
        return contextEnabled;
    }

    public boolean isContextFeatureAvailable(BaseAccount account){
        return AppComponents.features().isEnabled(FeatureFlags.Feature.CONTEXT, account);
    }

    /**
     * Callback interface passed into {@link #setRelatedContentSourceActivated2}.
     * The callbacks will be executed on background threads and need to
     * be handled accordingly
     */
    public interface SourceActivationListener {
        /**
         * Fires upon successful response, allowing client-callers to refresh any
         * data associated with the sourceId
         */
        void onActivationChanged(String sourceId, String sourceName, boolean activated);

        /**
         * Fires when setting the activated state failed with an exception.
         */
        void onActivationFailed(String sourceId, String sourceName, boolean activated);
    }

    /**
     * Calls a service to set the activated state of the sourceId for the user of the provided account.
     * The update is in memory and DB alteration should be handed by a caller, if necessary.
     */
    public void setRelatedContentSourceActivated2(final BaseAccount account, final String sourceId, final String sourceName, final boolean activated, final SourceActivationListener listener) {
        LOGGER.debug("setRelatedContentSourceActivated() - begin. Attempting to set sourceId, " + sourceId + ", to activated state: " + activated, null);
        final WeakReference<SourceActivationListener> listenerRef = new WeakReference<>(listener);
        // The service call runs off the calling thread; both callbacks are delivered on this
        // worker thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    EvernoteService.getSessionForAccount(account).setRelatedContentSourceActivated(sourceId, activated);

                    LOGGER.debug("setRelatedContentSourceActivated() - set sourceId, " + sourceId + ", to activated state: " + activated, null);
                    // The in-memory list changes only after the service call succeeds; a failure
                    // leaves it as it was.
                    updateSourceActivation(sourceId, activated);

                    SourceActivationListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onActivationChanged(sourceId, sourceName, activated);
                    }
                } catch (Exception e) {
                    LOGGER.error("setRelatedContentSourceActivated() - exception thrown: ", e);

                    SourceActivationListener listener = listenerRef.get();
                    if (listener != null) {
                        listener.onActivationFailed(sourceId, sourceName, activated);
                    }
                }
            }
        }.start();
    }

    /**
     * Update the activation of a sourceId in-memory.
     * !!CAUTION!!
     * This does NOT make a request to set the source's activation status, and only performs
     * the in-memory update of the cached source list.
     */
    protected void updateSourceActivation(String sourceId, boolean activated) {
        //Set activated state in-memory so it doesn't have to be fetched again as long as the app is active
        for (RelatedContentSourcePreference source : relatedContentSources) {
            // Only the first source with a matching id is updated; an id not in the list changes
            // nothing.
            if (sourceId.equals(source.getSourceId())) {
                source.setActivated(activated);
                break;
            }
        }
    }
}
