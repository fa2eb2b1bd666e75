/*
 * Runs the note-sharing bottom dialog. The static show creates it and stores it in the companion
 * instance, and network callbacks and static helpers reach the dialog through that field. Taps on
 * channel buttons go to a SharePresenter. The homepage-publish row opens a preview page, and its
 * unpublish text asks for confirmation before it sends a request. In onCreate, a remote config
 * JSON decides which channel buttons are visible, and the share type decides which sections
 * appear. Clearing instance in dismiss tells late callbacks that the dialog is gone.
 */
package com.obnevio.share.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.Keep
import httpclient.HttpClient
import app.velvitra.VelviTraNoteStore
import app.share.ShareChannel
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.evernote.util.AppComponents
import com.evernote.util.ToastUtils
import com.sina.weibo.sdk.WbSdk
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity
import com.obnevio.evertask.R
import com.obnevio.login.LoginUtil
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.share.bean.ShareBusBean
import activation.ActivationResult
import com.obnevio.rxbus.RxBus as EventBus
import listener.ShareListener
import presenter.SharePresenter
import presenter.SharePresenterImpl
import app.config2.ConfigManager as ConfigurationManager
import util.ApiHelpers
import httpcallback.JsonCallback
import org.json.JSONException
import org.json.JSONObject

