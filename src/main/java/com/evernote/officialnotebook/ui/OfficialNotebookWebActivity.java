package com.evernote.officialnotebook.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evernote.officialnotebook.model.NoteInfo;
import com.evernote.officialnotebook.model.Resource;
import com.evernote.share.ShareDialogFragment;
import com.evernote.share.model.ShareInfo;
import com.evernote.ui.pinlock.LockableActivity;
import com.obnevio.evertask.R;

import publicnote.PublicNoteComposer;
import webbridge.NotebookJsBridge;

/**
 * Shows an official notebook's web page (the url comes as the intent's data or its "url" extra).
 * The page talks to the app through {@link NotebookJsBridge}: it asks for a note to be saved
 * (then hands over the note's resources one by one), and sets the share button and what it
 * shares.
 */
public class OfficialNotebookWebActivity extends LockableActivity implements PublicNoteComposer.ComposerHost {

    public static final String EXTRA_URL = "url";
    /** Dialog shown while a note is being created from the page. */
    public static final int DIALOG_CREATING_NOTE = 830;

    private static final int MENU_SHARE = 1;

    private WebView mWebView;
    private final PublicNoteComposer mComposer = new PublicNoteComposer();
    private boolean mShareIconVisible;
    private ShareInfo mShareInfo;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.addJavascriptInterface(new NotebookJsBridge(this), "NotebookJsBridge");
        setContentView(mWebView);

        String url = getIntent().getDataString();
        if (TextUtils.isEmpty(url)) {
            url = getIntent().getStringExtra(EXTRA_URL);
        }
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
    }

    /** Starts making a note from the page's content; its resources follow. */
    public void saveNote(NoteInfo noteInfo) {
        runOnUiThread(() -> mComposer.startNoteCreation(noteInfo.title, noteInfo.notebookGuid, noteInfo.enml, this));
    }

    public void setNoteResourceAmount(int amount) {
        runOnUiThread(() -> mComposer.setExpectedCount(amount));
    }

    public void setNoteResource(Resource resource) {
        runOnUiThread(() -> mComposer.processResource(resource));
    }

    /** Called by the composer: 1 when the note was created, 0 when it failed or was cancelled. */
    public void onNoteCreationFinished(int status) {
        runOnUiThread(() -> {
            betterRemoveDialog(DIALOG_CREATING_NOTE);
            if (status != 1) {
                Toast.makeText(this, R.string.note_save_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    /** The page changed what the toolbar's navigation (back) should do: back in the page first. */
    public void updateNavigationIcon() {
        runOnUiThread(this::refreshToolbar);
    }

    public void setShareIconVisibility(boolean visible) {
        runOnUiThread(() -> {
            mShareIconVisible = visible;
            invalidateOptionsMenu();
        });
    }

    public void setShareInfo(ShareInfo shareInfo) {
        mShareInfo = shareInfo;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (mShareIconVisible) {
            menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, "Share").setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_SHARE && mShareInfo != null) {
            ShareDialogFragment.show2(this, mShareInfo, null, null, 0, false, null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected Dialog buildDialog(int id) {
        if (id == DIALOG_CREATING_NOTE) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.saving_note));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(d -> mComposer.cancelCreateNote());
            return dialog;
        }
        return super.buildDialog(id);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
