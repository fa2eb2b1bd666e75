/*
 * Shows every widget action as a checkable row and checks the ones the widget's settings already
 * hold. Each time the screen pauses, it writes the checked ones back to the cache and reports them
 * to analytics. List positions equal enum ordinals, and that is how stored ids and checked rows
 * are matched both ways.
 */
package com.evernote.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evernote.util.WidgetTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets the user choose which actions the widget's bar shows (between MIN_BUTTONS and MAX_BUTTONS
 * of them, in list order). The choice is saved when the screen is left.
 */
public class WidgetActionsSettingsActivity extends Activity {

    /** The actions a widget button can start, with their stored ids and analytics names. */
    public enum WidgetAction {
        TEXT_NOTE(0, "text_note"),
        CAMERA(1, "camera"),
        AUDIO(2, "audio"),
        REMINDER(3, "reminder"),
        HANDWRITING(4, "handwriting"),
        ATTACHMENT(5, "attachment"),
        QUICK_NOTE(6, "quick_note"),
        /**
         * Ids 7 and 8 are not used; the ids are what get stored, not the ordinals.
         */
        SETTINGS(9, "settings");

        private final int mId;
        private final String mTrackerAction;

        WidgetAction(int id, String trackerAction) {
            mId = id;
            mTrackerAction = trackerAction;
        }

        public int getId() {
            return mId;
        }

        public String getTrackerAction() {
            return mTrackerAction;
        }

        public static WidgetAction fromId(int id) {
            for (WidgetAction action : values()) {
                if (action.mId == id) {
                    return action;
                }
            }
            return null;
        }

        /** The analytics name of the action stored under the id, or null for an unknown id. */
        public static String getActionBarIconType(int id) {
            WidgetAction action = fromId(id);
            return action == null ? null : action.mTrackerAction;
        }
    }

    private WidgetSettingsValues mSettings;
    private ListView mList;
    private int[] mInitialButtons;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing widget id or unknown settings finish the screen at once; onPause then sees
        // null settings and saves nothing.
        int widgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        mSettings = WidgetSettingsCache.getSettings(this, widgetId);
        if (mSettings == null) {
            finish();
            return;
        }
        // The copy is the baseline for the tracker's before-and-after report.
        mInitialButtons = mSettings.buttons.clone();
        List<String> labels = new ArrayList<>();
        for (WidgetAction action : WidgetAction.values()) {
            // Rows are labelled with the analytics names.
            labels.add(action.getTrackerAction());
        }
        mList = new ListView(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int button : mSettings.buttons) {
            WidgetAction action = WidgetAction.fromId(button);
            if (action != null) {
                // Unknown ids, including the -1 of an empty slot, leave no row checked.
                mList.setItemChecked(action.ordinal(), true);
            }
        }
        setContentView(mList);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSettings == null || mList == null) {
            return;
        }
        SparseBooleanArray checked = mList.getCheckedItemPositions();
        List<Integer> chosen = new ArrayList<>();
        for (WidgetAction action : WidgetAction.values()) {
            // Enum order decides both the saved order and which actions are kept once MAX_BUTTONS
            // is reached; later checked ones are dropped.
            if (checked.get(action.ordinal()) && chosen.size() < WidgetSettingsValues.MAX_BUTTONS) {
                chosen.add(action.getId());
            }
        }
        // Too few choices leave the stored settings as they were.
        if (chosen.size() < WidgetSettingsValues.MIN_BUTTONS) {
            return;
        }
        // The saved array keeps the old length and pads unused slots with -1: with length 5 and
        // chosen ids 0, 2 and 9 it becomes [0, 2, 9, -1, -1]. Chosen ids past that length are
        // dropped.
        int[] buttons = new int[mSettings.buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = i < chosen.size() ? chosen.get(i) : -1;
        }
        mSettings.buttons = buttons;
        WidgetSettingsCache.putSettings(this, mSettings);
        WidgetTracker.trackCustomizeChanges(false, mInitialButtons, buttons);
        // The new baseline makes the next pause report only changes made after this save.
        mInitialButtons = buttons.clone();
    }
}
