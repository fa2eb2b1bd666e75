package com.obnevio.discoveryinxiang.model;

import util.ApiHelpers;

import android.text.Html;
import android.text.Spanned;

import com.evernote.util.NullSafeStrings;

import java.util.List;

public class SearchResultNoteInfo extends NoteFeedsItem {
    public int id;
    /** The hit's relevance score as the service sends it; the next page request passes it back. */
    public String score;

    public List<String> highlightContentFragments;
    public List<String> highlightTitleFragments;

    /**
     * Reads quateLinId rather than the public id field, so only setId keeps the two in step.
     */
    public int getId() {
        return quateLinId;
    }

    public void setId(int id) {
        quateLinId = id;
        this.id = id;
    }

    /**
     * Joins the fragments with "..." between them but not after the last, so ["a","b"] becomes
     * "a...b". When the list is null or empty, or the joined text counts as empty, the fallback is
     * parsed as HTML instead.
     */
    private Spanned getSpannedString(List<String> highlightFragments, String fallbackString) {
        String result = "";
        if (highlightFragments != null && highlightFragments.size() > 0) {
            int size = highlightFragments.size();
            for (int i = 0; i < size; i++) {
                result = ApiHelpers.newBuilderWith(result).append(highlightFragments.get(i)).toString();
                if (i < size - 1) {
                    result = result + "...";
                }
            }
        }
        if (NullSafeStrings.isEmptyText(result)) {
            result = fallbackString;
        }

        return Html.fromHtml(result);
    }

    public Spanned getSpannedDescription() {
        return getSpannedString(highlightContentFragments, description);
    }

    public Spanned getSpannedTitle() {
        return getSpannedString(highlightTitleFragments, title);
    }
}
