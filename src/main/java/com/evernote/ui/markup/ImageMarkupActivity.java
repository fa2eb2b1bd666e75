/*
 * Runs an image markup canvas: it loads an image document, lets the user annotate, crop, rotate
 * and clear it, and hands the rendered result back to its caller. On a fresh start a loader builds
 * the note info and document from the launching intent. onLoadFinished wraps them in a
 * CanvasModel, which this activity observes and which applyViewState hands to the drawing view,
 * toolbar, tool state and undo/redo control. When the activity is recreated, onSaveInstanceState
 * has serialized the model and written the background bitmaps to a temp folder, and onCreate reads
 * them back instead of reloading. Saving renders the canvas, starts an archive task and finishes
 * once a matching broadcast reports success.
 */
package com.evernote.ui.markup;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Path;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import app.annotation.ToolType;
import app.canvas.CanvasModel;
import app.dto.AccountFlags;
import app.dto.AccountInfoHolder;
import app.util2.GestureListener;

import analytics.Event2;
import analytics.Tracker;
import analytics.Page2;
import analytics.Stopwatch;
import analytics.Timing;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.markup.loaders.DaltetroDomDocumentLoader;
import com.evernote.markup.tasks.CreateArchiveImageTask;
import com.evernote.markup.tasks.DeleteUnneededFoldersTask;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomNodeImpl;
import com.evernote.skitchkit.models.traversal.AnnotationsCounter;
import com.evernote.skitchkit.operations.ClearMarkupOperation;
import com.evernote.skitchkit.operations.RotateOperation;
import com.evernote.skitchkit.views.DaltetroSingleDocumentView;
import com.evernote.skitchkit.views.active.wetpen.WetPenTool;
import com.evernote.skitchkit.views.active.wetpen.WetPenToolManager;
import com.evernote.skitchkit.views.menu.CanvasConfigCollapsibleContainer;
import com.evernote.storage.TempStorage;
import com.evernote.ui.markup.dialogs.SaveDiscardDialog;
import com.evernote.util.AppComponents;
import com.evernote.util.CrashReporter;
import com.evernote.util.ToastUtils;
import com.evernote.util.ToolbarUtils;
import com.obnevio.evertask.R;

import java.util.Objects;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

import logging.Logger2;
import stamps.StampPackLoader;
import stamps.StampPackLoaderImpl;
import t7.NoteInfo2;
import canvasui.CanvasListener;
import canvasui.CanvasToolbar;
import canvasui.ToolState;

import org.json.JSONException;

/**
 * Activity for marking up an image.
 */