class ShareNoteDialog private constructor(
        activity: Activity,
        private val guid: String,
        private val shareText: String?, private val allowPublish: Boolean,private val shareType: Int) : ShareBaseDialog(activity), View.OnClickListener,
        ShareListener {

    /**
     * Created in onCreate; every onClick branch that uses it relies on onCreate having run first.
     */
    private var presenter: SharePresenter? = null

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: ShareNoteDialog? = null

        /**
         * Asks the server whether the note's public blog copy exists. ExistsCheckCallback parses
         * the "exists" field and passes it to updatePublishState on the current instance.
         */
        fun checkQuateLinExists(guid: String?) {
            var auth = ""
            try {
                auth = AppComponents.accountManager().account.info().authToken
            } catch (e: Exception) {
            }

            // The auth token is read before this guard, so a null guid returns without sending any
            // request.
            if (guid == null) {
                return
            }

            var loading: ImageView? = null
            // A loading spinner is passed only while the dialog is showing; otherwise the callback
            // gets null.
            if (null != instance && instance!!.isShowing) {
                loading = instance!!.findViewById<ImageView>(R.id.everhub_state_loading)!!
                val w = DimensionUtil.dpToPx(loading.context, 12f) * 1f
                val h = DimensionUtil.dpToPx(loading.context, 12f) * 1f
                // The pivot is absolute at 12dp by 12dp from the view's top-left corner; one full
                // turn takes 300 ms and repeats until the callback clears it.
                val animation = RotateAnimation(0f, 360f, w, h)
                animation.duration = 300L
                animation.repeatCount = Animation.INFINITE
                loading.startAnimation(animation)
            }


            val builder = HttpClient.getInstance().newRequestBuilder()
            builder.addHeader("auth", auth)
            builder.addParam("noteGuid", guid)
            builder.setUrl(
                AppComponents.accountManager().account.info().serviceUrl +
                        "/third/discovery/client/restful/public/blog-note/exists"
            )
            builder.enqueue(ExistsCheckCallback(loading))
        }

        /**
         * With forceCheck false, the exists check runs only when the config flag is on and the
         * homepage row is visible, and the row then stays as it is. In every other case, including
         * forceCheck true, the row is hidden.
         */
        fun updateHomepageVisibility(guid: String, forceCheck: Boolean) {
            if (!forceCheck) {
                val needCheck = ConfigurationManager.getInstance()
                        .getConfig("discovery_homepage_visible", false)

                if (needCheck &&
                        instance!!.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility == View.VISIBLE) {
                    checkQuateLinExists(guid)
                    return
                }
            }
            instance!!.findViewById<View>(R.id.share_to_homepage_layout)!!.visibility = View.GONE
        }


        /**
         * Users whose account has no stateName go to phone number management instead of seeing the
         * dialog. Failures while creating the dialog are logged, and show stops there.
         */
        fun show(
                activity: Activity, guid: String, shareText: String?, allowPublish: Boolean, enableVelviTra: Boolean,shareType: Int
        ) {
            // Any exception from reading the account or creating the dialog is printed, and show
            // returns before the homepage check.
            try {
                val account = AppComponents.accountManager().account
                val info = account.info()
                if (TextUtils.isEmpty(info.boundMobile)) {
                    // Without this account detail the user is sent to the login flow instead of the dialog
                    LoginUtil.startPhoneNumberManagement(activity, "")
                    return
                } else {
                    // The constructor sets the base activity, which the progress dialog and the
                    // presenter both need.
                    instance = ShareNoteDialog(
                            activity,
                            guid,
                            shareText,
                            allowPublish,
                            shareType
                    )
                    instance!!.show()
                }
                // If instance was cleared while showing, the thrown exception goes to the catch,
                // which stops show before the follow-up step.
                if (null == instance) {
                    throw NullPointerException()
                }
            } catch (t: Exception) {
                t.printStackTrace()
                return
            }


            // When enableVelviTra is false, the forced path is taken and the homepage row is
            // hidden at once.
            if (enableVelviTra) {
                VelviTraNoteStore().getSpaceAndNotebookOfNote(guid).subscribe(
                        AudioRealtimeListener(
                                guid
                        )
                )
            } else {
                updateHomepageVisibility(guid, true)
            }
        }
    }

    init {
        this.activity = activity
    }

    override fun showProgress() {
        super.showProgress()
    }

    override fun dismissProgress() {
        super.dismissProgress()
    }

    /**
     * To ShareListener callers, sharing counts as in progress exactly while the progress dialog is
     * on screen.
     */
    override fun isSharing() = isProgressShowing()

    override fun getGuid() = guid

    override fun isAllowPublish() = allowPublish

    /**
     * Both null and empty shareText become an empty string.
     */
    override fun getShareText(): String = if (TextUtils.isEmpty(shareText)) "" else shareText!!

    override fun dismiss() {
        // Cleared before the base dismiss, so ExistsCheckCallback's instance?. call skips this
        // dialog; the base then cancels tagged requests.
        instance = null
        super.dismiss()
    }

    /**
     * Published removes the row's click listener and shows the decor text, whose click opens the
     * unpublish confirmation. Unpublished restores the click and the decor image instead.
     */
    fun updatePublishState(published: Boolean) {
        if (published) {
            findViewById<View>(R.id.share_to_homepage_layout)!!.setOnClickListener(null)
        } else {
            findViewById<View>(R.id.share_to_homepage_layout)!!.setOnClickListener(this)
        }

        // These views are looked up on the companion instance, not on this.
        val icon = instance!!.findViewById<ImageView>(R.id.publish_notes_logo)
        val title = instance!!.findViewById<TextView>(R.id.publish_notes_desc)
        val decor = instance!!.findViewById<ImageView>(R.id.publish_note_decor)
        val decortxt = instance!!.findViewById<TextView>(R.id.publish_note_decor_txt)
        icon!!.visibility = View.VISIBLE
        title!!.visibility = View.VISIBLE
        if (published) {
            icon!!.setImageResource(R.drawable.unpublish_notes_logo)
            title!!.setText(R.string.publish_note_has_been_published)
            decor!!.visibility = View.GONE
            decortxt!!.visibility = View.VISIBLE
        } else {
            icon!!.setImageResource(R.drawable.publish_notes_logo)
            title!!.setText(R.string.publish_note_to_homepage)
            decor!!.visibility = View.VISIBLE
            decortxt!!.visibility = View.GONE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // region 笔记发布处理
            R.id.share_to_homepage_layout -> {
                // Publishing opens the preview page for the note and closes this dialog.
                Tracker.trackEvent("discover", "click_publish", "", null)
                val intent = PreviewNoteWebActivity.createIntent(context, guid)
                context.startActivity(intent)
                dismiss()
            }
            // Confirm is wired to the negative button and cancel to the positive one; only confirm
            // sends the unpublish request.
            R.id.publish_note_decor_txt -> {
                ENAlertDialogBuilder(v.context)
                    .setMessage(R.string.unpublish_confirm_dialog_title)
                    .setNegativeButton(
                        R.string.confirm
                    ) { dialog, which ->
                        var auth = ""
                        try {
                            auth = AppComponents.accountManager().account.info().authToken
                        } catch (e: Exception) {
                        }

                        val builder = ApiHelpers.newRequestHeader("auth", auth)
                        builder.addParam("noteGuid", guid)
                        builder.setUrl(
                            AppComponents.accountManager().account.info().serviceUrl +
                                    "/third/discovery/client/restful/public/blog-note/unpublish"
                        )
                        builder.enqueue(object : JsonCallback() {
                            override fun onSuccess(responseCode: Int, response: String?) {
                                ToastUtils.showShortMessage(R.string.unpublish_suc_toast)
                                // The UI is reset only while the dialog is still showing: the row
                                // goes back to unpublished and then the dialog closes. A failed
                                // request changes nothing.
                                if (isShowing) {
                                    updatePublishState(false)
                                    dismiss()
                                }
                            }

                            override fun onFailure(responseCode: Int, response: String?) {
                            }

                        })
                    }
                    .setPositiveButton(
                        R.string.cancel
                    ) { dialog, which -> }
                    .create()
                    .show()
            }
            // endregion
            R.id.dialog_share_dismiss -> dismiss()
            R.id.dialog_share_link -> {
                // A null channel is passed for the copy-link action.
                presenter!!.share(null)
                Tracker.trackEvent("sharing", "public_share", "click_public_share_copylink", null)
            }
            R.id.dialog_share_moment -> {
                // The tracking event fires whether or not the WeChat app is available; the QQ and
                // QZone branches below work the same way.
                if (presenter!!.isWeChatAvailable()) {
                    presenter!!.share(
                            ShareChannel.MOMENTS

                    )
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_moments", null)
            }
            R.id.dialog_share_qq -> {
                if (presenter!!.isQqAvailable()) {
                    presenter!!.share(
                            ShareChannel.QQ
                    )
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_QQ", null)
            }
            R.id.dialog_share_qzone -> {
                if (presenter!!.isQqAvailable()) {
                    presenter!!.share(
                            ShareChannel.QZONE
                    )
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_QZone", null)
            }
            R.id.dialog_share_stop -> {
                presenter!!.stopSharing()
                Tracker.trackEvent("sharing", "public_share", "click_public_share_stop", null)
            }
            R.id.dialog_share_wechat -> {
                if (presenter!!.isWeChatAvailable()) {
                    presenter!!.shareToWeChat()
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_WeChat", null)
            }
            R.id.dialog_share_weibo -> {
                // Weibo is the one channel that tells the user with a toast when its app is
                // missing.
                if (WbSdk.isWbInstall(activity)) {
                    presenter!!.share(ShareChannel.WEIBO)
                } else {
                    ToastUtils.showShortMessage(R.string.weibo_not_installed)
                }
                Tracker.trackEvent("sharing", "public_share", "click_public_share_Weibo", null)
            }
            else -> {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The content view has to be set before any findViewById call below.
        setContentView(R.layout.dialog_share_note)

        //先隐藏 外链举报和分享图片
        findViewById<View>(R.id.dialog_share_image)!!.visibility = View.GONE
        findViewById<View>(R.id.dialog_share_report)!!.visibility = View.GONE

        // The presenter gets this dialog as its ShareListener, so it can ask for guid, text and
        // sharing state.
        presenter = SharePresenterImpl(requireNotNull(activity), this)
        // Converts 65dp to pixels, rounded to the nearest integer; for example, density 2.0 gives
        // 65 × 2 + 0.5 = 130.5, which becomes 130 px, and density 2.625 gives 171.125, which
        // becomes 171 px.
        val width = (65 * activity!!.getResources().getDisplayMetrics().density + 0.5f).toInt()
        val normalIds = intArrayOf(
                R.id.dialog_share_wechat,
                R.id.dialog_share_moment,
                R.id.dialog_share_weibo,
                R.id.dialog_share_qq,
                R.id.dialog_share_qzone,
                R.id.dialog_share_link,
                R.id.dialog_share_stop
        )
        // With seven buttons, the loop reads keys[1] to keys[7] ("wechat" to "stop"), so "report"
        // is never read.
        val keys = arrayOf(
                "image",
                "wechat",
                "wechatmoments",
                "weibo",
                "qq",
                "qzone",
                "copylink", "stop", "report"
        )

        // An empty or malformed config leaves this object empty, and every button then keeps its
        // layout visibility.
        var configData = JSONObject()
        val shareItemsConfig = ConfigurationManager.getInstance().getConfig("shareItemsConfig", "")
        if (!TextUtils.isEmpty(shareItemsConfig)) {
            try {
                configData = JSONObject(shareItemsConfig)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }

        for (i in normalIds.indices) {
            (findViewById<View>(normalIds[i]) as TextView?)?.let {
                // A button with no layout params gets neither the width nor a click listener.
                if (it.layoutParams != null) {
                    val layoutParams = it.layoutParams
                    layoutParams.width = width
                    it.setOnClickListener(this)
                    // keys[0] ("image") has no button here, so the key for normalIds[i] is keys[i + 1]
                    if (configData.has(keys[i + 1])) {
                        // Only the string value "true" shows the button; any other value,
                        // including a JSON boolean true, hides it.
                        it.visibility = if (configData.get(keys[i + 1]) == true.toString()) View.VISIBLE else View.GONE
                    }
                }
            }
        }
        findViewById<View>(R.id.dialog_share_dismiss)?.setOnClickListener(this)
        findViewById<View>(R.id.share_to_homepage_layout)?.setOnClickListener(this)
        findViewById<View>(R.id.publish_note_decor_txt)?.setOnClickListener(this)

        // Registers for ShareBusBean events, which shareBusEvent handles.
        EventBus.getInstance().register(this)
        Tracker.trackEvent("sharing", "public_share", "click_public_share", null)
        // POSTED shows every section, SUCCEEDED hides only the homepage row, and REJECT shows only
        // the homepage row; any other value leaves the layout as it is.
        when(ActivationResult.fromValue(shareType)) {
            ActivationResult.POSTED -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.VISIBLE
            }
            ActivationResult.SUCCEEDED -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.GONE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.VISIBLE
            }

            ActivationResult.REJECT -> {
                findViewById<View>(R.id.share_to_homepage_layout)?.visibility = View.VISIBLE
                findViewById<View>(R.id.share_icon_title)?.visibility = View.GONE
                findViewById<View>(R.id.share_dialog_container)?.visibility = View.GONE
            }
            else -> {
            }
        }
    }


    @RxBusSubscribe
    @Keep
    fun shareBusEvent(shareBusBean: ShareBusBean) {
        // A successful share closes the dialog, which also clears instance.
        if (shareBusBean.isShareSuccess) {
            dismiss()
        }
    }
}
