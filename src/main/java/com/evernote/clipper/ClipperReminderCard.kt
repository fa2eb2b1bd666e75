/*
 * Shows a dismissable card that offers to save the clipboard's URL as a note, using the title and
 * image left in ClipboardClipper's shared fields. shouldRemindClipper and checkUrlChanged answer
 * whether a card is due. show on the lazily created CardViewHolder draws it, inflating the layout
 * once and reusing it. The outer class keeps the URL last shown and whether the user dismissed it,
 * so a manually dismissed URL is not offered again. Saving clears the clipboard and the shared
 * fields, then hands the URL to a clip request aimed at a notebook with a fixed name.
 */
package com.evernote.clipper

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.evernote.Evernote
import com.evernote.AppPreferences
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.database.dao.DimensionUtil
import com.evernote.note.composer.QuickSendFragment
import com.evernote.util.AppComponents
import com.evernote.util.SystemServices
import com.obnevio.evertask.R
import logging.Logger2 as Logger
import java.util.Locale

class ClipperReminderCard(private val mActivity: Activity, private val mAccount: BaseAccount, private val mContainer: ViewGroup) {

    private var currentUrl = ""
    private var dismissed = false

    private var cardView: CardViewHolder? = null
    /**
     * Creates the holder on first access and returns the same one afterwards; dismissCard does
     * nothing while it was never created.
     */
    val cardViewObject: CardViewHolder
        get() {
            if (cardView == null) {
                cardView = CardViewHolder()
            }
            return cardView!!
        }

    fun dismissCard(dismiss: Boolean) {
        cardView?.dismiss(dismiss)
    }

    /**
     * Only accounts in the China region can get the reminder, and then only while the preference
     * is on. Turning the preference off forgets the shown URL, so once it is back on the clipboard
     * URL counts as new.
     */
    fun shouldRemindClipper(): Boolean {
        val info = mAccount.info()
        if (!info.isChinaRegion()) {
            return false
        }

        val result = AppPreferences.remindClipperEnabled.value

        if (!result) {
            currentUrl = ""
        }

        return result
    }

