/*
 * A search bar with shortcut, tag and reminder buttons for the home header. Its search label reads
 * personal by default, or names the business when the current account is premium or business with
 * a non-empty business name; setNoteBookName and updateAccount reapply that rule. Clicking search
 * opens SearchActivity scoped to the notebook guid stored in SharedString when one is set; the
 * other buttons open their list activities and record a tracker event.
 */
package com.obnevio.home.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.evernote.client.BaseAccount
import com.evernote.client.tracker.Tracker
import com.evernote.ui.SearchActivity
import com.evernote.util.AppComponents
import com.obnevio.evertask.R
import com.obnevio.reminder.ReminderListActivity
import com.obnevio.shortcut.ShortcutListActivity
import com.obnevio.tags.TagsListActivity
import app.prefs.SharedString

class HomeHeaderSelectBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener {
    /**
     * Sent as IS_LINKED when the reminder list opens; nothing in this view changes it from false.
     */
    var linked = false
    /**
     * Reused by every reminder click, so keys added by other code stay in later intents.
     */
    var bundle = Bundle()

    init {
        // attachToRoot true makes this RelativeLayout the parent of the inflated children, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.home_header_select_bar_view, this, true)
        findViewById<TextView>(R.id.home_header_select_bar_view_search).setOnClickListener(this)
        findViewById<ImageView>(R.id.shortcut_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.tags_entrance).setOnClickListener(this)
        findViewById<ImageView>(R.id.reminder_entrance).setOnClickListener(this)
        val account = AppComponents.accountManager().account
        updateReminderEntrance(account)

        val noteBookName = findViewById<TextView>(R.id.home_header_select_bar_view_search)
        noteBookName.text = context.getString(R.string.search_personal)
        if (AppComponents.accountManager().account.isPremiumOrBusiness) {
            AppComponents.accountManager().account.info().businessName?.let {
                if (!TextUtils.isEmpty(it)) {
                    noteBookName.text = context.getString(R.string.search_business, it)
                }
            }
        }
    }

    private fun updateReminderEntrance(account: BaseAccount) {
        val info = account.info()
        // The reminder button is hidden only when the account both reports not logged in and is
        // premium or business.
        val isNotePro = info.isNotLoggedIn && account.isPremiumOrBusiness

        val reminderEntrance = findViewById<ImageView>(R.id.reminder_entrance)

        reminderEntrance.visibility = if (isNotePro) GONE else VISIBLE
    }

    fun updateAccount(account: BaseAccount) {
        updateReminderEntrance(account)

        val noteBookName = findViewById<TextView>(R.id.home_header_select_bar_view_search)
        noteBookName.text = context.getString(R.string.search_personal)
        // The label checks the account manager's current account, not the account passed in, which
        // only drives the reminder button.
        if (AppComponents.accountManager().account.isPremiumOrBusiness) {
            AppComponents.accountManager().account.info().businessName?.let {
                if (!TextUtils.isEmpty(it)) {
                    noteBookName.text = context.getString(R.string.search_business, it)
                }
            }
        }
    }

    override fun onClick(v: View?) {
        if (null == v) { return }
        when (v.id) {
            R.id.home_header_select_bar_view_search -> {
                val it = Intent()
                it.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                it.setClass(context, SearchActivity::class.java)
                // -1 marks a search with no notebook context; it is replaced by 1 when a notebook
                // guid is stored.
                it.putExtra("SEARCH_CONTEXT", -1)
                if (!TextUtils.isEmpty(SharedString.get())) {
                    it.putExtra("SEARCH_CONTEXT", 1)
                    // A local value, separate from the linked field; true sends the guid as
                    // LINKED_NB, false as NB_GUID.
                    val linked = AppComponents.accountManager()
                        .account.notebooks()
                        .existsInRemoteNotebooks(SharedString.get())
                    it.putExtra(
                        "SEARCH_CONTEXT_QUERY",
                        AppComponents.accountManager()
                            .account.notebooks()
                            .getSearchContextQuery(SharedString.get(), linked)
                    )
                    if (linked) {
                        it.putExtra("LINKED_NB", SharedString.get())
                    } else {
                        it.putExtra("NB_GUID", SharedString.get())
                    }
                }
                context.startActivity(it)
            }
            R.id.shortcut_entrance -> {
                val intent = Intent()
                intent.setClass(context, ShortcutListActivity::class.java)
                context.startActivity(intent)
                Tracker.trackEventWithExtras("redesign", "homepage", "shortcut_list_click", null)
            }
            R.id.tags_entrance -> {
                val intent = Intent()
                intent.setClass(context, TagsListActivity::class.java)
                context.startActivity(intent)

                Tracker.trackEvent("internal_android_click", "HomeDrawerFragment", "TagsList", 0L)
            }
            R.id.reminder_entrance -> {
                val intent = Intent()
                // Overwritten on each click, so the bundle always carries the current linked
                // field.
                bundle.putBoolean("IS_LINKED", linked)
                intent.putExtras(bundle)
                intent.setClass(context, ReminderListActivity::class.java)
                context.startActivity(intent)

                Tracker.trackEvent("reminder", "reminder_organization", "collapse_header", 0L) // 收起 header
            }
        }
    }

    fun setNoteBookName(noteBookName: String) {
        // An empty name or the localized all-notes name falls back to the account-based label; any
        // other name, such as a notebook title, goes into the search_business template.
        if (TextUtils.isEmpty(noteBookName) || noteBookName == this.resources.getString(R.string.all_notes)) {
            findViewById<TextView>(R.id.home_header_select_bar_view_search).text = context.getString(R.string.search_personal)
            if (AppComponents.accountManager().account.isPremiumOrBusiness) {
                AppComponents.accountManager().account.info().businessName?.let {
                    if (!TextUtils.isEmpty(it)) {
                        findViewById<TextView>(R.id.home_header_select_bar_view_search).text = context.getString(R.string.search_business, it)
                    }
                }
            }
        } else {
            findViewById<TextView>(R.id.home_header_select_bar_view_search).text = context.getString(R.string.search_business, noteBookName)
        }
    }
}
