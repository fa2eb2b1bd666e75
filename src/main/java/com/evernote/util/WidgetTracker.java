/*
 * Reports home-screen widget usage to the analytics Tracker. Static helpers map widget intents to
 * new_note events, record list view option and action-bar customization changes, and turn widget
 * settings into tracker category names. As a BroadcastReceiver it reads the extras of a widget
 * status broadcast and sets the widget status and list type custom dimensions, clearing each one
 * to null when nothing usable is found.
 */
package com.evernote.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.client.tracker.Tracker;
import com.evernote.common.util.AppInstaller;
import com.evernote.ui.ViewOptionsUtils;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.evernote.widget.WidgetSettingsValues;

import java.util.ArrayList;
import java.util.LinkedList;

import logging.Logger2;
import app.tracking.TrackingParamKey;

public class WidgetTracker extends BroadcastReceiver
{
  protected static final Logger2 LOG = Logger2.forClass(WidgetTracker.class);

  public static final int DEFAULT_INDEX = 0;

  /**
   * Pairs each widget kind with the provider class name that onReceive looks for in the
   * WIDGETS_ON_HOME_SCREEN extra. Declaration order sets priority when several are present, and
   * the lowercased constant name forms the status value, e.g. LIST gives widget_installed_list.
   */
  enum WidgetType {
    GRID("com.evernote.widget.EvernoteWidgetProviderGrid"),
    LIST("com.evernote.widget.EvernoteWidgetListProvider"),
    SNIPPET("com.evernote.widget.EvernoteWidgetWSnippetProvider"),
    BAR("com.evernote.widget.EvernoteWidgetProvider"),
    BUTTON("com.evernote.widget.EvernoteWidgetProvider1x1");

    protected final String className;

    WidgetType(String className) {
      this.className = className;
    }
  }

  /**
   * Maps a widget intent action to a tracker action and sends a new_note event labelled with the
   * WIDGET_TYPE extra, or "other" when that extra is absent. Both CREATE_NEW_NOTE_NO_UI and
   * CREATE_QUICK_NOTE count as a quick note. Any other action is logged as legacy; of those only
   * NEW_QUICK_SNAPSHOT is still tracked, as quick_snapshot, and the rest send no event. A null
   * action returns at once.
   */
  public static void trackNewNote(final Intent intent) {
    if (intent.getAction() == null) {
      return;
    }
    String widgetAction = intent.getAction();
    String action = null;
    if (widgetAction != null) {
      //noinspection ConstantConditions
      switch (widgetAction) {
        case "com.evernote.widget.action.CREATE_NEW_NOTE_NO_UI":
          action = WidgetActionsSettingsActivity.WidgetAction.QUICK_NOTE.getTrackerAction();
          break;
        case "com.evernote.widget.action.CREATE_NEW_NOTE":
          action = WidgetActionsSettingsActivity.WidgetAction.TEXT_NOTE.getTrackerAction();
          break;
        case "com.evernote.widget.action.NEW_HANDWRITING":
          action = WidgetActionsSettingsActivity.WidgetAction.HANDWRITING.getTrackerAction();
          break;
        case "com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER":
          action = WidgetActionsSettingsActivity.WidgetAction.REMINDER.getTrackerAction();
          break;
        case "com.evernote.widget.action.NEW_SNAPSHOT":
          action = WidgetActionsSettingsActivity.WidgetAction.CAMERA.getTrackerAction();
          break;
        case "com.evernote.widget.action.NEW_ATTACHMENT":
          action = WidgetActionsSettingsActivity.WidgetAction.ATTACHMENT.getTrackerAction();
          break;
        case "com.evernote.widget.action.NEW_VOICE_NOTE":
          action = WidgetActionsSettingsActivity.WidgetAction.AUDIO.getTrackerAction();
          break;
        case "com.evernote.widget.action.CREATE_QUICK_NOTE":
          action = WidgetActionsSettingsActivity.WidgetAction.QUICK_NOTE.getTrackerAction();
          break;
      }
    }

    //Log if any hit the legacy block
    if (action == null) {
      LOG.warn("trackNewNote - hit legacy block for widgetAction = " + widgetAction, null);
      if ("com.evernote.widget.action.NEW_QUICK_SNAPSHOT".equals(widgetAction)) {
        action = "quick_snapshot";
      }
    }

    if (action != null) {
      String widgetType = intent.getStringExtra("WIDGET_TYPE");
      Tracker.trackEvent("new_note", action, widgetType == null ? "other" : widgetType);
    }
  }

