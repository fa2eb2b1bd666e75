/*
 * Reacts to a library tab change. The tab position picks a NoteTab filter; the saved layout mode
 * and sort field for that filter are then loaded, the RecyclerView layout manager is set, and the
 * materials are reloaded and tracked. Each later step reads libraryFilter as just set, so
 * setFilterField must run first. A Throwable from any step is caught and only logged, and the
 * steps after it do not run.
 */
package com.obnevio.library

import com.evernote.client.tracker.Tracker
import com.google.android.material.tabs.TabLayout
import app.attachments.NoteTab
import library.ui.LibraryTrackerHolder
import library.ui.SortOrder
import logging.Logger2 as Logger
class LibraryTabSelectedListener internal constructor(
    private val fragment: LibraryListFragment
) : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
    /**
     * Reselecting or leaving a tab does nothing; only onTabSelected acts.
     */
    override fun onTabReselected(tab: TabLayout.Tab) {}

    override fun onTabUnselected(tab: TabLayout.Tab) {}

    override fun onTabSelected(tab: TabLayout.Tab) {
        try {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "tab.position = ${tab.position}")
            }
            // Positions are matched against NoteTab ordinals, so the tab order must follow the
            // enum order. A position with no match leaves the filter as it was.
            when (tab.position) {
                NoteTab.TAB_ALL.ordinal -> fragment.setFilterField(NoteTab.TAB_ALL)
                NoteTab.TAB_PICTURE.ordinal -> fragment.setFilterField(
                    NoteTab.TAB_PICTURE
                )
                NoteTab.TAB_FILES.ordinal -> fragment.setFilterField(NoteTab.TAB_FILES)
                NoteTab.TAB_AUDIO.ordinal -> fragment.setFilterField(
                    NoteTab.TAB_AUDIO
                )
                NoteTab.TAB_VIDEO.ordinal -> fragment.setFilterField(
                    NoteTab.TAB_VIDEO
                )
                NoteTab.TAB_OTHER.ordinal -> fragment.setFilterField(
                    NoteTab.TAB_OTHER
                )
            }
            // Layout mode: 1 = grid, 2 = list
            fragment.selectedPosition =
                if (fragment.libraryFilter == NoteTab.TAB_PICTURE) LibraryTrackerHolder.layoutPrefs.loadViewType(
                    fragment.gaName,
                    fragment.libraryFilter, 1
                ) else LibraryTrackerHolder.layoutPrefs.loadViewType(
                    fragment.gaName,
                    fragment.libraryFilter, 2
                )
            // The last argument of loadViewType is the fallback: 1 for TAB_PICTURE and 2 for every
            // other tab. For example, a first visit to TAB_AUDIO yields 2 and the linear manager.
            // A value other than 1 or 2 keeps the current manager.
            when (fragment.selectedPosition) {
                1 -> {
                    fragment.materialAdapter?.updateSpanLayout()
                    fragment.recyclerView?.layoutManager =
                        fragment.gridLayoutManager
                }
                2 -> {
                    fragment.recyclerView?.layoutManager =
                        fragment.linearLayoutManager
                }
            }
            // The sort field is read per gaName and filter, falling back to DATE_CREATED, and it
            // is set before reloadMaterials runs.
            fragment.sortTypeField = SortOrder.readSortField(
                fragment.gaName,
                fragment.libraryFilter, SortOrder.DATE_CREATED
            )
            fragment.reloadMaterials()
            Tracker.trackPageView(fragment.trackingName)

            // Only the video and other tabs send a change_category event in addition to the page
            // view.
            if (tab.position == NoteTab.TAB_VIDEO.ordinal) {
                Tracker.trackEvent(
                    "Library",
                    "change_category",
                    "video_view",
                    null
                )
            } else if (tab.position == NoteTab.TAB_OTHER.ordinal) {
                Tracker.trackEvent(
                    "Library",
                    "change_category",
                    "other_view",
                    null
                )
            }
        } catch (e: Throwable) {
            if (Logger.isLoggable(4, null)) {
                Logger.log(4, null, null, "on_tab_selected failed ex = $e")
            }
        }
    }

}