public class ImageMarkupActivity extends FragmentActivity
        implements Observer, LoaderManager.LoaderCallbacks, View.OnClickListener, GestureListener, SaveDiscardDialog.Listener, GestureDetector.OnGestureListener, CanvasListener {

    // app logger
    protected static final Logger2 LOG =
            new Logger2("ImageMarkupActivity", null);

    // dialog ids
    private static final int ERROR_DIALOG = 5;

    /**
     * Passed to showDialog while an archive is being written and removed again in onPause;
     * onCreateDialog maps it to a non-cancelable progress dialog.
     */
    private static final int PROGRESS_DIALOG = 800;

    // loader ids
    private static final int LOADER_LOADING = 2;

    // keys for saved instance
    private static final String STATE_STORAGE_ID = "STATE_STORAGE_ID";

    // Create intents
    private static final String EXTRA_ORIGINAL_URI = "com.evernote.markup.EXTRA_ORIGINAL_URI";

    /**
     * Only broadcasts with this action reach archiveReceiver, which is registered in onCreate and
     * unregistered in onDestroy.
     */
    private static final String ACTION_ARCHIVE_IMAGE_CREATED = "com.evernote.markup.ARCHIVE_IMAGE_CREATED";

    /**
     * Made visible by onCreateLoader and hidden in onLoadFinished; updateMenuItems treats its GONE
     * visibility as the sign that loading is done.
     */
    private View loadingView;

    private Resources resources;

    /**
     * Started in saveMarkup and stopped when the matching archive broadcast arrives; its elapsed
     * time feeds the save_image timing.
     */
    protected Stopwatch saveTimer = new Stopwatch();

    /**
     * Started only when the loader is used rather than recovery, and stopped in onLoadFinished;
     * its elapsed time goes into the load_image timing.
     */
    private Stopwatch loadTimer = new Stopwatch();

    /**
     * Shared canvas model. It is null until the loader finishes or recovery succeeds, so most
     * handlers check it first. This activity observes it, and applyViewState gives the same
     * instance to every view.
     */
    private CanvasModel viewState;

    /**
     * Holds the same document as viewState.getDocument() after loading or recovery; saveMarkup
     * passes this field to the archive task.
     */
    private SkitchDomDocument document;

    /**
     * Produced by the loader or restored from the bundle; it is serialized under
     * evernoteInformation and passed to the folder cleanup task in finish.
     */
    private NoteInfo2 noteInfo;

    /**
     * Replaced each time setupLayout inflates the layout, including on configuration changes, so
     * applyViewState has to run again afterwards to reattach the model.
     */
    private DaltetroSingleDocumentView daltetroView;

    /**
     * Hidden while cropping and when the canvas toolbar hides; shown again when the crop ends or
     * the toolbar shows.
     */
    private UndoRedoDeleteControl undoRedoControl;

    // id for unique working directory; used when activity is destroyed and
    // state needs to be persisted
    private String storageId = null;

    /**
     * Created once in onCreate and attached to the model both after loading and after recovery
     * from the bundle.
     */
    private StampPackLoader stampPackLoader;

    // account
    private BaseAccount account;

    /**
     * Given to the new model in onLoadFinished. trackEvent reaches it only through
     * viewState.getMarkupTracker(), so events fired before loading finishes are only logged as
     * unavailable.
     */
    private Tracker markupTracker;

    /**
     * Rebuilt in setupLayout with the shared toolState. It is collapsed on canvas touch, on pause
     * and by most menu actions, and hidden while a custom action bar is shown.
     */
    private CanvasToolbar canvasToolbar;

    /**
     * Created before the first setupLayout, so every rebuilt toolbar receives this same instance.
     */
    private ToolState toolState;

    // Action Bar Menu items
    private MenuItem editTextItem;
    /**
     * These items are set in onCreateOptionsMenu and toggled by updateMenuItems and by the default
     * and custom action bar methods.
     */
    private MenuItem cropItem;
    private MenuItem clearItem;
    private MenuItem rotateRightItem;
    private MenuItem rotateLeftItem;

    /**
     * GestureDetector callbacks: only single tap up reports the event as consumed, and the
     * remaining ones do nothing.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(final MotionEvent e) {
    }

    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        return false;
    }

    @Override
    public void onShowPress(final MotionEvent e) {
    }

    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }

    @Override
    public void onNodeSelected(SkitchDomNode node, MotionEvent motionEvent) {

        // Only a hit on a node counts as a selection for tracking; a tap on empty canvas sends
        // nothing.
        if (node != null) {
            trackEvent(new Event2("canvas", "object_interact", "selection", 0));
        }
    }

    @Override
    public void onCanvasTouched(final SkitchDomNode node, final MotionEvent motionEvent) {
        // Any touch on the canvas collapses the toolbar, whether or not a node was hit.
        if (canvasToolbar != null) {
            canvasToolbar.collapse();
        }
    }

    @Override
    public void onCanvasDrag(final MotionEvent downEvent, final MotionEvent moveEvent,
            final float distanceX, final float distanceY, final SkitchDomNode node) {
    }

    // GestureListener: the document view's touch manager reports its gestures here; they go to
    // the canvas callbacks above.
    @Override
    public void onTap(SkitchDomNode node, MotionEvent e) {
        // A tap both collapses the toolbar and, when a node is hit, tracks a selection; a long
        // press below only tracks.
        onCanvasTouched(node, e);
        onNodeSelected(node, e);
    }

    @Override
    public void onLongPress(SkitchDomNode node, MotionEvent e) {
        onNodeSelected(node, e);
    }

    @Override
    public void onDrag(MotionEvent current, MotionEvent last, float dx, float dy, SkitchDomNode node) {
        // The previous event is passed as the down event and the current one as the move event,
        // which matches onCanvasDrag's parameter order.
        onCanvasDrag(last, current, dx, dy, node);
    }

    @Override
    public void onToolbarShown(CanvasConfigCollapsibleContainer daltetroBar) {
        // The undo/redo cluster follows the canvas toolbar's visibility; INVISIBLE keeps the space
        // it takes in the layout.
        undoRedoControl.setVisibility(View.VISIBLE);
    }

    @Override
    public void onToolbarHidden(CanvasConfigCollapsibleContainer daltetroBar) {
        undoRedoControl.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onSaveClicked() {
        // Called from the save/discard dialog. The dialog is looked up by tag and dismissed
        // allowing state loss, and then the normal save path runs.
        trackEvent(new Event2("send", "option_selected", "save_markup_button", 0));
        DialogFragment fragment = (SaveDiscardDialog) getSupportFragmentManager().findFragmentByTag("saveDiscardDialogCanvas");
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        saveMarkup();
    }

    @Override
    public void onDiscardClicked() {
        // Discarding simply finishes without saving; finish still runs its temp folder cleanup.
        trackEvent(new Event2("send", "option_selected", "discard_button", 0));
        SaveDiscardDialog saveDiscardDialog = (SaveDiscardDialog)
                getSupportFragmentManager().findFragmentByTag("saveDiscardDialogCanvas");
        if (saveDiscardDialog != null) {
            saveDiscardDialog.dismissAllowingStateLoss();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // menu override for when editing an annotation
        if (keyCode == KeyEvent.KEYCODE_MENU && viewState != null && viewState.isEditingTextFullScreen()) {
            // Consuming the menu key keeps the options menu from opening over full-screen text
            // editing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The discard, back, home, load-error and save-completion paths all end here, so the
        // cleanup below runs for each of them.
        super.finish();

        new DeleteUnneededFoldersTask(this).execute(noteInfo);

        // storageId is only set once onSaveInstanceState has created a folder or recovery has read
        // one back.
        if (!TextUtils.isEmpty(storageId)) {
            final TempStorage storage = getStorage();
            if (storage != null) {
                storage.deleteTempFolder(storageId);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs on the back key's release before super dispatches the event. A crop is cancelled or
        // full-screen text editing is committed first, so the edit is settled before back handling
        // goes on.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
            if (viewState != null && viewState.isCropping()) {
                cancelCrop();
            } else {
                if (viewState != null && viewState.isEditingTextFullScreen()) {
                    daltetroView.getDrawingView().finishTextEditing();
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Unsaved changes mean a non-empty undo stack or a wet pen stroke still drying; either one
        // brings up the dialog instead of leaving.
        if (hasUnsavedChanges()) {
            showSaveDiscardDialog();
            trackEvent(new Event2("send", "back_button", "show_dialog", 0));
        } else {
            trackEvent(new Event2("send", "back_button", "navigation", 0));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the custom action bar views: the save bar, the done button shared by the text
        // and crop bars, and the crop cancel button.
        if (v.getId() == R.id.save) {
            saveMarkup();
        } else if (v.getId() == R.id.textDoneButton) {
            if (viewState.isEditingTextFullScreen()) {
                // done editing text!
                daltetroView.getDrawingView().finishTextEditing();
            } else if (viewState.isCropping()) {
                // Done while cropping resets the drawing rather than calling cancelCrop on the
                // drawing view. It then restores the default bar and the undo/redo cluster that
                // the crop bar hid.
                daltetroView.resetDrawing();
                showDefaultActionBar();
                undoRedoControl.setVisibility(View.VISIBLE);
                trackEvent(new Event2("document", "doc_change", "crop_apply_button", 0));
            }
        } else if (v.getId() == R.id.crop_cancel_button) {
            cancelCrop();
        }
    }

    public void cancelCrop() {
        // Reverts the crop in the drawing view. If crop is still the current tool, it restores the
        // tool that setCurrentToolAndSavePreviouslySelected remembered when crop was chosen from
        // the menu.
        daltetroView.getDrawingView().cancelCrop();

        if (viewState.getCurrentlySelectedTool() == ToolType.CROP) {
            viewState.setCurrentToolToPreviouslySelectedTool();
        }
        showDefaultActionBar();
        undoRedoControl.setVisibility(View.VISIBLE);
        trackEvent(new Event2("document", "doc_change", "crop_cancel_button", 0));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the layout with creating set to false. That settles pending text or crop edits
        // and reattaches the existing model, so nothing is reloaded.
        setupLayout(newConfig, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // pick appropriate tracker
        final String trackingCategory = "ENAndroid";
        // The trackers are set up before super.onCreate. The page view is sent only on a fresh
        // start, not when the activity is recreated from saved state.
        markupTracker = new Tracker(this, trackingCategory);
        // The account is used later by getStorage for temp folders and by onLoadFinished for the
        // premium/free flags.
        account = AppComponents.accountManager().getAccountFromIntent(getIntent());

        // if creating layout for the first time, track page view
        if (savedInstanceState == null) {
            com.evernote.client.tracker.Tracker.trackPageView("/markupImage");
            markupTracker.trackPage(new Page2("canvas"));
        }

        super.onCreate(savedInstanceState);

        // requestFeature has to be called before any content view is set, and setupLayout below
        // calls setContentView.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);

        resources = getResources();
        toolState = new ToolState();

        // set up action bar
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        showSaveActionBar();

        // sticky status bar background color
        ToolbarUtils.setWindowColors(this, getResources().getColor(R.color.white));

        stampPackLoader = new StampPackLoaderImpl(resources);

        Configuration currentConfig = resources.getConfiguration();
        // The layout is built before recovery because applyViewState needs daltetroView,
        // canvasToolbar and undoRedoControl to exist.
        setupLayout(currentConfig, true);

        // Stays false unless every recovery step succeeds; in that case the loader runs as it does
        // on a fresh start.
        boolean tryRecoveryState = false;
        if (savedInstanceState != null && savedInstanceState.containsKey("viewState") &&
                savedInstanceState.containsKey("evernoteInformation")) {
            // Labelled single-pass block. Each break, including the labelled break from inside the
            // bitmap loop, abandons recovery and falls through to the loader.
            recovery:
            do {
                // recovering from activity being destroyed and recreated
                // retrieve mActivityStorageId
                if (TextUtils.isEmpty(storageId = savedInstanceState.getString(STATE_STORAGE_ID, null))) {
                    LOG.warn("setupFromInstanceState(): mActivityStorageId is aempty", null);
                    break;
                }

                // get the internal (TempStorage) directory for this activity storage
                TempStorage storage = getStorage();
                if (storage == null) {
                    LOG.warn("setupFromInstanceState(): storage == null", null);
                    break;
                }

                // The note info and model come back from the same bundle keys that
                // onSaveInstanceState wrote.
                noteInfo = (NoteInfo2) savedInstanceState.getSerializable("evernoteInformation");

                viewState = (CanvasModel) savedInstanceState.getSerializable("viewState");
                viewState.setStampPackLoader(stampPackLoader);
                // Clears the observer list so that this activity is registered exactly once, by
                // the addObserver call below.
                viewState.deleteObservers();

                document = viewState.getDocument();
                SkitchDomNodeImpl backgroundLayer = document.getBackgroundLayer();

                if (backgroundLayer != null) {
                    CopyOnWriteArrayList<SkitchDomNode> backgroundNodes = backgroundLayer.getChildren();

                    // Bitmaps are read back by child index, matching the file names
                    // onSaveInstanceState wrote, and every background child is treated as a
                    // SkitchDomBitmap. If the folder holds files 0 and 1 but the layer has three
                    // children, readBitmap returns null for 2 and recovery is abandoned.
                    for (int i = 0; i < backgroundNodes.size(); i++) {
                        SkitchDomBitmap bitmap = (SkitchDomBitmap) backgroundNodes.get(i);
                        Bitmap content = storage.readBitmap(storageId, String.valueOf(i));
                        if (content == null) break recovery;
                        bitmap.setBitmap(content);
                    }
                }
                // Rebinds the restored model to this activity's context, as setupLayout does after
                // a configuration change.
                viewState.setupFromContext(this);
                viewState.addObserver(this);
                tryRecoveryState = true;

                // The layout already exists at this point, so the restored model can be handed to
                // the views right away.
                applyViewState(viewState);
                daltetroView.invalidate();

            } while (false);
        }

        if (!tryRecoveryState) {
            loadTimer.start();
            // The loader id lets onCreateLoader pick the document loader; onLoadFinished receives
            // its result.
            getSupportLoaderManager().initLoader(LOADER_LOADING, null, this);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_ARCHIVE_IMAGE_CREATED);
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        registerReceiver(archiveReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        SaveDiscardDialog saveDiscardDialog = (SaveDiscardDialog)
                getSupportFragmentManager().findFragmentByTag("saveDiscardDialogCanvas");
        // A save/discard dialog that the fragment manager restored is given this new activity
        // instance as its listener.
        if (saveDiscardDialog != null) {
            saveDiscardDialog.setListener(this);
        }
    }

    @Override
    public Loader<Pair<NoteInfo2, SkitchDomDocument>> onCreateLoader(int id, Bundle args) {

        // Only LOADER_LOADING yields a loader; it reads the launching intent, and the loading view
        // stays visible until onLoadFinished hides it. Any other id returns null.
        switch (id) {

            case LOADER_LOADING: {
                loadingView.setVisibility(View.VISIBLE);
                return new DaltetroDomDocumentLoader(this, getIntent());
            }

            default:
        }

        return null;
    }

    @Override
    @Deprecated
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        // Builds the two managed dialogs. The saving spinner cannot be cancelled, and the error
        // dialog can only be left through OK, which finishes the activity. Any other id returns
        // null.
        if (id == PROGRESS_DIALOG) {
            ProgressDialog progress = new ProgressDialog(this);
            progress.setCancelable(false);
            progress.setMessage(getString(R.string.saving));
            dialog = progress;
        } else if (id == ERROR_DIALOG) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.load_image_error)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int buttonId) {
                            finish();
                        }
                    }).setCancelable(false);
            dialog = builder.create();
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Caches the items so that update, updateMenuItems and the action bar methods can toggle
        // them, then applies the current model state at once.
        inflater.inflate(R.menu.markup_menu, menu);

        editTextItem = menu.findItem(R.id.edit_text);
        cropItem = menu.findItem(R.id.crop);
        clearItem = menu.findItem(R.id.clear);
        rotateRightItem = menu.findItem(R.id.rotate_right);
        rotateLeftItem = menu.findItem(R.id.rotate_left);

        updateMenuItems();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (hasMarkupTracker()) {
            Objects.requireNonNull(viewState.getMarkupTracker());
        }

        super.onDestroy();
        // Unregistering here pairs with the registration in onCreate.
        unregisterReceiver(archiveReceiver);
    }

    @Override
    public void onLoadFinished(Loader loader, Object resultObject) {

        // A null result means loading failed and shows the error dialog. Otherwise a fresh model
        // is built, observed, given the tracker, stamp loader and document, and then applied to
        // the views.
        @SuppressWarnings("unchecked") Pair<NoteInfo2, SkitchDomDocument> loadedPair = (Pair<NoteInfo2, SkitchDomDocument>) resultObject;

        loadTimer.stop();

        if (loadedPair != null) {
            noteInfo = loadedPair.first;
            document = loadedPair.second;

            viewState = new CanvasModel(this);
            viewState.addObserver(this);
            viewState.setStampPackLoader(stampPackLoader);

            // Tracking stuff: Check the account is premium or not...
            viewState.setTracker(markupTracker);
            Objects.requireNonNull(markupTracker);
            final Tracker tracker = viewState.getMarkupTracker();

            // Premium or business accounts are flagged premium. Other accounts are flagged free
            // only when login info exists, and a logged-out account sets neither flag.
            if (account.isLoggedIn()) {

                // get the account info from the account
                final AppAccountInfo info = account.getInfo();

                if (info.isPremiumOrBusiness()) {
                    tracker.setPremium(true);
                } else {
                    if (info.getLoginInfo() != null) {
                        tracker.setFree(true);
                    }
                }
            }
            // end tracking stuff

            if (document != null) {
                final AnnotationsCounter annotationsCounter = new AnnotationsCounter();
                // A document that already carries annotations is timed as rich_image; any other
                // document is timed as standard_image.
                final String type = annotationsCounter.getAnnotationsCount(document).hasAnnotations() ? "rich_image" : "standard_image";
                final Timing event = new Timing("load_image", loadTimer.getElapsedMillis(), "evernote_dom_loader", type);
                if (hasMarkupTracker()) {
                    Objects.requireNonNull(viewState.getMarkupTracker());
                } else {
                    reportTrackerUnavailable(event);
                }
            }

            // store the document in the viewstate
            viewState.setDocument(document);

            // Destroying the loader after use means its result is not delivered to onLoadFinished
            // again.
            getSupportLoaderManager().destroyLoader(loader.getId());

            // Hiding the loading view is what updateMenuItems checks before enabling crop and
            // rotate, so it has to happen before updateMenuItems runs.
            loadingView.setVisibility(View.GONE);

            applyViewState(viewState);

            daltetroView.invalidate();
            getSupportLoaderManager().destroyLoader(loader.getId());
            updateMenuItems();

        } else {

            loadTimer.getElapsedMillis();
            showDialog(ERROR_DIALOG);
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Save, and home with unsaved changes, return true; every other branch falls through to
        // super.
        if (item.getItemId() == R.id.save) {
            trackEvent(new Event2("send", "option_selected", "save_markup_button", 0));
            saveMarkup();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            // Home behaves like back: the dialog appears when there are changes, and otherwise the
            // activity finishes.
            if (hasUnsavedChanges()) {
                showSaveDiscardDialog();
                return true;
            } else {
                finish();
            }
        } else if (item.getItemId() == R.id.clear) {
            if (canvasToolbar != null) {
                canvasToolbar.collapse();
            }

            trackEvent(new Event2("document", "doc_change", "clear_markup", 0));

            // The clear operation is applied and then pushed on the undo stack, so it can be
            // undone and counts as an unsaved change.
            if (viewState != null && viewState.getDocument() != null) {
                viewState.removeActiveNode();
                ClearMarkupOperation clearOp = new ClearMarkupOperation(viewState.getDocument());
                clearOp.apply();
                viewState.addOperationToUndoStack(clearOp);
            }
        } else if (item.getItemId() == R.id.rotate_right) {
            if (canvasToolbar != null) {
                canvasToolbar.collapse();
            }

            trackEvent(new Event2("document", "doc_change", "rotate_right", 0));

            // The content scale is settled on the model before the clockwise rotation is built
            // from it and applied.
            updateContentScale();

            RotateOperation rotateOp = new RotateOperation(Path.Direction.CW, viewState);
            rotateOp.apply();

            // The active node is deselected after rotating, and the rotation joins the undo stack
            // like the clear operation.
            if (viewState.hasActiveNode()) {
                viewState.removeActiveNode();
            }

            viewState.addOperationToUndoStack(rotateOp);
        } else if (item.getItemId() == R.id.rotate_left) {
            if (canvasToolbar != null) {
                canvasToolbar.collapse();
            }

            trackEvent(new Event2("document", "doc_change", "rotate_left", 0));

            // Same steps as rotate right, with the opposite direction.
            updateContentScale();

            RotateOperation rotateOp = new RotateOperation(Path.Direction.CCW, viewState);
            rotateOp.apply();

            if (viewState.hasActiveNode()) {
                viewState.removeActiveNode();
            }

            viewState.addOperationToUndoStack(rotateOp);
        } else if (item == editTextItem) {
            daltetroView.refreshDrawing();
        } else if (item.getItemId() == R.id.crop) {
            if (canvasToolbar != null) {
                canvasToolbar.collapse();
            }

            if (viewState != null) {
                viewState.isEditingTextFullScreen();
                viewState.removeActiveNode();
                // Choosing crop remembers the current tool so cancelCrop can restore it; update
                // shows the crop bar when the model reports CROP as the tool.
                viewState.setCurrentToolAndSavePreviouslySelected(ToolType.CROP);
                trackEvent(new Event2("document", "doc_change", "crop_tool", 0));
            }
        } else if (item == editTextItem) {
            daltetroView.refreshDrawing();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pending edits are settled on pause: full-screen text is committed, or a crop is
        // cancelled, or otherwise the drawing is reset.
        if (viewState != null && viewState.isEditingTextFullScreen()) {
            daltetroView.getDrawingView().finishTextEditing();
        } else if (viewState != null && viewState.isCropping()) {
            cancelCrop();
        } else {
            daltetroView.resetDrawing();
        }

        if (viewState != null) {
            // The tool and colour are saved on the model, and any selection is cleared, before the
            // state may be serialized.
            viewState.saveCurrentTool();
            viewState.saveCurrentColor();
        }

        if (viewState != null && viewState.hasActiveNode()) {
            viewState.removeActiveNode();
        }

        updateContentScale();

        // removeDialog discards the managed progress dialog, so a later showDialog builds it anew.
        removeDialog(PROGRESS_DIALOG);
        if (canvasToolbar != null) {
            canvasToolbar.collapse();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        TempStorage storage = getStorage();
        if (storage == null) {
            LOG.error("onSaveInstanceState(): storage == null", null);
            return;
        }

        // The folder is created once and then reused, so repeated saves write to the same folder.
        if (storageId == null) {
            storageId = storage.createTempFolder(this);
        }

        // The id is saved even without a document, but onCreate only reads it back when the model
        // and note info keys are present as well.
        outState.putSerializable(STATE_STORAGE_ID, storageId);

        if ((viewState != null) && (noteInfo != null) && (viewState.getDocument() != null) &&
                (!TextUtils.isEmpty(storageId))) {

            outState.putSerializable("evernoteInformation", noteInfo);

            // put the view state into the bundle
            outState.putSerializable("viewState", viewState);

            // write background bitmaps to storage
            final SkitchDomDocument doc = viewState.getDocument();
            SkitchDomNodeImpl backgroundLayer = doc.getBackgroundLayer();
            if (backgroundLayer != null) {
                CopyOnWriteArrayList<SkitchDomNode> nodes = backgroundLayer.getChildren();

                // Background bitmaps go to files named by child index (0, 1, ...), which onCreate
                // reads back in the same order.
                for (int i = 0; i < nodes.size(); i++) {
                    SkitchDomBitmap bitmap = (SkitchDomBitmap) nodes.get(i);
                    storage.writeBitmap(storageId, String.valueOf(i), bitmap.getBitmap());
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void update(Observable observable, Object data) {

        // AccountFlags reports whether full-screen text editing is ready and switches between the
        // text-done bar and the default bar. AccountInfoHolder with CROP switches to the crop bar.
        // Every notification, from any observable, ends with updateMenuItems.
        if (observable == viewState) {
            if (data instanceof AccountFlags) {

                AccountFlags flags = (AccountFlags) data;
                boolean isTextReadyForEdit = flags.enabled;

                if (isTextReadyForEdit) {
                    showCustomActionBar(R.layout.text_done_actionbar);
                } else {
                    showDefaultActionBar();
                }
            } else if (data instanceof AccountInfoHolder) {

                AccountInfoHolder holder = (AccountInfoHolder) data;

                if (holder.detail == ToolType.CROP) {

                    showCustomActionBar(R.layout.crop_done_bar);
                    // The crop bar's cancel button is wired here; showCustomActionBar wires its
                    // done button.
                    View cancel = getActionBar().getCustomView().findViewById(R.id.crop_cancel_button);

                    if (cancel != null) {
                        cancel.setOnClickListener(this);
                    }

                    // hide Undo Redo cluster if crop tool is requested
                    undoRedoControl.setVisibility(View.GONE);

                    // Refreshes the active drawing so the crop tool is redrawn after the bar swap.
                    daltetroView.refreshActive();
                }

            }
        }

        updateMenuItems();
    }

    private void updateMenuItems() {
        if (viewState != null && editTextItem != null) {
            // Edit text is visible only for a selected Text or Stamp node while full-screen text
            // editing is off, and hidden in every other case.
            if (viewState.hasActiveNode() && !viewState.isEditingTextFullScreen()) {
                String type = viewState.getActiveNode().getType();

                if (type.equals("Text")
                        || (type.equals("Stamp") && !viewState.isEditingTextFullScreen())) {
                    (editTextItem).setVisible(true);
                } else {
                    (editTextItem).setVisible(false);
                }
            } else {
                (editTextItem).setVisible(false);
            }
        }

        if (viewState != null && clearItem != null) {
            // Clear is enabled only when the document contains annotations.
            if (viewState.getDocument() != null && viewState.getDocument().containsAnnotations()) {
                clearItem.setEnabled(true);
            } else {
                clearItem.setEnabled(false);
            }
        }

        boolean loadingDone = loadingView.getVisibility() == View.GONE;

        // Crop and rotate are enabled once loading is done and are never disabled by this method.
        if (loadingDone) {
            if (cropItem != null) {
                cropItem.setEnabled(true);
            }
            if (rotateRightItem != null) {
                rotateRightItem.setEnabled(true);
            }
            if (rotateLeftItem != null) {
                rotateLeftItem.setEnabled(true);
            }
        }
    }

    private void applyViewState(CanvasModel model) {
        // Gives the four parts that share the model the same instance. It runs after loading,
        // after recovery and after every layout rebuild.
        daltetroView.setViewState(model);
        canvasToolbar.setViewState(model);
        toolState.setViewState(model);
        undoRedoControl.setViewState(model);
    }

    /**
     * Saves the markup as an archive image, or finishes when nothing has changed.
     */
    private void saveMarkup() {

        daltetroView.resetDrawing();
        // Without changes there is nothing to write and the activity just finishes. With changes
        // the canvas is rendered, the archive task is started with the intent's output URI, and
        // the progress dialog stays up until archiveReceiver finishes the activity.
        if (hasUnsavedChanges()) {
            // save the image
            Bitmap bitmap = daltetroView.renderToBitmap();
            if (bitmap == null) {
                // A null render returns before the timer, task or dialog start, leaving the
                // activity open.
                return;
            }
            saveTimer.start();

            Uri output = getIntent().getParcelableExtra("com.evernote.daltetro.EXTRA_OUTPUT");

            CreateArchiveImageTask archiveTask = new CreateArchiveImageTask(
                    this, bitmap, document, noteInfo, viewState.getModelToViewTransform(), output
            );
            archiveTask.execute();

            showDialog(PROGRESS_DIALOG);
        } else {
            finish();
        }
    }

    private boolean hasUnsavedChanges() {

        WetPenTool wetPen = WetPenToolManager.getInstance().getCurrentTool();

        // && binds tighter than ||, so a drying wet pen counts as a change even when the model is
        // null.
        return viewState != null && !viewState.getUndoStack().isEmpty() ||
                wetPen != null && wetPen.isDrying();
    }

    private TempStorage getStorage() {
        // Temp storage is scoped to the account's user id, and storageId is used as the folder
        // name in recovery, saving and finish.
        return TempStorage.getInstance3(account.getUserId(), TempStorage.StorageScope.MAIN);
    }

    /**
     * Called when the archive image has been created.
     */
    private BroadcastReceiver archiveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Ignores broadcasts for other images: the original URI has to equal this activity's
            // output extra.
            Uri sourceUri = intent.getParcelableExtra(EXTRA_ORIGINAL_URI);
            Uri outputUri = getIntent().getParcelableExtra("com.evernote.daltetro.EXTRA_OUTPUT");

            if (sourceUri == null || !sourceUri.equals(outputUri)) {
                return;
            }

            saveTimer.stop();

            boolean success = intent.getBooleanExtra("success", false);
            // A failed or unflagged save leaves the activity open with the progress dialog still
            // showing.
            if (success) {

                // track
                String compressionType = intent.getStringExtra("compressionFormat");
                // Normalises the format name: for example, a value containing jpg or jpeg becomes
                // jpeg, one containing png becomes png, and any other value passes through
                // unchanged.
                compressionType = compressionType.contains("jpg") ?
                        "jpeg" : compressionType.contains("jpeg") ?
                        "jpeg" : compressionType.contains("png") ?
                        "png" : compressionType;

                final Timing event = new Timing("save_image", saveTimer.getElapsedMillis(),
                        "forground", compressionType);
                trackImageEvent(event);

                try {
                    // The result is a DraftResource that points at the source URI, is marked as
                    // image markup through its app data, and is sent as JSON under RESOURCE. If
                    // JSON building fails, a toast is shown and the activity stays open.
                    Intent data = new Intent();
                    DraftResource resource = new DraftResource();
                    resource.setUri(sourceUri);

                    Bundle appData = new Bundle();
                    appData.putString("evernote.markup", "type:image");
                    resource.mAppData = appData;

                    data.putExtra("RESOURCE", resource.toJson().toString());
                    ImageMarkupActivity.this.setResult(RESULT_OK, data);
                } catch (JSONException e) {
                    CrashReporter.reportException(e);
                    ToastUtils.showMessageWithGravity(R.string.unexpected_problem_saving, Toast.LENGTH_LONG, Gravity.NO_GRAVITY);
                    return;
                }

                finish();
            }
        }
    };

    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////
    // Start Tracking methods

    private boolean hasMarkupTracker() {
        // True only when both the model and its tracker exist; every tracking helper checks this
        // first.
        return (viewState != null) && (viewState.getMarkupTracker() != null);
    }

    private void reportTrackerUnavailable(Object event) {

        // Logs instead of tracking, and returns early if a tracker does exist. The message says
        // which link is missing: the model or its tracker.
        if (hasMarkupTracker()) {
            return;
        }

        String msg;
        if (viewState == null) {
            msg = "ViewState null when trying to track event. " + event.toString();
        } else if (viewState.getMarkupTracker() == null) {
            msg = "MarkupTracker null when trying to track event. " + event.toString();
        } else {
            msg = "Reporting tracker unavailable for event. " + event.toString();
        }

        LOG.error(msg, null);
    }

    private void trackEvent(Event2 event) {
        if (hasMarkupTracker()) {
            // Events reach the model's tracker; without one they are only logged.
            viewState.getMarkupTracker().trackEvent(event);
        } else {
            reportTrackerUnavailable(event);
        }
    }

    protected void trackImageEvent(Timing event) {
        if (hasMarkupTracker()) {
            Objects.requireNonNull(viewState.getMarkupTracker());
        } else {
            reportTrackerUnavailable(event);
        }
    }

    // End Tracking methods
    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////

    private void setupLayout(Configuration configuration, boolean creating) {

        // Only on rebuilds with an existing model: pending text is committed or the crop cancelled
        // before the old views are replaced.
        if (!creating && daltetroView != null && viewState != null) {
            if (viewState.isEditingTextFullScreen()) {
                // done editing text!
                daltetroView.getDrawingView().finishTextEditing();
            } else if (viewState.isCropping()) {
                cancelCrop();
            }
        }

        // setContentView recreates every view, so the toolbar, listener, drawing view link and
        // tool state are wired anew each time.
        setContentView(R.layout.canvas_activity);
        canvasToolbar = new CanvasToolbar(this, this, false);
        canvasToolbar.setToolState(toolState);
        loadingView = findViewById(R.id.loading);
        loadingView.setVisibility(View.GONE);

        daltetroView = (DaltetroSingleDocumentView) findViewById(R.id.daltetro_view);
        daltetroView.setListener(this);
        undoRedoControl = (UndoRedoDeleteControl) findViewById(R.id.undo_redo_control);
        undoRedoControl.setDrawingView(daltetroView.getDrawingView());

        // full screen in landscape
        if (Configuration.ORIENTATION_LANDSCAPE == configuration.orientation) {
            // Landscape runs full screen, and any other orientation clears the flag again.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The save bar is put back, since any custom bar from before the rebuild belonged to text
        // or crop editing that was just settled.
        showSaveActionBar();

        // On the first build the model does not exist yet; onLoadFinished or recovery applies it
        // later.
        if (!creating && viewState != null) {
            viewState.setupFromContext(this);
            applyViewState(viewState);
            daltetroView.invalidate();
        }
    }

    /**
     * Default Action Bar shows the save button and the markup menu items.
     */
    private void showDefaultActionBar() {
        // Restores the save bar and the menu items that the custom bars hid. Edit text reappears
        // only with a selected node outside full-screen editing and is not hidden here otherwise.
        showSaveActionBar();

        if (editTextItem != null) {
            if (viewState.hasActiveNode() && !viewState.isEditingTextFullScreen()) {
                (editTextItem).setVisible(true);
            }
        }
        (clearItem).setVisible(true);
        (rotateRightItem).setVisible(true);
        (rotateLeftItem).setVisible(true);
        (cropItem).setVisible(true);

        canvasToolbar.show();
    }

    private void showCustomActionBar(int layout) {
        // Shared by the text-done and crop bars: any textDoneButton in the layout routes to
        // onClick, and the markup items and canvas toolbar stay hidden while the bar is up.
        getActionBar().setCustomView(layout);
        View finishEdit = getActionBar().getCustomView().findViewById(R.id.textDoneButton);
        if (finishEdit != null) {
            finishEdit.setOnClickListener(this);
        }

        if (editTextItem != null) {
            (editTextItem).setVisible(false);
        }
        (clearItem).setVisible(false);
        (rotateRightItem).setVisible(false);
        (rotateLeftItem).setVisible(false);
        (cropItem).setVisible(false);

        canvasToolbar.hide();
    }

    /**
     * Occurs on launch of activity and when "Done" is hit while cropping.
     */
    private void showSaveActionBar() {
        // Shown at launch, after crop or text editing ends, and after every layout rebuild; its
        // save button routes to onClick.
        getActionBar().setCustomView(R.layout.save_on_left_actionbar);
        View save = getActionBar().getCustomView().findViewById(R.id.save);
        if (save != null) {
            save.setOnClickListener(this);
            save.setVisibility(View.VISIBLE);
        }
    }

    public void showSaveDiscardDialog() {

        // Reuses a dialog already held by the fragment manager under this tag, or otherwise
        // creates one, and makes this activity its listener before showing it.
        SaveDiscardDialog saveDiscardDialog = (SaveDiscardDialog)
                getSupportFragmentManager().findFragmentByTag("saveDiscardDialogCanvas");
        if (saveDiscardDialog == null) {
            saveDiscardDialog = new SaveDiscardDialog();
        }
        saveDiscardDialog.setListener(this);
        saveDiscardDialog.show(getSupportFragmentManager(), "saveDiscardDialogCanvas");
    }

    public void updateContentScale() {
        if (viewState != null) {
            // The model decides whether its scale factor needs updating; nothing happens before a
            // model exists.
            viewState.setContentScaleFactorIfNeeded();
        }
    }
}
