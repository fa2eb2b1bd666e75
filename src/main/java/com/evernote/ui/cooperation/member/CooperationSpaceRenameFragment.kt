/*
 * Shows a full-screen dialog where the user edits a cooperation space's name and sends it to the
 * server. onCreateView inflates the layout, wires the toolbar, reads the space id and current name
 * from the arguments, fills and focuses the input and opens the keyboard. Tapping the toolbar's
 * rename action trims the input and calls SpaceRequest.renameSpace; on success the dialog toasts,
 * tracks the event and dismisses. The close icon and every pause hide the keyboard through the
 * shared nameInput.
 */
package com.evernote.ui.cooperation.member

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import app.callback.FailureCallback
import com.evernote.client.tracker.Tracker
import com.evernote.ui.EvernoteDialogFragment
import com.evernote.util.ToastUtils
import com.evernote.util.ToolbarUtils
import com.obnevio.velvitra.request.SpaceRequest
import com.obnevio.evertask.R
import com.obnevio.retrofit.error.ErrorHandler
import converter.ConverterTypes
import com.evernote.util.KeyboardUtils

class CooperationSpaceRenameFragment : EvernoteDialogFragment() {

    lateinit var rootView: View
    private lateinit var nameInput: EditText
    lateinit var renameMenuItem: MenuItem
    private var spaceId: String? = null
    private var spaceName: String? = null

    fun hideKeyboard(){
        val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(nameInput.windowToken, 0)
    }

    private fun setupToolbar(toolbar: Toolbar){
        ToolbarUtils.setToolbarTitle(mActivity, toolbar, "", object : View.OnClickListener{
            override fun onClick(v: View?) {
                hideKeyboard()
                dismiss()
            }
        })
        toolbar.setTitle(R.string.cspace_rename_space)
        toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_banner_close)
        toolbar.inflateMenu(R.menu.cspace_rename_menu)
        renameMenuItem = toolbar.menu.findItem(R.id.cspace_rename_action)
        // The action starts disabled and nothing in this class enables it again.
        renameMenuItem.isEnabled = false

        renameMenuItem.setOnMenuItemClickListener {
            // The text is read at tap time, so nameInput, which is assigned later in onCreateView,
            // is ready by then.
            var title = nameInput.text.toString()
            if (!TextUtils.isEmpty(title)){
                // Strips every leading and trailing character with a code at or below a space, so
                // "  Team\t" becomes "Team". Input of only spaces passes the empty check and is
                // sent as "".
                title = title.trim { it <= ' ' }
            }

            hideKeyboard()
            // If the "co_space_id" argument was absent, this !! throws on tap.
            SpaceRequest.getInstance()!!.renameSpace(spaceId!!, title, object: FailureCallback {
                override fun onError(error: ErrorHandler.ApiException) {
                    error?.let {
                        ConverterTypes.handleErrorCode(it.code)
                    }
                }

                // onCancel is where success is handled: it toasts, logs the tracking event and
                // closes the dialog.
                override fun onCancel() {
                    ToastUtils.showShortMessage(R.string.cspace_rename_success)
                    Tracker.trackEvent("SPACE", "Space_Setting_Page", "Edit_SpaceName_success", null)
                    dismiss()
                }
            })
            // Returning false leaves the click unconsumed, so normal menu handling still runs.
            false
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        val content = RelativeLayout(mActivity)
        content.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.apply {
            // Android requires the no-title feature to be requested before setContentView. The
            // white background and MATCH_PARENT layout make the dialog fill the screen.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(content)
            window!!.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        rootView = inflater.inflate(R.layout.cspace_rename_space, container, false)
        // The toolbar is wired before nameInput is assigned, which works because its listeners
        // read nameInput only when clicked.
        setupToolbar(rootView.findViewById<Toolbar>(R.id.space_rename_toolbar))

        spaceId = arguments!!.getString("co_space_id")
        spaceName = arguments!!.getString("EXTRA_SPACE_NAME")

        nameInput = rootView.findViewById<EditText>(R.id.cspace_rename_input_field)
        nameInput.setText(spaceName)
        nameInput.requestFocus()
        KeyboardUtils.showSoftKeyboard(mActivity, nameInput)

        nameInput.addTextChangedListener(SpaceNameTextWatcher(this))

        return rootView
    }

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onClick(dialog: DialogInterface?, which: Int) {
    }

    /**
     * Every pause hides the keyboard before the superclass pause.
     */
    override fun onPause() {
        hideKeyboard()

        super.onPause()
    }
}
