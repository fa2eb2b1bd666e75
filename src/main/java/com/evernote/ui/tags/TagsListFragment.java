package com.evernote.ui.tags;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.types.ItemType;
import com.evernote.client.BaseAccount;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.phone.DrawerNoteListActivity;
import com.evernote.util.ShortcutAdditionTask;
import com.evernote.util.shortcuts.ShortcutDeletionTask;

import java.util.HashMap;
import java.util.Map;

import app.tags.TagCursor;
import logging.Logger2;

/**
 * The tags screen: every tag of the account as a tree (children open under their parent), with
 * note counts and a shortcut star. Tapping a tag opens its notes; the star adds or removes the tag
 * from the shortcuts. The list reloads whenever the tags table changes.
 */
public class TagsListFragment extends EvernoteFragment {
    protected static final Logger2 LOG = new Logger2("TagsListFragment", null);

    /** Sort of the tag query: by name. */
    private static final int SORT_BY_NAME = 1;
    /** Adapter view mode of the plain tag list. */
    private static final int VIEW_MODE_LIST = 1;

    /** Reloads and selections posted from loaders reach the fragment through this. */
    public static class TagsLoaderCallback {
        public final TagsListFragment fragment;

        public TagsLoaderCallback(TagsListFragment fragment) {
            this.fragment = fragment;
        }
    }

    public ListView listView;
    /** 0 while the fragment is paused (changes only mark {@link #pendingRefresh}), 1 when resumed. */
    public int lifecycleState = 0;
    public boolean pendingRefresh;

    private TagsListAdapter adapter;
    private TagsContentObserver observer;
    private final Handler handler = new Handler(Looper.getMainLooper());
    @Nullable
    private TagsListAdapter.TagViewHolder currentTag;
    private final Map<String, Boolean> selectedTags = new HashMap<>();
    private boolean selectionMode;
    @Nullable
    private String pendingSelectName;
    private volatile boolean loading;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        listView = new ListView(inflater.getContext());
        adapter = new TagsListAdapter(mActivity, getAccount(), this, null, VIEW_MODE_LIST, false);
        listView.setAdapter(adapter);
        observer = new TagsContentObserver(this, handler);
        try {
            mActivity.getContentResolver().registerContentObserver(ProviderContract.TagUris.TAGS_URI, true, observer);
        } catch (Exception e) {
            LOG.warn("onCreateView - tag observer not registered", e);
        }
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        lifecycleState = 1;
        pendingRefresh = false;
        refreshList();
    }

    @Override
    public void onPause() {
        lifecycleState = 0;
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (observer != null && mActivity != null) {
            mActivity.getContentResolver().unregisterContentObserver(observer);
        }
        observer = null;
        if (adapter != null) {
            adapter.swapCursor(null, VIEW_MODE_LIST, false);
        }
        listView = null;
        super.onDestroyView();
    }

    @Override
    protected String getFragmentName() {
        return "TagsListFragment";
    }

    /** Queries the tags off the UI thread and shows them. */
    public void refreshList() {
        if (!isAttachedToActivity()) {
            return;
        }
        if (loading) {
            pendingRefresh = true;
            return;
        }
        loading = true;
        final BaseAccount account = getAccount();
        new Thread(new Runnable() {
            @Override
            public void run() {
                TagCursor cursor = null;
                try {
                    cursor = account.getTagUtil().getAllTags(SORT_BY_NAME);
                } catch (Exception e) {
                    LOG.error("refreshList - tag query failed", e);
                }
                final TagCursor loaded = cursor;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        loading = false;
                        if (adapter == null || !isAttachedToActivity()) {
                            if (loaded != null && loaded.hasCursor()) {
                                loaded.close();
                            }
                            return;
                        }
                        adapter.swapCursor(loaded, VIEW_MODE_LIST, false);
                        if (pendingSelectName != null) {
                            String name = pendingSelectName;
                            pendingSelectName = null;
                            selectTag(name);
                        }
                        if (pendingRefresh && lifecycleState == 1) {
                            pendingRefresh = false;
                            refreshList();
                        }
                    }
                });
            }
        }, "TagsList").start();
    }

    /** Scrolls to the tag with the given name (once the list holds it). */
    public void selectTag(String tagName) {
        if (adapter == null || listView == null || TextUtils.isEmpty(tagName)) {
            pendingSelectName = tagName;
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            com.evernote.ui.helper.TagNoteCountList.TagEntry entry = adapter.getItem(i);
            if (entry != null && tagName.equals(entry.title)) {
                handler.post(new SetSelectionRunnable(this, i));
                return;
            }
        }
        pendingSelectName = tagName;
    }

    // ---------------------------------------------------------------- adapter callbacks

    public boolean isSelectionMode() {
        return selectionMode;
    }

    /** Guids of the tags picked in selection mode. */
    public Map<String, Boolean> getSelectedTags() {
        return selectedTags;
    }

    @Nullable
    public TagsListAdapter.TagViewHolder getCurrentTag() {
        return currentTag;
    }

    public boolean shouldHighlightCurrentTag() {
        return currentTag != null;
    }

    /** Opens the notes of the tag (or toggles it in selection mode). */
    public void onTagClicked(TagsListAdapter.TagViewHolder tag) {
        if (tag == null || tag.tagGuid == null) {
            return;
        }
        if (selectionMode) {
            if (selectedTags.containsKey(tag.tagGuid)) {
                selectedTags.remove(tag.tagGuid);
            } else {
                selectedTags.put(tag.tagGuid, Boolean.TRUE);
            }
            adapter.notifyDataSetChanged();
            return;
        }
        currentTag = tag;
        boolean linked = !tag.isPersonal && (tag.isShared || tag.isBusiness);
        Intent intent = new Intent();
        intent.putExtra("NAME", tag.tagName);
        intent.putExtra("KEY", tag.tagGuid);
        // 1 personal tags, 10 tags of a linked notebook (as the shortcut list opens them).
        intent.putExtra("FILTER_BY", linked ? 10 : 1);
        if (linked) {
            intent.putExtra("IS_BUSINESS_TAG", tag.isBusiness);
        }
        intent.putExtra("FRAGMENT_ID", 2100);
        intent.setClass(mActivity, DrawerNoteListActivity.class);
        startActivity(intent);
    }

    /** The child tags of the row are shown with the list expanded at that row. */
    public void onChildTagsClicked(int position) {
        if (listView != null) {
            handler.post(new SetSelectionRunnable(this, position));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** A long press starts picking several tags. */
    public void onTagLongClicked(TagsListAdapter.TagViewHolder tag) {
        selectionMode = true;
        onTagClicked(tag);
    }

    /** The shortcut star of a row; the click listener sets the icon, this saves the change. */
    public void onShortcutClicked(TagsListAdapter.TagViewHolder tag, ImageView icon) {
        new ShortcutClickListener(adapter, tag, icon).onClick(icon);
    }

    public void addShortcut(TagsListAdapter.TagViewHolder tag) {
        if (tag == null || tag.tagGuid == null) {
            return;
        }
        boolean linked = !tag.isPersonal;
        new ShortcutAdditionTask(mActivity, getAccount(), ItemType.TAG, tag.tagGuid,
                linked ? tag.notebookGuid : null, linked, null).execute();
    }

    public void removeShortcut(TagsListAdapter.TagViewHolder tag) {
        if (tag == null || tag.tagGuid == null) {
            return;
        }
        new ShortcutDeletionTask(mActivity, getAccount(), ItemType.TAG, tag.tagGuid, null, false, null).execute();
    }

    /** Leaves selection mode. */
    public void exitSelectionMode() {
        selectionMode = false;
        selectedTags.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
