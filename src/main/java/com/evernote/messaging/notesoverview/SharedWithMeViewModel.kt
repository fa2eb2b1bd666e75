/*
 * Turns UI actions into a stream of SharedWithMeState for the shared-with-me list, and reports
 * user choices to the analytics tracker. setUpStreams combines four inputs into SearchRequest
 * values: the search term, a sort order seeded from preferences, the filter item and a refresh
 * toggle. Each request first yields a loading event and then, 200 ms later on the io scheduler, an
 * event carrying the groups from NoteGroupCreator. A scan merges these events so that earlier
 * groups stay visible while loading, and the result is mapped to state and bound. bindTracking
 * observes that state and the UI events to persist the sort order and send analytics events.
 */
package com.evernote.messaging.notesoverview

import android.annotation.SuppressLint
import messages.AttachmentType
import com.evernote.AppPreferences
import com.evernote.android.arch.mvvm.ObservableViewModel
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.rxkotlin.Observables
import io.reactivex.rxkotlin.ofType
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import logging.Logger2 as Logger
import rx.mapNotNull
import rx.shareReplay

/**
 * ViewModel whose sort order lives in AppPreferences: the sortOrder getter reads it, and
 * bindTracking writes it back.
 */
@SuppressLint("StaticFieldLeak")
class SharedWithMeViewModel(
    private val attachmentGroupFactory: NoteGroupCreator,
    private val tracker: AnalyticsTracker,
    private val ioScheduler: Scheduler
) : ObservableViewModel<SharedWithMeState, SharedWithMeAction>() {

    /**
     * Starts with the keyword filter, so combineLatest in setUpStreams can emit before the user
     * picks any filter.
     */
    private fun observeFilterItems() =
            uiEvents().ofType<SharedWithMeAction.ChangeFilterItemAction>()
            .map { it.filterItem }
            .startWith(SharedWithMeFilterFragment.ShareFilterItem.keywordFilter)

    // emits true and then false, so the current request is issued again
    private fun observeRefreshing() =
            uiEvents().ofType<SharedWithMeAction.ClearAction>()
            .flatMap { Observable.just(true, false) }
            .startWith(false)

    /**
     * Starts with an empty term, so the first request runs without a search.
     */
    private fun observeSearchTerm() = uiEvents().ofType<SharedWithMeAction.RunSearchAction>()
            .map { it.searchTerm }
            .startWith("")

    /**
     * Persists the chosen sort order and tracks user interactions
     */
    private fun bindTracking() {
        // Stores the sort field as its ordinal, which sortOrder later uses to index
        // SortField.values().
        autoDispose(
            observeState()
                .map { it.order }
                .distinctUntilChanged()
        )
            .subscribe { order ->
                AppPreferences.messageNotesOverviewSortBy.set(order.sortField.ordinal)
                AppPreferences.sharedWithMeReverseSortBy.set(order.descending)
            }

        autoDispose(uiEvents().ofType<SharedWithMeAction.ItemClickAction>())
            .subscribe {
                // A null item, or an item of any other type, is ignored; only notes and notebooks
                // are tracked.
                when (it.item?.type) {
                    AttachmentType.NOTE ->
                        tracker.trackDataWarehouseEvent(
                            "sharing",
                            "select_shared_item",
                            "note")
                    AttachmentType.NOTEBOOK ->
                        tracker.trackDataWarehouseEvent(
                            "sharing",
                            "select_shared_item",
                            "notebook")
                    // NOOP
                    else -> Unit
                }
            }

        // skip(1) drops the first sort field, which comes from the stored preference, so only
        // later changes count as the user selecting a sort option.
        autoDispose(
            observeState()
                .map { it.order.sortField }
                .distinctUntilChanged()
                .skip(1)
        )
            .subscribe { sortField ->
                tracker.trackDataWarehouseEvent(
                    "sharing",
                    "select_sort_option",
                    sortField.gaLabel)
            }

        // take(1) tracks only the first non-blank search term; later terms send nothing.
        observeSearchTerm()
            .filter { !it.isBlank() }
            .take(1)
            .subscribe {searchTerm ->
                tracker.trackDataWarehouseEvent(
                    "sharing",
                    "set_filter",
                    "manual_input")
            }

        // Fires for each state whose rendered filter item is set and is not the keyword filter. A
        // sender filter without a sender was already rendered as null in setUpStreams, so it is
        // not tracked here.
        observeState()
            .mapNotNull{ it.renderedFilterItem?.filterItem }
            .filter { it != SharedWithMeFilterFragment.ShareFilterItem.keywordFilter }
            .subscribe { filterItem ->
                when (filterItem.filterType) {
                    SharedWithMeFilterFragment.FilterType.NOTES -> tracker.trackDataWarehouseEvent(
                        "sharing",
                        "set_filter",
                        "notes")
                    SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> tracker.trackDataWarehouseEvent(
                        "sharing",
                        "set_filter",
                        "notebooks")
                    SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> tracker.trackDataWarehouseEvent(
                        "sharing",
                        "set_filter",
                        "sender")
                    else -> {
                        // Filter types other than these three are only logged.
                        if (Logger.isLoggable(2, null)) {
                            Logger.log(2, null, null, "Not tracking $filterItem")
                        }
                    }
                }
            }
    }

    override fun setUpStreams() {
        val searchTerm = observeSearchTerm()

        // the sort order stored in the preferences, loaded once on the io scheduler
        val searchRequestObservable = Observable
            .fromCallable { sortOrder }
            .subscribeOn(ioScheduler)
            .shareReplay()

        // The sort field and the direction both start from the stored preference, so the list
        // opens in the last chosen order; user actions then replace them.
        val orderType = uiEvents()
            .ofType<SharedWithMeAction.ChangeOrderTypeAction>()
            .map { it.orderType }
            .startWith(searchRequestObservable.map { it.sortField })

        val reverseOrder = uiEvents()
            .ofType<SharedWithMeAction.ChangeSortOrderAction>()
            .map { it.reverse }
            .startWith(searchRequestObservable.map { it.descending })

        // combineLatest waits for a value from both streams; after that, each change on either
        // side yields a new MessageAttachmentGroupOrder.
        val sortOrderObservable = Observables
            .combineLatest(orderType, reverseOrder)
            .map { (sortField, reversed) ->
                MessageAttachmentGroupOrder(sortField, reversed)
            }

        // Equality covers only the constructor values, not requestId. A Clear action therefore
        // emits a request with forceRefresh true, which the filter drops. It then emits one equal
        // to the current request but different from its predecessor, so it passes
        // distinctUntilChanged and the query runs again.
        val observable1 = Observables.combineLatest(
            searchTerm,
            sortOrderObservable,
            observeFilterItems(),
            observeRefreshing()
        ) { searchTerm, orderType, attachmentTypeValue, refreshing ->
                SearchRequest(
                    searchTerm,
                    orderType,
                    attachmentTypeValue,
                    refreshing)
            }
                .distinctUntilChanged()
                .filter { !it.forceRefresh }
                .shareReplay()

        // Each request first yields an event with no groups and isSearching true, so loading can
        // show at once.
        val initialEvent = observable1
                .map { SearchStateChangedEvent(it, emptyList(), true) }


        // The delay emits on ioScheduler, so createGroups runs on that scheduler; every request
        // that passes the filter reaches it.
        val queryResultObservable = observable1
            .delay(200, TimeUnit.MILLISECONDS, ioScheduler)
            .map {
                val groups = attachmentGroupFactory.createGroups(it.searchTerm, it.sortOrder, it.filterItem)

                SearchStateChangedEvent(it, groups, false)
            }

        // A result whose requestId is lower than the previous event's keeps isSearching true, and
        // isFirstSearch stays true only until the first result arrives. For example, request 3
        // gives (empty, searching, first), and its result with groups G gives (G, not searching,
        // not first). A later loading event for request 4 then keeps G with isSearching true.
        val viewStateObservable = Observable
            .merge(initialEvent, queryResultObservable)
            // keeps the previous groups while a search is still running
            .scan { t: SearchStateChangedEvent, u: SearchStateChangedEvent ->
                SearchStateChangedEvent(
                    u.request,
                    if (u.isSearching) { t.groups } else { u.groups },
                    u.isSearching || t.request.requestId > u.request.requestId,
                    t.isFirstSearch && u.isSearching)
            }
            .map {
                // A sender filter without a sender, and any other filter type, renders as no
                // filter.
                val filterItem: SharedWithMeFilterFragment.ShareFilterItem? = when (it.request.filterItem.filterType) {
                    SharedWithMeFilterFragment.FilterType.NOTES, SharedWithMeFilterFragment.FilterType.NOTEBOOKS -> it.request.filterItem
                    SharedWithMeFilterFragment.FilterType.SHARED_BY_USER -> if (it.request.filterItem.sender != null) {
                        it.request.filterItem
                    } else {
                        null
                    }
                    else -> null
                }

                // The first-launch card appears only on the first state that has groups; setting
                // the preference right away hides it in every later state.
                val showFleCard = if (it.groups.isEmpty()) {
                    false
                } else {
                    !AppPreferences.sharedWithMeFleShown.isEnabled()
                }

                if (showFleCard) {
                    AppPreferences.sharedWithMeFleShown.set(true)
                }

                // The two empty-state flags differ only in whether the search term is blank, and
                // both stay false until a search has finished.
                SharedWithMeState(
                    it.groups,
                    it.request.sortOrder,
                    SharedWithMeState.RenderedFilterItem(filterItem),
                    it.groups.isEmpty() && it.request.searchTerm.isBlank() && !it.isFirstSearch,
                    it.groups.isEmpty() && !it.request.searchTerm.isBlank() && !it.isFirstSearch,
                    showFleCard,
                    isContentLoading = it.isSearching)
            }

        bindState(viewStateObservable)

        bindTracking()
    }

    /** The sort order kept in the preferences (bindTracking writes it back on every change). */
    val sortOrder: MessageAttachmentGroupOrder
        get() = MessageAttachmentGroupOrder(
                MessageAttachmentGroup.SortField.values()[AppPreferences.messageNotesOverviewSortBy.value()],
                AppPreferences.sharedWithMeReverseSortBy.value())


    /**
     * Equality and hashing use only the four constructor values, so requestId does not keep
     * distinctUntilChanged from treating two requests as equal.
     */
    private data class SearchRequest(
        val searchTerm : String,
        val sortOrder : MessageAttachmentGroupOrder,
        val filterItem : SharedWithMeFilterFragment.ShareFilterItem,
        val forceRefresh: Boolean

    ) {
        // Drawn from one counter shared by all instances, so each new request gets a larger id
        // until the counter overflows. Every combineLatest emission takes an id, including those
        // that distinctUntilChanged or the forceRefresh filter later drops.
        val requestId = nextRequestId.incrementAndGet()

        companion object {
            private val nextRequestId = AtomicInteger(0)
        }
    }

    /**
     * isFirstSearch defaults to true for each new event; the scan in setUpStreams computes the
     * real value.
     */
    private data class SearchStateChangedEvent(
        val request : SearchRequest,
        val groups : List<MessageAttachmentGroup>,
        val isSearching: Boolean,
        val isFirstSearch: Boolean = true
    )
}
