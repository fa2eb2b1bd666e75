/*
 * Rx error consumer for the tags-count query: it logs the Throwable and does no retry and shows
 * nothing to the user.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class TagsCountErrorConsumer implements Consumer {

    TagsCountErrorConsumer(SmartNotebookSettingsActivity smartnotebooksettingsactivity) {
    }

    @Override
    public void accept(Object obj) throws Exception {
        Throwable throwable;
        throwable = (Throwable) obj;
        SmartNotebookSettingsActivity.LOGGER.error("Failed to get tags count", throwable);
    }
}
