/*
 * Reads the clipboard, picks a URL out of its text, then fetches that page's title and image in
 * the background. Results go into three shared companion fields, which the reminder card reads.
 * The chain runs from checkClipboardUrl through UrlExtractor on the io scheduler into
 * fetchWebInfo, which runs PageMetadataFetcher with a timeout and reports back on the main thread.
 * The callback's onFinished is the only signal back to the caller. It is reached on the empty,
 * excluded, failing and successful paths alike.
 */
package com.evernote.clipper

import android.util.Patterns
import com.evernote.Evernote
import com.evernote.note.composer.NoteComposerUtils
import com.evernote.util.SystemServices
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.internal.operators.observable.ObservableCreate
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import logging.Logger2 as Logger
import java.util.Locale
import java.util.concurrent.TimeUnit

class ClipboardClipper {

    /**
     * An empty url finishes at once. Otherwise webUrl is set before subscribing, because
     * PageMetadataFetcher parses webUrl itself and uses its url argument only to find the host.
     */
    fun fetchWebInfo(url: String, callback: ClipperCallback) {
        if (url.length == 0) {
            callback.onFinished()
            return
        }

        webUrl = url

        // A timeout or a parse error reaches FetchErrorHandler; both handlers run on the main
        // thread.
        RxJavaPlugins
            .onAssembly(
                ObservableCreate(
                    PageMetadataFetcher(
                        this,
                        callback,
                        url
                    )
                )
            )
            .timeout(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                FetchSuccessHandler(callback),
                FetchErrorHandler(callback)
            )
    }

    /**
     * Only item 0 of the primary clip is read. Any exception while reading leaves clipText empty,
     * which ends the check through onFinished.
     */
    fun checkClipboardUrl(callback: ClipperCallback) {
        var clipText = ""
        try {
            val clipboard = SystemServices.getClipboardManager(Evernote.getAppContext())
            if (clipboard != null && clipboard.hasPrimaryClip()) {
                clipboard.primaryClip?.also { clip ->
                    val clipItem = clip.getItemAt(0)
                    clipItem.text?.also { charSequenceNote ->
                        clipText = charSequenceNote.toString()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "clipText = $clipText")
        }

        if (clipText.length == 0) {
            callback.onFinished()
            return
        }

        // Extractor errors become an empty string via ErrorToEmpty, and fetchWebInfo answers that
        // with onFinished. When no clipping is needed nothing is emitted, so accept never runs.
        RxJavaPlugins
            .onAssembly(
                ObservableCreate(
                    UrlExtractor(
                        clipText,
                        callback
                    )
                )
            )
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .onErrorReturn(ErrorToEmpty.instance)
            .subscribe(
                object : Consumer<String> {
                    override fun accept(extractPageUrl: String) {
                        fetchWebInfo(extractPageUrl, callback)
                    }
                }
            )
    }

    private class UrlExtractor internal constructor(
        private val text: String,
        private val callback: ClipperCallback) :
            ObservableOnSubscribe<String> {

        /**
         * All three shared fields are cleared first, so a title or icon from an earlier clip is
         * not kept for this text.
         */
        override fun subscribe(emitter: ObservableEmitter<String>) {
            var extractPageUrl = ""

            webUrl = ""
            webTitle = ""
            webIconUrl = ""

            val matcher = Patterns.WEB_URL.matcher(text)
            val isClippingNeeded: Boolean
            // A text that is wholly one URL and not excluded is used as is. A link containing
            // /webclipper/android/, in any letter case, also gets ?hide=true appended.
            if (matcher.matches() && !NoteComposerUtils.isExcludedLink(text)) {
                extractPageUrl = text

                if (extractPageUrl.lowercase(Locale.getDefault()).contains("/webclipper/android/")) {
                    extractPageUrl += "?hide=true"
                }
                isClippingNeeded = true
            } else if (text.length < 280) {
                // Otherwise take the first link found in a short text
                if (matcher.find()) {
                    extractPageUrl = matcher.group()
                    isClippingNeeded = true
                } else {
                    isClippingNeeded = false
                }
            } else {
                isClippingNeeded = false
            }

            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "isClippingNeeded = $isClippingNeeded")
            }

            // Finishing here without emitting keeps the subscriber from calling fetchWebInfo.
            if (!isClippingNeeded) {
                callback.onFinished()
            } else {
                emitter.onNext(extractPageUrl)
                emitter.onComplete()
            }
        }
    }

    /**
     * Logs the error and substitutes an empty url, so the chain completes instead of failing.
     */
    private class ErrorToEmpty : Function<Throwable, String> {
        override fun apply(throwable: Throwable): String {
            throwable.printStackTrace()
            return ""
        }

        companion object {
            val instance = ErrorToEmpty()
        }
    }

    interface ClipperCallback {
        fun onFinished()
    }

    /**
     * Shared results of the latest check. They are written by the extraction and fetch steps, read
     * by ClipperReminderCard, and cleared by it after a save.
     */
    companion object {
        var webUrl = ""
        var webTitle = ""
        var webIconUrl = ""
    }
}
