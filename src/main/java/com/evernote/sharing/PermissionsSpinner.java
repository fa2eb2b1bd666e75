/*
 * Spinner for choosing a share permission. Each position is one entry of the permissions name and
 * icon arrays, shown as an icon when closed and as icon plus name in the drop-down. Positions 0, 1
 * and 2 stand for read, modify and full access for both notebooks and notes, and the mapping works
 * both ways. The item-selected listener reports a privilege pair, and the setSelectedPermission
 * overloads pick the position. init fills the arrays and adapter during construction, and
 * performClick right-aligns the drop-down when its gravity asks for it.
 */
package com.evernote.sharing;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.ui.widget.ENSpinner;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import app.auth.NotePrivilege;
import app.auth.SharePrivilege;
import app.tortavex.StyleableAttrs;

public class PermissionsSpinner extends ENSpinner {

    public interface PermissionSelectedListener {
        void onPermissionSelected(SharePrivilege notebookPrivilege, NotePrivilege notePrivilege);
    }

    /**
     * Read from the first share attribute. When true, the adapter reports one row fewer, so the
     * last array entry never shows.
     */
    private boolean hideLastEntry;

    /**
     * Row names by position. Indexes line up with permissionIcons and with the positions the
     * listener switch maps.
     */
    String[] permissionNames;
    /**
     * Drawable resource ids by position, filled in init.
     */
    int[] permissionIcons;

    /**
     * May be null; every callback checks it before use.
     */
    private PermissionSelectedListener permissionListener;

    /** Set from init(), which runs inside the super constructor: no initializer, so it is kept. */
    private int dropDownGravity;

