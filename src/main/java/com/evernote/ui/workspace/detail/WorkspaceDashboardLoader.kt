/*
 * Builds an authenticated workspace dashboard URL for an account and can preload it into a
 * WorkspaceDashboardWebView. buildDashboardUrl merges the server's dashboard URL query with client
 * parameters, sets the auth cookie for that URL, and only then emits the URL; it completes empty
 * when the token is blank or no dashboard URL exists. prefetch runs the first workspace-enabled
 * account through buildDashboardUrl and loads the result on the main thread, unless the ready view
 * already shows it.
 */
package com.evernote.ui.workspace.detail

import android.net.Uri
import app.platform.time.Clock
import app.platform.time.IdGenerator
import com.evernote.client.AccountManager
import com.evernote.client.BaseAccount
import com.evernote.util.AuthCookieManager
import com.evernote.util.FeatureFlags
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate
import logging.Logger2
import java.util.LinkedHashMap

class WorkspaceDashboardLoader(
        private val accountManager: AccountManager,
        private val cookieUtil: AuthCookieManager,
        private val clock: Clock,
        private val idGenerator: IdGenerator,
        private val featureUtil: FeatureFlags
) {

    /**
     * Passes a URL while the view has not finished a page, or when the URL differs from the loaded
     * one; a ready view already on that URL is not reloaded.
     */
    private class UrlChangedFilter(private val webView: WorkspaceDashboardWebView) : Predicate<String> {
        override fun test(url: String): Boolean {
            return !webView.isReady || url != webView.url
        }
    }

    private class PrefetchUrlConsumer(private val webView: WorkspaceDashboardWebView) : Consumer<String> {
        override fun accept(url: String) {
            webView.loadUrl(url)
            Logger2.debug({ "prefetch(): loadUrl(): url $url" })
        }
    }

    /**
     * Prefetches the embedded Dashboard iff a workspace-enabled account exists & looks logged in.
     */
    fun prefetch(webView: WorkspaceDashboardWebView, darkModeEnabled: Boolean) {
        // With no workspace-enabled account, or an empty URL result, nothing loads; any error,
        // including a cookie failure, is swallowed by onErrorComplete.
        Observable.fromIterable(accountManager.getAllAccounts())
                .filter { featureUtil.isEnabled(FeatureFlags.Feature.WORKSPACES, it) }
                .firstElement()
                .flatMap { account -> buildDashboardUrl(account, null, darkModeEnabled) }
                .observeOn(AndroidSchedulers.mainThread())
                .filter(UrlChangedFilter(webView))
                .onErrorComplete()
                .subscribe(PrefetchUrlConsumer(webView))
    }

    fun buildDashboardUrl(
            account: BaseAccount,
            searchTerm: String?,
            darkModeEnabled: Boolean
    ): Maybe<String> {
        val token = account.info.authToken

        if (token.isNullOrBlank()) {
            Logger2.debug({
                "Account authToken is null or blank: $token." +
                        " Can't set authCookie for Dashboard's webview"
            })
            return Maybe.empty()
        }

        val dashboardUrl = account.info.workspaceDashboardUrl?.let {
            // The server may put the query after "#?"; parse it as a regular query
            val hasFragmentQuery = it.contains("#?")
            val xurlstr = if (hasFragmentQuery) it.replace("#?", "?") else it
            val xurl = Uri.parse(xurlstr)

            // Copy query parameters provided by the server
            val params = LinkedHashMap<String, String?>()
            // LinkedHashMap keeps the server's parameter order, and assigning an existing key
            // below overwrites its value in place; a repeated server parameter keeps only its
            // first value.
            xurl.queryParameterNames.forEach { name ->
                params[name] = xurl.getQueryParameter(name)
            }

            // Override/set our client identifier params
            params["c"] = "android"
            // cid and tt get a new id and the current time on every call.
            params["cid"] = idGenerator.generate().toString()
            params["tt"] = clock.now().toString()
            params["screen_theme"] = if (darkModeEnabled) "dark" else "light"

            // append search parameter, if any
            if (searchTerm != null) {
                // The search term is encoded once, by appendQueryParameter.
                params["sp"] = searchTerm
            }

            // Construct the dashboard URL
            val builder = xurl.buildUpon().clearQuery()
            // clearQuery above drops the original query so server parameters are not doubled;
            // appendQueryParameter encodes each key and value.
            params.entries.forEach { (k, v) -> builder.appendQueryParameter(k, v) }
            var url = builder.build().toString()
            // Restore the "#?" form if the server's URL used it
            if (hasFragmentQuery) {
                // For example, a server value ending in dash#?a=1 is parsed as dash?a=1, built as
                // dash?a=1&c=android&…, and returned as dash#?a=1&c=android&….
                url = url.replace("?", "#?")
            }
            url
        }
        if (dashboardUrl != null) {
            // The URL is emitted only after the cookie stream completes; a cookie error becomes
            // the Maybe's error.
            return cookieUtil.setAuthCookie("WorkspaceDashboardLoader", dashboardUrl, account)
                    .andThen(Maybe.just(dashboardUrl))
        }
        return Maybe.empty()
    }
}
