/*
 * Shows the profile About screen and connects each of its rows to a click handler that opens
 * terms, privacy, log sending, contact info or a support ticket. The support ticket address is
 * fixed from the active account when the fragment is constructed, and the companion builds the
 * ticket URL from it. Row handlers receive the fragment itself, so they can read its account,
 * activity and support URL. Views are wired only after the layout is inflated, in onViewCreated.
 */
package com.obnevio.task.mine.about

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.auth.ServiceLevel
import com.evernote.ui.WebActivity
import com.evernote.util.AppComponents
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import java.text.SimpleDateFormat
import java.util.Date

class ProfileAboutFragment : BaseFragment() {

    /**
     * Assigned once in init from the account active at construction; a later account switch does
     * not update it.
     */
    private var supportUrl: String

    companion object {
        const val DEFAULT_VALUE = 0

        /**
         * Open url to commit question.
         */
        @JvmStatic
        fun openSupportTicket(fragment: ProfileAboutFragment) {
            // The base URL already ends with "?", so the query parameters appended below follow
            // it.
            val builder: Uri.Builder = Uri.parse(fragment.supportUrl).buildUpon()
            // Any exception while reading account details is swallowed, so the ticket still opens
            // with only the application and date parameters.
            runCatching {
                if (AppComponents.accountManager() != null &&
                    AppComponents.accountManager().hasActiveAccount()
                ) {
                    builder
                        .appendQueryParameter("uid", "${AppComponents.accountManager().activeAccountOrDefault.info()
                            .accountNumber}")
                        .appendQueryParameter("em", AppComponents.accountManager().activeAccountOrDefault.info().getEmail())
                        .appendQueryParameter("un", AppComponents.accountManager().activeAccountOrDefault.info().username)
                        .appendQueryParameter("sla", fragment.planCode)
                }
            }
            // These two parameters are added whether or not the account block above succeeded.
            builder.appendQueryParameter("application", "EverTaskAndroid")
                .appendQueryParameter("createdate", SimpleDateFormat("yyyyMMdd").format(Date()))
            fragment.startActivity(WebActivity.createWorkOrderIntent(fragment.mActivity, builder.build(), true))
        }
    }

    // Support code for the current account's service level.
    private val planCode: String
        get() {
            // Any service level not listed here yields an empty string, which is still sent as the
            // sla parameter.
            return when (AppComponents.accountManager().activeAccountOrDefault.info().serviceLevel) {
                ServiceLevel.BASIC -> "f368c7a8d"
                ServiceLevel.PLUS -> "pl3hk2osn7"
                ServiceLevel.PREMIUM -> "p3fd9f8e4"
                ServiceLevel.PRO -> "eh68e45i7"
                else -> ""
            }
        }

    /**
     * Runs during construction, so the account manager must already have an active or default
     * account here.
     */
    init {

        supportUrl = AppComponents.accountManager().activeAccountOrDefault.info()
            .serviceUrl + "/contact/support/ticket/?"
    }

    /**
     * Needs the inflated view, so it must run only after onCreateView has returned a view.
     */
    private fun setupViews() {
        setToolbar(requireView().findViewById<Toolbar>(R.id.mine_toolbar))
        // The toolbar's own title is blanked so that only the separate title text view shows the
        // screen name.
        toolbar!!.title = ""
        toolbar!!.findViewById<TextView>(R.id.mine_toolbar_title).text = this.resources.getString(R.string.title_profile_about)
        requireView().findViewById<LinearLayout>(R.id.task_profile_agreement).setOnClickListener(
            TermsOfServiceListener(this)
        )
        requireView().findViewById<LinearLayout>(R.id.task_profile_privacy).setOnClickListener(
            PrivacyPolicyListener(this)
        )

        requireView().findViewById<LinearLayout>(R.id.task_profile_log).setOnClickListener(
            PrivacyPolicyDialogListener(this)
        )
        requireView().findViewById<LinearLayout>(R.id.task_profile_contact).setOnClickListener(
            ContactUsDialogListener(this)
        )
        requireView().findViewById<LinearLayout>(R.id.task_profile_commit_question).setOnClickListener(
            SupportTicketListener(this)
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profile_about, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
}
