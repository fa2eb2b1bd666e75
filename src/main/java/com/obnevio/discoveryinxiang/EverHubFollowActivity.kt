/*
 * Shows one type of paged follow list, fetched from the discovery service and fed into a
 * RecyclerView adapter. Callers start it through the companion helpers, which pack page type, user
 * id and optional share data into the intent. onCreate reads those extras back, sets the title and
 * sends the first request. Each request carries the current pageBreak cursor, and
 * onFollowListLoaded appends or replaces items depending on whether a cursor was in use, then
 * stores the next one. The requesting flag blocks overlapping requests and is cleared only through
 * setRequesting, while small helpers toggle the empty, error and refreshing views.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.IntRange
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import httpclient.HttpClient
import intenthelper.intentForClass

import com.evernote.Evernote
import com.evernote.share.ShareDialogFragment
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AppComponents
import com.obnevio.discoveryinxiang.model.EverHubFollowListResponse
import com.obnevio.discoveryinxiang.model.EverHubShareUserInfo
import com.obnevio.discoveryinxiang.net.EverHubFollowApi
import com.obnevio.discoveryinxiang.ui.adapter.EverHubFollowAdapter
import com.obnevio.discoveryinxiang.util.CaptureHelper
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.evertask.R

open class EverHubFollowActivity : EvernoteActivity(), ShareDialogFragment.BitmapProvider {

    companion object {
        /**
         * Number of entries asked for per request, sent as pagination.pageSize.
         */
        private const val PAGE_SIZE = 20

        fun startFollowPage(context: Context?, pageType: Int, userId: String, encryptedUserId: String?) {
            // Throws IllegalArgumentException for page types 2 and 4 when no encrypted id is
            // given; for other types the id is optional and is added to the intent only when
            // non-null.
            require(!(requiresEncryptedUserId(pageType) && encryptedUserId == null)) {
                "when look others follow page , encryptedUserId  is required "
            }
            startActivityWithExtras(context, pageType, userId) {
                encryptedUserId?.run { putExtra("encrypt_user_id", this) }
            }
        }

        /**
         * Always opens for the active or default account's own user id. The bitmap is moved out of
         * the ShareInfo into the intent by CaptureHelper, and the field is set to null on the
         * caller's own object, so the Serializable share_info extra is written without it.
         * provideBitmap later reads the bitmap back from the intent.
         */
        fun startWithShareInfo(context: Context?, pageType: Int, shareInfo: ShareInfo?, shareUserInfo: EverHubShareUserInfo?) {
            startActivityWithExtras(context, pageType, AppComponents.accountManager().activeAccountOrDefault.info().userId.toString()) {
                shareInfo?.let {
                    if (it.bmp != null) {
                        CaptureHelper.putBitmapExtra(this, it.bmp)
                        it.bmp = null
                    }
                    putExtra("share_info", it)
                }
                shareUserInfo?.run { putExtra("share_user_model", this) }
            }
        }


        /**
         * Builds the intent with page_type and user_id, then runs configure on it so callers can
         * add extras before launch; a null context makes the whole call a no-op.
         */
        private fun startActivityWithExtras(context: Context?, @IntRange(from = 1, to = 4) pageType: Int, userID: String?, configure: Intent.() -> Unit) {
            context?.run {
                val intent = intentForClass(
                        this, EverHubFollowActivity::class.java,
                        "page_type" to pageType,
                        "user_id" to userID
                )
                configure(intent)
                startActivity(intent)
            }
        }

        // Pages that list another user's fans or followings need that user's encrypted id.
        fun requiresEncryptedUserId(pageType: Int) = pageType == 4 || pageType == 2

    }

    /**
     * Inflated lazily from a ViewStub on the first empty result and null until then.
     */
    private var emptyView: View? = null
    private var encryptedUserId: String? = null
    private var userId: String? = null
    private var shareInfo: ShareInfo? = null
    private var shareUserInfo: EverHubShareUserInfo? = null
    /**
     * Cursor from the last response; null or empty means the next request starts from the first
     * page and its result replaces the list.
     */
    private var pageBreak: String? = null
    /**
     * Current follow state toward the viewed user, passed to followUser by toggleFollow and
     * changed only through setFollowing.
     */
    private var following: Boolean = false
    /**
     * Set when a list request goes out; nothing in this class clears it except setRequesting.
     */
    private var requesting: Boolean = false
    /**
     * Stays 1 when the intent has no page_type extra.
     */
    private var pageType = 1
    private val followAdapter = EverHubFollowAdapter()


    override fun isPinLockable(): Boolean {
        return false
    }

    /**
     * Returns the bitmap stored in the intent by startWithShareInfo, or null when none was stored.
     */
    override fun provideBitmap(): Bitmap? {
        return intent?.run { CaptureHelper.getBitmapFromIntent(this) }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        scheduleLoadMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_follow)
        intent?.run {
            pageType = getIntExtra("page_type", 1)
            if (hasExtra("encrypt_user_id"))
                encryptedUserId = getStringExtra("encrypt_user_id")
            if (hasExtra("share_info")) {
                shareInfo = getSerializableExtra("share_info") as? ShareInfo
            }
            if (hasExtra("user_id"))
                userId = getStringExtra("user_id")
            if (hasExtra("share_user_model")) {
                shareUserInfo = getSerializableExtra("share_user_model") as? EverHubShareUserInfo
            }
        }
        // Unknown page types fall back to R.string.empty for the title.
        findViewById<TextView>(R.id.tv_title).text = getString(
                when (pageType) {
                    1 -> R.string.follow_me
                    2 -> R.string.follow_other
                    3 -> R.string.mine_follow
                    4 -> R.string.others_follow
                    else -> R.string.empty
                })
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).apply {
            setColorSchemeResources(R.color.pull_to_refresh)
            setOnRefreshListener { reloadFirstPage() }
        }
        findViewById<TextView>(R.id.refresh).setOnClickListener { reloadFirstPage() }
        findViewById<RecyclerView>(R.id.rv_follow).adapter = followAdapter
        requestFollowList()
        // Page types 3 and 4 are tracked as the watch list and the rest as the fan list; 2 and 4
        // count as another user's page, 1 and 3 as the user's own.
        ShareTracker.trackSocialShare(
                if (pageType == 3 || pageType == 4) {
                    "pv_watchlist"
                } else {
                    "pv_fanlist"
                },
                if (requiresEncryptedUserId(pageType)) "other" else "self",
                userId)
    }

    private fun showEmptyState(visible: Boolean) {
        if (visible) {
            // The stub is inflated only once, and later calls just show the existing view, so the
            // message and invite button keep the setup from that first inflation.
            if (emptyView == null) {
                if (findViewById<ViewStub?>(R.id.empty_state_view_stub) != null) {
                    emptyView = findViewById<ViewStub>(R.id.empty_state_view_stub)
                            .apply { layoutResource = R.layout.empty_ever_hub_follow }
                            .inflate()
                    findViewById<TextView?>(R.id.tv_msg)?.run {
                        text = getString(when (pageType) {
                            1 -> R.string.none_follow_me
                            2 -> R.string.none_follow_other
                            3 -> R.string.none_mine_follow
                            4 -> R.string.none_others_follow
                            else -> R.string.empty
                        })
                    }
                    // Page 1 offers sharing only when share data came in the intent, page 2 offers
                    // following the viewed user, and every other type hides the invite area.
                    val invite = when (pageType) {
                        1 -> if (shareInfo != null) getString(R.string.share_self) else null
                        2 -> getString(R.string.follow_none)
                        else -> null
                    }
                    if (invite == null) {
                        findViewById<FrameLayout?>(R.id.fr_invite)?.run { setViewVisible(this, false) }
                    } else {
                        findViewById<FrameLayout?>(R.id.fr_invite)?.run {
                            setViewVisible(this, true)
                            setOnClickListener(when (pageType) {
                                1 -> View.OnClickListener { onShareClicked() }
                                2 -> View.OnClickListener { toggleFollow() }
                                else -> null
                            })
                        }
                        findViewById<TextView?>(R.id.tv_invite)?.run {
                            text = invite
                        }
                    }
                }
            } else
                setViewVisible(emptyView, true)
        } else
            emptyView?.run { setViewVisible(this, false) }
        // The list is hidden whenever the empty state is shown, and shown whenever it is hidden.
        setViewVisible(findViewById(R.id.rv_follow), !visible)
    }

    private fun showErrorLayout(visible: Boolean) {
        findViewById<Group?>(R.id.error_layout)?.run { setViewVisible(this, visible) }
        // The error layout and the swipe container are never visible together.
        setViewVisible(findViewById(R.id.pull_to_refresh_container), !visible)
    }

    private fun setRefreshing(refreshing: Boolean) {
        if (refreshing) {
            findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).isRefreshing = true
        } else {
            // Clears only when a refresh is in progress, so calling this while idle changes
            // nothing.
            findViewById<SwipeRefreshLayout>(R.id.pull_to_refresh_container).takeIf {
                it.isRefreshing
            }?.run { isRefreshing = false }
        }

    }

    private fun setViewVisible(view: View?, visible: Boolean) {
        // Hidden views use GONE so they take no layout space, and visibility is written only when
        // it actually differs.
        val targetVisibility = if (visible) View.VISIBLE else View.GONE
        if (view != null && view.visibility != targetVisibility) {
            view.visibility = targetVisibility
        }
    }

    private fun scheduleLoadMore() {
        if (pageBreak.isNullOrEmpty()) {
            return
        }
        findViewById<RecyclerView>(R.id.rv_follow).postDelayed({
        }, 50)
    }

    /**
     * Ignored while a request is in flight; otherwise drops the cursor so the next response
     * replaces the list instead of appending to it.
     */
    internal fun reloadFirstPage() {
        if (requesting) {
            return
        }
        pageBreak = null
        requestFollowList()
    }

    private fun requestFollowList() {
        // Without network the error layout is shown and the requesting flag is left untouched.
        if (DisplayUtils.isNetworkUnavailable(Evernote.getAppContext())) {
            showErrorLayout(true)
            return
        }
        showErrorLayout(false)
        // The spinner is turned on before the in-flight check, so a duplicate call still shows
        // refreshing but sends nothing.
        setRefreshing(true)
        if (requesting)
            return
        requesting = true
        val requestBuilder = HttpClient.getInstance().newRequest()
        requestBuilder.url("${AppComponents.accountManager().account.info().serviceUrl}/third/discovery/client/restful/public/blog-user/follower")
        requestBuilder.addHeader("auth", AppComponents.accountManager().account.authToken)
        requestBuilder.addParam("pagination.pageSize", PAGE_SIZE.toString())
        // Following lists are requested reversed, fan lists are not.
        requestBuilder.addParam("isReversed", if (pageType == 3 || pageType == 4) "1" else "0")
        // The cursor is sent only when present, which is what makes the request a follow-up page.
        pageBreak?.run { requestBuilder.addParam("pagination.pageBreak", this) }
        // Page types 2 and 4 address another user and so add encryptedUserId; startFollowPage
        // requires it to be non-null for them.
        if (requiresEncryptedUserId(pageType)) {
            requestBuilder.addParam("encryptedUserId", encryptedUserId)
        }
        requestBuilder.execute(EverHubFollowCallback(this))
    }

    internal fun setFollowing(following: Boolean) {
        this.following = following
    }

    /**
     * The progress bar and the invite text swap places: while loading, the text is hidden and the
     * spinner is shown.
     */
    private fun setLoadingVisible(visible: Boolean) {
        this.findViewById<ProgressBar>(R.id.progress_loading).visibility =
                if (visible) View.VISIBLE else View.GONE
        this.findViewById<TextView>(R.id.tv_invite).visibility =
                if (visible) View.GONE else View.VISIBLE
    }

    /**
     * A null or empty follower list shows the empty state and leaves pageBreak as it was.
     * Otherwise append is taken from the cursor used for this request before that cursor is
     * overwritten. On the first load pageBreak is null, so append is false and the items are
     * replaced. If the response then returns cursor "p2", the adapter is told more pages exist and
     * the next request appends.
     */
    internal fun onFollowListLoaded(response: EverHubFollowListResponse) {
        setRefreshing(false)
        if (response.follower.isNullOrEmpty()) {
            showEmptyState(true)
        } else {
            showEmptyState(false)
            val append = !pageBreak.isNullOrEmpty()
            pageBreak = response.pagination?.pageBreak
            followAdapter.setItems(response.follower, !pageBreak.isNullOrEmpty(), append)
            scheduleLoadMore()
        }
    }

    internal fun onShareClicked() {
        // Does nothing when no share data was passed in. Otherwise it adjusts the ShareInfo
        // through its two setter calls and records the click. Then it opens the share dialog with
        // three view ids and a title resource.
        shareInfo?.run {
            enableDisplayMiniAppOnWxMsg()
            setFromFollowListNoFans()
            ShareTracker.trackNullfanShare("click_share_button")
            ShareDialogFragment.show2(this@EverHubFollowActivity,
                    this,
                    shareUserInfo,
                    intArrayOf(R.id.share_to_homepage_layout, R.id.dialog_share_report, R.id.dialog_share_stop),
                    R.string.homepage_share_to,
                    true, "")
        }

    }

    internal fun toggleFollow() {
        // Runs only with an encrypted user id and while the progress bar is not visible, so a
        // second tap sends nothing until the spinner is hidden again.
        encryptedUserId?.takeIf {
            findViewById<ProgressBar>(R.id.progress_loading).visibility != View.VISIBLE
        }?.run {
            setLoadingVisible(true)
            ShareTracker.trackSocialShare(if (following) "click_button_unfollow" else "click_button_follow", "nullfan", userId)
            // The current following value is passed unchanged; this method never flips it, only
            // setFollowing does.
            EverHubFollowApi.followUser(this, this@EverHubFollowActivity.following, true, FollowStatusHandler(this@EverHubFollowActivity))
        }
    }

    internal fun setRequesting(requesting: Boolean) {
        this.requesting = requesting
    }

    /**
     * Stops the refresh spinner and replaces the list area with the error layout.
     */
    internal fun showErrorState() {
        setRefreshing(false)
        showErrorLayout(true)
    }

    internal fun setLoadingState(loading: Boolean) {
        setLoadingVisible(loading)
    }
}
