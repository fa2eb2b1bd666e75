/*
 * Supplies the rows of a privilege-choice popup list. Each row pairs an icon with a title and
 * description read from two string-array resources, at the same index. One row, chosen once from
 * the current privilege at construction, is painted with the selected background colour. Rows are
 * reused through a view holder kept in the view's tag.
 */
package com.evernote.sharing.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obnevio.evertask.R;
import activation.ActivationResult;

public class EditPrivilegeAdapter extends BaseAdapter {
    private Context context;
    private String[] titles;
    private String[] descriptions;
    private int[] icons;

    /**
     * Row index painted as selected; fixed at construction and never changed afterwards.
     */
    private int selectedIndex;

    /**
     * Maps the current privilege to a row: a value equal to ActivationResult.ordinal(1) selects
     * row 2 (the read-only icon), ordinal(2) selects row 1 (the editable icon), and any other
     * value selects row 0 (the invitation icon).
     */
    public EditPrivilegeAdapter(Context context, int currentPrivilege) {
        this.context = context;
        if (currentPrivilege == ActivationResult.ordinal(1)) {
            selectedIndex = 2;
        } else if (currentPrivilege == ActivationResult.ordinal(2)) {
            selectedIndex = 1;
        } else {
            selectedIndex = 0;
        }

        // Both arrays are indexed by the same position as icons, so each must hold at least three
        // entries or getView fails on the later rows.
        titles = context.getResources().getStringArray(R.array.edit_privilege_title);
        descriptions = context.getResources().getStringArray(R.array.edit_privilege_desc);
        icons = new int[]{R.drawable.ic_profile_edit_invitation, R.drawable.ic_profile_edit_editable, R.drawable.ic_profile_edit_read_only};
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the drawable resource id for the row, not its title.
        return icons[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EditPrivilegeViewHolder editPrivilegeViewHolder;
        // Inflates and looks up the child views only when no recycled view is offered; a recycled
        // view brings its holder back through the tag set below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_edit_privilege_popup, parent, false);
            editPrivilegeViewHolder = new EditPrivilegeViewHolder();
            editPrivilegeViewHolder.container = convertView.findViewById(R.id.profile_edit_privilege_container);
            editPrivilegeViewHolder.icon = convertView.findViewById(R.id.profile_edit_privilege_icon);
            editPrivilegeViewHolder.title = convertView.findViewById(R.id.profile_edit_privilege_title);
            editPrivilegeViewHolder.description = convertView.findViewById(R.id.profile_edit_privilege_desc);
            convertView.setTag(editPrivilegeViewHolder);
        } else {
            editPrivilegeViewHolder = (EditPrivilegeViewHolder) convertView.getTag();
        }
        editPrivilegeViewHolder.icon.setImageResource(icons[position]);
        editPrivilegeViewHolder.title.setText(titles[position]);
        editPrivilegeViewHolder.description.setText(descriptions[position]);
        // Both branches set a colour because a recycled view may still carry the other row's
        // background.
        if (selectedIndex == position) {
            editPrivilegeViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_select));
        } else {
            editPrivilegeViewHolder.container.setBackgroundColor(context.getResources().getColor(R.color.popup_edit_privilege_un_select));
        }
        return convertView;
    }

    public static class EditPrivilegeViewHolder {
        LinearLayout container;
        ImageView icon;
        TextView title;
        TextView description;
    }
}
