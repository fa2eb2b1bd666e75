/*
 * Shows a screen for picking one of three edit-privilege options (public, request and private),
 * each a clickable row with its own radio button, and paints it from two fragment arguments: a
 * flag saying whether the user may change the setting and the current privilege as an enum
 * ordinal. When the flag is false the radios are disabled, all text turns a single light gray, the
 * disabled icon is shown and no click listener is attached. Clicks go to a listener supplied
 * through setClickListener, which must be set before the view is created because it is only read
 * there. selectPrivilege keeps exactly one radio checked.
 */
package com.evernote.sharing.profile

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.evernote.ui.EvernoteFragment
import com.obnevio.evertask.R
import com.obnevio.profile.bean.EditPrivilege

class EditPrivilegeFragment : EvernoteFragment() {
    /**
     * The three radios are assigned in onCreateView, so calling selectPrivilege or onClick before
     * the view exists throws UninitializedPropertyAccessException.
     */
    private lateinit var publicRadio: RadioButton
    private lateinit var requestRadio: RadioButton
    private lateinit var privateRadio: RadioButton
    /**
     * Read only while the view is built, so replacing it later does not reach views already
     * created.
     */
    private var clickListener: View.OnClickListener? = null

    fun setClickListener(listener: View.OnClickListener?) {
        clickListener = listener
    }

    override fun getFragmentName(): String {
        return EditPrivilegeFragment::class.java.name
    }

    override fun getDialogId(): Int {
        return 0
    }

    /**
     * A row and its radio map to the same option, and ids not listed here are ignored.
     */
    override fun onClick(view: View) {
        when(view.id) {
            R.id.profile_edit_link_public, R.id.profile_edit_link_public_radio -> selectPrivilege(EditPrivilege.NEED_AGREE.ordinal)
            R.id.profile_edit_link_request, R.id.profile_edit_link_request_radio -> selectPrivilege(EditPrivilege.EDIT_ONLY.ordinal)
            R.id.profile_edit_link_private, R.id.profile_edit_link_private_radio -> selectPrivilege(EditPrivilege.NOT_EDIT.ordinal)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(
            R.layout.profile_sharing_link_setting_edit,
            container, false
        )

        var grayFontColor: Int
        var blackFontColor: Int

        publicRadio = root.findViewById(R.id.profile_edit_link_public_radio)
        requestRadio = root.findViewById(R.id.profile_edit_link_request_radio)
        privateRadio = root.findViewById(R.id.profile_edit_link_private_radio)

        // A missing flag counts as false, giving the read-only look.
        val isCanModifyEdit = requireArguments().getBoolean("IS_CAN_MODIFY_EDIT",false)
        grayFontColor = ContextCompat.getColor(requireContext(), R.color.gray_b8)
        blackFontColor = ContextCompat.getColor(requireContext(), R.color.gray_21)
        val textColors = ContextCompat.getColor(requireContext(), R.color.gray_8c)
        // With editing off, titles and descriptions both use gray_b8. With editing on, titles use
        // gray_21 and descriptions use gray_8c.
        if (!isCanModifyEdit) {
            blackFontColor = grayFontColor
        }
        if (isCanModifyEdit) {
            grayFontColor = textColors
        }

        // This local shadows the field. Attaching null leaves every row and radio unresponsive to
        // clicks.
        val clickListener = if (isCanModifyEdit) {
            this.clickListener
        } else {
            null
        }

        root.findViewById<LinearLayout>(R.id.profile_edit_link_public).setOnClickListener(clickListener)
        publicRadio.setOnClickListener(clickListener)
        root.findViewById<LinearLayout>(R.id.profile_edit_link_request).setOnClickListener(clickListener)
        requestRadio.setOnClickListener(clickListener)
        root.findViewById<LinearLayout>(R.id.profile_edit_link_private).setOnClickListener(clickListener)
        privateRadio.setOnClickListener(clickListener)

        (root.findViewById<View>(R.id.profile_edit_link_public_title) as TextView).setTextColor(blackFontColor)
        (root.findViewById<View>(R.id.profile_edit_link_public_desc) as TextView).setTextColor(grayFontColor)

        (root.findViewById<View>(R.id.profile_edit_link_request_title) as TextView).setTextColor(blackFontColor)
        (root.findViewById<View>(R.id.profile_edit_link_request_desc) as TextView).setTextColor(grayFontColor)

        (root.findViewById<View>(R.id.profile_edit_link_private_title) as TextView).setTextColor(blackFontColor)
        (root.findViewById<View>(R.id.profile_edit_link_private_desc) as TextView).setTextColor(grayFontColor)
        // Disabling also stops the radios from toggling themselves, which a null listener alone
        // would not do.
        publicRadio.setEnabled(isCanModifyEdit)
        requestRadio.setEnabled(isCanModifyEdit)
        privateRadio.setEnabled(isCanModifyEdit)

        (root.findViewById<View>(R.id.profile_edit_link_title) as TextView).setTextColor(blackFontColor)
        (root.findViewById<View>(R.id.profile_edit_link_description) as TextView).setTextColor(grayFontColor)
        (root.findViewById<View>(R.id.profile_edit_logo) as ImageView).setImageResource(
            if (isCanModifyEdit) {
                R.drawable.ic_profile_setting_edit
            } else {
                R.drawable.ic_profile_setting_edit_disable
            }
        )

        // If the flag is absent it defaults to EDIT_ONLY, so the request radio is checked. A value
        // matching none of the three branches leaves every radio unchecked.
        val editPrivilegeInt = requireArguments().getInt("EDIT_PRIVILEGE_FLAG", EditPrivilege.EDIT_ONLY.ordinal)
        if (editPrivilegeInt == EditPrivilege.EDIT_INVITATION.ordinal) {
            publicRadio.isChecked = true
        } else if (editPrivilegeInt == EditPrivilege.EDIT_ONLY.ordinal) {
            requestRadio.isChecked = true
        } else if (editPrivilegeInt == EditPrivilege.EDIT_DISABLE.ordinal) {
            privateRadio.isChecked = true
        }
        return root
    }

    // Level 3 checks the public option, level 2 the request option, anything else the private one.
    fun selectPrivilege(editPrivilegeInt: Int) {
        // Each branch sets all three radios explicitly, so exactly one stays checked without
        // relying on a radio group.
        if (editPrivilegeInt == EditPrivilege.NEED_AGREE.ordinal) {
            publicRadio.isChecked = true
            requestRadio.isChecked = false
            privateRadio.isChecked = false
        } else if (editPrivilegeInt == EditPrivilege.EDIT_ONLY.ordinal) {
            publicRadio.isChecked = false
            requestRadio.isChecked = true
            privateRadio.isChecked = false
        } else {
            publicRadio.isChecked = false
            requestRadio.isChecked = false
            privateRadio.isChecked = true
        }
    }

    /**
     * Only delegates, so no view references are cleared here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