  /**
   * Builds the label from the enabled options in the fixed order text, tag, images, joined by
   * underscores. For example, text and images give change_list_view_option_text_images, and with
   * no options the label ends at change_list_view_option_.
   */
  public static void trackListViewOptionsChanged(final int newOptions) {
    LOG.info("widget-analytics widget list view options changed from the default", null);

    //Text/Tags/Image
    LinkedList<String> list = new LinkedList<String>();
    if (ViewOptionsUtils.isTextOption(newOptions)) {
      list.add("text");
    }

    if (ViewOptionsUtils.isTagOption(newOptions)) {
      list.add("tag");
    }

    if (ViewOptionsUtils.isImagesOption(newOptions)) {
      list.add("images");
    }

    String viewOptions = TextUtils.join("_", list);
    LOG.info("widget-analytics list view options were changed: " + viewOptions, null);
    Tracker.trackEvent("widget", "customize_list", "change_list_view_option_" + viewOptions);
  }

  /**
   * Compares the old and new action-bar selections and sends one add_ event for each icon newly
   * selected and one remove_ event for each icon dropped, under customize_list or customize_bar.
   * Example: old {1,2,3} and new {2,4}: 2 is kept and struck from the old list, 4 sends add_, and
   * the remaining 1 and 3 each send remove_.
   */
  public static void trackCustomizeChanges(boolean isListView, final int[] defaultActions, final int[] actionsSetInCustomize) {
    final String category = "widget";
    final String gaAction = isListView ? "customize_list" : "customize_bar";

    // This is a reference check, so only the very same array counts as unchanged; a different
    // array with equal contents goes through the diff and sends no events.
    if (defaultActions == actionsSetInCustomize) {//Nothing changed
      return;
    }

    ArrayList<Integer> newActionbarIconsSelected = new ArrayList<Integer>(actionsSetInCustomize.length);
    for (int i : actionsSetInCustomize) {
      newActionbarIconsSelected.add(i);
    }

    ArrayList<Integer> oldActionbarIconsSelected = new ArrayList<Integer>(defaultActions.length);
    for (int i : defaultActions) {
      oldActionbarIconsSelected.add(i);
    }

    // What's new?  (or kept from old)
    for (Integer iconIndex : newActionbarIconsSelected) {
      // A kept icon is removed from the old list by value, since iconIndex is a boxed Integer, so
      // only dropped icons are left for the removal loop; each match removes one occurrence, so
      // duplicates pair off one for one.
      if (!oldActionbarIconsSelected.contains(iconIndex)) { // it's a new guy!
        String iconType = String.valueOf(WidgetActionsSettingsActivity.WidgetAction.getActionBarIconType(iconIndex));
        Tracker.trackEvent(category, gaAction, "add_" + iconType);
        LOG.info("widget-analytics " + iconType + " was added - gaAction: " + gaAction, null);
      } else {
        // Kept from old, skip it
        oldActionbarIconsSelected.remove(iconIndex);
      }
    }

    // Removed items!
    for (Integer iconIndex : oldActionbarIconsSelected) {
      String iconType = String.valueOf(WidgetActionsSettingsActivity.WidgetAction.getActionBarIconType(iconIndex));
      Tracker.trackEvent(category, gaAction, "remove_" + iconType);
      LOG.info("widget-analytics " + iconType + " was removed - gaAction: " + gaAction, null);
    }
  }

  /**
   * Records no_widget_installed as the WIDGET_STATUS custom dimension.
   */
  public static void trackNoWidgetInstalled(Context context) {
    AppInstaller.isInstallable(context, AppInstaller.EvernoteApp.EVERNOTE_WIDGET);
    LOG.info("Set custom dim WidgetStatus: no_widget_installed", null);
    Tracker.setCustomDimension(TrackingParamKey.WIDGET_STATUS, "no_widget_installed");
  }

