/*
 * Shows the note screen's options menu as a list in a right drawer and returns the tapped item's
 * id as the activity result. Item states arrive as parcelled MenuItemState objects, taken from the
 * launch intent or, after recreation, from the saved state, and are kept in itemStates.
 * refreshItemStates copies the visible ones into shown, which is the list the adapter reads.
 * setMenuItemStates replaces itemStates and then refreshes, so menu changes reach a drawer that is
 * already open. A tap on an enabled row sets RESULT_OK with EXTRA_ITEM_ID, closes the drawer and
 * finishes.
 */
package com.evernote.note.composer.richtext.script;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evernote.ui.RightDrawerPopupActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The note editor's overflow menu as a right drawer: one row per visible item of the note screen's
 * options menu (the states come in the "item_states" extra and are refreshed by the note screen
 * while the drawer is open). Tapping an enabled row answers RESULT_OK with its "item_id" and closes
 * the drawer; the note screen then runs that menu item.
 */
public class RightDrawerCeMenuActivity extends RightDrawerPopupActivity {

    /**
     * Key of the ArrayList<MenuItemState> in both the launch intent and the saved instance state.
     */
    public static final String EXTRA_ITEM_STATES = "item_states";
    /**
     * Key of the int menu item id put into the result intent.
     */
    public static final String EXTRA_ITEM_ID = "item_id";

    /** One menu item as the drawer shows it. */
    public static class MenuItemState implements Parcelable {
        public int itemId;
        public String title;
        /** Shown instead of the item's title when set. */
        public String labelOverride;
        public boolean enabled;
        public boolean visible;
        public boolean checkable;
        public boolean checked;

        /**
         * Copies a live MenuItem. labelOverride stays null here, so getLabel returns the title
         * until a caller sets an override; a null title becomes an empty string.
         */
        public MenuItemState(MenuItem item) {
            itemId = item.getItemId();
            title = item.getTitle() == null ? "" : item.getTitle().toString();
            enabled = item.isEnabled();
            visible = item.isVisible();
            checkable = item.isCheckable();
            checked = item.isChecked();
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them, so changing one side
         * without the other shifts every later field. Booleans travel as one byte each, and any
         * non-zero byte reads as true.
         */
        protected MenuItemState(Parcel in) {
            itemId = in.readInt();
            title = in.readString();
            labelOverride = in.readString();
            enabled = in.readByte() != 0;
            visible = in.readByte() != 0;
            checkable = in.readByte() != 0;
            checked = in.readByte() != 0;
        }

        public String getLabel() {
            return labelOverride != null ? labelOverride : title;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(itemId);
            dest.writeString(title);
            dest.writeString(labelOverride);
            dest.writeByte((byte) (enabled ? 1 : 0));
            dest.writeByte((byte) (visible ? 1 : 0));
            dest.writeByte((byte) (checkable ? 1 : 0));
            dest.writeByte((byte) (checked ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<MenuItemState> CREATOR = new Creator<MenuItemState>() {
            @Override
            public MenuItemState createFromParcel(Parcel in) {
                return new MenuItemState(in);
            }

            @Override
            public MenuItemState[] newArray(int size) {
                return new MenuItemState[size];
            }
        };
    }

    /**
     * All states as received, hidden ones included; this list, not shown, is what
     * onSaveInstanceState stores.
     */
    private final ArrayList<MenuItemState> itemStates = new ArrayList<>();
    /**
     * Backing list of the adapter: the same objects as itemStates, filtered to visible ones. It is
     * changed in place, because the adapter keeps a reference to this list.
     */
    private final ArrayList<MenuItemState> shown = new ArrayList<>();
    private ArrayAdapter<MenuItemState> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes precedence over the intent, so a recreated drawer shows the states
        // from its last setMenuItemStates call rather than the ones it was launched with.
        ArrayList<MenuItemState> states = savedInstanceState != null
                ? savedInstanceState.<MenuItemState>getParcelableArrayList(EXTRA_ITEM_STATES)
                : getIntent().<MenuItemState>getParcelableArrayListExtra(EXTRA_ITEM_STATES);
        if (states != null) {
            itemStates.addAll(states);
        }

        ListView list = new ListView(this);
        list.setBackgroundColor(Color.WHITE);
        // The base adapter sets each row's text from toString, which MenuItemState does not
        // override, so getView replaces it with getLabel and greys out disabled rows.
        adapter = new ArrayAdapter<MenuItemState>(this, android.R.layout.simple_list_item_1, shown) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                MenuItemState state = getItem(position);
                view.setText(state.getLabel());
                view.setEnabled(state.enabled);
                return view;
            }

            // Reporting disabled rows as not enabled keeps the ListView from treating them as
            // clickable.
            @Override
            public boolean isEnabled(int position) {
                return getItem(position).enabled;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes shown, not itemStates, because hidden items have no row;
                // the enabled check repeats the adapter's rule.
                MenuItemState state = shown.get(position);
                if (!state.enabled) {
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(EXTRA_ITEM_ID, state.itemId));
                drawerLayout.closeDrawers();
                finish();
            }
        });
        // Without a fragment_container in the base layout, the list is never attached and the
        // drawer stays empty.
        ViewGroup container = findViewById(com.obnevio.evertask.R.id.fragment_container);
        if (container != null) {
            container.addView(list, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Fills shown from the states read above; the adapter already exists at this point, so the
        // list is notified.
        refreshItemStates();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList(EXTRA_ITEM_STATES, itemStates);
    }

    /** Shows the visible items of the current states again. */
    public void refreshItemStates() {
        shown.clear();
        for (MenuItemState state : itemStates) {
            if (state.visible) {
                shown.add(state);
            }
        }
        // Guards a call made before onCreate has built the adapter; shown is still filled.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** The note screen's menu changed: show its new states. */
    public void setMenuItemStates(List<MenuItemState> states) {
        // A null list clears the menu, so every row disappears.
        itemStates.clear();
        if (states != null) {
            itemStates.addAll(states);
        }
        refreshItemStates();
    }

    public void updateMenuItems(List<MenuItemState> states) {
        setMenuItemStates(states);
    }

    @Override
    public String getGAName() {
        return "RightDrawerCeMenuActivity";
    }

    public boolean isPinLockable() {
        return false;
    }
}
