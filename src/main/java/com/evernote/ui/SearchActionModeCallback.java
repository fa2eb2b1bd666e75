/*
 * ActionMode callback that turns the action bar into a search field for SearchManager2. Each
 * lifecycle call is first forwarded to the owner's optional actionModeCallback, then the owner's
 * shared fields are updated. Creation inflates the search container, wires its edit text to the
 * owner's textWatcher and hint, fills in the initial query and enters search mode. Destruction
 * clears actionMode, ends the search and removes the custom view.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EditTextContainerView;
import com.obnevio.evertask.R;

/**
 * 搜索时的操作条
 */
class SearchActionModeCallback implements ActionMode.Callback {
    final String initialQuery;
    final SearchManager2 owner;

    SearchActionModeCallback(SearchManager2 searchManager2, String str) {
        this.owner = searchManager2;
        this.initialQuery = str;
    }

    @Override // android.view.ActionMode.Callback
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // The forwarded result is ignored; both paths report false to the framework.
        if (this.owner.actionModeCallback != null) {
            this.owner.actionModeCallback.onActionItemClicked(actionMode, menuItem);
            return false;
        }
        return false;
    }

    @Override // android.view.ActionMode.Callback
    @SuppressLint({"InflateParams"})
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        // The owner's callback sees the menu before the search view is built.
        if (this.owner.actionModeCallback != null) {
            this.owner.actionModeCallback.onCreateActionMode(actionMode, menu);
        }
        // The owner holds the live ActionMode until onDestroyActionMode sets it back to null.
        this.owner.actionMode = actionMode;
        SearchManager2 searchManager2 = this.owner;
        // Inflated without a parent because the view is attached later as the ActionMode's custom
        // view.
        searchManager2.searchContainer = (EditTextContainerView) searchManager2.activity.getLayoutInflater().inflate(R.layout.search_actionbar_layout, null, false);
        String str = this.initialQuery;
        // With no initial query the container is set INVISIBLE (4), so it still takes its layout
        // space.
        if (str == null) {
            this.owner.searchContainer.setVisibility(4);
        }
        this.owner.searchContainer.setup();
        SearchManager2 searchManager22 = this.owner;
        searchManager22.searchEditText = searchManager22.searchContainer.getEditText();
        // The watcher is added before setText, so the initial query also reaches the owner's
        // textWatcher as a text change.
        this.owner.searchEditText.addTextChangedListener(this.owner.textWatcher);
        this.owner.searchEditText.setHint(this.owner.hint);
        this.owner.searchEditText.setText(this.initialQuery);
        // The keyboard request is delayed 500 ms, after which the custom view set below is already
        // in place.
        DisplayUtils.showKeyboardDelayed(this.owner.searchEditText, 500L);
        actionMode.setCustomView(this.owner.searchContainer);
        // Search mode is switched on only once the custom view is installed.
        this.owner.setSearchMode(true);
        return true;
    }

    @Override // android.view.ActionMode.Callback
    public void onDestroyActionMode(ActionMode actionMode) {
        if (this.owner.actionModeCallback != null) {
            this.owner.actionModeCallback.onDestroyActionMode(actionMode);
        }
        // actionMode is cleared before onSearchEnded runs, so the owner sees no active action mode
        // during it.
        this.owner.actionMode = null;
        this.owner.onSearchEnded();
        // The custom view is detached last, after the owner has ended the search.
        actionMode.setCustomView(null);
    }

    @Override // android.view.ActionMode.Callback
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // As with item clicks, the owner's result is dropped and false is returned either way.
        if (this.owner.actionModeCallback != null) {
            this.owner.actionModeCallback.onPrepareActionMode(actionMode, menu);
            return false;
        }
        return false;
    }
}
