/*
 * Supplies the rows of a sharing-permission Spinner from three parallel resource arrays (names,
 * descriptions and icon ids), all read by position. The constructors load the resources before the
 * icons, then pick a PermissionSet through initPermissions. That set's flags decide how many rows
 * getCount reports and which drop-down rows are enabled, while isEnabled, which subclasses may
 * override, greys out the title and description text. getView draws the closed spinner as just an
 * icon and an arrow. getDropDownView draws each open row and marks the one matching the attached
 * Spinner's selection as activated.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.evernote.util.AppComponents;
import com.evernote.util.SystemServices;
import com.obnevio.evertask.R;

/**
 * Spinner adapter for the sharing permissions
 */
public class PermissionsSpinnerAdapter extends BaseAdapter {

    /**
     * When true, getView removes the icon and makes the arrow invisible while it still takes up
     * space.
     */
    protected boolean disabled;

    protected boolean unrestricted;

    /**
     * Drawable resource ids, indexed like permissionNames.
     */
    protected int[] permissionIcons;

    protected String[] permissionNames;

    private Context context;

    private Spinner spinner;

    /**
     * Permission flags: canRemove decides whether the last row is counted, and the canSet flags
     * plus canRemove enable rows 0 to 3 in the drop-down.
     */
    protected NewSharingPresenter.PermissionSet showAll;

    /**
     * Zero means the default drop-down row layout is used.
     */
    protected int dropDownLayout;

    protected String[] permissionDescriptions;

    public PermissionsSpinnerAdapter(final Context context, boolean canRevoke, boolean unrestricted) {
        this.context = context;

        // Must run before loadIcons, which writes into the icon array this call allocates.
        loadResources(context);
        loadIcons(context);

        // Only debug builds check that each name has an icon; release builds skip the check.
        if (AppComponents.features().isDebug() && permissionNames.length != permissionIcons.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        // The field starts false, so it only changes and notifies when true is passed.
        if (this.unrestricted != unrestricted) {
            this.unrestricted = unrestricted;
            notifyDataSetChanged();
        }

        initPermissions(canRevoke);
    }

    public PermissionsSpinnerAdapter(final Context context, boolean canRevoke) {
        this.context = context;

        loadResources(context);
        loadIcons(context);

        if (AppComponents.features().isDebug() && permissionNames.length != permissionIcons.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        // This sets the unrestricted flag, not the showAll permission set.
        this.setShowAll(true);
        initPermissions(canRevoke);
    }

    /**
     * Observers are notified only when the value actually changes.
     */
    public void setShowAll(boolean showAll) {
        if (unrestricted != showAll) {
            this.unrestricted = showAll;
            notifyDataSetChanged();
        }
    }

    protected void loadIcons(Context context) {
        // Overwrites each slot with the resource id at that index, or -1 when the entry has none;
        // arr.length() slots are written, so the icon array must be at least that long.
        TypedArray arr = context.getResources().obtainTypedArray(R.array.permissions_icon);
        for (int i = 0; i < arr.length(); i++)
            permissionIcons[i] = arr.getResourceId(i, -1);
        arr.recycle();
    }

    protected void loadResources(Context context) {
        this.permissionNames = context.getResources().getStringArray(R.array.permissions);
        this.permissionDescriptions = context.getResources().getStringArray(R.array.permissions_description);
        this.permissionIcons = context.getResources().getIntArray(R.array.permissions_icon);
    }

    /**
     * A true canRevoke picks the withRevoke set; otherwise withoutRevoke is used.
     */
    protected void initPermissions(boolean canRevoke) {
        showAll = canRevoke ? NewSharingPresenter.PermissionSet.withRevoke() : NewSharingPresenter.PermissionSet.withoutRevoke();
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    @Override
    public int getCount() {
        // Drops the last name when removal isn't allowed; with four names and canRemove false the
        // count is 3, so position 3 is not offered.
        return permissionNames.length - (showAll.canRemove ? 0 : 1);
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids.
        return position;
    }

    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            LayoutInflater inflater = SystemServices.getLayoutInflater(context);

            // A recycled row keeps the layout it was inflated with, so this choice applies only to
            // newly inflated rows.
            final int resId = dropDownLayout == 0
                    ? R.layout.new_sharing_permissions_dropdown_row : dropDownLayout;
            row = inflater.inflate(resId, parent, false);
        }

        final TextView title = row.findViewById(R.id.permissions_text);
        title.setText(permissionNames[position]);

        final TextView description = row.findViewById(R.id.permissions_description);
        // Only the first three positions show a description; later ones collapse it.
        if (description != null && position < 3) {
            description.setVisibility(View.VISIBLE);
            description.setText(permissionDescriptions[position]);
        } else if (description != null) {
            description.setVisibility(View.GONE);
        }

        ((ImageView) row.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[position]);

        // isEnabled comes from BaseAdapter unless a subclass overrides it, as the profile sharing
        // screens do.
        title.setEnabled(isEnabled(position));

        if (description != null)
            description.setEnabled(isEnabled(position));

        ((ImageView) row.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[position]);

        // Each row is enabled by the PermissionSet flag that matches its position; rows above
        // position 3 keep their current state.
        switch (position) {
            case 0:
                row.setEnabled(showAll.canSetFullAccess);
                break;
            case 1:
                row.setEnabled(showAll.canSetModify);
                break;
            case 2:
                row.setEnabled(showAll.canSetReadNote);
                break;
            case 3:
                row.setEnabled(showAll.canRemove);
                break;
        }

        // No row is activated until setSpinner has been called.
        row.setActivated(spinner != null && spinner.getSelectedItemPosition() == position);

        return row;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View row = convertView == null ?
                SystemServices.getLayoutInflater(context).inflate(R.layout.new_sharing_permissions_row, parent, false)
                : convertView;

        final ImageView icon = row.findViewById(R.id.permissions_icon);
        icon.setImageResource(permissionIcons[position]);
        // hideIcon or disabled removes the icon entirely; the arrow below uses INVISIBLE, so it
        // keeps its space.
        icon.setVisibility(showAll.hideIcon || disabled ? View.GONE : View.VISIBLE);

        View arrow = row.findViewById(R.id.down_arrow);
        arrow.setVisibility(disabled ? View.INVISIBLE : View.VISIBLE);

        return row;
    }

    public void setDropDownLayout(int dropDownLayout) {
        this.dropDownLayout = dropDownLayout;
    }

    /**
     * Needed for the drop-down to highlight the currently selected row.
     */
    public void setSpinner(Spinner spinner) {
        this.spinner = spinner;
    }

}
