/*
 * Shows a shareable card built from a ShareInfo passed in the launching intent, together with an
 * optional captured bitmap and selected text. onCreate reads the extras, picks one of four layout
 * groups by share type, fills it, adds a QR image for a target URL and hands the share and save
 * actions to the ScrollShareView. The edit button opens EverHubOwnWordsEditActivity, and its
 * result comes back through onActivityResult into setOwnWords, which shows the user's words and
 * signature. The companion's start functions build the intent that onCreate later reads.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.share.model.ShareInfo
import com.evernote.ui.EvernoteActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.DisplayUtils
import com.makeramen.roundedimageview.RoundedImageView
import com.evernote.util.AppComponents
import com.obnevio.discoveryinxiang.ui.ScrollShareView
import com.obnevio.discoveryinxiang.util.CaptureHelper
import com.obnevio.discoveryinxiang.util.ShareTracker
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import converter.ConverterTypes
import app.tortavex.StyleableAttrs

class EverHubShareCardActivity : EvernoteActivity(), View.OnClickListener {

    /**
     * Selects the card layout: 1 is article, 2 is clipper article, 3 is selected text, and any
     * other value is the topic card, with 5 shown as a tag. It stays 1 when no share_model extra
     * arrives.
     */
    private var shareType: Int = 1
    private var shareInfo: ShareInfo? = null
    /**
     * Read from the intent through CaptureHelper, where startActivityWithShare stored it. Null
     * hides the capture image and, on the topic card, shows the empty hint.
     */
    private var captureBitmap: Bitmap? = null
    private var articleSelectText: String? = null

    /**
     * Fills the image, avatar and author views that the article and clipper cards share. The
     * avatar is loaded only when an avatar URL is present.
     */
    private fun bindArticleCard(iv: ImageView, avatarIv: AvatarImageView, tvUser: TextView) {
        // An empty or missing article image falls back to the default card drawable. That drawable
        // is also the placeholder of the request options.
        Glide.with(iv).load(if (shareInfo?.articleImg == null || shareInfo?.articleImg?.isEmpty() == true) R.drawable.ic_ever_hub_card_share_default else shareInfo?.articleImg)
                .apply(RequestOptions().placeholder(R.drawable.ic_ever_hub_card_share_default))
                .into(iv)
        shareInfo?.articleAuthorAvatar?.let {
            avatarIv.loadAvatar(it)
        }
        tvUser.text = shareInfo?.articleAuthor
    }

    /**
     * Holds the last words given to setOwnWords. They are sent to the edit screen as its starting
     * text, and logShareFinish reports whether any were added.
     */
    private var ownWords: String? = null
    /**
     * Null or empty hides the own-words group. Otherwise it shows the text, tracks the edit and,
     * only while the signature line is still blank, fills that line with the current user's avatar
     * and nickname. Later calls keep the existing signature.
     */
    private fun setOwnWords(ownWords: String?) {
        this.ownWords = ownWords
        if (ownWords.isNullOrEmpty()) {
            findViewById<Group>(R.id.group_own_words)?.visibility = View.GONE
        } else {
            findViewById<TextView>(R.id.tv_own_words).text = ownWords
            ShareTracker.trackShareWithUser("card_share_edit_success")
            if (findViewById<TextView>(R.id.tv_share_user).text.toString().trim().isEmpty()) {
                var avatar: String? = null

                // A logged-in profile supplies the avatar URL, and otherwise the active account's
                // photo URL is used. A null URL leaves the signature blank.
                if (UserProfileManager.isLoggedIn()) {
                    avatar = UserProfileManager.getInstance().getAvatarUrl();
                } else {
                    avatar = AppComponents.accountManager().activeAccountOrDefault.info().getPhotoUrl();
                }
                avatar?.run {
                    Glide.with(findViewById<TextView>(R.id.tv_share_user)).asDrawable().load(avatar)
                            .apply(RequestOptions().placeholder(R.drawable.ic_list_avatar).transform(RoundedCorners(ConverterTypes.dpToPx(this@EverHubShareCardActivity, 40))))
                            .into(object : SimpleTarget<Drawable>() {


                                // Sets the signature with the placeholder drawable right away, so
                                // the line is not empty while the avatar loads. onResourceReady
                                // then replaces it with the loaded image.
                                override fun onLoadStarted(placeholder: Drawable?) {
                                    placeholder?.run {
                                        findViewById<TextView>(R.id.tv_share_user).text = buildSpannableTitle(this@EverHubShareCardActivity, this)

                                    }
                                }

                                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                    findViewById<TextView>(R.id.tv_share_user).text = buildSpannableTitle(this@EverHubShareCardActivity, resource)
                                }
                            })
                }
            }
            findViewById<Group>(R.id.group_own_words).visibility = View.VISIBLE
        }
    }

    private fun updateGroupVisibility(group: Group, showGroup: Group) {
        // Only the group that is the selected one stays visible. onCreate calls this for all four
        // groups, so a single card layout shows.
        group.visibility = if (group == showGroup) View.VISIBLE else View.GONE
    }

    /**
     * Any returned data updates the card, whatever the request or result code. If own_words is
     * missing, the value is null, which clears and hides the words group.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        data?.run {
            setOwnWords(getStringExtra("own_words"))
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_share)
        intent?.extras?.apply {
            // Paired with CaptureHelper.putBitmapExtra in startActivityWithShare.
            captureBitmap = intent?.let { CaptureHelper.getBitmapFromIntent(it) }
            if (containsKey("share_model")) {
                shareInfo = getSerializable("share_model") as ShareInfo?
                shareType = shareInfo?.getShareType() ?: 1
            }
            if (containsKey("article_select_text")) {
                articleSelectText = getString("article_select_text")
            }
        }
        findViewById<TextView>(R.id.tv_title).setText(R.string.ever_hub_generate_card)
        // Starts with the own-words group hidden until the edit screen returns text.
        setOwnWords(null)

        // Example: a ShareInfo with share type 3 shows group_article_select and hides the other
        // three groups.
        val selectedGroup = when (shareType) {
            1 -> findViewById<Group>(R.id.group_article)
            3 -> findViewById<Group>(R.id.group_article_select)
            2 -> findViewById<Group>(R.id.group_clipper_article)
            else -> findViewById<Group>(R.id.group_topic_title)
        }

        updateGroupVisibility(findViewById<Group>(R.id.group_article), selectedGroup)
        updateGroupVisibility(findViewById<Group>(R.id.group_article_select), selectedGroup)
        updateGroupVisibility(findViewById<Group>(R.id.group_topic_title), selectedGroup)
        updateGroupVisibility(findViewById<Group>(R.id.group_clipper_article), selectedGroup)
        // Hidden by default; only the topic branch below may show it.
        findViewById<TextView>(R.id.tv_topic_empty).visibility = View.GONE

        when (shareType) {
            1 -> {
                bindArticleCard(findViewById<RoundedImageView>(R.id.iv_article), findViewById<AvatarImageView>(R.id.iv_article_avatar), findViewById<TextView>(R.id.tv_article_user))
                findViewById<TextView>(R.id.tv_article_title).text = shareInfo?.title
            }
            3 -> {

                // The header formats the current user's nickname into the extract string, and the
                // body is the text from the article_select_text extra.
                findViewById<TextView>(R.id.tv_article_select_title).text = String.format(getString(R.string.ever_hub_share_user_extract), UserProfileManager.getInstance().getNickname())
                findViewById<TextView>(R.id.tv_article_select_content).text = articleSelectText

                findViewById<TextView>(R.id.tv_article_from).setText(R.string.from_article)
                findViewById<TextView>(R.id.tv_article_from_title).text = shareInfo?.title
            }
            2 -> {
                bindArticleCard(findViewById<RoundedImageView>(R.id.iv_clipper_article), findViewById<AvatarImageView>(R.id.iv_clipper_article_avatar), findViewById<TextView>(R.id.tv_clipper_article_user))
            }
            else -> {
                // Shows the empty hint only when no capture bitmap came with the intent.
                findViewById<TextView>(R.id.tv_topic_empty).visibility = if (captureBitmap == null) View.VISIBLE else View.GONE
                val userContent = shareInfo?.title
                val isTag = shareType == 5
                // Tag titles are shown without their surrounding 【】 brackets
                val title = if (isTag && userContent != null && userContent.startsWith("【") && userContent.endsWith("】")) {
                    // Example: 【Travel】 becomes Travel. Non-tag titles, and titles lacking either
                    // bracket, are shown unchanged.
                    userContent.substringAfter("【").substringBefore("】")
                } else {
                    userContent

                }


                findViewById<TextView>(R.id.tv_topic_title).text = title
                findViewById<TextView>(R.id.tv_topic_desc).setText(if (isTag) R.string.ever_hub_tag else R.string.ever_hub_topic)
            }
        }

        CaptureHelper.logEverHubShare("share card url : ${shareInfo?.targetUrl}")
        // Clipper cards use the target URL as it is. Selected-text cards and all other cards get a
        // page-source marker appended through CaptureHelper, each with its own value. A null
        // ShareInfo or target URL gives a null url.
        val url = when (shareType) {
            2 -> shareInfo?.targetUrl
            3 -> shareInfo?.targetUrl?.let { CaptureHelper.appendPageSource(it, "android_shitang_share_select_text") }

            else -> shareInfo?.targetUrl?.let { CaptureHelper.appendPageSource(it, "android_shitang_share_card") }

        }

        // The url is passed to DisplayUtils.generateQrCode with a width and height of 57dp, and
        // its two colors come from resources. The result is shown in iv_code.
        findViewById<ImageView>(R.id.iv_code).setImageBitmap(DisplayUtils.generateQrCode(url, ConverterTypes.dpToPx(this, 57), ConverterTypes.dpToPx(this, 57), null, null, "0", ContextCompat.getColor(this, R.color.yxcommon_day_ff000000_1), ContextCompat.getColor(this, R.color.white)))

        findViewById<TextView>(R.id.tv_ever_hub_title).text = "阅读广场"
        findViewById<TextView>(R.id.tv_ever_hub_desc).text = "长按识别二维码 阅读全部内容"
        if (captureBitmap == null) {
            findViewById<ImageView>(R.id.iv_share_capture).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_share_capture).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_share_capture).setImageBitmap(captureBitmap)
            CaptureHelper.logEverHubShare("share capture height:${captureBitmap?.height};width:${captureBitmap?.width}")
        }
        // The share and save actions get providers built on this activity, and the save block is
        // labelled with the card title.
        findViewById<ScrollShareView>(R.id.scroll_share).setShareBlock(EverHubShareInfoProvider(this))
        findViewById<ScrollShareView>(R.id.scroll_share).setSaveBlock(shareInfo?.title
                ?: null, EverHubShareBitmapProvider(this))
        findViewById<TextView>(R.id.tv_edit).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
    }

    /**
     * The edit screen receives the current words and answers under request code 1, which
     * onActivityResult handles.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.tv_edit -> {
                ShareTracker.trackShareWithUser("card_share_edit")
                startActivityForResult(StyleableAttrs.createIntent(this, EverHubOwnWordsEditActivity::class.java, "own_words" to ownWords), 1)
            }
            R.id.iv_back, R.id.tv_cancel -> finish()
        }
    }

    companion object {

        @JvmStatic
        fun buildSpannableTitle(activity: EverHubShareCardActivity, imgDrawable: Drawable): SpannableString {
            // Example: for the nickname Ann the text is "—   Ann". Index 2 is the second space,
            // and the span from 2 to 3 replaces it with the 20dp square avatar drawable.
            val sb = StringBuilder().append("—   ").append(UserProfileManager.getInstance().getNickname())
            val spannableTitle = SpannableString(sb.toString()).apply {
                imgDrawable.setBounds(0, 0, ConverterTypes.dpToPx(activity, 20), ConverterTypes.dpToPx(activity, 20))
                // Alignment value 2 is ImageSpan.ALIGN_CENTER, available from Android Q. Older
                // versions use 1, which is ALIGN_BASELINE.
                setSpan(ImageSpan(imgDrawable, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 2 else 1), 2, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            return spannableTitle
        }


        @JvmStatic
        fun getShareInfo(activity: EverHubShareCardActivity): ShareInfo? {
            return activity.shareInfo
        }

        @JvmStatic
        fun logShareFinish(activity: EverHubShareCardActivity, channel: String?) {
            // Reports article_select for selected-text cards, along with the share channel and
            // whether the user added own words.
            ShareTracker.trackShareWithUser("share_finish_card_finish", if (activity.shareType == 3) "article_select" else null, channel, !activity.ownWords.isNullOrEmpty())
        }

        /**
         * The only start variant that adds the article_select_text extra, which onCreate shows on
         * the selected-text card.
         */
        fun startWithSelectedText(context: Context?, selectedText: String?, shareInfo: ShareInfo) {
            startActivityWithShare(context, shareInfo) {
                it.putExtra("article_select_text", selectedText)
            }
        }

        fun startCardPreview(context: Context?, shareInfo: ShareInfo) {
            startActivityWithShare(context, shareInfo, null)
        }

        fun startCard(context: Context?, shareInfo: ShareInfo) {
            startActivityWithShare(context, shareInfo, null)
        }

        /**
         * Does nothing when context is null. The ShareInfo's bitmap moves into the intent through
         * CaptureHelper and the field is cleared. setMsgTypeToImg is then called before any caller
         * block adds extras and the activity starts. The preview-show event is tracked after the
         * start.
         */
        private fun startActivityWithShare(context: Context?, shareInfo: ShareInfo, block: ((Intent) -> Unit)?) {
            context?.run {
                val intent = StyleableAttrs.createIntent(this, EverHubShareCardActivity::class.java, "share_model" to shareInfo)
                shareInfo.bmp?.run {
                    CaptureHelper.putBitmapExtra(intent, shareInfo.bmp)
                    shareInfo.bmp = null
                }
                shareInfo.setMsgTypeToImg()

                //在startActivity之前加上回调
                block?.invoke(intent)
                startActivity(intent)

                ShareTracker.trackShareWithUser("share_finish_card_previewshow", if (shareInfo.shareType == 3) "article_select" else null, null, null)
            }
        }


    }
}
