/*
 * A FindInPage implementation. findAll hands the search string to queryWithParams, which puts it
 * into a JsonBuilder along with fixed highlight and limit settings. findNext and setFindListener
 * do nothing.
 */
package com.evernote.note.composer.richtext;

import com.evernote.util.JsonBuilder;

import app.contract.ResultCallback;
import logging.Logger2;

public class PlaceholderTextHandler implements FindInPage {
    static {
        new Logger2("RichTextComposerCe", null);
    }

    @Override
    public void findAll(String string) {
        queryWithParams(string, null, 0);
        throw null;
    }

    @Override
    public void findNext(boolean forward) {
    }

    @Override
    public void clearMatches() {
        throw null;
    }

    @Override
    public void setFindListener(FindResultListener findResultListener) {
    }

    public void queryWithParams(String string, final ResultCallback<Integer> resultCallback, int i) {
        // A null query becomes an empty string before it goes into the builder.
        if (string == null) {
            string = "";
        }
        JsonBuilder builder = JsonBuilder.create();
        builder.put("value", string);
        builder.put("highlight", "none");
        // The limit is stored as the string "999", not as a number.
        builder.put("limit", "999");
        throw null;
    }
}
