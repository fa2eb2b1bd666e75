/*
 * Turns carousel actions from a view into a single state stream, and records analytics and card
 * dismissal as each new state arrives. attachView pipes the view's UI events into an action relay.
 * bindStreams maps each action kind to a state, merges them, folds them so a final state sticks,
 * and pushes distinct results into a state relay. Both the tracking subscriber and
 * getStateObservable read that relay. Actions reach the relays only between attachView and
 * detachView, and they produce states only once bindStreams has run.
 */
package com.evernote.messages.card

import com.evernote.AppPreferences
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTypes
import com.evernote.ui.BaseMviPresenter
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Function

class HvaCarouselPresenter(private val account: BaseAccount, private val messageManager: MessageManager, private val reintroduceCardsPref: AppPreferences.TimestampPref, private val tracker: AnalyticsTracker) : BaseMviPresenter<HvaCarouselState, CarouselAction, CarouselView>() {
    /**
     * Replays the latest state to each new subscriber, so a caller of getStateObservable sees the
     * current state at once.
     */
    private val stateRelay = BehaviorRelay.create<HvaCarouselState>()
    /**
     * Receives actions from whichever view is attached; it holds no value, so actions sent before
     * bindStreams subscribes are lost.
     */
    private val actionRelay = PublishRelay.create<CarouselAction>()
    /**
     * Created anew on each attachView; calling detachView before any attachView throws because
     * this is still uninitialized.
     */
    private lateinit var viewDisposable: CompositeDisposable

    override fun attachView(view: CarouselView) {
        viewDisposable = CompositeDisposable()
        // Subscribing the relay as the observer forwards each view event into actionRelay.
        viewDisposable.add(view.getUiEvents().subscribe(actionRelay))
        super.attachView(view)
    }

    override fun bindStreams() {
        super.bindStreams()
        // ignore any post-terminal-state actions
        val accepts = actionRelay.ofType(CarouselAction.Accept::class.java).take(1).map(AcceptMapper)
        // Close is not limited with take(1), so a Close can still arrive after an Accept or a
        // Next.
        val closes = actionRelay.ofType(CarouselAction.Close::class.java).map(CloseMapper)
        // Only the first Next becomes a state; later Next taps are dropped here, so at most one
        // TRANSITION is tracked.
        val nexts = actionRelay.ofType(CarouselAction.Next::class.java).take(1).map(NextMapper)

        // The three streams are merged, then scanned by StateMerger; distinctUntilChanged then
        // drops repeats, so an unchanged state after a final state is not emitted again.
        Observable.merge(accepts, closes, nexts)
                .scan(StateMerger)
                .distinctUntilChanged()
                .subscribe(stateRelay)

        // Reacts to every distinct state; each kind logs one analytics event whose label is the
        // card's tag plus a suffix.
        stateRelay.subscribe {
            when (it.state) {
                HvaCarouselState.StateKind.ACCEPTED -> {
                    tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", it.card.gaEventTag + "CTA")
                }
                HvaCarouselState.StateKind.CLOSED -> {
                    // When the reintroduce preference is set, it is cleared and the intro card is
                    // marked dismissed.
                    if (reintroduceCardsPref.exists()) {
                        reintroduceCardsPref.clear()
                        markCardDismissed(this)
                    }

                    // A close at any position other than the first also marks the intro card
                    // dismissed, so with the preference set and position 2, markCardDismissed runs
                    // twice.
                    if (it.position != 0)  {
                        markCardDismissed(this)
                    }
                    tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", it.card.gaEventTag + "Closed")
                }
                HvaCarouselState.StateKind.TRANSITION -> {
                    tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", it.card.gaEventTag + "Next")
                }
            }
        }
    }

    override fun detachView() {
        // Disposes only the UI event subscription made in attachView; the relays stay, so a later
        // attachView can feed them again.
        viewDisposable.dispose()
        super.detachView()
    }

    fun getStateObservable(): Observable<HvaCarouselState> {
        return stateRelay
    }

    /**
     * Example: Next at position 0, then Close at position 1, emits TRANSITION and then CLOSED at
     * 1; a later Accept is mapped, but this merger returns CLOSED again.
     */
    private object StateMerger : BiFunction<HvaCarouselState, HvaCarouselState, HvaCarouselState> {
        override fun apply(previous: HvaCarouselState, newState: HvaCarouselState): HvaCarouselState {
            // once a final state is reached it is kept, otherwise the newer state wins
            return if (previous.state.finalState) {
                previous
            } else {
                newState
            }
        }
    }

    /**
     * Each mapper copies the action's card and position into a state of the matching kind.
     */
    private object AcceptMapper : Function<CarouselAction.Accept, HvaCarouselState> {
        override fun apply(action: CarouselAction.Accept): HvaCarouselState {
            return HvaCarouselState(HvaCarouselState.StateKind.ACCEPTED, action.card, action.position)
        }
    }

    private object CloseMapper : Function<CarouselAction.Close, HvaCarouselState> {
        override fun apply(action: CarouselAction.Close): HvaCarouselState {
            return HvaCarouselState(HvaCarouselState.StateKind.CLOSED, action.card, action.position)
        }
    }

    private object NextMapper : Function<CarouselAction.Next, HvaCarouselState> {
        override fun apply(action: CarouselAction.Next): HvaCarouselState {
            return HvaCarouselState(HvaCarouselState.StateKind.TRANSITION, action.card, action.position)
        }
    }

    companion object {

        /**
         * Always targets HVA_CAROUSEL_INTRO_CARD, whichever card produced the close, updating both
         * the account's card record and its state to BLOCKED.
         */
        private fun markCardDismissed(presenter: HvaCarouselPresenter) {
            presenter.messageManager.updateCard(presenter.account, MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD, true)
            presenter.messageManager.updateCardState(MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD, MessageTypes.CardState.BLOCKED, false)
        }
    }
}
