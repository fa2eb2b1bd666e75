/*
 * Lets the user pick a light, dark or follow-system appearance from a radio group. Before Android
 * Q the follow-system button is hidden and the group starts from useDarkTheme; from Q on it starts
 * from storedModeId. Picking light or dark calls changeNightModel at once, while picking
 * follow-system opens a dialog that writes the preferences only on apply. Cancelling puts the
 * group back on the stored mode, with ignoreCheckChange set so the listener ignores that change.
 * Views are fetched through getCachedView, which keeps each one until onDestroyView clears the
 * cache.
 */
package com.obnevio.task

import android.content.DialogInterface
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.evernote.AppPreferences
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.helper.ENAlertDialogBuilder
import com.obnevio.base.BaseFragment
import com.obnevio.evertask.R
import java.util.HashMap

class DarkModelFragment : BaseFragment() {
    /**
     * Views keyed by id, filled lazily by getCachedView and cleared in onDestroyView so a new view
     * hierarchy never gets views from the old one.
     */
    private var viewCache: HashMap<Int, View>? = null
    /**
     * Id of the most recently checked button, read by the dialog's apply button; it is updated
     * even while ignoreCheckChange is set.
     */
    private var selectedMode = 0
    /**
     * True only inside restoreCheckedMode, so that a check made by the code does not call
     * changeNightModel again or reopen the dialog.
     */
    private var ignoreCheckChange = false
    private val isPreQ by lazy {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_dark, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setToolbar(getCachedView(R.id.toolBar) as Toolbar)
        val toolbar = toolbar!!
        toolbar.title = ""

        toolbar.findViewById<TextView>(R.id.toolbar_title).text =
            this.resources.getString(R.string.dark_model_title)

        // The initial check happens before the listener is attached below, so showing the screen
        // never changes the night mode by itself.
        when {
            isPreQ -> {
                getCachedView(R.id.rb_follow_model)!!.visibility = View.GONE
                (getCachedView(R.id.rg_dark) as RadioGroup).check(
                        if (AppPreferences.useDarkTheme.value) {
                            R.id.rb_dark_model
                        } else {
                            R.id.rb_light_model
                        }
                )
            }
            else -> {
                getCachedView(R.id.rb_follow_model)!!.visibility = View.VISIBLE
                (getCachedView(R.id.rg_dark) as RadioGroup).check(storedModeId())
            }
        }

        (getCachedView(R.id.rg_dark) as RadioGroup).setOnCheckedChangeListener { _, checkedId ->
            selectedMode = checkedId
            // selectedMode is assigned before this guard, so after a restore it holds the stored
            // button's id rather than follow-system.
            if (ignoreCheckChange) return@setOnCheckedChangeListener
            if (isPreQ) {
                when (checkedId) {
                    R.id.rb_light_model -> {
                        EvernoteFragmentActivity.changeNightModel(false, activity)
                    }
                    R.id.rb_dark_model -> {
                        EvernoteFragmentActivity.changeNightModel(true, activity)
                    }
                }
            } else {
                when (checkedId) {
                    R.id.rb_follow_model -> {
                        // Nothing is saved here; the prefs change only if the dialog's apply
                        // button is pressed, and cancelling puts the radio group back on the
                        // stored mode.
                        showRestartDialog()
                    }
                    R.id.rb_light_model -> {
                        EvernoteFragmentActivity.changeNightModel(false, activity)
                    }
                    R.id.rb_dark_model -> {
                        EvernoteFragmentActivity.changeNightModel(true, activity)
                    }
                }
            }
        }

    }

    private fun showRestartDialog() {
        // If the fragment has no activity, no dialog appears and the group stays on follow-system
        // without saving anything.
        activity?.let {
            ENAlertDialogBuilder(it)
                    .setMessage(R.string.dark_mode_restart_app_tip)
                    .setPositiveButton(
                            R.string.apply, DialogInterface.OnClickListener { _, _ ->
                        when (selectedMode) {
                            // Apply acts only while follow-system is still the selection. It sets
                            // useFollowSystem true and useDarkTheme false, then applies the light
                            // night model.
                            R.id.rb_follow_model -> {
                                AppPreferences.useFollowSystem.value = true
                                AppPreferences.useDarkTheme.value = false
                                EvernoteFragmentActivity.changeNightModel(false, it)
                            }
                        }
                    }
                    )
                    .setNegativeButton(
                            R.string.cancel,
                            DialogInterface.OnClickListener { dialog, _ ->
                                dialog.dismiss()
                                // The cancel listener set below handles Back and outside taps, so
                                // every way of leaving the dialog except apply restores the stored
                                // mode.
                                restoreCheckedMode()
                            }
                    )
                    .create()
                    .apply { setOnCancelListener { restoreCheckedMode() } }
                    .show()
        }
    }

    private fun restoreCheckedMode() {
        // Returns quietly when the view is gone, for example if the dialog outlives the fragment's
        // view.
        val group = getCachedView(R.id.rg_dark) as? RadioGroup ?: return
        ignoreCheckChange = true
        // RadioGroup.check calls the listener synchronously. For example, with dark stored, a user
        // who taps follow-system and then cancels gets rb_dark_model re-checked, and the listener
        // returns early.
        group.check(storedModeId())
        ignoreCheckChange = false
    }

    /** The button of the stored mode; follow-system wins even when USE_DARK_THEME is also true. */
    private fun storedModeId(): Int = when {
        // For example, useFollowSystem true with useDarkTheme true gives rb_follow_model; both
        // false gives rb_light_model.
        AppPreferences.useFollowSystem.value -> R.id.rb_follow_model
        AppPreferences.useDarkTheme.value -> R.id.rb_dark_model
        else -> R.id.rb_light_model
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache?.clear()
    }

    fun getCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View>().also { viewCache = it }
        cache[id]?.let { return it }
        // A missing view or id returns null without being cached, so a later call tries
        // findViewById again.
        val view = view?.findViewById<View>(id) ?: return null
        cache[id] = view
        return view
    }
}
