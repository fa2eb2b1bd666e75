/*
 * Builds the view of the carousel card. It inflates the card layout and gives the pager a fragment
 * adapter whose page count comes from HvaCarouselCard2. Each page is an HvaCarouselPageFragment
 * that learns its position from its arguments.
 */
package com.evernote.messages.card

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentStatePagerAdapter
import com.evernote.client.AppAccountInfo
import com.evernote.client.BaseAccount
import com.evernote.messages.MessageCardView
import com.evernote.messages.MessageTypes
import com.evernote.ui.widget.LeftSwipeViewPager
import com.obnevio.evertask.R

/**
 * The "what you can do" carousel card of the note list: the HvaCarouselCard2 pages (intro,
 * photos, desktop, camera, clipper), one HvaCarouselPageFragment each, in a swipeable pager.
 */
class HvaCarouselCard(activity: Activity, account: BaseAccount, card: MessageTypes.CardType?) : MessageCardView(activity, account, card) {

    override fun createView(context: Context, accountInfo: AppAccountInfo, parent: ViewGroup): View {
        val view = LayoutInflater.from(activity).inflate(R.layout.hva_carousel_card, parent, false)
        val pager = view.findViewById<LeftSwipeViewPager>(R.id.hva_carousel_view_pager)
        // The cast throws if the hosting activity is not a FragmentActivity. The pages live in
        // that activity's support fragment manager.
        val host = activity as FragmentActivity
        // With this behaviour, only the page on screen reaches the resumed state; neighbouring
        // pages stay started.
        pager.adapter = object : FragmentStatePagerAdapter(host.supportFragmentManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount(): Int = HvaCarouselCard2.getCount()

            override fun getItem(position: Int): Fragment {
                val page = HvaCarouselPageFragment()
                val args = Bundle()
                // The position travels in the arguments bundle, so a page the state adapter
                // recreates after a restore still knows which page it is.
                args.putInt(HvaCarouselPageFragment.VIEW_PAGER_POSITION, position)
                page.arguments = args
                return page
            }
        }
        return view
    }
}
