/*
 * Holds the settings of one app widget and moves them between SharedPreferences, Bundles and the
 * settings cache. The Context constructor reads the per-widget preferences file
 * pref_widget_file_<id>. The Bundle constructor and restoreFromBundle read the keys that toBundle
 * writes, and save writes the fields back to the same preferences file. Each constructor and
 * restoreFromBundle end in normalizeButtons, which rewrites buttons into a deduplicated, filled
 * set. The account is resolved on each load, falling back to the current account, and the default
 * notebook GUIDs are read from it, so it must be set first.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.client.AccountUtils;
import com.evernote.client.BaseAccount;
import com.evernote.util.AppComponents;

import logging.Logger2;
import java.util.LinkedHashSet;
import java.util.Set;

public class WidgetSettingsValues {

    protected static final Logger2 LOG = Logger2.forClass(WidgetSettingsValues.class);

    /**
     * Also forms the suffix of the preferences file name used by the constructor and save.
     */
    public int widgetId;

    public int theme;

    public String saveInNotebook;

    public String filterByKey;

    public String filterByNotebookName;

    public  String saveInNotebookName;

    public boolean saveInNotebookIsLinked;

    public boolean filterByNotebookIsLinked;

    /**
     * Five action ids in display order; -1 marks an empty slot until normalizeButtons fills it.
     */
    public int[] buttons  = new int[5];

    public BaseAccount account;

    public int widgetType;

    public int widgetSize;

    public int noteListType;

    public int listOptions;

    public int listViewShows;

    public int reminderSortOptions;

    public int viewOptions;

    /**
     * Button limit for every widget size except 0, which uses MIN_BUTTONS.
     */
    public static int MAX_BUTTONS = 5;

    public static int DEFAULT_BUTTONS = 4;

    public static int MIN_BUTTONS = 1;

    /**
     * Keys for buttons[0..4], used alike in preferences and Bundles.
     */
    public static final String[] BUTTON_KEYS = new String[] {
            "WIDGET_BUTTON_1",
            "WIDGET_BUTTON_2",
            "WIDGET_BUTTON_3",
            "WIDGET_BUTTON_4",
            "WIDGET_BUTTON_5"
    };

    /**
     * Reads the settings for widget id from its preferences file, using defaultType and
     * defaultSize when none are stored. An exception part-way is logged, and every field not yet
     * read keeps its Java default (buttons stay 0, not -1). Buttons are normalized afterwards in
     * either case.
     */
    public WidgetSettingsValues(Context context, int id, int defaultType, int defaultSize) {

        widgetId = id;

        try {
            SharedPreferences pref = context.getSharedPreferences("pref_widget_file_" + widgetId, Context.MODE_PRIVATE);
            if (pref == null) {
                LOG.warn("preferences is null:pref_widget_file_" + widgetId, null);
            }

            if (pref != null) {
                // The stored user id falls back to the current account's effective id, and an id
                // with no matching account falls back to the current account itself.
                int accountId = pref.getInt("WIDGET_USER_ID",
                        AccountUtils.getEffectiveUserId(AppComponents.accountManager().getAccount()));
                account = AppComponents.accountManager().getAccountById(accountId);

                if (account == null) {
                    account = AppComponents.accountManager().getAccount();
                }

                theme = pref.getInt("WIDGET_THEME", 0);

                widgetType = pref.getInt("WIDGET_TYPE", defaultType);

                widgetSize = pref.getInt("WIDGET_SIZE", defaultSize);
                listOptions = pref.getInt("WIDGET_LIST_OPTIONS", 0);
                listViewShows = pref.getInt("WIDGET_LIST_VIEW_SHOWS", 0);
                for (int i = 0; i < buttons.length; i++) {
                    buttons[i] = pref.getInt(BUTTON_KEYS[i], -1);
                }

                noteListType = pref.getInt("WIDGET_NOTE_LIST_TYPE", 0);

                // Read only after account is set, since the default GUID comes from that account.
                String defaultGuid = defaultNotebookGuid();
                saveInNotebook = pref.getString("WIDGET_SAVE_IN_NOTEBOOK", defaultGuid);
                filterByKey = pref.getString("WIDGET_FILTER_BY_KEY", defaultGuid);
                filterByNotebookName = pref.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
                saveInNotebookName = pref.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");

                // Linked flags default to whether the account is premium or business;
                // loadFromBundle defaults them to false instead.
                saveInNotebookIsLinked = pref.getBoolean(
                        "WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", account.isPremiumOrBusiness());
                filterByNotebookIsLinked = pref.getBoolean(
                        "WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", account.isPremiumOrBusiness());

                reminderSortOptions = pref.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);

                viewOptions = pref.getInt("WIDGET_VIEW_OPTIONS", 6);
            }
        } catch (Exception e) {
            LOG.warn("error while querying for widget settings for widget id=" + widgetId, e);
        }
        normalizeButtons();
    }

    /**
     * Rebuilds buttons. It drops -1 slots and duplicates, keeping first-seen order, and removes
     * the excluded ids. It then adds ids from WidgetAction.values() in declaration order until the
     * set reaches the limit: 5, or 1 for widget size 0. For example, {4,4,-1,9,-1} at size 1
     * becomes {4,9} plus three enum ids. An enum id already in the set does not grow it, so the
     * loop moves on to the next value.
     */
    private void normalizeButtons() {
        int maxButtons = MAX_BUTTONS;
        if (widgetSize == 0) {
            maxButtons = MIN_BUTTONS;
        }
        Set<Integer> buttonSet = new LinkedHashSet<>(maxButtons);
        for (int button : buttons) {
            if (button != -1) {
                buttonSet.add(button);
            }
        }
        // these action ids are never kept as widget buttons
        buttonSet.remove(10);
        buttonSet.remove(7);
        buttonSet.remove(8);
        buttonSet.remove(13);
        int i = 0;
        while (buttonSet.size() < maxButtons) {
            buttonSet.add(WidgetActionsSettingsActivity.WidgetAction.values()[i++].getId());
        }
        // The set is written back from slot 0, and slots beyond its size keep their old values. At
        // size 0 with a single id, only buttons[0] changes.
        i = 0;
        for (Integer it : buttonSet) {
            buttons[i++] = it;
        }
        // Type 3 widgets end with the settings action, overwriting whatever normalization placed
        // in the last slot.
        if (widgetType == 3) {
            buttons[MAX_BUTTONS - 1] = WidgetActionsSettingsActivity.WidgetAction.SETTINGS.getId();
        }
    }

    /**
     * Returns the account's default notebook GUID when isNotInvalidated is true, otherwise its
     * local notebook GUID, and null without an account.
     */
    private String defaultNotebookGuid() {
        if (account == null) {
            return null;
        }

        if (account.isNotInvalidated())
            return account.getInfo().getDefaultNotebookGuid();
        else
            return account.getInfo().getLocalNotebookGuid();
    }

    /**
     * Packs every field under the keys loadFromBundle reads, plus the account via
     * addAccountExtraToBundle, which loadFromBundle reads back with getAccountFromBundle.
     */
    @NonNull
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putInt("WIDGET_ID", widgetId);
        bundle.putInt("WIDGET_THEME", theme);
        bundle.putInt("WIDGET_TYPE", widgetType);
        bundle.putInt("WIDGET_SIZE", widgetSize);
        bundle.putInt("WIDGET_LIST_OPTIONS", listOptions);
        bundle.putInt("WIDGET_LIST_VIEW_SHOWS", listViewShows);
        for (int i = 0; i < buttons.length; i++) {
            bundle.putInt(BUTTON_KEYS[i], buttons[i]);
        }
        bundle.putInt("WIDGET_NOTE_LIST_TYPE", noteListType);
        bundle.putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebook);
        bundle.putString("WIDGET_FILTER_BY_KEY", filterByKey);
        bundle.putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName);
        bundle.putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", saveInNotebookName);
        bundle.putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", saveInNotebookIsLinked);
        bundle.putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", filterByNotebookIsLinked);
        bundle.putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions);
        bundle.putInt("WIDGET_VIEW_OPTIONS", viewOptions);
        AppComponents.accountManager().addAccountExtraToBundle(bundle, account);
        return bundle;
    }

    /**
     * Expects the settings nested under WIDGET_SETTINGS_VALUE_BUNDLE, not at the top level of
     * savedInstanceState.
     */
    public void restoreFromBundle(Bundle savedInstanceState) {
        Bundle bundle = savedInstanceState.getBundle("WIDGET_SETTINGS_VALUE_BUNDLE");
        loadFromBundle(bundle);
        normalizeButtons();
    }

    /**
     * Builds settings without a Context, from a Bundle shaped like toBundle's output.
     */
    public WidgetSettingsValues(Bundle bundle) {
        loadFromBundle(bundle);
        normalizeButtons();
    }

    /**
     * Overwrites every field. Missing keys take defaults that differ from the preferences path: id
     * -1, type and size 0, and both linked flags false. Buttons are left as read; the two callers
     * here normalize them afterwards.
     */
    public void loadFromBundle(Bundle unpacked) {
        widgetId = unpacked.getInt("WIDGET_ID", -1);
        theme = unpacked.getInt("WIDGET_THEME", 0);
        widgetType = unpacked.getInt("WIDGET_TYPE", 0);
        widgetSize = unpacked.getInt("WIDGET_SIZE", 0);
        listOptions = unpacked.getInt("WIDGET_LIST_OPTIONS", 0);
        listViewShows = unpacked.getInt("WIDGET_LIST_VIEW_SHOWS", 0);
        for (int i = 0; i < buttons.length; i++) {
            buttons[i] = unpacked.getInt(BUTTON_KEYS[i], -1);
        }
        noteListType = unpacked.getInt("WIDGET_NOTE_LIST_TYPE", 0);
        account = AppComponents.accountManager().getAccountFromBundle(unpacked);
        if (account == null) {
            account = AppComponents.accountManager().getAccount();
        }
        // account is assigned above first because defaultNotebookGuid reads it.
        saveInNotebook = unpacked.getString("WIDGET_SAVE_IN_NOTEBOOK", defaultNotebookGuid());
        filterByNotebookName = unpacked.getString("WIDGET_FILTER_BY_NOTEBOOK_NAME", "");
        saveInNotebookName = unpacked.getString("WIDGET_SAVE_IN_NOTEBOOK_NAME", "");
        saveInNotebookIsLinked = unpacked.getBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", false);
        filterByKey = unpacked.getString("WIDGET_FILTER_BY_KEY", defaultNotebookGuid());
        filterByNotebookIsLinked = unpacked.getBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", false);
        reminderSortOptions = unpacked.getInt("WIDGET_REMINDER_SORT_OPTIONS", 0);
        viewOptions = unpacked.getInt("WIDGET_VIEW_OPTIONS", 6);
    }

    /**
     * Writes all fields to the file the Context constructor reads, including WIDGET_USER_ID, which
     * that constructor uses to find the account again. apply() writes to disk asynchronously.
     */
    public void save(Context c) {
        String prefName = "pref_widget_file_" + widgetId;

        SharedPreferences.Editor pref = c.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit();
        for (int i = 0; i < buttons.length; i++) {
            pref.putInt(BUTTON_KEYS[i], buttons[i]);
        }

        // Log line such as "Saving widgetId: 7 [1,2,3,4,-1,]", with a trailing comma after the
        // last id.
        StringBuilder buttonListString = new StringBuilder("Saving widgetId: " + widgetId + " [");
        for (int button : buttons) {
            buttonListString.append(button).append(",");
        }
        LOG.info(buttonListString.append("]").toString(), null);

        pref.putInt("WIDGET_ID", widgetId)
                .putInt("WIDGET_THEME", theme)
                .putInt("WIDGET_TYPE", widgetType)
                .putInt("WIDGET_SIZE", widgetSize)
                .putInt("WIDGET_LIST_OPTIONS", listOptions)
                .putInt("WIDGET_LIST_VIEW_SHOWS", listViewShows)
                .putInt("WIDGET_NOTE_LIST_TYPE", noteListType)
                .putString("WIDGET_SAVE_IN_NOTEBOOK", saveInNotebook)
                .putString("WIDGET_FILTER_BY_KEY", filterByKey)
                .putString("WIDGET_FILTER_BY_NOTEBOOK_NAME", filterByNotebookName)
                .putString("WIDGET_SAVE_IN_NOTEBOOK_NAME", saveInNotebookName)
                .putBoolean("WIDGET_SAVE_IN_NOTEBOOK_IS_LINKED", saveInNotebookIsLinked)
                .putBoolean("WIDGET_FILTER_BY_NOTEBOOK_IS_LINKED", filterByNotebookIsLinked)
                .putInt("WIDGET_VIEW_OPTIONS", viewOptions)
                .putInt("WIDGET_REMINDER_SORT_OPTIONS", reminderSortOptions)
                .putInt("WIDGET_USER_ID", AccountUtils.getEffectiveUserId(account))
                .apply();
    }

    /**
     * Copies only the three filter fields into the cached settings for this widget id and stores
     * them back; nothing happens when the cache returns null.
     */
    public void saveFilterToWidget(Context context) {
        WidgetSettingsValues widget = WidgetSettingsCache.getSettings(context, widgetId);
        if (widget != null) {
            widget.filterByKey = filterByKey;
            widget.filterByNotebookIsLinked = filterByNotebookIsLinked;
            widget.filterByNotebookName = filterByNotebookName;
            WidgetSettingsCache.putSettings(context, widget);
        }
    }

    /**
     * Does the same for the save-in notebook fields, and also copies filterByNotebookName.
     */
    public void saveNotebookToWidget(Context context) {
        WidgetSettingsValues widget = WidgetSettingsCache.getSettings(context, widgetId);
        if (widget != null) {
            widget.saveInNotebook = saveInNotebook;
            widget.saveInNotebookIsLinked = saveInNotebookIsLinked;
            widget.saveInNotebookName = saveInNotebookName;
            widget.filterByNotebookName = filterByNotebookName;
            WidgetSettingsCache.putSettings(context, widget);
        }
    }


    /**
     * Debug dump: mAppVersion is always printed as 0, and any theme other than 0 is labelled Dark.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        final String NL = System.getProperty("line.separator");
        sb.append("WidgetSettingsValues {" + NL);
        sb.append("  mAppVersion=" + 0 + NL);
        sb.append("  mWidgetId=" + widgetId + NL);
        sb.append("  mWidgetType=" + widgetType + NL);
        sb.append("  mWidgetSize=" + widgetSize + NL);
        sb.append("  mWidgetTheme=" + theme + " (" + (theme == 0 ? "Classic" : "Dark") + ")" + NL);
        sb.append("  mWidgetButton1=" + buttons[0] + NL);
        sb.append("  mWidgetButton2=" + buttons[1] + NL);
        sb.append("  mWidgetButton3=" + buttons[2] + NL);
        sb.append("  mWidgetButton4=" + buttons[3] + NL);
        sb.append("  mWidgetButton5=" + buttons[4] + NL);
        sb.append("  mNoteListType=" + noteListType + " (" + NoteListType.getNoteListType(noteListType) + ")" + NL);
        sb.append("  mWidgetFilterByKey=" + filterByKey + NL);
        sb.append("  mFilterByNotebookName=" + filterByNotebookName + NL);
        sb.append("  mWidgetSaveInNotebook=" + saveInNotebook + NL);
        sb.append("  mSaveInNotebookName=" + saveInNotebookName + NL);
        sb.append("  mWidgetSaveInNotebookIsLinked=" + saveInNotebookIsLinked + NL);
        sb.append("  mAccount=" + account + NL);
        sb.append("}");
        return sb.toString();
    }
}