    fun checkUrlChanged(): Boolean {
        val newWebUrl = ClipboardClipper.webUrl
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "[SCAN_PEN] - " + "mCurrentShowUrl = $currentUrl, newWebUrl = $newWebUrl")
        }

        if (currentUrl.isNotEmpty()) {
            val currentUrlLower = currentUrl.lowercase(Locale.getDefault())
            val newUrlLower = newWebUrl.lowercase(Locale.getDefault())
            if (currentUrlLower == newUrlLower) {
                return !dismissed
            }
        }

        dismissed = false
        currentUrl = newWebUrl

        return newWebUrl.isNotEmpty()
    }

    inner class CardViewHolder {
        private var cardLayout: View? = null
        private var icon: ImageView? = null
        private var closeButton: ImageView? = null
        private var titleView: TextView? = null
        private var saveView: TextView? = null
        private var savingView: View? = null

        /**
         * The layout is inflated on the first call only. Later calls reuse the same views, so
         * their visible state is reset below before being filled.
         */
        fun show(context: Context) {
            if (cardLayout == null) {
                cardLayout = View.inflate(context, R.layout.remind_clipper_card_layout, null)?.apply {
                    titleView = findViewById(R.id.remind_clipper_title)
                    icon = findViewById(R.id.remind_clipper_icon)
                    closeButton = findViewById(R.id.remind_clipper_close)
                    saveView = findViewById(R.id.remind_clipper_save)
                    savingView = findViewById(R.id.remind_clipper_saving)
                }
            }

            try {
                icon?.setImageDrawable(null)
                savingView?.visibility = View.GONE
                saveView?.visibility = View.VISIBLE
                closeButton?.visibility = View.VISIBLE

                val webTitle = ClipboardClipper.webTitle
                val webIconUrl = ClipboardClipper.webIconUrl

                // Falls back to the URL itself when no page title was found.
                titleView?.text = if (webTitle.isNotEmpty()) webTitle else currentUrl

                // The image is loaded at 86 by 88 dp, center-cropped, with 8 dp rounded corners.
                // Which display event is logged depends on whether a title and an image ended up
                // on the card. A failed load counts the same as no image.
                if (webIconUrl.isNotEmpty()) {
                    val requestOptions: RequestOptions = RequestOptions()
                        .override(DimensionUtil.dpToPx(context, 86f), DimensionUtil.dpToPx(context, 88f))
                        .transform(CenterCrop(), RoundedCorners(DimensionUtil.dpToPx(context, 8f)))

                    Glide.with(context)
                        .asDrawable()
                        .load(webIconUrl)
                        .apply(requestOptions)
                        .into(object : SimpleTarget<Drawable>() {
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                icon?.visibility = View.GONE
                                if (webTitle.isNotEmpty()) {
                                    Tracker.logEvent("app_clipper", "show_urlclipper_heading", " ", null)
                                } else {
                                    Tracker.logEvent("app_clipper", "show_urlclipper_initial", " ", null)
                                }
                            }

                            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                                icon?.setImageDrawable(resource)
                                icon?.visibility = View.VISIBLE
                                if (webTitle.isNotEmpty()) {
                                    Tracker.logEvent("app_clipper", "show_urlclipper_total", " ", null)
                                } else {
                                    Tracker.logEvent("app_clipper", "show_urlclipper_picture", " ", null)
                                }
                            }
                        })
                } else {
                    icon?.visibility = View.GONE
                    if (webTitle.isNotEmpty()) {
                        Tracker.logEvent("app_clipper", "show_urlclipper_heading", " ", null)
                    } else {
                        Tracker.logEvent("app_clipper", "show_urlclipper_initial", " ", null)
                    }
                }

                // Both buttons pass true, marking the dismissal as manual, so checkUrlChanged
                // keeps the card hidden for this URL.
                closeButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dismiss(true)
                        Tracker.logEvent("app_clipper", "click_urlclipper_dismiss", " ", null)
                    }
                })

                saveView?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        dismiss(true)
                        Tracker.logEvent("app_clipper", "click_urlclipper_save", " ", null)

                        // Replaces the clipboard with empty text, so the next clipboard check
                        // finds nothing and the same link is not offered again.
                        try {
                            SystemServices.getClipboardManager(Evernote.getAppContext())?.setPrimaryClip(ClipData.newPlainText(null, ""))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // webTitle below is the local copy taken when the card was shown. Clearing
                        // the shared fields here does not blank the source passed to the clip
                        // request.
                        ClipboardClipper.webUrl = ""
                        ClipboardClipper.webTitle = ""
                        ClipboardClipper.webIconUrl = ""

                        // Reuses the notebook with this fixed name when it exists, and otherwise
                        // creates it.
                        val noteBookUtil = AppComponents.defaultAccount().notebooks()
                        val guid = if (!noteBookUtil.isNotebookNameTaken("我的剪贴板")) {
                            val notebook = noteBookUtil.createNotebook("我的剪贴板", false)
                            notebook.guid
                        } else {
                            noteBookUtil.findNotebookGuid("我的剪贴板", false)
                        }

                        // The page title as source, the chosen notebook and the clipboard flag are
                        // set before fromUrl is called with the URL remembered by checkUrlChanged.
                        val clipRequest = ClipDraftThread.ClipRequest(mActivity, mAccount)
                        clipRequest.withSource(webTitle)
                        clipRequest.withNotebook(QuickSendFragment.NotebookInfo.loadInfo(guid, mAccount))
                        clipRequest.isClipboard = true
                        clipRequest.fromUrl(currentUrl)
                    }
                })

                // Clearing the container first leaves only this card in it. On a repeated show it
                // also detaches the same layout, which addView rejects while the view still has a
                // parent.
                mContainer.removeAllViews()
                mContainer.addView(cardLayout)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Records whether the dismissal was by the user. Passing false clears the flag, so a later
         * checkUrlChanged for the same URL shows the card again. The view is removed only if it
         * was inflated.
         */
        fun dismiss(manually: Boolean) {
            dismissed = manually
            cardLayout?.also { view ->
                mContainer.removeView(view)
            }
        }
    }
}
