package com.obnevio.task

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.ui.avatar.helper.AvatarLoader
import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.client.tracker.Tracker as Analytics
import com.evernote.ui.AccountInfoPreferenceFragment
import com.evernote.ui.BetterActivityInterface
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.EvernotePreferenceActivity
import com.evernote.ui.avatar.AvatarImageView
import com.evernote.ui.helper.NetworkHelper
import com.evernote.util.AppComponents
import buildinfo.BuildInfo
import com.evernote.constants.WebUrls
import com.evernote.util.SendLogTask
import com.evernote.util.ResponseModel
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.util.UserProfileManager
import com.obnevio.evertask.R
import com.obnevio.login.LoginUtil
import java.text.SimpleDateFormat
import java.util.HashMap

class TaskProfileFragment : BaseFragment() {

    private var viewCache: HashMap<Int, View>? = null
    /**
     * Request code that matches the password confirmation result in onActivityResult.
     */
    private val logOutRequestCode = 4747

    /**
     * Created on first use, with the activity current at that moment, and then reused for every
     * later sign-out.
     */
    private val progressDialog by lazy {
        ProgressDialog(activity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_task_profile, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    override fun onResume() {
        super.onResume()
        // Refreshed on each resume so changes made on other screens, such as mobile binding or
        // account info, show up when the user returns.
        updateVersionText()
        updateUserInfo()
        updateAvatar()
        updateMobile()
        updateRegisterTime()
        updateEmail()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar(getCachedView(R.id.mine_toolbar) as Toolbar)
        val toolbar = toolbar!!
        toolbar.title = ""
        toolbar.findViewById<TextView>(R.id.mine_toolbar_title).text =
            this.resources.getString(R.string.main_tab_account)
        updateUserInfo()
        updateAvatar()
        updateMobile()
        updateRegisterTime()
        updateEmail()
        /*
        设置
         */
        (getCachedView(R.id.task_profile_dark) as LinearLayout).setOnClickListener {
            openDarkModelSettings()
        }

        (getCachedView(R.id.task_profile_manage_account) as LinearLayout).setOnClickListener {
            openAccountInfo()
        }

        (getCachedView(R.id.task_profile_agreement) as LinearLayout).setOnClickListener {
            // The agreement row runs the update check, and the upgrade row below only redraws the
            // version label.
            checkForUpdates()
        }

        (getCachedView(R.id.task_profile_privacy) as LinearLayout).setOnClickListener {
            showPrivacyPolicy()
        }

        (getCachedView(R.id.task_logout) as LinearLayout).setOnClickListener {
            confirmSignOut()
        }

        (getCachedView(R.id.task_profile_upgrade) as LinearLayout).setOnClickListener {
            refreshVersionInfo()
        }

        (getCachedView(R.id.task_profile_log) as LinearLayout).setOnClickListener {
            sendLog()
        }
    }

    private fun openDarkModelSettings() {
        val ft = requireFragmentManager().beginTransaction()
        ft.replace(R.id.content, DarkModelFragment())
        ft.addToBackStack(null)
        ft.commit()
    }

    fun getCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        cache[id]?.let { return it }
        val view = view?.findViewById<View>(id) ?: return null
        cache[id] = view
        return view
    }

    /**
     * 账号信息
     */
    private fun updateRegisterTime() {
        // The caller must have the view inflated; a null from getCachedView fails this cast.
        val tvDate: TextView = getCachedView(R.id.task_profile_rt) as TextView
        val currentAccount = account
        val publicInfo = currentAccount.info()
        // The date uses the device's default locale and time zone.
        tvDate.text = SimpleDateFormat("yyyy-MM-dd").format(publicInfo.getAccountCreatedDate()).toString()
    }

    //邮箱
    private fun updateEmail() {
        var emailDesc: CharSequence?
        val publicInfo = account.info()
        emailDesc = publicInfo.getEmail()
        val publicInfo1 = account.info()
        // Refreshing the email does not change emailDesc; the value shown is the one read above,
        // so a refreshed address appears on a later call.
        if (publicInfo1.isEmailAvailable()) {
            val currentAccount = account
            if (currentAccount.info().isEmailVerified()) {
                val publicInfo2 = account.info()
                publicInfo2.getDisplayName()
            }
        }
        val emailDescView = getCachedView(R.id.task_profile_email) as TextView
        // A missing, empty or hidden email all show as blank text.
        if (emailDesc == null || emailDesc.isEmpty()) {
            emailDesc = ""
        } else {
            val publicInfo3 = account.info()
            if (!publicInfo3.isEmailAvailable()) {
                emailDesc = ""
            }
        }
        emailDescView.text = emailDesc.toString()
    }

    //手机绑定
    private fun updateMobile() {
        var checkBuild: CharSequence?
        val username = getCachedView(R.id.task_profile_mobile) as TextView
        username.setText(R.string.mobile_bind_item_title)
        val currentAccount = account
        val publicInfo = currentAccount.info()
        checkBuild = publicInfo.getBoundMobile()
        // With no bound number the label reads as an add-binding prompt; otherwise the number
        // itself is shown.
        if (checkBuild == null || checkBuild.length == 0) {
            val mobileBindItem = getCachedView(R.id.task_profile_mobile) as TextView
            mobileBindItem.setText(R.string.mobile_bind_add)
        } else {
            val mobileBindItem = getCachedView(R.id.task_profile_mobile) as TextView
            mobileBindItem.text = checkBuild.toString()
        }
        val mobileLayout =
            getCachedView(R.id.task_profile_mobile_ll) as LinearLayout
        mobileLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Uses activity at click time, which can be null if the fragment was detached.
                LoginUtil.startPhoneNumberManagement(activity, "account_preference_page")
            }
        })
    }

    internal fun updateVersionText() {

        var versionText = ""
        try {
            val pm = (mActivity as EvernoteFragmentActivity).packageManager
            val packageInfo = pm.getPackageInfo(
                (mActivity as EvernoteFragmentActivity).packageName,
                0
            )
            val versionName: String = packageInfo.versionName
            // Stays the plain version name if the feature checks below fail
            versionText = versionName
            // At most one suffix is added, checked in the order CI, Dev, Beta; for example "1.2.0"
            // becomes "1.2.0 Beta".
            versionText = if (AppComponents.features().isCiBuild()) versionName + " CI" else if (AppComponents.features().isDevBuild()) versionName + " Dev" else if (AppComponents.features().isBetaBuild()) versionName + " Beta" else versionName

            // CI and Beta builds add revision and hash, e.g. "1.2.0 Beta <build/hash>"; Dev builds
            // get no build info.
            if (AppComponents.features().isCiBuild() || AppComponents.features().isBetaBuild()) {
                val props =
                    BuildInfo.getInstance(Evernote.getEvernoteApplicationContext())
                val buildName = (mActivity as EvernoteFragmentActivity).resources.getString(
                    R.string.build,
                    props.getValue(
                        BuildInfo.Key.REVISION
                    )
                )
                versionText =
                    versionText + " <" + buildName + "/" + props.getProperty(
                        "GIT_HASH"
                    ) + ">"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val versionTextLabel = getCachedView(R.id.mine_current_version) as TextView
        versionTextLabel.text =
            (mActivity as EvernoteFragmentActivity).resources.getString(
                R.string.version_number,
                versionText
            )
    }

    private fun checkForUpdates() {
        val tvCus = getCachedView(R.id.mine_current_version) as TextView
        // The same label shows progress and errors, so the version text stays hidden until
        // updateVersionText runs again, on resume or the upgrade row.
        tvCus.text = getString(R.string.checking_for_updates)

        if (NetworkHelper.isOffline(mActivity)) {
            val version = getCachedView(R.id.mine_current_version) as TextView
            version.text = getString(R.string.network_is_unreachable)
            Analytics.trackEvent(
                "settings",
                "support",
                "check_update",
                0L
            )
        } else {
            // CheckUpdatesCallback takes this fragment, so its result can reach the fragment once
            // the check finishes.
            ResponseModel.checkUpdateWithListener(
                activity,
                CheckUpdatesCallback(this),
                2
            )
        }
    }

    private fun openAccountInfo() {
        val intent = Intent()
        intent.setClass(requireContext(), EvernotePreferenceActivity::class.java)
        intent.putExtra(
            ":android:show_fragment",
            AccountInfoPreferenceFragment::class.java.name
        )
        AppComponents.accountManager().addAccountToIntent(intent, account)
        Analytics.trackEvent(
            "internal_android_click",
            "NoteListFragment",
            "accountInfo",
            0L
        )

        // CLEAR_TOP reuses an existing preference activity in the task rather than stacking
        // another copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun refreshVersionInfo() {
        updateVersionText()
    }

    private fun showPrivacyPolicy() {
        val message = String.format(
            getString(R.string.privacy_policy_msg),
            WebUrls.getPrivacyUrl(account.info().getServiceUrl())
        )
        val dialog =
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.activity_log)
                .setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(
                    R.string.ok,
                    DialogInterface.OnClickListener { _, _ ->
                        sendLog()
                    })
                .setNegativeButton(
                    R.string.cancel,
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                )
                .create()
        // The message view exists only after show(), so the movement method is set in the show
        // listener.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(viewDialog: DialogInterface) {
                // Makes the links in the message clickable
                val tv = dialog.findViewById<TextView>(android.R.id.message)
                tv?.movementMethod = LinkMovementMethod.getInstance()
            }
        })
        dialog.show()
    }

    private fun sendLog() {
        // Logs are sent only from hosts implementing BetterActivityInterface; any other activity
        // makes this a no-op.
        if (activity is BetterActivityInterface) {
            val sendLogTask =
                SendLogTask((activity as BetterActivityInterface))
            sendLogTask.attachActivity((activity as BetterActivityInterface))
            sendLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        }
    }

    private fun confirmSignOut() {
        val unsyncNotes = account.notes().getUnsyncedNoteCount()
        // The stronger warning appears when there are unsynced notes or other unsynced changes.
        val resId =
            if (unsyncNotes <= 0 && !account.info().isSearchIndexingInProgress()) R.string.sign_out_conf else R.string.sign_out_conf_unsync_notes
        val builder =
            AlertDialog.Builder(
                ContextThemeWrapper(
                    activity,
                    R.style.StandardDialogTheme
                )
            )
                .setMessage(resId)
                .setTitle(R.string.sign_out)
                .setPositiveButton(
                    R.string.yes,
                    DialogInterface.OnClickListener { dialog, _ ->
                        dialog.dismiss()
                        // Unsynced changes require password confirmation first; onActivityResult
                        // then signs out.
                        if (account.info().isSearchIndexingInProgress()) {
                            startActivityForResult(
                                Intent("com.obnevio.action.CONFIRM_PASSWORD"),
                                logOutRequestCode
                            )
                        } else {
                            performLogOut()
                        }
                    })
                .setNegativeButton(
                    R.string.no,
                    DialogInterface.OnClickListener { dialog, _ -> dialog.dismiss() }
                )
        builder.create().show()
    }

    private fun performLogOut() {
        val intent = Intent("com.obnevio.action.LOG_OUT")
        AppComponents.accountManager().addAccountToIntent(intent, account)
        // Sign-out runs in EvernoteService; the dialog below only blocks input, and nothing here
        // ever dismisses it.
        EvernoteService.enqueue(intent)

        progressDialog.apply {
            setMessage(getString(R.string.signing_out))
            isIndeterminate = true
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Sign-out follows only a successful password confirmation for this request code.
        if (requestCode == logOutRequestCode && resultCode == Activity.RESULT_OK) {
            performLogOut()
        }
    }

    /**
     * 用户头像
     */
    private fun updateAvatar() {
        //头像设置
        val avatar = getCachedView(R.id.mine_user_avatar) as AvatarImageView
        AvatarLoader.loadAvatar(avatar)

        //头像角标
        val mBadge = getCachedView(R.id.mine_user_avatar_badge) as ImageView
        // The badge shows only while the account is signed in and has an avatar badge.
        mBadge.visibility = if (!account.info().isNotLoggedIn() && account.hasAvatarBadge()) View.VISIBLE else View.GONE
    }

    /**
     * 用户信息
     */
    private fun updateUserInfo() {

        val username = getCachedView(R.id.mine_user_name) as TextView
        username.text = UserProfileManager.getInstance().getNickname()

        val bussName = getCachedView(R.id.task_profile_account_type) as TextView
        val type = account.info().getServiceLevel()
        // The mapping goes by ordinal, so reordering the service-level enum changes the labels;
        // ordinals 0 and 5 both show basic.
        val status = when (type.ordinal) {
            0 -> {
                getString(R.string.redesign_account_basic)
            }
            1 -> {
                getString(R.string.redesign_account_plus)
            }
            2 -> {
                // A signed-in account with an avatar badge shows its business e-mail instead of the
                // generic premium label.
                if (!account.info().isNotLoggedIn() && account.hasAvatarBadge()) {
                    account.
                    info()
                        .getBusinessUserEmail()
                } else {
                    getString(R.string.redesign_account_premium)
                }
            }
            3 -> {
                getString(R.string.redesign_account_business)
            }
            4 -> {
                getString(R.string.redesign_account_pro)
            }
            5 -> {
                getString(R.string.redesign_account_basic)
            }
            else -> throw NoWhenBranchMatchedException()
        }
        bussName.text = status

        val employeeName = getCachedView(R.id.task_profile_username) as TextView
        employeeName.text = UserProfileManager.getInstance().getNickname()
    }
}
