/*
 * Supplies tag-name suggestions to a dropdown as the user types. The Filter runs search off the UI
 * thread, then publishResults installs the list and refreshes the views. search picks one tag
 * source: the user's tags when no linked notebook guid was given, business tags when businessOnly
 * is set, and otherwise the tags of that one linked notebook. Each source first matches the typed
 * text anywhere in the name, and only if that returns nothing does queryByPrefix run a broader
 * query and filter by prefix in memory.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.client.BaseAccount;
import com.evernote.provider.ProviderQueries;
import com.evernote.publicinterface.ProviderContract;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import query.StringConverter;

public class NameSuggestAdapter extends BaseAdapter implements Filterable {

    /**
     * Stays null until the first non-empty filter result is published, and getCount treats null as
     * empty.
     */
    protected List<String> results;

    private final LayoutInflater inflater;
    private final BaseAccount account;
    private final String linkedNotebookGuid;
    private final boolean businessOnly;

    private final static String[] nameColumns = {"name"};
    private final static String[] nameColumnsLinked = {"name"};

    public NameSuggestAdapter(Context context, BaseAccount account, String linkedNotebookGuid, boolean showOnlyBusinessCustomers) {
        this.account = account;
        this.linkedNotebookGuid = linkedNotebookGuid;
        this.businessOnly = showOnlyBusinessCustomers;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            public String convertResultToString(Object resultValue) {
                // Results are plain name strings, so the text used for a chosen suggestion is the
                // name itself.
                return resultValue.toString();
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // An empty constraint yields empty FilterResults without querying, which also
                // keeps queryByPrefix from reading the first character of an empty string.
                if (!TextUtils.isEmpty(constraint)) {
                    List<String> tmpResult = search(constraint.toString());
                    filterResults.values = tmpResult;
                    filterResults.count = tmpResult.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A search with no matches leaves the previous suggestions in place instead of
                // clearing them.
                if (results != null && results.count > 0) {
                    NameSuggestAdapter.this.results = (List<String>) results.values;
                    notifyDataSetChanged();
                }
            }
        };
    }

    @Override
    public Object getItem(int position) {
        return results.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, which shift whenever results are replaced, so hasStableIds
        // returns false.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        // Recycled rows reuse the ViewHolder stored in the view's tag, which avoids repeated
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.edit_tag_dropdown_item, parent, false);

            holder = new ViewHolder();
            holder.text = ((TextView) convertView.findViewById(R.id.title));
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.text.setText(results.get(position).toString());

        return convertView;
    }

    /**
     * In every branch the results are ordered by name with localized collation.
     */
    protected List<String> search(@NonNull String prefix) {
        if (linkedNotebookGuid == null) {
            // search among user tags
            Uri uri = ProviderContract.TagUris.TAGS_URI;
            String selection = "name LIKE ?";
            // The prefix is wrapped in % wildcards, so typing "ork" matches "work" and "forks".
            String[] selectionArgs = {"%" + prefix + "%"};
            List<String> names = ProviderQueries.uriQuery(uri)
                    .select(nameColumns)
                    .where(selection)
                    .whereArgs(selectionArgs)
                    .orderBy("name COLLATE LOCALIZED ASC")
                    .execute(account)
                    .toList(StringConverter.STRING);
            if (names.isEmpty()) {
                names = queryByPrefix(uri, nameColumns, prefix, false, null);
            }
            return names;
        } else {
            if (businessOnly) {
                // search business tags
                Uri uri = ProviderContract.BusinessTagsUris.BUSINESS_TAGS_URI;
                String selection = "name LIKE ?";
                String[] selectionArgs = {"%" + prefix + "%"};
                List<String> names = ProviderQueries.uriQuery(uri)
                        .select(nameColumnsLinked)
                        .where(selection)
                        .whereArgs(selectionArgs)
                        .orderBy("name COLLATE LOCALIZED ASC")
                        .execute(account)
                        .toList(StringConverter.STRING);
                if (names.isEmpty()) {
                    names = queryByPrefix(uri, nameColumnsLinked, prefix, true, null);
                }
                return names;
            } else {
                // search shared tags within specific shared notebook
                Uri uri = ProviderContract.LinkedTagsUris.LINKED_TAGS_URI;
                // Placeholders are bound in order: the wrapped prefix first, then the linked
                // notebook guid.
                String selection = "name LIKE ? AND linked_notebook_guid=?";
                String[] selectionArgs = {"%" + prefix + "%", linkedNotebookGuid};
                List<String> names = ProviderQueries.uriQuery(uri)
                        .select(nameColumnsLinked)
                        .where(selection)
                        .whereArgs(selectionArgs)
                        .orderBy("name COLLATE LOCALIZED ASC")
                        .execute(account)
                        .toList(StringConverter.STRING);
                if (names.isEmpty()) {
                    names = queryByPrefix(uri, nameColumnsLinked, prefix, true, linkedNotebookGuid);
                }
                return names;
            }
        }
    }

    /**
     * Runs a broad query for names that contain the prefix's first character in either case, then
     * keeps only names whose lowercase form starts with the lowercased prefix. For prefix "Wor"
     * the arguments are "%w%" and "%W%". "Work" is kept, and "power" is dropped because it does
     * not start with "wor". Returns an empty list when the cursor is null or has no rows.
     */
    private List<String> queryByPrefix(Uri uri, String[] nameColumns, @NonNull String prefix, boolean linkedtagStore, String linkedNotebookGuid) {
        Cursor nameCursor = null;
        try {
            String selection = "";
            if (linkedtagStore) {
                // The guid clause goes first so that it lines up with the guid placed first in
                // selectionArgs. Callers pass a guid only when linkedtagStore is true, which keeps
                // the placeholders and arguments equal in number.
                if (linkedNotebookGuid != null) {
                    selection += "linked_notebook_guid=? AND ";
                }
                selection += "(name LIKE ? OR name LIKE ?)";
            } else {
                selection += "(name LIKE ? OR name LIKE ?)";
            }
            String part = "" + prefix.charAt(0);
            prefix = prefix.toLowerCase();
            String[] selectionArgs = linkedNotebookGuid != null ?
                    new String[]{linkedNotebookGuid, "%" + part.toLowerCase() + "%", "%" + part.toUpperCase() + "%"}
                    : new String[]{"%" + part.toLowerCase() + "%", "%" + part.toUpperCase() + "%"};
            String orderBy = "name COLLATE LOCALIZED ASC";
            nameCursor = account.getProvider().query(uri, nameColumns, selection, selectionArgs, orderBy);
            if (nameCursor != null && nameCursor.moveToFirst()) {
                List<String> names = new ArrayList<>();
                do {
                    final String strName = nameCursor.getString(0);
                    if (strName.toLowerCase().startsWith(prefix)) {
                        names.add(strName);
                    }
                } while (nameCursor.moveToNext());
                return names;
            }
        } finally {
            if (nameCursor != null) {
                nameCursor.close();
            }
        }

        return Collections.emptyList();
    }

    /**
     * Caches the title view of a recycled dropdown row.
     */
    private static class ViewHolder {
        public TextView text;
    }
}