    public PermissionsSpinner(Context context) {
        super(context);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PermissionsSpinner(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
    }

    @Override
    protected void init(Context context, AttributeSet attributeSet) {
        super.init(context, attributeSet);
        // Makes performClick align the drop-down's right edge with the spinner's.
        setDropDownGravity(Gravity.RIGHT);

        if (attributeSet != null) {
            // A styled attribute array must be recycled after reading, as done just below.
            TypedArray a = getContext().obtainStyledAttributes(attributeSet, StyleableAttrs.shareAttrs);
            hideLastEntry = a.getBoolean(0, false);
            a.recycle();
        }

        permissionNames = getResources().getStringArray(R.array.permissions);
        // This only sizes the array. The loop below overwrites each entry with a resource id.
        permissionIcons = getResources().getIntArray(R.array.permissions_icon);

        final TypedArray permissionIconArray = getResources().obtainTypedArray(R.array.permissions_icon);

        // the icon array holds drawable references, so resolve their resource ids
        for (int i = 0; i < permissionIconArray.length(); i++) {
            // An entry that is not a resource reference gives -1.
            permissionIcons[i] = permissionIconArray.getResourceId(i, -1);
        }
        permissionIconArray.recycle();

        // Runs only when the feature flag asks for it. A shorter icon array would let getView
        // index past its end.
        if (AppComponents.features().shouldValidatePermissions() && permissionNames.length != permissionIcons.length) {
            throw new RuntimeException("Null permissions or permissions icon array or non-matching length!");
        }

        setAdapter(new BaseAdapter() {

            @Override
            public int getCount() {
                // Example: 4 names with hideLastEntry set give 3 rows.
                return hideLastEntry ? permissionNames.length - 1 : permissionNames.length;
            }

            @Override
            public Object getItem(int paramInt) {
                // The item and its id are both just the position.
                return paramInt;
            }

            @Override
            public long getItemId(int paramInt) {
                return paramInt;
            }

            @Override
            public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
                // Reuses the recycled row and inflates only when there is none.
                if (paramView == null) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_row, paramViewGroup, false);
                }
                ((ImageView) paramView.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[paramInt]);
                return paramView;
            }

            @Override
            public View getDropDownView(int paramInt, View paramView, ViewGroup paramViewGroup) {
                // Drop-down rows use their own layout, which shows the name as well as the icon.
                if (paramView == null) {
                    paramView = LayoutInflater.from(context).inflate(R.layout.new_sharing_permissions_dropdown_row, paramViewGroup, false);
                }
                ((TextView) paramView.findViewById(R.id.permissions_text)).setText(permissionNames[paramInt]);
                ((ImageView) paramView.findViewById(R.id.permissions_icon)).setImageResource(permissionIcons[paramInt]);
                return paramView;
            }
        });

    }

    /**
     * Stores the listener and installs an item-selected listener that turns positions into
     * privilege pairs. It replaces any item-selected listener set earlier.
     */
    public void setOnPermissionSelectedListener(PermissionSelectedListener permissionListener) {
        this.permissionListener = permissionListener;
        setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (PermissionsSpinner.this.permissionListener != null) {
                    // Position 0 is read, 1 is modify and 2 is full access, each paired for
                    // notebook and note.
                    switch (i) {
                        case 0: {
                            PermissionsSpinner.this.permissionListener.onPermissionSelected(SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY,
                                    NotePrivilege.READ_NOTE);
                            break;
                        }
                        case 1: {
                            PermissionsSpinner.this.permissionListener.onPermissionSelected(SharePrivilege.MODIFY_NOTEBOOK_PLUS_ACTIVITY,
                                    NotePrivilege.MODIFY_NOTE);
                            break;
                        }
                        case 2: {
                            PermissionsSpinner.this.permissionListener.onPermissionSelected(SharePrivilege.FULL_ACCESS,
                                    NotePrivilege.FULL_ACCESS);
                            break;
                        }
                        // Any other position, such as a fourth entry, is reported as read.
                        default: {
                            PermissionsSpinner.this.permissionListener.onPermissionSelected(SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY,
                                    NotePrivilege.READ_NOTE);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With nothing selected, read is reported.
                if (PermissionsSpinner.this.permissionListener != null) {
                    PermissionsSpinner.this.permissionListener.onPermissionSelected(SharePrivilege.READ_NOTEBOOK_PLUS_ACTIVITY,
                            NotePrivilege.READ_NOTE);
                }
            }
        });
    }

    /**
     * Both read variants go to position 0, and any other value also falls back to 0. A null
     * privilege throws, since switching on a null enum does.
     */
    public void setSelectedPermission(SharePrivilege notebookPrivilege) {
        switch (notebookPrivilege) {
            case READ_NOTEBOOK: {
                setSelection(0);
                break;
            }
            case MODIFY_NOTEBOOK_PLUS_ACTIVITY: {
                setSelection(1);
                break;
            }
            case FULL_ACCESS: {
                setSelection(2);
                break;
            }
            case READ_NOTEBOOK_PLUS_ACTIVITY: {
                setSelection(0);
                break;
            }
            default: {
                setSelection(0);
                break;
            }
        }
    }

    /**
     * Note version of the mapping above: read or any unlisted privilege gives 0, modify gives 1,
     * full access gives 2.
     */
    public void setSelectedPermission(NotePrivilege notePrivilege) {
        switch (notePrivilege) {
            case READ_NOTE: {
                setSelection(0);
                break;
            }
            case MODIFY_NOTE: {
                setSelection(1);
                break;
            }
            case FULL_ACCESS: {
                setSelection(2);
                break;
            }
            default: {
                setSelection(0);
                break;
            }
        }
    }

    /**
     * Where the drop-down opens: with Gravity.RIGHT (or END) its right edge lines up with the
     * spinner's. A drop-down that is as wide as the spinner or wraps its content opens at the left
     * edge as usual.
     */
    public void setDropDownGravity(int gravity) {
        // Only stored here; it is applied at the next click.
        dropDownGravity = gravity;
    }

    @Override
    public boolean performClick() {
        // Turns START or END into LEFT or RIGHT for the current layout direction and keeps only
        // the horizontal bits. Example: END in a right-to-left layout gives LEFT, so no offset is
        // applied.
        final int horizontal = Gravity.getAbsoluteGravity(dropDownGravity, getLayoutDirection())
                & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Only a positive, explicit drop-down width is shifted. Example: a 300 px spinner with a
        // 200 px drop-down gets an offset of 100.
        if (horizontal == Gravity.RIGHT && getDropDownWidth() > 0) {
            setDropDownHorizontalOffset(getWidth() - getDropDownWidth());
        }
        return super.performClick();
    }
}
