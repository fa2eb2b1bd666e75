/*
 * Feeds rows to a list app widget through RemoteViewsService. The constructor reads the widget id,
 * list type and filter key from the service intent. onDataSetChanged reloads the widget's
 * settings, rebuilds the delegate when the list type or key changed, queues an
 * EvernoteWidgetListService job describing the outcome and partially updates the widget layout.
 * Position 0 is a header built here; every later position is shifted down by one and drawn by the
 * delegate, which owns the data and is closed on onDestroy or when replaced.
 */
package com.evernote.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Binder;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.annotation.NonNull;

import com.evernote.android.service.EvernoteJobIntentService;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BaseAccount;
import com.evernote.provider.EvernoteProvider;
import com.obnevio.evertask.R;

import logging.Logger2;

/**
 * This is a RemoteViewsFactory for the app widget list items.  It gives the list what it displays.
 */
public class WidgetListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Supplies the rows and header for one kind of list; prepareDelegate picks the implementation,
     * and close is called before one is dropped.
     */
    public interface ViewFactoryDelegate {
        boolean hasDataAt(int pos);

        int getCount();

        RemoteViews getViewAt(int pos);

        String getHeaderTitle();

        RemoteViews getHeaderView2();

        EvernoteWidgetListService.TransientInfo getTransientInfo(
                WidgetSettingsValues settings);

        void close();
    }

    private Context context;
    /**
     * Date formatter shared with every NoteListWidgetDelegate this factory creates.
     */
    private DateLabelFormatter noteSource;
    private int widgetId;
    /**
     * listType and listKey hold the values the current delegate was built for; onDataSetChanged
     * compares them with fresh settings to decide whether to rebuild.
     */
    private int listType;
    private String listKey;
    private WidgetSettingsValues settings;
    private ViewFactoryDelegate delegate;
    protected static final Logger2 log = Logger2.forClass(WidgetListRemoteViewsFactory.class);

    @Override
    public void onDestroy() {
        if (delegate != null) {
            delegate.close();
            // Cleared so that later calls see no delegate rather than a closed one.
            delegate = null;
        }
    }

    public WidgetListRemoteViewsFactory(Context context, @NonNull Intent intent) {
        this.context = context;
        this.widgetId = intent.getIntExtra(
                AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // Type 0 and a null key hold only until the first onDataSetChanged replaces them from
        // settings.
        this.listType = intent.getIntExtra("WIDGET_NOTE_LIST_TYPE", 0);
        this.listKey = intent.getStringExtra("WIDGET_NOTE_LIST_KEY");
        this.noteSource = new DateLabelFormatter(this.context);
    }

    @Override
    public int getCount() {
        // One row more than the delegate has, for the header: with no delegate or no notes the
        // count is 1.
        int count = 0;
        if (delegate != null) {
            count = delegate.getCount();
        }

        // We need an extra position for the header, even if there are no notes
        return count + 1;
    }

    @Override
    public RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_loading_layout);
    }

    @Override
    public int getViewTypeCount() {
        return 7;
    }

    @Override
    public long getItemId(int pos) {
        // Ids are just positions; hasStableIds reports false.
        return pos;
    }

    @Override
    public RemoteViews getViewAt(int pos) {
        // top position is reserved for our header.
        if (pos < 1) {
            try {
                if (delegate != null) {
                    String headerTitle = delegate.getHeaderTitle();
                    // An empty title means the delegate draws the whole header itself.
                    if (TextUtils.isEmpty(headerTitle)) {
                        RemoteViews view = delegate.getHeaderView2();
                        if (view == null) {
                            log.error("getHeaderView - getHeaderView() returned null; check your Delegate implementation!", null);
                            return new RemoteViews(context.getPackageName(), R.layout.empty_view);
                        }

                        return view;
                    } else {
                        // normal header
                        RemoteViews view;
                        int[] textViewIds;
                        AppAccountInfo info = null;
                        BaseAccount account = settings.account;
                        // Premium and business accounts get the two-text header; the business text
                        // is set only when the account info has a business name, shown after an em
                        // dash as "—<business name>".
                        if (account != null && account.isPremiumOrBusiness()) {
                            info = account.getInfo();
                            // show "Title — business name"
                            view = new RemoteViews(context.getPackageName(), R.layout.app_widget_header_layout_business);
                            textViewIds = new int[]{R.id.title, R.id.business_name};

                            String businessName = info.getBusinessName();
                            if (!TextUtils.isEmpty(businessName)) {
                                final String emDash = "\u2014";
                                view.setTextViewText(R.id.business_name, emDash + businessName);
                            }
                        } else {
                            // show "Title"
                            view = new RemoteViews(context.getPackageName(), R.layout.app_widget_header_layout);
                            textViewIds = new int[]{R.id.title};
                        }

                        // set title + business
                        view.setTextViewText(R.id.title, headerTitle);

                        // set color for title + business
                        Resources r = context.getResources();
                        // Theme 1 picks one color resource and any other theme, or null settings,
                        // the other; the color goes to every text view listed in textViewIds.
                        int textColor = settings != null && settings.theme == 1 ?
                                r.getColor(R.color.yxcommon_day_ffffff) : r.getColor(R.color.yxcommon_day_212121);
                        for (int id : textViewIds) {
                            view.setInt(id, "setTextColor", textColor);
                        }

                        return view;
                    }
                }
            } catch (Exception e) {
                log.error("getHeaderView pos = " + pos + e, e);
            }

            // we have to return something, even if something bad happened.
            return new RemoteViews(context.getPackageName(), R.layout.empty_view);
        }

        // Body rows are shifted by one for the header: host position 3 is delegate row 2.
        int bodyPos = pos - 1;

        if (delegate == null) {
            log.error("mViewFactoryDelegate is null", null);
            return new RemoteViews(context.getPackageName(), R.layout.app_widget_list_item_layout);
        }

        // Trusts the binder caller's uid (the widget host) before the delegate queries the
        // provider on this binder thread, so the provider's caller check lets the query through.
        EvernoteProvider.addTrustedUid(Binder.getCallingUid());
        return delegate.getViewAt(bodyPos);
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public void onDataSetChanged() {
        log.debug("EvernoteWidgetListFactory:onDataSetChanged", null);

        try {
            boolean paramForDelegateChanged = false;

            // Settings are read again on every refresh, so changes saved through
            // WidgetSettingsCache show up here.
            settings = WidgetSettingsCache.getSettings(context, widgetId);
            if (settings != null) {
                // see if any params have changed since last update
                boolean listTypeChanged = (listType != settings.noteListType);
                // The key check compares nulls too: "a" against "b" or null against "b" counts as
                // changed, null against null does not; a type change also forces a rebuild.
                paramForDelegateChanged =
                        listKey != null ? !listKey.equals(settings.filterByKey) : settings.filterByKey != null;
                paramForDelegateChanged |= listTypeChanged;

                listType = settings.noteListType;
                listKey = settings.filterByKey;
            } else {
                // Without settings nothing counts as changed and the previous type and key stay.
                log.error("EvernoteWidgetListFactory:onDataSetChanged hashCode = " + hashCode() +
                        ": could not get settings for widget " + widgetId, null);
            }

            // As in getViewAt, the calling uid goes to EvernoteProvider.addTrustedUid before the
            // delegate is prepared and asked for its info.
            EvernoteProvider.addTrustedUid(Binder.getCallingUid());

            EvernoteWidgetListService.TransientInfo widgetTransientInfo = this.prepareDelegate(settings, paramForDelegateChanged);

            // Each outcome queues the same kind of job for EvernoteWidgetListService with the
            // widget id and provider class; only CAUSE_OF_UPDATE differs, for a load failure, an
            // empty list or a normal list update, checked in that order.
            if (widgetTransientInfo != null) {
                if (widgetTransientInfo.loadFailed) {// has error

                    Intent i = null;

                    i = new Intent(Intent.ACTION_RUN);
                    i.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_LIST_ERROR");
                    i.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    i.putExtra("WIDGET_ID", widgetId);

                    EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, i);

                } else if (widgetTransientInfo.empty) {// may have empty view

                    Intent i = null;

                    i = new Intent(Intent.ACTION_RUN);
                    i.putExtra("CAUSE_OF_UPDATE", "ACTION_WIDGET_NO_NOTES");
                    i.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    i.putExtra("WIDGET_ID", widgetId);

                    EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, i);

                } else {// data change
                    Intent i =  new Intent(Intent.ACTION_RUN);
                    i.putExtra("CAUSE_OF_UPDATE", "ACTION_UPDATE_LIST_VIEW");
                    i.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                    i.putExtra("WIDGET_ID", widgetId);
                    EvernoteJobIntentService.enqueue(EvernoteWidgetListService.class, i);
                }

            } else {
                log.error("onDataSetChanged could not get widgetTransientInfo for " + widgetId, null);
                // With no info from the delegate, the service's own record for this widget is
                // marked as failed.
                EvernoteWidgetListService.TransientInfo info = EvernoteWidgetListService.getTransientInfo(settings.widgetId);
                info.loadFailed = true;
            }

            // A partial update changes only what updateListLayout sets on this layout, leaving the
            // widget's other views as they were.
            RemoteViews widgetLayout = new RemoteViews(this.context.getPackageName(), R.layout.app_widget_list_layout);
            EvernoteWidgetListProvider.updateListLayout(this.context, widgetLayout, settings);

            AppWidgetManager.getInstance(context).partiallyUpdateAppWidget(widgetId, widgetLayout);

        } catch (Exception e) {
            // Any failure here is logged and not rethrown.
            log.error("onDataSetChanged:exception", e);
        }
    }

    @Override
    public void onCreate() {
        // NO-OP, all in onDataSetChanged()
    }

    /**
     * Keeps the current delegate unless there is none or paramChanges is set; the old one is
     * closed before its replacement is built. Shortcut lists get an EvernoteWidgetListFactory and
     * every other type a NoteListWidgetDelegate built with the filter key and type. The settings
     * field is updated even when the delegate is kept.
     */
    private EvernoteWidgetListService.TransientInfo prepareDelegate(WidgetSettingsValues settings, boolean paramChanges) {
        this.settings = settings;
        if (delegate == null || paramChanges) {
            if (delegate != null) {
                delegate.close();
            }

            String filterBy = settings.filterByKey;

            this.settings = settings;

            NoteListType noteListType = NoteListType.getNoteListType(this.settings.noteListType);
            delegate = null;
            if (noteListType != null) {
                switch (noteListType) {
                    case SHORTCUTS: {
                        this.delegate = new EvernoteWidgetListFactory(context, this.settings);
                        break;
                    }
                    case REMINDERS: {
                        this.delegate = new NoteListWidgetDelegate(context, noteSource, this.settings, filterBy, noteListType);
                        break;
                    }
                    default: {
                        this.delegate = new NoteListWidgetDelegate(context, noteSource, this.settings, filterBy, noteListType);

                    }
                }
            }
        }

        // onDataSetChanged turns the info returned here into a queued job.
        return delegate.getTransientInfo(settings);
    }
}
