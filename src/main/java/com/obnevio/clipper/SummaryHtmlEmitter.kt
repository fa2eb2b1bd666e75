/*
 * Builds the summary HTML from the summary JSON. It parses the JSON into AbstractInfoBean, loads
 * the raw template into SummaryTemplateHolder on first use, and fills the template's placeholders,
 * escaping the text values. On success it emits one string without completing; a null bean
 * produces an error.
 */
package com.obnevio.clipper

import android.text.TextUtils
import com.evernote.Evernote
import com.evernote.note.composer.richtext.EvernoteHtml
import com.evernote.util.FileUtils2
import com.google.gson.Gson
import com.obnevio.clipper.bean.AbstractInfoBean
import com.obnevio.evertask.R
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import org.jetbrains.anko.info

internal class SummaryHtmlEmitter(val summaryJson: String) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // Gson returns null for empty JSON input, which reaches the error branch below.
        val summaryInfoBean = Gson().fromJson(summaryJson, AbstractInfoBean::class.java)
        summaryInfoBean?.run {
            // The raw resource is read only while the cached template is null or empty.
            if (TextUtils.isEmpty(SummaryTemplateHolder.templateHtml)) {
                SummaryTemplateHolder.templateHtml = FileUtils2.readRawResource(Evernote.getAppContext(), R.raw.note_abstract_enml).toString()
            }
            var summaryHtml = "${SummaryTemplateHolder.templateHtml}"
                    .replace("{note_abstract_enml_summary}", EvernoteHtml.replaceSpecialChars(summary), true)
                    .replace("{note_abstract_enml_characterNumber}", EvernoteHtml.replaceSpecialChars(characterNumber), true)
                    .replace("{note_abstract_enml_imageNum}", imageNum.toString(), true)
                    .replace("{note_abstract_enml_readTime}", (if (readTime > 0) readTime.toString() else "1"), true)
            summaryHtml = summaryHtml.replace("{note_abstract_enml_evaluationLink}", EvernoteHtml.replaceSpecialChars(evaluationLink), true)
            SummaryTemplateHolder.info { "summaryHtml\n$summaryHtml" }
            if (TextUtils.isEmpty(summaryHtml)) {
                emitter.onError(Throwable("summaryHtml is null"))
                emitter.onComplete()
                return@run
            }
            emitter.onNext(summaryHtml)
        } ?: emitter.onError(Throwable("summaryInfoBean is null"))
    }
}
