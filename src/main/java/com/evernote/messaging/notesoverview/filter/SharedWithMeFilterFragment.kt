/*
 * Shows the people who shared items, with a footer of notes, notebooks and view-all buttons, and
 * reports each pick to the parent fragment. Injection runs in onCreate, views and handlers are
 * wired in onViewCreated, and the view model is subscribed in onStart and unsubscribed in onStop.
 * State flows through updateSharedByList into the adapter, and view-all clicks flow back into the
 * view model.
 */
package com.evernote.messaging.notesoverview.filter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.evernote.android.arch.mvvm.ObservableViewModelInstructor
import com.evernote.messaging.notesoverview.AttachmentSender
import com.evernote.messaging.notesoverview.SharedByListAdapter
import com.evernote.ui.EvernoteFragment
import com.evernote.util.KeyboardUtils
import com.obnevio.evertask.R
import functionutils.RxDefaults
import services.ServiceLocator
import io.reactivex.functions.Function
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.android.synthetic.main.shared_with_me_filter_screen.*
import io.reactivex.Scheduler
import com.jakewharton.rxbinding2.view.RxView
import app.rx.UnitMapper
import app.filter.SharedWithMeFilterComponentProvider
import app.filter.SharedWithMeFilterResult

class SharedWithMeFilterFragment : EvernoteFragment() {

    /**
     * Implemented by the parent fragment; receives each filter the user taps, whether a sender row
     * or a type button.
     */
    interface OnShareFilterSelectedListener {
        fun onFilterSelected(filter: ShareFilterItem)
    }

    /**
     * A chosen filter; sender is set only for SHARED_BY_USER picks from a list row and is null for
     * the notes and notebooks buttons.
     */
    data class ShareFilterItem(val filterType: FilterType, val sender: AttachmentSender?) {
        companion object {
            val keywordFilter = ShareFilterItem(FilterType.KEYWORD, null)
        }
    }

    enum class FilterType {
        NOTES,
        NOTEBOOKS,
        SHARED_BY_USER,
        KEYWORD
    }

    /**
     * Filled in by the injection in onCreate; the view model delegate reads it, so viewModel must
     * not be touched before onCreate.
     */
    @Inject
    lateinit var factory: ViewModelProvider.Factory

    @Inject
    lateinit var mainScheduler: Scheduler

    /**
     * Created by the first state emission and kept when the view is recreated, so onViewCreated
     * reattaches it if it already exists.
     */
    private lateinit var listAdapter: SharedByListAdapter
    private lateinit var listener: OnShareFilterSelectedListener
    private lateinit var viewAllButton: View
    /**
     * Holds the onStart subscriptions; it is cleared rather than disposed in onStop, so it can
     * take new ones on the next onStart.
     */
    private val disposables = CompositeDisposable()

