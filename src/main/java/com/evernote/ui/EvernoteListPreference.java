/*
 * Shows a single-choice list preference as a settings row: each row uses the evernote_preference
 * layout with a triangle inflated into its widget frame, and gets a background chosen from its
 * position in the hosting list. Its dialog lists the entries with the current value checked, saves
 * a choice as soon as it is tapped, and closes on OK. If building that dialog throws, the stock
 * ListPreference dialog is used instead.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.util.SystemServices;
import com.obnevio.evertask.R;

import logging.Logger2;

public class EvernoteListPreference extends ListPreference {

    protected static final Logger2 LOGGER = Logger2.forClass(EvernoteListPreference.class);

    public EvernoteListPreference(Context context) {
        super(context);
    }

    public EvernoteListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    public View getView(View convertView, ViewGroup parent) {
        // A fresh view is built only when the list has none to recycle, but the background and
        // binding below run on every call.
        if (convertView == null) {
            convertView = onCreateView(parent);
        }
        String prefKey = getKey();
        ListView listView = (ListView) parent;
        ListAdapter la = listView.getAdapter();
        // posAt stays -1 when no EvernoteListPreference in the adapter has this key, and that -1
        // goes to setItemBackground along with the full adapter count, which includes rows of
        // every type.
        int totalCount = la.getCount();
        int posAt = -1;
        for (int i = 0; i < la.getCount(); i++) {
            if (la.getItem(i) instanceof EvernoteListPreference) {
                EvernoteListPreference item = (EvernoteListPreference) la.getItem(i);
                // Preferences without a key are skipped.
                if (item.getKey() != null && item.getKey().equals(prefKey)) {
                    posAt = i;
                    break;
                }
            }
        }
        EvernotePreferenceActivity.setItemBackground(getContext(), convertView, posAt, totalCount);
        onBindView(convertView);
        return convertView;
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        // The layout is set before super.onCreateView, which inflates whatever layout resource is
        // current at that moment.
        setLayoutResource(R.layout.evernote_preference);
        View convertView = super.onCreateView(parent);
        ViewGroup widget = convertView.findViewById(R.id.widget_frame);
        if (widget != null) {
            SystemServices.getLayoutInflater(getContext()).inflate(
                    R.layout.list_preference_triangle, widget);
        }
        return convertView;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        boolean useDefault = true;

        try {
            // findIndexOfValue gives -1 for a value not among the entries, and a checked index of
            // -1 leaves no item checked.
            int idx = this.findIndexOfValue(this.getValue());
            builder.setSingleChoiceItems(this.getEntries(), idx,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Selecting an item stores its value right away, once the change
                            // listener accepts it; OK only closes the dialog.
                            if (callChangeListener(getEntryValues()[which].toString())) {
                                setValueIndex(which);
                            }
                        }
                    }
            );
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Reached only if both builder calls succeed; an exception before it keeps useDefault
            // true, so super builds the normal dialog.
            useDefault = false;
        } catch (Exception e) {
            LOGGER.error("Exception caught: ", e);
            useDefault = true;
        }

        if (useDefault) {
            super.onPrepareDialogBuilder(builder);
        }

    }
}
