/*
 * Runs as the configuration step when a widget is added. It finds the widget id, creates default
 * settings for it, and the first time only shows an informational dialog before completing.
 * dismiss is the one place that saves the settings, returns RESULT_OK with the widget id and asks
 * EvernoteWidgetListService to refresh. After the first dialog, each new widget skips the UI and
 * goes straight to dismiss.
 */
package com.evernote.messages;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.FrameLayout;

import com.evernote.AppPreferences;
import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.AppComponents;
import com.evernote.widget.EvernoteWidgetListService;
import com.evernote.widget.PendingIntentUtils;
import com.evernote.widget.WidgetSettingsCache;
import com.evernote.widget.WidgetSettingsValues;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.MessageTypes.CardCategory;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * Configuration dialog for adding a widget. The result stays RESULT_CANCELED unless dismiss
 * runs, so backing out cancels the widget.
 */
public class WidgetDialogActivity extends MaterialLargeDialogActivity
{
    protected static final Logger2 LOGGER = Logger2.getLogger(WidgetDialogActivity.class);

    /**
     * Converted once when the class loads, then used as the left, top and right padding of the
     * scroll view.
     */
    private static final int PADDING_DP = DisplayUtils.dpToPx(12.0f);
    protected int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
    protected WidgetSettingsValues widgetInfo = null;

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);

        // We can recover the widget from the result intent, or from the intent that triggered the activity.
        appWidgetId = PendingIntentUtils.getWidgetIdFromIntent(getIntent());
        // An id of -1 or AppWidgetManager.INVALID_APPWIDGET_ID means no widget id. With no
        // widget id from either source, there is nothing to configure.
        if (appWidgetId == -1)
        {
            // Reached only when PendingIntentUtils yields -1; the standard EXTRA_APPWIDGET_ID
            // extra is the fallback source.
            appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (appWidgetId == -1 || appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID)
            {
                finish();
                return;
            }
        }

        // Initialize the new widget with default values
        widgetInfo = new WidgetSettingsValues(this, appWidgetId, 3, 13);

        // Check if our same dialog activity has been already shown. Only show the dialog once.
        if (AppPreferences.widgetDialogShown.value())
        {
            LOGGER.debug("Already shown dialog activity, skipping.", null);
            // Dialog shown before, add widget directly.
            dismiss();
            return;
        }
        // Stored before the dialog is built. Even if this dialog is backed out of, the next widget
        // added skips it.
        AppPreferences.widgetDialogShown.set(true);


        // Component tweaks
        setCoverBackground(getResources().getColor(R.color.widget_dialog_background));
        scrollView.setPadding(PADDING_DP, PADDING_DP, PADDING_DP, 0);

        // The cover is inflated from the stub only if the image is not there yet. coverStub is
        // then nulled so it is never inflated twice.
        if (coverImage == null && coverStub != null)
        {
            coverContainer = (FrameLayout) coverStub.inflate();
            coverImage = (SvgImageView) coverContainer.findViewById(R.id.dialog_cover_image);
            coverStub = null;
        }
        coverImage.setCorners(DisplayUtils.dpToPx(4.0f), true, false);
        coverImage.setAdjustHeight(true);

        FrameLayout.LayoutParams ivLp = (FrameLayout.LayoutParams) coverImage.getLayoutParams();
        ivLp.width = FrameLayout.LayoutParams.MATCH_PARENT;
        ivLp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
        ivLp.rightMargin = 0;
        ivLp.leftMargin = 0;
        ivLp.bottomMargin = 0;
        ivLp.topMargin = 0;

        setCoverImage(R.raw.widget_dialog);
        // The multiple-context message is used only when several accounts exist and the current
        // one is business.
        if (AppComponents.accountManager().hasMultipleAccounts() && getAccount().getInfo().isBusinessAccount())
        {
            setMessage(R.string.evernote_widget_dialog_msg_multiple_context);
        }
        else
        {
            setMessage(R.string.evernote_widget_dialog_msg);
        }
        ((TextView) findViewById(R.id.message)).setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setPositiveButton(R.string.got_it, new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dismiss();
            }

        });
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    protected boolean isLoginRequired()
    {
        return false;
    }

    @Override
    protected void dismiss()
    {
        // Reached both from the Got it button and directly from onCreate when the dialog was
        // already shown; widgetInfo is set before either call.
        WidgetSettingsCache.putSettings(this, widgetInfo);

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        setResult(RESULT_OK, resultValue);

        LOGGER.debug("widget-analytics widget 4x2 has been added", null);
        Tracker.trackEvent("widget",
                "add_widget",
                "widget_4x2");

        try
        {

            // The refresh request carries the widget id and flags for data and button updates. A
            // failure to enqueue is only logged, so the widget is still reported as added and the
            // dialog still closes.
            Intent intent = new Intent("android.intent.action.RUN")
                    .putExtra("CAUSE_OF_UPDATE", "com.evernote.WIDGET_SETTINGS_CHANGED")
                    .putExtra("WIDGET_ID", widgetInfo.widgetId)
                    .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true)
                    .putExtra("EXTRA_BUTTON_UPDATE", true);
            EvernoteJobIntentService.enqueueWork(EvernoteWidgetListService.class, intent);
        }
        catch (Exception e)
        {
            LOGGER.error("Error updating widgets", e);
        }
        super.dismiss();
    }

    @Override
    public CardCategory getCardCategory()
    {
        // DIALOG is not a card, we can return null;
        return null;
    }
}
