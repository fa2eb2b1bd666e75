/*
 * Parses one query word into a keyword plus negated and quoted flags, and renders it either as a
 * full-text match fragment or as a SQL exclusion sub-select.
 */
package com.evernote.offlineSearch;

import com.evernote.util.OfflineSearchHelper;

import java.util.List;

public class SearchTerm {

    private String keyword = null;
    private boolean negated = false;
    private boolean quoted = false;

    public SearchTerm(String text) {

        // A leading minus marks exclusion and is stripped, so "-foo" gives keyword "foo" with
        // negated true.
        if(text.startsWith("-")) {
            negated = true;
            text = text.substring(1);
        }

        if(text.startsWith("\"") && text.endsWith("\""))
            quoted = true;

        List<String> stopWords = OfflineSearchHelper.stopWords;
        StringBuilder tempBuilder;

        // The text goes through separateCjkChars before the phrase checks below look at it.
        tempBuilder = OfflineSearchHelper.separateCjkChars(new StringBuilder(text));

        keyword = tempBuilder.toString();

        // CJK text is always wrapped as a phrase; an already-quoted term is left as is.
        if(!quoted && OfflineSearchHelper.containsCjk(keyword)) {
            // keyword containing CJK character(s) is converted to a quoted one
            keyword = "\"" + keyword + "\"";
            quoted = true;
        }
        else {
            // Terms with an underscore are wrapped in quotes in keyword, so a_b becomes "a_b".
            if(!quoted && keyword.indexOf("_") != -1) {
                keyword = "\"" + keyword + "\"";
            }
        }
    }

    /**
     * With doIndex the result is the match fragment, such as -foo. Without it, only negated terms
     * produce text: a select of note_guid values in search_index that do not match keyword. Other
     * terms return an empty builder.
     */
    public StringBuilder toQuery(boolean doIndex) {
        StringBuilder builder = new StringBuilder("");
        if(doIndex) {

            if(negated)
                builder.append("-");

            builder.append(keyword);
            return builder;
        }
        else {
            if(!negated)
                return builder;
            else {
                builder.append("select ").append("note_guid").append(" from ")
                        .append("search_index").append(" where ").append("note_guid")
                        .append(" NOT IN (select ").append("note_guid")
                        .append(" from ").append("search_index").append(" where ").append("keywords")
                        .append(" match '").append(keyword).append("')");
            }
        }

        return builder;
    }

    public String getKeyword() {
        return keyword;
    }

    public boolean isNegated() {
        return negated;
    }

    public boolean isQuoted() {
        return quoted;
    }
}
