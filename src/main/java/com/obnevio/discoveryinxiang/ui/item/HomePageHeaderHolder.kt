/*
 * Binds a profile header for one blog user and forwards its clicks to a listener the host sets.
 * The init block looks up every view once and wires the toolbar. bindUser then fills counts, texts
 * and images, and it changes the layout depending on whether the viewer owns the profile. For
 * other users, it fetches the follow status asynchronously, and that callback enables the follow
 * button. A later follow click updates the fan count in place through updateFollowedCount.
 * setProxyClickListener must be called before clicks have any effect.
 */
package com.obnevio.discoveryinxiang.ui.item

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.evernote.Evernote
import com.evernote.ui.HomePageActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.LocaleUtils
import com.obnevio.discoveryinxiang.model.BlogUser
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.discoveryinxiang.model.SetReplyPermissionRequest
import com.obnevio.discoveryinxiang.net.EverHubFollowApi
import com.obnevio.discoveryinxiang.ui.EverHubFollowButton
import com.obnevio.evertask.R

import app.config2.ConfigManager

open class HomePageHeaderHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

    private lateinit var backgroundImage: ImageView
    lateinit var toolbar: Toolbar
    private lateinit var avatarImage: AvatarImageView
    private lateinit var nickNameText: TextView
    private lateinit var introductionText: TextView
    private lateinit var editText: TextView
    private lateinit var openNotesTitle: TextView
    private lateinit var commentSwitch: ImageView
    private lateinit var followButton: EverHubFollowButton

    private lateinit var emptyStateLogo: ImageView
    private lateinit var emptyStateDesc: TextView

    private lateinit var focusTitle: TextView
    private lateinit var focusNum: TextView
    private lateinit var fansTitle: TextView
    private lateinit var fansNum: TextView
    private lateinit var likeNum: TextView

    /**
     * Null until setProxyClickListener is called; while it is null, view clicks, the back arrow
     * and menu items do nothing.
     */
    private var proxyClickListener: ProxyClickListener? = null

    fun bindUser(
        isSelf: Boolean,
        user: BlogUser,
        permission: SetReplyPermissionRequest.Permission?,
        showEmptyState: Boolean
    ) {

        // The owner gets the background and edit buttons as click targets and never sees the
        // follow button.
        if (isSelf) {
            backgroundImage.setOnClickListener(this)

            editText.visibility = View.VISIBLE
            editText.setOnClickListener(this)

            followButton.visibility = View.GONE

            introductionText.setHint(R.string.home_page_self_introduction_hint)

            emptyStateLogo.setImageResource(R.drawable.publish_notes_logo)
            emptyStateDesc.visibility = View.GONE
        } else {
            editText.visibility = View.GONE
            introductionText.setHint(R.string.home_page_introduction_hint)

            emptyStateLogo.setImageResource(R.drawable.unpublish_notes_logo)
            emptyStateDesc.visibility = View.VISIBLE

            // No request is made when encryptedUserId is null. A null response hides the button,
            // and a non-null response shows it and hooks follow clicks to the fan count.
            user.encryptedUserId?.let {
                EverHubFollowApi.getFollowStatus(
                    it
                ) { response: EverHubGetFollowStatusResponse? ->
                    if (null != response) {
                        followButton.setStateByResponse(
                            response,
                            user.encryptedUserId,
                            user.userId.toString()
                        )
                        followButton.visibility = View.VISIBLE
                        followButton.setFollowClickedEvent { newState ->
                            updateFollowedCount(this@HomePageHeaderHolder, user, newState)
                        }
                    } else {
                        followButton.visibility = View.GONE
                    }
                }
            }
        }

        focusTitle.setOnClickListener(this)
        focusNum.setOnClickListener(this)
        // Counts above 99999 are capped, and a null count shows "0". For example, 100000 becomes
        // "99999+" and 99999 stays "99999".
        focusNum.text = user.followingCounter?.let {
            if (it > 99999) {
                "99999+"
            } else {
                it.toString()
            }
        } ?: run {
            "0"
        }

        fansTitle.setOnClickListener(this)
        fansNum.setOnClickListener(this)
        fansNum.text = user.followedCounter?.let {
            if (it > 99999) {
                "99999+"
            } else {
                it.toString()
            }
        } ?: run {
            "0"
        }

        // The like figure is likedCounter (with null treated as 0) plus savedCounter. For example,
        // 40 + 60 shows "100".
        val likedCount = user.likedCounter ?: 0
        likeNum.text = (likedCount + user.savedCounter)?.let {
            if (it > 99999) {
                "99999+"
            } else {
                it.toString()
            }
        } ?: run {
            "0"
        }

        // This overrides the description visibility set in the branches above: the description
        // appears only for other users, and only when the empty state is shown.
        if (showEmptyState) {
            if (isSelf) {
                emptyStateDesc.visibility = View.GONE
            } else {
                emptyStateDesc.visibility = View.VISIBLE
            }
            emptyStateLogo.visibility = View.VISIBLE
        } else {
            emptyStateDesc.visibility = View.GONE
            emptyStateLogo.visibility = View.GONE
        }

        // An empty nickname, or a null introduction below, leaves whatever text the view already
        // holds.
        if (!TextUtils.isEmpty(user.nickname)) {
            nickNameText.text = user.nickname
        }

        user.introduction?.let {
            introductionText.text = it
        }

        openNotesTitle.text = itemView.context.getString(
            R.string.homepage_public_note_title,
            user.publishCounter
        )

        // The comment switch appears only for the owner, only when a permission is given, and only
        // when the "everhub_comment_enable" config is on (default true).
        if (isSelf && null != permission && ConfigManager.getInstance()
                .getConfig("everhub_comment_enable", true)
        ) {
            commentSwitch.visibility = View.VISIBLE
            // Enabled artwork requires both a BLOG_USER target and READ_AND_WRITE level, compared
            // as strings. The locale then picks the Chinese or English drawable.
            if (permission.targetType.equals(SetReplyPermissionRequest.TargetType.BLOG_USER.toString()) && permission.permissionLevel.equals(
                    SetReplyPermissionRequest.PermissionLevel.READ_AND_WRITE.toString()
                )
            ) {
                commentSwitch.setImageResource(if (LocaleUtils.isChinese()) R.drawable.everhub_comment_enable else R.drawable.everhub_comment_enable_eng)
            } else {
                commentSwitch.setImageResource(if (LocaleUtils.isChinese()) R.drawable.everhub_comment_disable else R.drawable.everhub_comment_disable_eng)
            }
            commentSwitch.setOnClickListener(this)
        } else {
            commentSwitch.visibility = View.GONE
        }

        val avatarRequest =
            RequestOptions().placeholder(R.drawable.ic_list_avatar)
        Glide.with(avatarImage).load(user.avatarUrl).apply(avatarRequest).into(avatarImage)

        // Without a URL, no load is started and the view keeps its current image. With one, the
        // default background is used both as placeholder and on error.
        if (!TextUtils.isEmpty(user.backgroundImageUrl)) {
            val backgroundRequest =
                RequestOptions().placeholder(R.drawable.homepage_default_bg)
                    .error(R.drawable.homepage_default_bg)
            Glide.with(backgroundImage).load(user.backgroundImageUrl).apply(backgroundRequest)
                .into(backgroundImage)
        }
    }

    companion object {
        /**
         * Changes the user's followedCounter in place and reformats fansNum with the same 99999
         * cap. A true newState lowers the counter by one, and false raises it by one.
         */
        private fun updateFollowedCount(
            holder: HomePageHeaderHolder,
            user: BlogUser,
            newState: Boolean
        ) {
            if (newState) {
                user.followedCounter = user.getFollowedCounter() - 1
            } else {
                user.followedCounter = user.getFollowedCounter() + 1
            }
            holder.fansNum.text = user.followedCounter?.let {
                if (it > 99999) {
                    "99999+"
                } else {
                    it.toString()
                }
            } ?: run {
                "0"
            }
        }
    }

    /**
     * The empty-state logo starts hidden until bindUser decides on it. The back icon comes from
     * the application context.
     */
    init {
        backgroundImage = view.findViewById(R.id.background)
        toolbar = view.findViewById(R.id.scrollable_toolbar)
        avatarImage = view.findViewById(R.id.user_img)
        val avatarForeground: ImageView = view.findViewById(R.id.avatar_foreground)
        nickNameText = view.findViewById(R.id.nick_name)
        introductionText = view.findViewById(R.id.introduction)
        editText = view.findViewById(R.id.edit)
        openNotesTitle = view.findViewById(R.id.open_notes_title)
        commentSwitch = view.findViewById(R.id.comment_switch)
        followButton = view.findViewById(R.id.btn_follow)

        emptyStateLogo = view.findViewById(R.id.empty_state_logo)
        emptyStateLogo.visibility = View.GONE
        emptyStateDesc = view.findViewById(R.id.empty_state_desc)

        focusTitle = view.findViewById(R.id.tv_focus_title)
        focusNum = view.findViewById(R.id.tv_focus_num)
        fansTitle = view.findViewById(R.id.tv_fans_title)
        fansNum = view.findViewById(R.id.tv_fans_num)
        likeNum = view.findViewById(R.id.tv_like_num)

        val backImage: Drawable? = Evernote.getAppContext().getDrawable(R.drawable.ic_back_white)
        toolbar.navigationIcon = backImage

        // 设置右上角的填充菜单
        toolbar.inflateMenu(R.menu.home_page_menu)
        toolbar.setOnClickListener(this)

        // The back arrow and menu handlers cast the listener to HomePageActivity, so the listener
        // set must be that activity.
        toolbar.setNavigationOnClickListener {
            if (null != proxyClickListener) {
                (proxyClickListener as HomePageActivity).finish()
            }
        }

        toolbar.setOnMenuItemClickListener(Toolbar.OnMenuItemClickListener { item ->
            if (null != proxyClickListener) {
                (proxyClickListener as HomePageActivity).onShareMenuClick(item)
            }
            // Returning true marks every menu click as handled.
            true
        })
    }

    interface ProxyClickListener {
        fun onProxyClick(v: View)
    }

    fun setProxyClickListener(proxyClickListener: ProxyClickListener) {
        this.proxyClickListener = proxyClickListener
    }

    /**
     * Every view that registered this holder as its click listener is passed to the proxy
     * unchanged; the proxy tells them apart by the view.
     */
    override fun onClick(v: View) {
        if (null != proxyClickListener) {
            proxyClickListener?.onProxyClick(v)
        }
    }
}
