/*
 * Presents several ListAdapters as one list. Each section is identified by a tag, ordered by an
 * integer position and may have a header row. A flat list position is resolved by walking the
 * sorted entries and subtracting each section's row count until the position falls inside one.
 * View types are shifted per section so they stay distinct, with type 0 kept for headers when
 * headers are enabled. Row counts are cached per entry and in total. The caches are cleared by
 * notifyDataSetChanged, or when any child adapter reports a change through the single shared
 * observer.
 */
package com.evernote.adapter;

import util.ApiHelpers;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import logging.Logger2;

import com.obnevio.evertask.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

public class MergeAdapter extends BaseAdapter {
    protected static final Logger2 LOG = Logger2.forClass(MergeAdapter.class);

    public interface CountListener {
        void onCountChanged(int count);
    }

    /**
     * Sorting compares position, but equality and hashing use only the tag. Adding an entry whose
     * tag already exists therefore replaces it, while its place in the list comes from position.
     */
    protected class AdapterEntry implements Comparable {
        /**
         * cachedCount starts at Java's default of 0, not -1. The notifyDataSetChanged at the end
         * of addAdapterWithHeader runs invalidatePositions, which sets it to -1 before a count is
         * needed.
         */
        int position, cachedCount;
        ListAdapter adapter;
        Header header;
        Boolean cachedHasHeader = null;
        String tag;

        public AdapterEntry(int position, String tag, ListAdapter adapter) {
            this.position = position;
            this.tag = tag;
            this.adapter = adapter;
            this.header = null;
        }

        public AdapterEntry(int position, String tag, Header header, ListAdapter adapter) {
            this.position = position;
            this.tag = tag;
            this.adapter = adapter;
            this.header = header;
        }

        /**
         * The header adds a row only when the child has items. For example, 3 items with a visible
         * header give 4 rows, while 0 items give 0 rows, so an empty section shows no header.
         */
        public int getCount2() {
            if (cachedCount == -1) {
                if (MergeAdapter.this.headersEnabled && hasHeader()) {
                    cachedCount = adapter.getCount() + (adapter.getCount() > 0 ? 1 : 0);
                } else {
                    cachedCount = adapter.getCount();
                }
            }

            return cachedCount;
        }

        /**
         * Does not look at headersEnabled; each caller pairs it with that flag. A non-sticky
         * header counts whenever one is set.
         */
        public boolean hasHeader() {
            if(header == null) {
                return false;
            } else if(header.sticky == false) {
                return true;
            } else {
                // A sticky header is only shown when other items precede this entry
                if (cachedHasHeader == null) {
                    // getPieceOffset sums getCount2 of the earlier entries, so this value depends
                    // on their counts. invalidatePositions clears it together with those counts.
                    cachedHasHeader = (getPieceOffset(this) > 0);
                }
                return cachedHasHeader;
            }
        }

        @Override
        public int compareTo(@NonNull Object adapterEntry) {
            AdapterEntry that = (AdapterEntry) adapterEntry;
            // The entry with the lower position sorts first.
            return this.position - that.position;
        }

        @Override
        public boolean equals(Object a) {
            if (this == a) return true;
            if (a == null || AdapterEntry.class != a.getClass()) return false;
            AdapterEntry that = (AdapterEntry)a;
            // True when both tags are null or both are equal strings; the adapter and the position
            // are ignored.
            return !(tag != null ? !tag.equals(that.tag) : that.tag != null);
        }

        @Override
        public int hashCode() {
            return tag != null ? tag.hashCode() : 0;
        }

        @Override
        public String toString() {
            return ApiHelpers.newBuilderWith("ATM: pos=")
                .append(position).append(" tag=").append(tag).append(" headerText=")
                .append(header != null ? header.headerText : null).append(" adapterCount=")
                .append(adapter != null ? adapter.getCount() : null).toString();
        }
    }

    /**
     * A sticky header is shown only when its section is not at the top of the merged list, as
     * judged by hasHeader.
     */
    public static class Header {
        String headerText;
        boolean sticky;

        public Header(String headerText) {
            this.headerText = headerText;
            this.sticky = false;
        }
        public Header(String headerText, boolean sticky) {
            this.headerText = headerText;
            this.sticky = sticky;
        }
    }

