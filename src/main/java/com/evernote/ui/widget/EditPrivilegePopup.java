package com.evernote.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evernote.sharing.profile.EditPrivilegeAdapter;
import com.obnevio.profile.bean.FetchSharedEditPrivilege;
import com.obnevio.rxbus.RxBus;

import activation.ActivationResult;

/**
 * Drop-down of the three edit privileges of the sharing screen (invite, can edit, read only),
 * the current one marked. Picking a row posts FetchSharedEditPrivilege with that privilege on
 * the RxBus (ProfileStartSharingFragment.onChangeEditPrivilege) and closes the popup.
 */
public class EditPrivilegePopup extends PopupWindow {

    public EditPrivilegePopup(Context context, int currentPrivilege) {
        super(context);
        ListView list = new ListView(context);
        list.setAdapter(new EditPrivilegeAdapter(context, currentPrivilege));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RxBus.getInstance().post(new FetchSharedEditPrivilege(privilegeForRow(position)));
                dismiss();
            }
        });
        setContentView(list);
        setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 280, context.getResources().getDisplayMetrics()));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /** Rows run as EditPrivilegeAdapter draws them: 0 invite, 1 can edit, 2 read only. */
    static int privilegeForRow(int row) {
        switch (row) {
            case 2:
                return ActivationResult.ordinal(1);
            case 1:
                return ActivationResult.ordinal(2);
            default:
                return ActivationResult.ordinal(3);
        }
    }
}
