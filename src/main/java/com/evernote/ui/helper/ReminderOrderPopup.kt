/*
 * Shows a three-row checkbox popup at an anchor view and exposes the user's toggles as a stream of
 * ReminderDisplayOptions. buildPopup creates a new popup for each subscription, keeps the working
 * options in its adapter and emits a copy on every toggle; showSortPopup filters that stream down
 * to changes. The stream completes when the popup is dismissed or the anchor detaches, and
 * disposing it dismisses the popup.
 */
package com.evernote.ui.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import android.widget.FrameLayout
import androidx.appcompat.widget.ListPopupWindow
import com.obnevio.evertask.R
import com.jakewharton.rxbinding2.view.RxView
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

object ReminderOrderPopup {

    /**
     * Seeding with the initial options lets distinctUntilChanged drop a first emission equal to
     * them, and skip(1) removes the seed itself. Example: starting from (notebook, false, false),
     * toggling upcoming on and then off emits (notebook, true, false) and then (notebook, false,
     * false).
     */
    fun showSortPopup(anchor: View, options: ReminderDisplayOptions): Observable<ReminderDisplayOptions> =
        buildPopup(anchor, options)
            // Also ends when the anchor leaves the window.
            .takeUntil(RxView.detaches(anchor).take(1L))
            .startWith(options)
            .distinctUntilChanged()
            .skip(1L)

    private fun buildPopup(anchor: View, options: ReminderDisplayOptions): Observable<ReminderDisplayOptions> =
        Observable.create(ObservableOnSubscribe<ReminderDisplayOptions> { emitter ->
            val context = anchor.context
            val listPopup = ListPopupWindow(context)

            val adapter = object : BaseAdapter() {

                // This is the working copy of the options; each toggle replaces it with a copy
                // that differs in one field and then emits that copy.
                private var current = options

                override fun getCount() = 3

                override fun getItem(position: Int): Any = position

                override fun getItemId(position: Int): Long {
                    return position.toLong()
                }

                override fun getView(position: Int, view: View?, parent: ViewGroup): View {
                    var v: View? = view
                    if (v == null) {
                        v = LayoutInflater.from(parent.context).inflate(
                            R.layout.reminder_order_popup_window_item, parent, false
                        )
                    }
                    val checkBox = v!!.findViewById<CompoundButton>(R.id.checkBox)
                    // The listener is cleared before isChecked is set, so binding a reused view
                    // does not fire the old row's listener and emit a spurious value.
                    checkBox.setOnCheckedChangeListener(null)
                    when (position) {
                        0 -> {
                            // Check states come from current, so a rebound view shows the
                            // latest toggled values.
                            checkBox.isChecked = current.sort == NoteListCursor.SortCriteria.BY_REMINDER_DATE_SECTIONS
                            checkBox.setText(R.string.sort_by_date)
                            checkBox.setOnCheckedChangeListener { _, isChecked ->
                                current = current.copy(sort = if (isChecked) {
                                    NoteListCursor.SortCriteria.BY_REMINDER_DATE_SECTIONS
                                } else {
                                    NoteListCursor.SortCriteria.BY_REMINDER_NOTEBOOK
                                })
                                emitter.onNext(current)
                            }
                        }
                        1 -> {
                            checkBox.isChecked = current.showUpcoming
                            checkBox.setText(R.string.show_upcoming)
                            checkBox.setOnCheckedChangeListener { _, isChecked ->
                                current = current.copy(showUpcoming = isChecked)
                                emitter.onNext(current)
                            }
                        }
                        2 -> {
                            checkBox.isChecked = current.showCompleted
                            checkBox.setText(R.string.show_completed)
                            checkBox.setOnCheckedChangeListener { _, isChecked ->
                                current = current.copy(showCompleted = isChecked)
                                emitter.onNext(current)
                            }
                        }
                        else -> throw IndexOutOfBoundsException("Position $position not implemented")
                    }

                    return v
                }
            }

            listPopup.anchorView = anchor

            // Find the widest item in the list

            val widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)

            var maximumWidth = 0
            var item: View? = null
            val frame = FrameLayout(context)

            // Measures each row with unconstrained specs, reusing one view, to size the popup to
            // its widest row including horizontal margins.
            if (adapter.count > 0) {
                item = adapter.getView(0, item, frame)
                for (pos in 0 until adapter.count) {
                    item = adapter.getView(pos, item, frame)
                    item!!.measure(widthSpec, heightSpec)

                    val itemWidth = item.measuredWidth
                    // The cast holds because rows are inflated against the FrameLayout, which
                    // gives them FrameLayout.LayoutParams, a MarginLayoutParams.
                    val lp = item.layoutParams as ViewGroup.MarginLayoutParams
                    maximumWidth = Math.max(maximumWidth, itemWidth + lp.leftMargin + lp.rightMargin)
                }
            }

            listPopup.width = maximumWidth
            // Lines up the popup's right edge with the anchor's: a 300px anchor and a 200px popup
            // give an offset of 100.
            listPopup.horizontalOffset = anchor.width - listPopup.width

            listPopup.setAdapter(adapter)
            listPopup.isModal = true
            // Dismissal completes the stream, and disposing the subscription dismisses the popup,
            // so ending either one also ends the other.
            listPopup.setOnDismissListener { emitter.onComplete() }
            emitter.setCancellable { listPopup.dismiss() }
            listPopup.show()
        })
}