    /**
     * Kept sorted by position. addAdapterWithHeader builds a sorted copy and then swaps the
     * reference instead of changing this list in place.
     */
    private ArrayList<AdapterEntry> entries = new ArrayList<AdapterEntry>();
    /**
     * Because of the WeakReference, the adapter does not keep the listener alive. Once the
     * listener is collected, count callbacks stop without error.
     */
    private WeakReference<CountListener> countListener;
    private LayoutInflater inflater;
    /**
     * Registered once with each distinct child adapter, whichever entries refer to it.
     */
    private ChildObserver observer = new ChildObserver();

    // When enabled, sections with a header show it as their first row
    protected boolean headersEnabled;

    public MergeAdapter(Context ctx) {
        inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void addAdapter(int position, String tag, ListAdapter adapter) {
        addAdapterWithHeader(position, tag, null, adapter);
    }

    public void addAdapterWithHeader(int position, String tag, Header header, ListAdapter adapter) {
        // The adapter is registered only if no entry already holds this same object, so an adapter
        // added under two tags is observed once.
        if (!containsAdapter(entries, adapter)) {
            adapter.registerDataSetObserver(observer);
        }
        AdapterEntry entry = new AdapterEntry(position, tag, header, adapter);
        ArrayList<AdapterEntry> newEntries = new ArrayList(entries);

        // indexOf matches by tag, so an existing section with the same tag is found here.
        int index = newEntries.indexOf(entry);
        if(index != -1) {
            ListAdapter old = newEntries.set(index, entry).adapter;
            // The replaced adapter is unregistered only if no other entry still uses it. If it is
            // the same object as the new adapter, it stays registered.
            if (!containsAdapter(newEntries, old)) {
                old.unregisterDataSetObserver(observer);
            }
        } else {
            newEntries.add(entry);
        }

        Collections.sort(newEntries);
        entries = newEntries;
        // Resets every cached count so the new section's rows are counted on the next getCount.
        notifyDataSetChanged();

        LOG.debug("addAdapter=" + adapter + " count=" + entries.size(), null);
    }

    /**
     * Compares adapter identity (==), not equals.
     */
    private boolean containsAdapter(ArrayList<AdapterEntry> list, ListAdapter adapter) {
        for (AdapterEntry e : list) {
            if (e.adapter == adapter) {
                return true;
            }
        }
        return false;
    }

    /**
     * The per-entry counts, the sticky-header flags and the total all have to be cleared together,
     * because each of them is derived from the others.
     */
    protected void invalidatePositions() {
        for (AdapterEntry entry : entries) {
            entry.cachedCount = -1;
            entry.cachedHasHeader = null;
        }
        cachedCount = -1;
    }

    /**
     * Returns the first section with an equal tag; tag must be non-null, since equals is called on
     * it.
     */
    public ListAdapter getAdapterByTag(String tag) {
        for (AdapterEntry entry : entries) {
            if (tag.equals(entry.tag)) {
                return entry.adapter;
            }
        }
        return null;
    }

    /**
     * -1 means the total has not been computed since the last invalidation.
     */
    private int cachedCount = -1;
    
    @Override
    public int getCount() {
        // The count listener is told only when the total is recomputed, that is on the first
        // getCount after an invalidation, not on every call.
        if (cachedCount != -1) {
            return cachedCount;
        }
        int count = 0;
        for (AdapterEntry entry : entries) {
            count += entry.getCount2();
        }
        cachedCount = count;
        if (countListener != null) {
            CountListener listener = countListener.get();
            if (listener != null) {
                listener.onCountChanged(count);
            }
        }
        return count;
    }
    
    /**
     * Example: section A has a header and 2 items (3 rows), and section B has 4 items and no
     * header. Position 4 is not below 3, so it becomes 1 and B.getItem(1) is returned. A header
     * row returns null, and a position past the end also returns null.
     */
    @Override
    public Object getItem(int position) {
        for (AdapterEntry entry : entries) {
            if (position < entry.getCount2()) {
                if (headersEnabled && entry.hasHeader()) {
                    return (position == 0 ? null : entry.adapter.getItem(position-1));
                } else {
                    return entry.adapter.getItem(position);
                }
            }
            position -= entry.getCount2();
        }
        return(null);
    }
    
    @Override
    public long getItemId(int position) {
        for (AdapterEntry entry : entries) {
            if (position < entry.getCount2()) {
                if (headersEnabled && entry.hasHeader()) {
                    // A header row reports id 0.
                    return (position == 0 ? 0 : entry.adapter.getItemId(position-1));
                }
                return entry.adapter.getItemId(position);
            }
            position -= entry.getCount2();
        }
        return 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Starting at 1 keeps type 0 for header rows when headers are on.
        int typeOffset = headersEnabled ? 1 : 0;
        for (AdapterEntry entry : entries) {
            if (position < entry.getCount2()) {
                if (headersEnabled && entry.hasHeader() && position == 0) {
                    return 0;
                } else {
                    // With headers on and a first adapter that has 2 types, its rows return 1 or 2.
                    int childPosition = (headersEnabled && entry.hasHeader()) ? position - 1 : position;
                    return entry.adapter.getItemViewType(childPosition) + typeOffset;
                }
            }
            position -= entry.getCount2();
            // Each earlier section's type count is added. With headers on and sections of 2 and 1
            // types, rows of the second section get type 0 + 1 + 2 = 3.
            typeOffset += entry.adapter.getViewTypeCount();
        }
        return typeOffset;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The flat position is stored on the parent under a tag id before the loop reduces it to a
        // section-relative one.
        parent.setTag(R.id.tag_merge_adapter_position, position);

        for (AdapterEntry entry : entries) {
            if (position < entry.getCount2()) {
                if (headersEnabled && entry.hasHeader()) {
                    if (position == 0) {
                        // convertView is reused as the header layout. This depends on type 0 being
                        // used only by header rows, so a recycled type-0 view already has the
                        // header layout.
                        if (convertView == null) {
                            convertView = inflater.inflate(R.layout.merge_adapter_header, parent, false);
                        }

                        ((TextView)convertView.findViewById(R.id.text)).setText(
                            entry.header != null ? entry.header.headerText : null);
                        return(convertView);
                    } else {
                        // The child gets its own position, with the header row taken off.
                        return entry.adapter.getView(position-1, convertView, parent);
                    }
                } else {
                    return(entry.adapter.getView(position, convertView, parent));
                }
            }
            position -= entry.getCount2();
        }

        return null;
    }
    
    @Override
    public int getViewTypeCount() {
        // With no sections it still reports 1, because ListView rejects a view type count below 1.
        if (entries.size() == 0) {
            return 1;
        } else {
            // Adds every child's type count, plus 1 when headers are on. This matches the offsets
            // handed out in getItemViewType.
            int totalCount = headersEnabled ? 1 : 0;
            for (AdapterEntry entry : entries) {
                totalCount += entry.adapter.getViewTypeCount();
            }
            return totalCount;
        }
    }
    
    /**
     * A header row belongs to its section and returns that section's tag.
     */
    public String getSectionTag(int position) {
        for (AdapterEntry entry : entries) {
            if (position < entry.getCount2()) {
                return entry.tag;
            }
            position -= entry.getCount2();
        }
        return null;
    }

    /**
     * Returns the number of merged rows before ae. If ae is not in the list, it returns the total
     * of all sections.
     */
    protected int getPieceOffset(AdapterEntry ae) {
        int offset = 0;
        for (AdapterEntry entry : entries) {
            if(entry == ae) {
                return offset;
            }
            offset += entry.getCount2();
        }
        return offset;
    }

    public void setCountListener(CountListener listener) {
        countListener = new WeakReference<CountListener>(listener);
    }
    
    public void setHeadersEnabled(boolean enabled) {
        // Turning headers on or off changes row counts, so the caches must be cleared through
        // notifyDataSetChanged.
        this.headersEnabled = enabled;
        notifyDataSetChanged();
    }
    
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Notifying a BaseAdapter child triggers ChildObserver.onChanged, which also invalidates
        // and notifies; invalidatePositions then runs once more at the end.
        for (AdapterEntry entry : entries) {
            if (entry.adapter instanceof BaseAdapter) {
                ((BaseAdapter)entry.adapter).notifyDataSetChanged();
            }
        }
        invalidatePositions();
    }
    
    private class ChildObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            invalidatePositions();
            // This calls BaseAdapter's notifyDataSetChanged directly, skipping the override that
            // notifies the children. Going through the override would notify the child again and
            // re-enter this observer without end.
            MergeAdapter.super.notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // The invalidation is passed on as is, without clearing the cached counts.
            MergeAdapter.this.notifyDataSetInvalidated();
        }
    }
}
