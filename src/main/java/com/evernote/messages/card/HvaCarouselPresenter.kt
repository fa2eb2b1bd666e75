package com.evernote.messages.card

import com.evernote.AppPreferences
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.AnalyticsTracker
import com.evernote.messages.MessageManager
import com.evernote.messages.MessageTypes
import com.evernote.ui.BaseMviPresenter
import com.obnevio.mindmap.BitUtils
import io.reactivex.disposables.CompositeDisposable
import tn.t_2
import xn.c_2
import io.reactivex.functions.Consumer as f_2
import io.reactivex.functions.Function as j_2
import functionutils.a_2
import java.util.Objects

/**
 * Turns carousel UI actions into a single state stream, records each state with the tracker and,
 * on close, may mark the intro card as dismissed and blocked.
 */
class HvaCarouselPresenter(private val account: BaseAccount, private val messageManager: MessageManager, private val reintroduceCardsPref: AppPreferences.TimestampPref, private val tracker: AnalyticsTracker) : BaseMviPresenter<CarouselView, CarouselAction>() {
    private val stateRelay = com.jakewharton.rxrelay2.b_2.P0<HvaCarouselState>()
    private val actionRelay = com.jakewharton.rxrelay2.c_2.P0<CarouselAction>()
    private lateinit var viewDisposable: CompositeDisposable

    override fun bindView(view: CarouselView) {
        super.bindView(view)
        viewDisposable = CompositeDisposable()

        BitUtils.addDisposable(viewDisposable, view.getUiEvents().v0(actionRelay))
    }

    override fun subscribeToActions() {
        super.subscribeToActions()
        // ignore any post-terminal-state actions
        val accepts = actionRelay.h0(CarouselAction.Accept::class.java).A0(1).Z(AcceptMapper)
        // Close is not limited to one, but StateMerger keeps the first final state, so closes
        // after a final state change nothing.
        val closes = actionRelay.h0(CarouselAction.Close::class.java).Z(CloseMapper)
        // Only the first Next is taken, so at most one TRANSITION state is emitted.
        val nexts = actionRelay.h0(CarouselAction.Next::class.java).A0(1).Z(NextMapper)

        Objects.requireNonNull(accepts, "source1 is null")
        Objects.requireNonNull(closes, "source2 is null")
        Objects.requireNonNull(nexts, "source3 is null")
        // The three streams are merged, then scanned by StateMerger; y() then drops repeats, so an
        // unchanged state after a final state is not emitted again.
        t_2.S(accepts, closes, nexts)
                .O(a_2.f(), false, 3)
                .n0(StateMerger)
                .y()
                .v0(stateRelay)

        // Runs once per distinct state; the tracking tag is the card's gaEventTag with "CTA",
        // "Closed" or "Next" appended.
        stateRelay.w0(f_2<HvaCarouselState> {
            when (it.state) {
                HvaCarouselState.StateKind.ACCEPTED -> {
                    tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", it.card.gaEventTag + "CTA")
                }
                HvaCarouselState.StateKind.CLOSED -> {
                    // When the reintroduce timestamp exists, it is cleared and the card is marked
                    // dismissed whatever the position.
                    if (reintroduceCardsPref.exists()) {
                        reintroduceCardsPref.clear()
                        markCardDismissed(this)
                    }

                    // A close away from position 0 also marks the card dismissed, so a close at
                    // position 0 with no stored timestamp leaves the card state unchanged.
                    if (it.position != 0)  {
                        markCardDismissed(this)
                    }
                    tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", it.card.gaEventTag + "Closed")
                }
                HvaCarouselState.StateKind.TRANSITION -> {
                    tracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_29043_HvaCarousel", it.card.gaEventTag + "Next")
                }
            }
        }, a_2.e, a_2.c, a_2.e())
    }

    override fun unbindView() {
        // Disposes only the UI event subscription made in bindView; the relays stay, so a later
        // bindView can feed them again.
        viewDisposable.dispose()
        super.unbindView()
    }

    fun getStateObservable(): t_2<HvaCarouselState> {
        return stateRelay
    }

    /**
     * Scan reducer: for example, ACCEPTED followed by CLOSED stays ACCEPTED, and TRANSITION
     * followed by CLOSED becomes CLOSED.
     */
    private object StateMerger : c_2<HvaCarouselState, HvaCarouselState, HvaCarouselState> {
        override fun apply(previous: HvaCarouselState, newState: HvaCarouselState): HvaCarouselState {
            // once a final state is reached it is kept, otherwise the newer state wins
            return if (previous.state.finalState) {
                previous
            } else {
                newState
            }
        }
    }

    private object AcceptMapper : j_2<CarouselAction.Accept, HvaCarouselState> {
        override fun apply(action: CarouselAction.Accept): HvaCarouselState {
            return HvaCarouselState(HvaCarouselState.StateKind.ACCEPTED, action.card, action.position)
        }
    }

    private object CloseMapper : j_2<CarouselAction.Close, HvaCarouselState> {
        override fun apply(action: CarouselAction.Close): HvaCarouselState {
            return HvaCarouselState(HvaCarouselState.StateKind.CLOSED, action.card, action.position)
        }
    }

    private object NextMapper : j_2<CarouselAction.Next, HvaCarouselState> {
        override fun apply(action: CarouselAction.Next): HvaCarouselState {
            return HvaCarouselState(HvaCarouselState.StateKind.TRANSITION, action.card, action.position)
        }
    }

    companion object {

        /**
         * Marks the intro card as updated for this account and sets its state to BLOCKED.
         */
        private fun markCardDismissed(presenter: HvaCarouselPresenter) {
            presenter.messageManager.updateCard(presenter.account, MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD, true)
            presenter.messageManager.updateCardState(MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD, MessageTypes.CardState.BLOCKED, false)
        }
    }
}