    // created on first access and bound to the fragment's lifecycle
    private val viewModel by object : ReadOnlyProperty<Fragment, SharedWithMeFilterViewModel> {
        // Cached after the first lookup, so the lifecycle observer is added only once per fragment
        // instance.
        private var value: SharedWithMeFilterViewModel? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): SharedWithMeFilterViewModel {
            if (value == null) {
                value = ViewModelProvider(thisRef, factory).get(SharedWithMeFilterViewModel::class.java).also {
                    thisRef.lifecycle.addObserver(ObservableViewModelInstructor(it))
                }
            }
            return value!!
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Looks up the component builder for this fragment and injects factory and mainScheduler
        // before any later callback uses them.
        val componentBuilder = ServiceLocator.ViewModelLocatorHolder.get(this,
                SharedWithMeFilterComponentProvider::class.java)
                .getComponentBuilder()
        componentBuilder.fragment(this)
        componentBuilder.build().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.shared_with_me_filter_screen, container, false)
    }

    override fun getDialogId() = 5325

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val context = context!!

        val inflater = LayoutInflater.from(context)

        // Inflated with the list as parent so the layout params fit, but not attached;
        // addFooterView places it below the sender rows.
        val filterTypeContainer = inflater.inflate(R.layout.shared_with_me_filter_types, shared_by_list as ViewGroup, false)

        shared_by_list.addFooterView(filterTypeContainer)
        if (this::listAdapter.isInitialized) {
            shared_by_list.adapter = listAdapter
        }

        viewAllButton = filterTypeContainer.findViewById<TextView>(R.id.btn_view_all)

        // Resolved once the view exists and before any click handler can fire; a parent without
        // the interface fails here with a clear message.
        listener = try {
            parentFragment as OnShareFilterSelectedListener
        } catch (e: ClassCastException) {
            throw ClassCastException("Parent Fragment must implement OnShareFilterSelectedListener.")
        }

        // on scroll close keyboard
        shared_by_list.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
                if (mActivity != null) {
                    KeyboardUtils.hideKeyboardForView(mActivity, shared_by_list)
                }
            }

            override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            }
        })

        shared_by_list.onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The cast is nullable, so a row without a data item passes a null sender.
                val lAttachmentSender = shared_by_list.getItemAtPosition(position) as AttachmentSender?
                listener.onFilterSelected(ShareFilterItem(FilterType.SHARED_BY_USER, lAttachmentSender))
            }
        }

        val btnNotesFilter = filterTypeContainer.findViewById<LinearLayout>(R.id.btn_notes_filter)
        btnNotesFilter.setOnClickListener(FilterClickListener(FilterType.NOTES))
        val btnNotebooksFilter = filterTypeContainer.findViewById<LinearLayout>(R.id.btn_notebooks_filter)
        btnNotebooksFilter.setOnClickListener(FilterClickListener(FilterType.NOTEBOOKS))
    }

    override fun onStart() {
        super.onStart()

        // Each state replaces the adapter's items and shows the view-all button only when the view
        // model flagged more senders than it kept.
        disposables.add(viewModel
                .observeState()
                .observeOn(mainScheduler)
                .subscribe({ state ->
                    updateSharedByList(state.attachmentSenders)
                    viewAllButton.visibility = if (state.showShowAllButton) View.VISIBLE else View.GONE
                }, RxDefaults.ERROR_CONSUMER, RxDefaults.EMPTY_ACTION, RxDefaults
                        .getOnSubscribe()))

        // View-all clicks become the empty result and are pushed into the view model, which
        // answers by loading a new state.
        disposables.add(RxView.clicks(viewAllButton)
                .map(UnitMapper)
                .map(ShowAllMapper)
                .subscribe(viewModel))
    }

    override fun onStop() {
        // Drops both subscriptions so no state reaches the views while the fragment is stopped.
        disposables.clear()

        super.onStop()
    }

    private fun updateSharedByList(listAttachmentSender: List<AttachmentSender>?) {
        // State can arrive after the list view is gone, so the update is skipped then; the first
        // update creates the adapter, and later ones refill it.
        if (shared_by_list != null) {
            // create or update adapter to reflect new data set
            if (!this::listAdapter.isInitialized) {
                listAdapter = SharedByListAdapter(context, listAttachmentSender)
                shared_by_list.adapter = listAdapter
            } else {
                listAdapter.updateItems(listAttachmentSender)
                listAdapter.notifyDataSetChanged()
            }
        }
    }

    override fun getFragmentName() = "SharedWithMeFilterFragment"

    /**
     * Reports a filter with only a type and no sender for the notes and notebooks buttons.
     */
    private inner class FilterClickListener constructor(private val mFilterType: FilterType) : View.OnClickListener {

        override fun onClick(v: View) {
            listener.onFilterSelected(ShareFilterItem(mFilterType, null))
        }
    }

    private object ShowAllMapper : Function<Unit, SharedWithMeFilterResult> {

        override fun apply(t: Unit): SharedWithMeFilterResult = SharedWithMeFilterResult.SharedWithMeFilterResultEmpty
    }
}
