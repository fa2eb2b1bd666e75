/*
 * Shows one page of the carousel and turns its buttons into actions for the presenter. onCreate
 * injects dependencies and reads the page position. onCreateView fills in the title, body, icon
 * and buttons from the card at that position, and each click pushes a CarouselAction into the
 * relay that getUiEvents exposes. Between onStart and onStop the fragment follows the presenter's
 * state: a transition or an accepted card swipes the pager forward with a fake drag, an accepted
 * card runs its action through CardActionsUtil, and closing the first card can open a dialog
 * activity. The saved cardConsumed flag limits each page to one such reaction.
 */
package com.evernote.messages.card

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView
import services.ServiceLocator
import com.evernote.AppPreferences
import com.evernote.android.state.State
import com.evernote.messages.MessageManager
import com.evernote.ui.ObservableFragment
import com.evernote.ui.StandardDialogActivity
import com.evernote.ui.skittles.NoteType
import com.evernote.ui.widget.LeftSwipeViewPager
import com.obnevio.evertask.R
import com.jakewharton.rxrelay2.PublishRelay
import dagger.Lazy
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.Observable as Observable2
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Displays the content of the HVA carousel
 */
class HvaCarouselPageFragment : ObservableFragment<HvaCarouselState, CarouselAction, HvaCarouselPresenter, CarouselView>(), CarouselView {

    /**
     * Set by the injector in onCreate. The presenter getter resolves through it, so reading
     * presenter before injection throws UninitializedPropertyAccessException.
     */
    lateinit var lazyPresenter: Lazy<HvaCarouselPresenter>

    override val presenter: HvaCarouselPresenter
        get() = lazyPresenter.get()

    override fun getUiEvents(): Observable2<CarouselAction> = actionRelay

    private val actionRelay: PublishRelay<CarouselAction> = PublishRelay.create()

    // True once the action of this card has been handled
    @State
    var cardConsumed = false

    /**
     * Read from the arguments in onCreate; it selects the card from HvaCarouselCard2 and is sent
     * with every action.
     */
    private var position = 0

    /**
     * Looked up in the container passed to onCreateView, not in this page's own layout;
     * animatePager drags it to the next page.
     */
    private lateinit var mViewPager: LeftSwipeViewPager

    private lateinit var cardActionsUtil: CardActionsUtil

    /**
     * Created anew in each onStart and disposed in onStop, so the state subscription lives only
     * while the fragment is started.
     */
    private lateinit var disposable: CompositeDisposable

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so lazyPresenter is already set while the base
        // class's onCreate runs.
        ServiceLocator.get(this, HvaCarouselComponent::class.java).getInjector().inject(this)
        super.onCreate(savedInstanceState)
        // Throws if the fragment was created without arguments; VIEW_PAGER_POSITION must always be
        // supplied.
        position = arguments!!.getInt(VIEW_PAGER_POSITION)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without a container there is no pager to look up, so no view is built.
        if (container == null) {
            return null
        }

        super.onCreateView(inflater, container, savedInstanceState)

        val view = View.inflate(mActivity, R.layout.hva_carousel_page_fragment, null)
        mViewPager = container.findViewById(R.id.hva_carousel_view_pager)

        cardActionsUtil = CardActionsUtil(activity!!, account)

        val title = view.findViewById<TextView>(R.id.title)
        val body = view.findViewById<TextView>(R.id.body)
        // The position picks the card; for example, position 1 gives
        // HVA_CAROUSEL_PHOTOS_LIBRARY_CARD, and its title, body, icon and action text fill the
        // layout.
        val cardType = HvaCarouselCard2.getCard(position)
        title.text = getString(cardType.title)
        body.text = getString(cardType.body)
        val icon = view.findViewById<ImageView>(R.id.icon)
        icon.setImageResource(cardType.icon)
        val action = view.findViewById<TextView>(R.id.action_text)
        action.text = getString(cardType.actionTextId)
        // Clicks go only into the relay; the presenter's answer comes back as state in the
        // subscription set up in onStart.
        action.setOnClickListener {
            actionRelay.accept(CarouselAction.Accept(cardType, position))
        }

        val close = view.findViewById<ImageView>(R.id.close)
        close.setOnClickListener {
            actionRelay.accept(CarouselAction.Close(cardType, position))
        }

        val nextArrow = view.findViewById<ImageView>(R.id.next_arrow)
        nextArrow.setOnClickListener {
            actionRelay.accept(CarouselAction.Next(cardType, position))
        }

        val countText = view.findViewById<TextView>(R.id.card_count)
        // The counter is formatted from the position and getCount() - 1; for the third of five
        // cards that is 2 and 4. The intro card at position 0 hides the counter, and INVISIBLE
        // keeps its space in the layout.
        countText.text = getString(R.string.card_count, position, HvaCarouselCard2.getCount() - 1)
        if(position == 0) {
            countText.visibility = View.INVISIBLE
        }

