/*
 * Searches library materials by keyword and hands the result list to a MaterialListener on the
 * main thread. With the network reachable it pages through the remote API, appending each page to
 * the shared materials list. Offline, on a remote error, or when the first page is empty, it reads
 * the local MaterialStore instead, which replaces the list's contents.
 */
package app.library.search

import app.attachments.AccountType
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.obnevio.library.bean.LibrarySearchBean
import com.obnevio.library.bean.MaterialInfoBean
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import library.db.MaterialStore
import material.ApiClient
import net.UserAgentInterceptor

class LibrarySearchPresenter(private var listener: MaterialListener?) : LibrarySearcher {
    private val materials = ArrayList<MaterialInfoBean>()
    private var remoteSearch: Disposable? = null

    override fun search(keyword: String) {
        // Blank input, including whitespace only, is dropped without calling the listener.
        if (keyword.isBlank()) {
            return
        }

        // Without network only the local library is searched
        if (DisplayUtils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            this.loadLocalMaterials(keyword)
        } else {
            // Disposing the pending page request and clearing the list keeps an older search from
            // appending to the new results, since remote pages only ever append.
            remoteSearch?.dispose()
            materials.clear()

            this.searchRemoteMaterials(keyword, "", 0f)
        }
    }

    private fun loadLocalMaterials(keyword: String) {
        // Read errors become an empty list, so the listener is still called, just with no
        // materials.
        MaterialStore.searchLibraryByKeyword(keyword)
            .onErrorReturnItem(ArrayList())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                val list = it as List<MaterialInfoBean>
                // Local results replace anything earlier remote pages collected; the listener gets
                // the presenter's own list object.
                this.materials.clear()
                this.materials.addAll(list)
                listener?.onMaterialsLoaded(this.materials)
            }, Functions.ON_ERROR_MISSING, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }

    /**
     * Loads 300 results per request and calls itself again while the response has hasMore,
     * building up the list across pages. Results are delivered on the main thread.
     */
    private fun searchRemoteMaterials(keyword: String, id: String, score: Float) {
        val api = ApiClient.getApi()
        val token = AppComponents.accountManager().account.info().authToken ?: ""
        val userAgent = UserAgentInterceptor.getUserAgent()
        val accountType = (if (AppComponents.accountManager().account.info().isBusinessUser) {
            AccountType.BUSINESS
        } else {
            AccountType.INDIVIDUAL
        }).id
        remoteSearch = api.searchMaterials(
            token, accountType, userAgent, keyword,
            id, score, 300
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                val searchResult = it as LibrarySearchBean?
                val searchMaterials = searchResult?.materials
                // Example: a first page of 300 with hasMore and a second of 120 without it deliver
                // 420 materials in a single listener call.
                if (searchMaterials != null && searchMaterials.isNotEmpty()) {
                    materials.addAll(searchMaterials)
                    // Page on from the last loaded material
                    if (searchResult!!.hasMore) {
                        // The next page is keyed by the id and score of the last non-null material
                        // so far; a null id is sent as an empty string.
                        val last = materials.last { r -> r != null }
                        val lastMaterialID = last.materialId
                        searchRemoteMaterials(keyword, lastMaterialID ?: "", last!!.score)
                    } else {
                        listener?.onMaterialsLoaded(materials)
                    }
                } else {
                    // An empty or missing page falls back to local search only when nothing was
                    // collected; otherwise the pages gathered so far are delivered.
                    if (materials.isEmpty()) {
                        loadLocalMaterials(keyword)
                    } else {
                        listener?.onMaterialsLoaded(materials)
                    }
                }
            }, Consumer {
                // Any remote error switches to local search, whose result replaces pages already
                // gathered.
                loadLocalMaterials(keyword)
            }, Functions.EMPTY_ACTION, Functions.emptyConsumer())
    }
}
