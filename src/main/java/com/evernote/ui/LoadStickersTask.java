/*
 * Loads the sticker resources and the account's sticker cache off the main thread, then on the
 * main thread builds the sticker table inside the activity's scroll view. doInBackground fills the
 * name, icon and background arrays and blocks on StickerCache.getTagInfoNow; any exception is kept
 * in a field rather than thrown. onPostExecute sizes the columns, wires the getting-started link
 * and removes the progress dialog. It then either finishes the activity on failure or adds one
 * inflated cell per sticker, writing view references and selection state back into the activity's
 * fields. It needs the activity's content view to be set first, since every lookup goes through
 * activity.scrollView.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.Tracker;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.CollectionUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.evertask.R;

import java.util.Iterator;
import java.util.Objects;

class LoadStickersTask extends AsyncTask<Void, Void, SmartNotebookSettingsActivity.StickerCache> {
    final SmartNotebookSettingsActivity activity;
    /**
     * Set by doInBackground when loading fails; onPostExecute checks it before looking at the
     * result, so a failure finishes the activity even though null is also returned.
     */
    Exception exception;
    /**
     * Parallel display arrays: entry i of each is applied to the i-th sticker cell, and cells
     * follow the cache iterator's ascending sticker id order.
     */
    String[] tagNames;
    int[] tagIcons;
    int[] tagBackgrounds;

    LoadStickersTask(SmartNotebookSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    protected SmartNotebookSettingsActivity.StickerCache doInBackground(Void... unused) {
        try {
            tagNames = activity.getResources().getStringArray(R.array.amsc_smartnb_sticker_list);
            // The filtered array replaces the raw one, so the indexes used when building cells
            // count only the entries kept here.
            tagNames = CollectionUtils.removeEmptyStrings(tagNames, false);

            tagIcons = CollectionUtils.getResourceIds(activity.getResources().obtainTypedArray(R.array.amsc_tag_icon));
            tagBackgrounds = CollectionUtils.getResourceIds(activity.getResources().obtainTypedArray(R.array.amsc_tag_background));

            // Blocks this worker thread until the cached load for the account finishes; an error
            // from that load surfaces here as an exception and lands in the catch below.
            SmartNotebookSettingsActivity.StickerCache dbTagInfo = SmartNotebookSettingsActivity.StickerCache.getTagInfoNow(activity.getAccount());
            return dbTagInfo;

        } catch (Exception e) {
            exception = e;
        }

        return null;
    }

    @Override
    protected void onPostExecute(SmartNotebookSettingsActivity.StickerCache dbTagInfo) {
        // Skips all view work once the activity is finishing, leaving the progress dialog and the
        // activity's fields untouched.
        if (activity.isFinishing()) return;

        int width = ((LinearLayout) activity.scrollView.findViewById(R.id.smartnb_root_layout)).getWidth();

        int paddingWidth = (int) activity.getResources().getDimension(R.dimen.smartnb_message_layout_width) + (int) activity.getResources().getDimension(R.dimen.smartnb_order_layout_width);

        if (paddingWidth <= width) {
            Objects.requireNonNull(activity);
        }


        // find out how many columns fit
        View bottomPadding = activity.scrollView.findViewById(R.id.smartnb_bottom_padding);
        int measuredHeight = bottomPadding.getMeasuredWidth();

        int elementWidth = (int) activity.getResources().getDimension(R.dimen.smartnb_min_element_width);
        SmartNotebookSettingsActivity.LOGGER.info("measuredHeight = " + measuredHeight + " element width = " + elementWidth, null);

        // Integer division counts only whole cells: a measured 700 px over a 200 px minimum
        // element gives 3 columns, and anything under 200 px gives 0, which is raised to 1 below
        // so each row has at least one slot.
        activity.columnCount = (int) (measuredHeight / elementWidth);
        if (activity.columnCount == 0) {
            activity.columnCount = 1;

            SmartNotebookSettingsActivity.LOGGER.info("default to 1 column for table layout width calculated = " + measuredHeight, null);
        }

        TextView tv = (TextView) activity.scrollView.findViewById(R.id.smartnb_getting_started_txt);
        // The listener is attached before the error checks, although on failure the activity
        // finishes right after.
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View _unused) {
                // With no network the page is not opened; only a toast is shown.
                if (DisplayUtils.isNetworkUnreachable(activity)) {
                    ToastUtils.showText(activity.getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
                    return;
                }
                SmartNotebookSettingsActivity.LOGGER.info("smartnotebook: getting started", null);
                Tracker.trackEvent("internal_android_click", "SmartNotebookSettingsActivity", "getting_started", 0L);
                Intent intent = new Intent();
                intent.setClass(activity, WebActivity.class);
                // The target page comes from the account's service URL when the account info
                // reports a getting-started page for it, and from a fixed help page otherwise.
                intent.setData(Uri.parse(activity.getAccount().getInfo().hasServiceGettingStarted() ? activity.getAccount().getInfo().getServiceUrl() + "/getting_started/moleskine/" : "https://help.evernote.com/hc/articles/209126867?layout=tight"));
                activity.startActivity(intent);
            }
        });

        // The progress dialog shown in onCreate is dismissed here on every path past the finishing
        // check, including both failure paths below.
        activity.betterRemoveDialog(SmartNotebookSettingsActivity.TASK_DIALOG);


        if (exception != null) {
            activity.finish();
            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0);
            SmartNotebookSettingsActivity.LOGGER.error("exception occured while loading smart tags info,", exception);
            return;
        }

        // A null result also means the blocking load yielded no value; an empty cache is handled
        // the same way.
        if (dbTagInfo == null || dbTagInfo.tagInfos.size() == 0) {
            activity.finish();
            ToastUtils.showMessageWithGravity(R.string.operation_failed, Toast.LENGTH_LONG, 0);
            SmartNotebookSettingsActivity.LOGGER.error("no sticker info obtained from dbase", null);
            return;
        }

        TableLayout tag_parent_view = (TableLayout) activity.scrollView.findViewById(R.id.tag_parent_view);
        // Then iterate, adding columnCount tags to each row of the table.
        int num_in_current_row = 0; // iterates over the row
        int currently_displayed_tag = 0;
        TableRow table_row = null;
        // Iterate over the tags.
        boolean new_table_row = true;
        // new_table_row starts the first row; after that a row is started whenever the previous
        // one has taken columnCount cells. With 3 columns and 6 stickers, cells 1 to 3 go into row
        // one, the counter reaches 0, and cells 4 to 6 go into row two.
        for (Iterator<SmartNotebookSettingsActivity.SmartTagInfo> it = dbTagInfo.iterator(); it.hasNext(); ) {
            SmartNotebookSettingsActivity.SmartTagInfo sti = it.next();
            if (new_table_row) {
                new_table_row = false;
                table_row = new TableRow(activity);
                table_row.setGravity(Gravity.CENTER_HORIZONTAL);
                num_in_current_row = activity.columnCount;
                // Create a new row.
                tag_parent_view.addView(table_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }

            if (num_in_current_row == 0) {
                // Create a new row.
                num_in_current_row = activity.columnCount;
                table_row = new TableRow(activity);
                table_row.setGravity(Gravity.CENTER_HORIZONTAL);
                tag_parent_view.addView(table_row, new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT));
            }

            // The row is passed only so the cell gets matching layout params; it is attached by
            // addView further down.
            View view = activity.getLayoutInflater().inflate(R.layout.smart_notebook_screen_tag, table_row, false);

            TextView tag_name = (TextView) view.findViewById(R.id.smartnb_tag_name);
            tag_name.setText(tagNames[currently_displayed_tag]);

            LinearLayout smartnb_sticker_group = (LinearLayout) view.findViewById(R.id.smartnb_sticker_group);
            smartnb_sticker_group.setBackgroundResource(tagBackgrounds[currently_displayed_tag]);

            ImageView smartnb_tag_icon = (ImageView) view.findViewById(R.id.smartnb_tag_icon);
            smartnb_tag_icon.setImageResource(tagIcons[currently_displayed_tag]);

            String tag_association = sti.tagName;
            TextView tag_association_view = (TextView) view.findViewById(R.id.smartnb_tag_association);
            // Shows the none label when there is no tag name, and for business accounts also when
            // the tag has a name but no guid.
            if (tag_association == null || (sti.tagGuid == null && activity.getAccount().getInfo().isBusinessUser())) {
                tag_association_view.setText(R.string.smartnb_none);
            } else {
                tag_association_view.setText(tag_association);
            }
            // Keyed by sticker id so the notebook click handler and onActivityResult can find this
            // label later without walking the table.
            activity.tagAssociationViews.put(sti.stickerId, tag_association_view);

            String nb_association = sti.notebookName;
            TextView nb_association_view = (TextView) view.findViewById(R.id.smartnb_nb_association);
            if (nb_association != null) nb_association_view.setText(nb_association);
            else
                nb_association_view.setText(activity.getResources().getString(R.string.smartnb_none));

            View smartnb_sticker_layout = view.findViewById(R.id.smartnb_tag_layout);
            smartnb_sticker_layout.setOnClickListener(activity.onTagClickListener);
            // Both click listeners read this sticker id back from the view tag to know which
            // sticker was pressed.
            smartnb_sticker_layout.setTag(Integer.valueOf(sti.stickerId));

            View smartnb_notebook_layout = view.findViewById(R.id.smartnb_notebook_layout);
            smartnb_notebook_layout.setOnClickListener(activity.onNotebookClickListener);
            smartnb_notebook_layout.setTag(Integer.valueOf(sti.stickerId));

            // selectionType survives recreation through saved state; when a picker was open for
            // this sticker (1 notebook, 2 tag), the matching new label is stored so
            // onActivityResult can update it.
            if (activity.selectionType == -1) {
                // do nothing
            } else if (activity.selectionType == 1) {
                int stickerId = sti.stickerId;
                if (stickerId == activity.selectedStickerId) {
                    activity.selectedNotebookView = (TextView) smartnb_notebook_layout.findViewById(R.id.smartnb_nb_association);
                }
            } else if (activity.selectionType == 2) {
                int stickerId = sti.stickerId;
                if (stickerId == activity.selectedStickerId) {
                    activity.selectedTagView = (TextView) smartnb_sticker_layout.findViewById(R.id.smartnb_tag_association);
                }
            }
            // Add in the column.
            table_row.addView(view);

            // Only the first cell's sticker group and the first row are kept; the help dialog
            // spotlights that sticker group.
            if (activity.stickerGroup == null) {
                activity.stickerGroup = smartnb_sticker_group;
            }
            if (activity.firstRow == null) {
                activity.firstRow = table_row;
            }
            --num_in_current_row;
            ++currently_displayed_tag;
        }

        boolean showSmartNotebookHelp = false;
        Intent intent = activity.getIntent();
        if (intent != null) {
            showSmartNotebookHelp = intent.getBooleanExtra("fd_smart_notebook", false);
        }

        // Posted to the handler, so the help dialog is built after this method returns, by which
        // point the loop above has set stickerGroup; helpHidden comes from saved state.
        if (!activity.helpHidden && showSmartNotebookHelp) {
            activity.handler.post(new Runnable() {
                public void run() {
                    activity.betterShowDialog(SmartNotebookSettingsActivity.HELP_DIALOG);
                }
            });
        }
    }
}