        // Close and 'next' are interchanging depending on the position.
        if(position == 0 || position == HvaCarouselCard2.getCount() - 1) {
            // With five cards, positions 0 and 4 show close, and positions 1 to 3 show the next
            // arrow.
            close.visibility = View.VISIBLE
            nextArrow.visibility = View.INVISIBLE
        } else {
            close.visibility = View.INVISIBLE
            nextArrow.visibility = View.VISIBLE
        }

        return view
    }

    override fun onViewDestroyed() {
    }

    override fun onStart() {
        super.onStart()
        disposable = CompositeDisposable()
        // State is observed on the main thread because the handlers animate views and start an
        // activity.
        disposable.add(presenter.getStateObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { carouselState ->
                    when(carouselState.state) {
                        HvaCarouselState.StateKind.TRANSITION -> {
                            // cardConsumed makes each page react at most once, even if the state
                            // is emitted again after a restart. The state saver keeps the flag
                            // when the fragment is recreated.
                            if(!cardConsumed) {
                                cardConsumed = true
                                animatePager(this, this.mViewPager)
                            }
                        }
                        HvaCarouselState.StateKind.CLOSED -> {
                            // Closing the first card opens StandardDialogActivity only while
                            // reintroduceCardsDuration has not been set.
                            if (carouselState.position == 0
                                    && !AppPreferences.reintroduceCardsDuration.exists()
                                    && !cardConsumed) {
                                cardConsumed = true
                                val intent = Intent(context, StandardDialogActivity::class.java)
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                intent.putExtra("MESSAGE_TYPE", 7)
                                // The context is null once the fragment is detached, and run then
                                // skips the launch.
                                context?.run { startActivity(intent) }
                            }
                        }
                        HvaCarouselState.StateKind.ACCEPTED -> {
                            if (!cardConsumed) {
                                cardConsumed = true
                                // The last card (position 4 of 0–4) has no page after it, so it is
                                // not animated; its action is still handled.
                                if (carouselState.position != HvaCarouselCard2.getCount() - 1) {
                                    animatePager(this, this.mViewPager)
                                }
                                handleCardAction(this, carouselState.card)
                            }
                        }
                        else -> {
                            // no-op
                        }
                    }
                })
    }

    override fun onStop() {
        disposable.dispose()
        super.onStop()
    }

    override fun getFragmentName(): String {
        return "HvaCarouselPageFragment"
    }

    override fun getDialogId(): Int {
        return 0
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        const val VIEW_PAGER_POSITION = "VIEW_PAGER_POSITION"

        private fun animatePager(fragment: HvaCarouselPageFragment, viewPager: LeftSwipeViewPager) {
            // Drags the pager from 0 to its width minus its left padding; for example, width 1080
            // with padding 60 gives 1020 pixels over 500 ms.
            val va = ValueAnimator.ofInt(0, viewPager.width - viewPager.paddingLeft)
            va.addListener(FakeDragAnimatorListener(viewPager))
            va.interpolator = AccelerateDecelerateInterpolator()
            va.addUpdateListener(FakeDragUpdateListener(viewPager))
            va.duration = 500

            // beginFakeDrag comes before start, so the first update already sees isFakeDragging as
            // true; otherwise FakeDragUpdateListener would ignore those frames.
            viewPager.beginFakeDrag()
            va.start()
        }

        /**
         * Maps an accepted card to its action: desktop sends the email confirmation, photos
         * library and camera show skittle tutorials, and clip opens the web clipper. Any other
         * card, such as the intro card, does nothing.
         */
        private fun handleCardAction(fragment: HvaCarouselPageFragment, cardType: com.evernote.messages.MessageTypes.CardType) {
            when (cardType) {
                com.evernote.messages.MessageTypes.CardType.HVA_CAROUSEL_DESKTOP_CARD -> {
                    fragment.cardActionsUtil.showEmailConfirmation()
                }
                com.evernote.messages.MessageTypes.CardType.HVA_CAROUSEL_PHOTOS_LIBRARY_CARD -> {
                    fragment.cardActionsUtil.showSkittleTutorial(
                            NoteType.ATTACHMENT,
                            R.string.skittle_tutorial_description_library)
                }
                com.evernote.messages.MessageTypes.CardType.HVA_CAROUSEL_CAMERA_CARD -> {
                    fragment.cardActionsUtil.showSkittleTutorial(
                            NoteType.CAMERA,
                            R.string.skittle_tutorial_description_camera)
                }
                com.evernote.messages.MessageTypes.CardType.HVA_CAROUSEL_CLIP_CARD -> {
                    fragment.cardActionsUtil.openWebClipper()
                    // Accepting the clip card also dismisses the intro card for this account and
                    // sets its status to BLOCKED.
                    MessageManager.getInstance().setCardDismissed(fragment.account,
                            com.evernote.messages.MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD,
                            true)
                    MessageManager.getInstance().updateStatus(com.evernote.messages.MessageTypes.CardType.HVA_CAROUSEL_INTRO_CARD,
                            com.evernote.messages.MessageTypes.CardState.BLOCKED,
                            false)
                }
                else -> {
                    // no-op
                }
            }
        }
    }
}
