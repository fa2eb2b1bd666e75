/*
 * Builds the editor page name and the query string appended to local editor URLs.
 */
package com.evernote.android.ce.javascript.bridge

import android.text.TextUtils
import app.editor2.EditorType

class EditorUrlBuilder(
        val templateType: EditorType,
        private val promo: Boolean,
        private val seriesid: String,
        private val subseriesId: String,
        private val templateId: String
) {
    /**
     * Only SUPERNOTE maps to superTemplate; every other type uses noteEditor.
     */
    val editorType: String
        get() = when(templateType) {
            EditorType.SUPERNOTE -> "superTemplate"
            else -> "noteEditor"
        }

    /**
     * The query always starts with the promo flag, then adds each non-empty id; for example, promo
     * false, seriesid s1, an empty subseriesId and templateId t9 give
     * ?promo=false&seriesId=s1&templateId=t9.
     */
    fun buildQuery(): String {
        var query = "?promo=$promo"

        if (!TextUtils.isEmpty(seriesid)) {
            query = "$query&seriesId=$seriesid"
        }

        if (!TextUtils.isEmpty(subseriesId)) {
            query = query + if (!TextUtils.isEmpty(query)) {
                "&subseriesId=$subseriesId"
            } else {
                // if empty, its first
                "subseriesId=$subseriesId"
            }
        }

        if (!TextUtils.isEmpty(templateId)) {
            query += if (!TextUtils.isEmpty(query)) {
                "&templateId=$templateId"
            } else {
                // if empty, its first
                "templateId=$templateId"
            }
        }

        return query
    }
}
