/*
 * Presents the app's privileges as a swipeable pager of twelve fixed items, with wrap-around arrow
 * buttons and a "current/total" indicator. onCreate builds the item list, hands it to
 * PrivilegePagerAdapter, wires page changes and arrow clicks to updateIndicator, and finally jumps
 * to the page index passed in the intent. The companion launch maps a Privilege to that index, so
 * its numbers must match positions in the item list. initToolbar swaps the title for PLUS
 * accounts, and a link opens OrderHistoryActivity with the same offer code.
 */
package com.obnevio.vip.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager2.widget.ViewPager2
import app.privilege.Privilege
import app.privilege2.PrivilegeItem
import app.auth.ServiceLevel
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.vip.ui.view.PrivilegePagerAdapter
import extensions.getOfferCode

class PrivilegeActivity : EvernoteFragmentActivity() {
    private lateinit var privilegeAdapter: PrivilegePagerAdapter
    private var offerCode: String? = null

    override fun initToolbar() {
        super.initToolbar()
        // The toolbar's navigation icon closes this screen.
        findViewById<Toolbar>(R.id.toolbar_privilege_back).setNavigationOnClickListener { finish() }
        val account = AppComponents.accountManager().account
        val accountInfo = account.info()
        // Only PLUS changes the title; other service levels keep the layout's default text.
        if (accountInfo.serviceLevel == ServiceLevel.PLUS) {
            findViewById<TextView>(R.id.toolbar_task_payment_title).text =
                getString(R.string.premium_account_privileges)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        offerCode = intent.getOfferCode()
        findViewById<TextView>(R.id.goto_history).setOnClickListener {
            Tracker.trackEvent("payment", "click_purchase_history", offerCode ?: "", null)
            startActivity(Intent(this, OrderHistoryActivity::class.java).also {
                // orEmpty passes "" rather than null when no offer code arrived.
                it.putExtra("OfferCode", offerCode.orEmpty())
            })
        }
        privilegeAdapter = PrivilegePagerAdapter(this)
        findViewById<ViewPager2>(R.id.privilege_viewpager).adapter = privilegeAdapter
        // Order matters because launch maps privileges to these positions: index 2 is the chongfu
        // item and index 7 the fanqie item. Index 11 reuses the guanlian drawable with the matrix
        // texts, and the last argument is true only for the xitong and tixing items.
        val items = arrayListOf(
            PrivilegeItem(
                R.drawable.privilege_qingdan,
                getString(R.string.privilege_qingdan_title),
                getString(R.string.privilege_qingdan_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_renwu,
                getString(R.string.privilege_renwu_title),
                getString(R.string.privilege_renwu_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_chongfu,
                getString(R.string.privilege_chongfu_title),
                getString(R.string.privilege_chongfu_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_richeng,
                getString(R.string.privilege_richeng_title),
                getString(R.string.privilege_richeng_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_rili,
                getString(R.string.privilege_rili_title),
                getString(R.string.privilege_rili_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_xitong,
                getString(R.string.privilege_xitong_title),
                getString(R.string.privilege_xitong_desc),
                true
            ),
            PrivilegeItem(
                R.drawable.privilege_bgm,
                getString(R.string.privilege_bgm_title),
                getString(R.string.privilege_bgm_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_fanqie,
                getString(R.string.privilege_fanqie_title),
                getString(R.string.privilege_fanqie_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_liuliang,
                getString(R.string.privilege_liuliang_title),
                getString(R.string.privilege_liuliang_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_guanlian,
                getString(R.string.privilege_guanlian_title),
                getString(R.string.privilege_guanlian_desc),
                false
            ),
            PrivilegeItem(
                R.drawable.privilege_tixing,
                getString(R.string.privilege_tixing_title),
                getString(R.string.privilege_tixing_desc),
                true
            ),
            PrivilegeItem(
                R.drawable.privilege_guanlian,
                getString(R.string.privilege_matrix_title),
                getString(R.string.privilege_matrix_desc),
                false
            ),
        )

        privilegeAdapter.updatePrivileges(items)

        // Swipes and programmatic page changes both refresh the indicator through this callback.
        findViewById<ViewPager2>(R.id.privilege_viewpager).registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                updateIndicator(position)
            }

        })
        findViewById<ImageView>(R.id.viewpager_right_arrow).setOnClickListener {
            //滑动到下一页
            val viewPager = findViewById<ViewPager2>(R.id.privilege_viewpager)
            // Wraps forward: with 12 pages, page 11 goes to 0.
            viewPager.currentItem = (viewPager.currentItem + 1) % privilegeAdapter.itemCount
            updateIndicator(viewPager.currentItem)
        }
        findViewById<ImageView>(R.id.viewpager_left_arrow).setOnClickListener {
            //滑动到上一页
            val viewPager = findViewById<ViewPager2>(R.id.privilege_viewpager)
            // Adding itemCount before the modulo keeps the result non-negative: from page 0 with
            // 12 pages, (0 - 1 + 12) % 12 = 11.
            viewPager.currentItem =
                (viewPager.currentItem - 1 + privilegeAdapter.itemCount) % privilegeAdapter.itemCount
            updateIndicator(viewPager.currentItem)
        }
        Tracker.trackEvent("payment", "show_more_privilege", offerCode ?: "", null)
        // Defaults to page 0 when the extra is missing. It is applied after the items are handed
        // to the adapter, and without animation, so the pager opens directly on the target page.
        var targetPrivilege = intent.getIntExtra(TARGET_PRIVILEGE_NUM, 0)
        findViewById<ViewPager2>(R.id.privilege_viewpager).setCurrentItem(targetPrivilege, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privilege
    }

    override fun isPinLockable(): Boolean {
        return false
    }

    companion object {
        private const val TARGET_PRIVILEGE_NUM = "TARGET_PRIVILEGE_NUM"

        @JvmStatic
        fun launch(context: Context?, privilege: Privilege?, offerCode: String?) {
            // Page of the privilege pager to open first
            val number: Int = when (privilege) {
                // Each number is a position in the item list built in onCreate. TOMATO_STATISTICS
                // and CLOUD_SYNC share page 7, and null or any unlisted privilege opens page 0.
                Privilege.RECURRING_TASK -> 2
                Privilege.SUBSCRIBE_SYSTEM_CALENDAR -> 5
                Privilege.MORE_CALENDAR_VIEW -> 4
                Privilege.TOMATO_BGM -> 6
                Privilege.TOMATO_STATISTICS,
                Privilege.CLOUD_SYNC -> 7

                else -> 0
            }
            // Unlike the activity's own events, this passes offerCode as is, possibly null.
            Tracker.trackEvent("payment", "click_more_privilege", offerCode, null)
            // A null context skips the launch, though the click event above has already been
            // tracked.
            context?.startActivity(Intent(context, PrivilegeActivity::class.java).apply {
                putExtra(TARGET_PRIVILEGE_NUM, number)
                putExtra("OfferCode", offerCode)
            })
        }
    }

    private fun updateIndicator(position: Int) {
        // Converts the zero-based position to a one-based label: position 0 with 12 items shows
        // "1/12", and the modulo keeps the number within the count.
        val index = (position % privilegeAdapter.itemCount) + 1
        findViewById<TextView>(R.id.privilege_indicator).text =
            "$index/${privilegeAdapter.itemCount}"
    }
}