  /**
   * Turns the widget size code into a tracker category: 12 gives widget_4x1, 13 gives widget_4x2,
   * and 0 gives widget_button. Any other size gives null, and so do null settings, which are also
   * logged.
   */
  @Nullable
  public static String getTrackerName(WidgetSettingsValues settings) {
    if (settings == null) {
      LOG.error("WidgetSettingsValues passed in was null", null);
      return null;
    }

    final String category;

    //Convert the widget size to a tracker category
    switch (settings.widgetSize) {
      case 12:
        category = "widget_4x1";
        break;
      case 13:
        category = "widget_4x2";
        break;
      case 0:
        category = "widget_button";
        break;
      default:
        category = null;
        break;
    }

    return category;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    final String action = intent.getAction();

    if (DebugReport.DEBUG) {
      LOG.info("Received widget status Broadcast:" + action + " " + DebugReport.intentToString(intent), null);
    }

    // Broadcasts that carry a data URI are ignored, as are ones without extras, so only
    // extras-only status broadcasts change the dimensions.
    if (intent.getData() != null) {
      return;
    }

    final Bundle bundledExtras = intent.getExtras();
    if (bundledExtras == null) {
      return;
    }

    // WIDGET_INSTALLED_NOT_PLACED overrides the other extras: the status becomes
    // widget_installed_not_placed, the list type is cleared, and nothing else is read.
    if (bundledExtras.getBoolean("WIDGET_INSTALLED_NOT_PLACED", false)) {
      Tracker.setCustomDimension(TrackingParamKey.WIDGET_STATUS, "widget_installed_not_placed");
      Tracker.setCustomDimension(TrackingParamKey.WIDGET_LIST_TYPE, null);
      return;
    }

    final String widgetStatus;
    String widgetsClassArray[] = bundledExtras.getStringArray("WIDGETS_ON_HOME_SCREEN");
    WidgetType currentWidgetType = null;
    if (widgetsClassArray != null) {
      // Picks the first WidgetType in declaration order whose class name appears in the array. For
      // example, with both the list and bar providers present, LIST wins over BAR and the status
      // is widget_installed_list.
      for (WidgetType widgetType : WidgetType.values()) {
        if (CollectionUtils.containsItem(widgetType.className, widgetsClassArray)) {
          currentWidgetType = widgetType;
          break;
        }
      }
    }
    if (currentWidgetType != null) {
      widgetStatus = ("widget_installed_" + currentWidgetType.name()).toLowerCase();
    } else {
      widgetStatus = null;
    }

    // A missing array or one with no known provider class clears the status dimension to null.
    if (widgetStatus != null) {
      LOG.info("Set custom dim WidgetStatus for widget:" + widgetStatus, null);
      Tracker.setCustomDimension(TrackingParamKey.WIDGET_STATUS, widgetStatus);
    } else {
      Tracker.setCustomDimension(TrackingParamKey.WIDGET_STATUS, null);
    }

    String listTypesLive[] = bundledExtras.getStringArray("WIDGET_LIST_TYPES");

    // Prefer any type other than last_viewed, unless it is the only one
    String listType = null;
    // The first entry that is not last_viewed wins, and last_viewed is kept only as a fallback.
    // For example, [last_viewed, notebook] gives notebook, while [last_viewed] and [last_viewed,
    // last_viewed] give last_viewed. A null entry reached before any other type also stops the
    // loop, leaving listType null.
    if (listTypesLive != null && listTypesLive.length != 0) {
      for (String type : listTypesLive) {
        if (TextUtils.equals(type, "last_viewed") && listTypesLive.length != 1) {
          if (listType == null) {
            listType = type;
          }
        } else {
          listType = type;
          break;
        }
      }
    }

    // With no usable type, or a null or empty array, the list type dimension is cleared to null.
    if (listType != null) {
      LOG.info("Set custom dim WidgetListType: " + listType, null);
      Tracker.setCustomDimension(TrackingParamKey.WIDGET_LIST_TYPE, listType);
    } else {
      Tracker.setCustomDimension(TrackingParamKey.WIDGET_LIST_TYPE, null);
    }
  }
}
