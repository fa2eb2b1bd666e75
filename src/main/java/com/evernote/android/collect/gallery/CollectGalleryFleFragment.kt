/*
 * Shows the first-launch introduction over the collect gallery, with a button labelled with the
 * number of images waiting. Tapping it marks the introduction as seen in storage and asks the host
 * activity to remove it and reveal the carousel. When there are no images the button is hidden,
 * and the landing-screen event is tracked once per fresh creation.
 */
package com.evernote.android.collect.gallery

import android.content.Context
import android.os.Bundle
import android.view.View
import services.ServiceLocator
import com.evernote.android.collect.CollectManager
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.obnevio.evertask.R
import theme.ThemeUtils
import analytics.CollectEvent

class CollectGalleryFleFragment : CollectFleFragment() {
    private lateinit var activity: CollectGalleryActivity
    private lateinit var stringFormatter: PluralFormatter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires CollectGalleryActivity as host; imageCount, isEmptyState and
        // showGallery come from it.
        activity = context as CollectGalleryActivity
        stringFormatter = ServiceLocator.getService(context, PluralFormatterProvider::class.java).getFormatter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment has a saved state, so recreation does not send a second
        // landing-screen event.
        if (savedInstanceState == null) {
            CollectManager.requireInstance().trackEvent(CollectEvent("collect", "landing_screen", CollectEvent.Source.of(activity.entrySource), activity.imageCount))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        titleView.setText(R.string.collect_gallery_fle_title)
        descriptionView.setText(R.string.collect_gallery_fle_message)
        svgImage.setImageResource(R.drawable.collect_vd_educate_found)

        container.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.bgPrimary))

        yesView.setOnClickListener {
            // mark the initial fle as shown
            CollectManager.requireInstance().storage.apply {
                // With isShowFle cleared, the activity's onCreate goes straight to the carousel on
                // later launches.
                isShowFle = false
                notificationFleCount = 2
            }
            activity.showGallery(false, true)
        }

        // show the number of images if we have them, otherwise hide the button
        activity.imageCount.let {
            if (!activity.isEmptyState && it > 0) {
                yesView.text = stringFormatter.format(R.string.collect_gallery_fle_view_photos, "N", "$it")
            } else {
                // INVISIBLE keeps the button's layout space, so the rest of the screen does not
                // shift when there is nothing to view.
                yesView.visibility = View.INVISIBLE
            }
        }
        // Set on every view creation, including after recreation.
        CollectManager.requireInstance().storage.isScreenOpened = true
    }
}
