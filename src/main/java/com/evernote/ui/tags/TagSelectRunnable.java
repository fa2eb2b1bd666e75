/*
 * Deferred action that asks the tags fragment, reached through the loader callback, to select the
 * tag with a stored name.
 */
package com.evernote.ui.tags;

class TagSelectRunnable implements Runnable {
    final TagsListFragment.TagsLoaderCallback owner;
    final String tagName;
    TagSelectRunnable(TagsListFragment.TagsLoaderCallback callback, String name) {
        owner = callback;
        tagName = name;
    }

    @Override
    public void run() {
        owner.fragment.selectTag(tagName);
    }
}
