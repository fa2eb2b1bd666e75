/*
 * Collects a name for a new cooperation space and sends a create request for it. Typing updates
 * the trimmed name and recolours the create button, which lives in the toolbar menu's action view
 * and is only found and wired in onPrepareMenu; onResume invalidates the menu so that preparation
 * runs once the view exists. Pressing create with a non-empty name disables the button, shows a
 * blocking progress dialog and calls SpaceRequest. Success closes the host activity and posts an
 * RxBus event, while failure re-enables the button and may show a toast with the error code.
 */
package com.evernote.ui.cooperation

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.widget.SimpleTextWatcher
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.evertask.R
import com.obnevio.velvitra.request.SpaceRequest
import com.obnevio.retrofit.error.ErrorHandler
import app.callback.FailureCallback
import com.obnevio.rxbus.RxBus
import converter.ConverterTypes

class CreateCooperationSpaceFragment : EvernoteFragment() {

    /**
     * Trimmed text of the name field, or null before the first edit; the click handler ignores the
     * press while it is null or empty.
     */
    private var spaceName: String? = null
    private lateinit var nameInput: EditText
    /**
     * Null until onPrepareMenu finds the create action view, so the text watcher checks it before
     * recolouring.
     */
    private var createButton: TextView? = null

    override fun getDialogId(): Int {
        return 6075
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.new_space)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        Tracker.trackEvent("SPACE", "Create_Space_Page", "ShowPage", null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = (createThemedContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as
                LayoutInflater).inflate(R.layout.create_cooperation_space_layout, container, false) as ViewGroup
        setToolbar(rootView.findViewById(R.id.toolbar))
        toolbar!!.setNavigationIcon(R.drawable.vd_close_create_cooperation_space)
        nameInput = rootView.findViewById(R.id.input_cooperation_space_name)
        nameInput.isFocusable = true
        nameInput.isFocusableInTouchMode = true
        nameInput.requestFocus()
        if (getHostActivity() != null) {
            // Keeps the soft keyboard shown for the focused name field.
            getHostActivity()!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        nameInput.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                spaceName = editable.toString()
                // Trimming happens after the empty check, so "  Team " becomes "Team", and
                // whitespace alone becomes an empty string, which then picks the disabled colour
                // below.
                if (!TextUtils.isEmpty(spaceName)) {
                    spaceName = spaceName!!.trim()
                }
                if (createButton != null) {
                    createButton!!.setTextColor(context!!.resources
                            .getColor(if (TextUtils.isEmpty(spaceName)) R.color.co_space_create_btn_unable else R.color.en_green))
                }
            }
        })
        return rootView
    }

    override fun onResume() {
        super.onResume()
        if (getHostActivity() != null) {
            getHostActivity()!!.invalidateOptionsMenu()
        }
    }

    override fun onPrepareMenu(menu: Menu) {
        // Only the first item with the create id is wired, then the loop stops.
        val itr = ToolbarUtils.getMenuItems(menu).iterator()
        while (itr.hasNext()) {
            val item = itr.next()
            if (item.itemId == R.id.create) {
                createButton = item.actionView.findViewById(R.id.create_btn)
                createButton!!.setOnClickListener {
                    if (TextUtils.isEmpty(spaceName)) return@setOnClickListener
                    // The disabled button and the non-cancelable dialog stop a second request from
                    // being sent while one is pending; onError undoes both.
                    createButton!!.isEnabled = false
                    val loadingUI = ProgressDialog(context)
                    loadingUI.setMessage(getString(R.string.please_wait))
                    loadingUI.isIndeterminate = true
                    loadingUI.setCancelable(false)
                    loadingUI.show()
                    // A SpaceRequest is created and stored only when getInstance returns null, so
                    // the call below finds an instance.
                    SpaceRequest.getInstance() ?: synchronized(SpaceRequest::class.java) {
                        SpaceRequest.setInstance(SpaceRequest())
                    }
                    SpaceRequest.getInstance()!!.createSpace(spaceName!!, object : FailureCallback {
                        override fun onCancel() {
                            loadingUI.dismiss()
                            LOG.log("coop_space : CreateCooperationSpaceFragment create space success.", null)
                            Tracker.trackEvent("SPACE",
                                    "Create_Space_Page", "Create_Success", null)
                            // The host is finished and the success event posted only while the
                            // host activity is attached; otherwise neither happens.
                            if (getHostActivity() != null) {
                                getHostActivity()!!.finish()
                                RxBus.getInstance().post("rxbus_create_space_success")
                            }
                        }

                        override fun onError(exception: ErrorHandler.ApiException) {
                            loadingUI.dismiss()
                            createButton!!.isEnabled = true
                            // A toast with the raw code appears only when handleErrorCode returns
                            // false.
                            if (exception != null && !ConverterTypes.handleErrorCode(exception.code)) {
                                ToastUtils.showText("errorCode:" + exception.code, Toast.LENGTH_LONG)
                            }
                            LOG.log("coop_space : CreateCooperationSpaceFragment create space failed. msg : " + exception?.message +
                                    " errorCode:" + exception?.code, null)
                        }
                    })
                }
                // Colours the button for the current name whenever the menu is prepared, matching
                // what the text watcher does on later edits.
                createButton!!.setTextColor(context!!.resources
                        .getColor(if (TextUtils.isEmpty(spaceName)) R.color.co_space_create_btn_unable else R.color.en_green))
                break
            }
        }
    }

    override fun getMenuResId(): Int {
        return R.menu.create_cooperation_menu
    }

    override fun getFragmentName(): String {
        return "CreateCooperationSpaceFragment"
    }

    companion object {
        @JvmField
        val initialValue = 0
    }
}
