/*
 * Shows the closing screen of the collect gallery in one of three modes and finishes the host
 * activity when its button is tapped. The host passes the mode and the saved-photo count as
 * arguments. The mode then picks the title, message, button label and illustration. Modes 2 and 3
 * also record analytics events and open the main screen for the default account before finishing.
 */
package com.evernote.android.collect.gallery

import android.content.Context
import android.os.Bundle
import android.view.View
import services.ServiceLocator
import com.evernote.android.collect.CollectManager
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralFormatterProvider
import com.evernote.util.AppComponents
import com.evernote.util.NotificationSettingsIntentFactory as CollectAppAdapterImpl
import com.obnevio.evertask.R
import theme.ThemeUtils
import navigation.ActivityIntents
import config.IntentConfig as ActivityStarter
import analytics.CollectEvent
import java.util.Objects

class CollectEmptyStateFragment : CollectFleFragment() {
    /**
     * Replaced in onCreate from the "EXTRA_MODE" argument, which falls back to 1 when the key is
     * missing; DEFAULT_MODE survives only when no arguments bundle is set at all.
     */
    private var mode = DEFAULT_MODE
    private var savedPhotos = 0
    private lateinit var activity: CollectGalleryActivity
    private lateinit var stringFormatter: PluralFormatter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires the host to be a CollectGalleryActivity; any other host throws a
        // ClassCastException on attach.
        activity = context as CollectGalleryActivity
        stringFormatter = ServiceLocator.getService(context, PluralFormatterProvider::class.java).getFormatter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            mode = getInt("EXTRA_MODE", 1)
            savedPhotos = getInt("EXTRA_SAVED_PHOTOS", 0)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Any mode outside 1..3, including the DEFAULT_MODE value 0, reaches the else branch and
        // throws IllegalStateException while the view is being built.
        when (mode) {
            // nothing was done with the photos
            1 -> {
                titleView.setText(R.string.collect_empty_state_title_no_action)
                descriptionView.setText(R.string.collect_empty_state_message_no_action)
                yesView.setText(R.string.collect_got_it)
                svgImage.setImageResource(R.drawable.collect_vd_educate_no_photos)
            }

            // some photos were saved
            2 -> {
                // The plural formatter substitutes the count for the "N" placeholder, so
                // savedPhotos = 3 selects the plural form for 3 and shows that number in the
                // title.
                titleView.text = stringFormatter.format(R.string.collect_empty_state_title, "N", "$savedPhotos")
                descriptionView.setText(R.string.collect_empty_state_message)
                yesView.setText(R.string.collect_empty_state_view_in_evernote)
                svgImage.setImageResource(R.drawable.collect_vd_educate_all_done)
            }

            // photos were handled but none saved
            3 -> {
                titleView.setText(R.string.collect_empty_state_title_nothing_saved)
                descriptionView.setText(R.string.collect_empty_state_message_nothing_saved)
                yesView.setText(R.string.collect_empty_state_view_in_evernote)
                svgImage.setImageResource(R.drawable.collect_vd_educate_found)
            }

            else -> error("not implemented")
        }

        // Mode 1 records no "shown" event; only the modes that follow handled photos are tracked.
        if (mode == 2 || mode == 3) {
            CollectManager
                .requireInstance()
                .trackEvent(CollectEvent("done_screen", "shown"))
        }

        container.setBackgroundColor(ThemeUtils.getThemeColor(activity, R.attr.bgPrimary))
        yesView.setOnClickListener {
            // Only modes 2 and 3 open the main screen; in mode 1 the button just closes the
            // gallery.
            if (mode == 2 || mode == 3) {
                val appAdapter = CollectManager
                    .requireInstance()
                    .appAdapter
                // The cast throws a ClassCastException if the app adapter is not a
                // CollectAppAdapterImpl, which stops the click before anything is launched or
                // tracked.
                Objects.requireNonNull(appAdapter as CollectAppAdapterImpl)
                val activityIntent = ActivityIntents.createMainIntent(activity)
                // The default account is put into the intent so the main screen opens on that
                // account.
                AppComponents.accountManager().putAccountInIntent(activityIntent, AppComponents.defaultAccount())
                ActivityStarter(activityIntent, 1).launch(activity, activity.intent)
                CollectManager
                    .requireInstance()
                    .trackEvent(CollectEvent("done_screen", "done"))
            }
            // Runs for every mode, so a tap always ends the gallery activity.
            activity.finish()
        }
    }

    companion object {
        @JvmField
        val DEFAULT_MODE = 0
    }
}
