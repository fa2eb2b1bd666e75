package com.obnevio.task.mine.info

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import app.auth.ServiceLevel
import app.config2.ConfigManager
import com.evernote.android.service.EvernoteJobIntentService
import com.evernote.client.EvernoteService
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.util.AppComponents
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import com.obnevio.login.LoginUtil
import java.text.SimpleDateFormat

class ProfileInfoFragment : BaseFragment() {
    /**
     * Created on first logout only, so the dialog is tied to the host activity at that time.
     */
    private val progressDialog: ProgressDialog by lazy {
        ProgressDialog( hostActivity )
    }

    private fun showRegisteredDate() {
        val registeredDate = requireView().findViewById<TextView>(R.id.task_profile_rt)
        // Formats the account's period as year-month-day in the device's default locale.
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val accountInfo =  account.info()
        val date = dateFormat.format(accountInfo.accountCreatedDate)
        registeredDate.text = date.toString()
    }

    /**
     * Shared with AccountTypeObserver. Only ServiceLevel.PLUS gets the premium label; every other
     * level gets the normal one.
     */
    internal fun buildAccountTypeLabel(): CharSequence {
        val accountInfo = AppComponents.accountManager().activeAccountOrDefault.info()
        return if (accountInfo.workspace == ServiceLevel.PLUS) {
            getString(R.string.userinfo_premium_text)
        } else {
            getString(R.string.userinfo_normal_text)
        }
    }

    /**
     * The field stays empty unless orderName is non-empty and isRetrying is true.
     */
    private fun showEmail() {
        var showEmail: CharSequence = ""
        val accountInfo = account.info()
        val email = accountInfo.email
        // This branch reads displayName but discards it, so it has no effect on the text.
        if (account.info().isEmailAvailable && account.info().isEmailVerified) {
            account.info().displayName
        }
        val txEmail = requireView().findViewById<TextView>(R.id.task_profile_email)
        if (!email.isNullOrEmpty() && account.info().isEmailAvailable) {
            showEmail = email
        }
        txEmail.text = showEmail.toString()
    }

    private fun showMobile() {
        // This text is always replaced just below, by either the add-binding prompt or the stored
        // value.
        requireView().findViewById<TextView>(R.id.task_profile_mobile).setText(R.string.mobile_bind_item_title)
        val accountInfo = account.info()
        val show = accountInfo.boundMobile
        // A null or empty stateName shows the prompt to add a number.
        if (show.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.task_profile_mobile).setText(R.string.mobile_bind_add)
        } else {
            requireView().findViewById<TextView>(R.id.task_profile_mobile).text = show.toString()
        }

        // The click listener is attached again on every resume. Each call replaces the previous
        // listener, so only one stays active.
        requireView().findViewById<LinearLayout>(R.id.task_profile_mobile_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                LoginUtil.startPhoneNumberManagement(hostActivity, "account_preference_page")
            }
        })
    }

    private fun showUserInfo() {
        requireView().findViewById<TextView>(R.id.mine_user_name).text = UserProfileManager.getInstance().nickname
        requireView().findViewById<TextView>(R.id.task_profile_account_type).text = buildAccountTypeLabel()
        requireView().findViewById<TextView>(R.id.task_profile_username).text = UserProfileManager.getInstance().nickname
    }

    /**
     * A logged-in profile uses the UserProfileManager avatar; otherwise homeNotebook is used as
     * the avatar source.
     */
    private fun showAvatar() {
        val imageView = requireView().findViewById<AvatarImageView>(R.id.mine_user_avatar)
        var avatarUrl: String? = null
        if (UserProfileManager.isLoggedIn()) {
            avatarUrl = UserProfileManager.getInstance().avatarUrl
        } else {
            avatarUrl = AppComponents.accountManager().activeAccountOrDefault.info().photoUrl
        }
        imageView.loadAvatar(avatarUrl)

        val avatarBadge = requireView().findViewById<ImageView>(R.id.mine_user_avatar_badge)
        val showAvatarBadge = !account.info().isNotLoggedIn && account.hasAvatarBadge()
        avatarBadge.visibility = if (showAvatarBadge) View.VISIBLE else View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_profile_info, container, false)
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Refreshes every field on return from other screens, for example phone management, so the
     * changes show up.
     */
    override fun onResume() {
        super.onResume()
        showUserInfo()
        showAvatar()
        showMobile()
        showRegisteredDate()
        showEmail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = requireView().findViewById<Toolbar>(R.id.mine_toolbar)
        setToolbar(toolbar)
        toolbar.setTitle("")
        toolbar.findViewById<TextView>(R.id.mine_toolbar_title)
            .setText(resources.getString(R.string.title_profile_info))

        // Fields are filled here too, so the view has content before the first resume.
        showUserInfo()
        showAvatar()
        showMobile()
        showRegisteredDate()
        showEmail()

        requireView().findViewById<LinearLayout>(R.id.task_profile_setting).setOnClickListener(SettingsClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.task_activate_code).setOnClickListener(ActivationCodeClickListener(this))
        requireView().findViewById<LinearLayout>(R.id.task_logout).setOnClickListener(LogoutClickListener(this))

        // Both rows are hidden unless their remote config flag is true.
        requireView().findViewById<LinearLayout>(R.id.task_activate_code).visibility =
            if (ConfigManager.getInstance().getConfig("show_activate_code", false)) View.VISIBLE else View.GONE
        requireView().findViewById<LinearLayout>(R.id.task_profile_setting).visibility =
            if (ConfigManager.getInstance().getConfig("show_personalized", false)) View.VISIBLE else View.GONE

        //监听服务等级是否有变化，有变化则立马更新ui
        account.info().getWorkspaceLive().observe(viewLifecycleOwner,
            AccountTypeObserver<Any?>(this@ProfileInfoFragment)
        )
    }

    /**
     * Starts logout on the service and shows a progress dialog that cannot be cancelled while it
     * runs.
     */
    companion object {
        internal fun logOut(fragment: ProfileInfoFragment) {
            val logoutIntent = Intent()
            logoutIntent.setAction("com.obnevio.action.LOG_OUT")
            AppComponents.accountManager().addAccountExtraToIntent(
                logoutIntent,
                fragment.account
            )
            EvernoteJobIntentService.enqueueWork(EvernoteService::class.java, logoutIntent)
            val progressDialog = fragment.progressDialog
            progressDialog.setMessage(fragment.getString(R.string.signing_out))
            progressDialog.isIndeterminate = true
            progressDialog.setCancelable(false)
            progressDialog.setCanceledOnTouchOutside(false)
            progressDialog.show()
        }
    }

    /**
     * The request code used when UserSetupActivity is started from the sign-out flow.
     */
    internal val userSetupRequestCode: Int = 4747

}
