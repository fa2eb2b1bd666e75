/*
 * Supplies list rows for attachments offered for export, pairing each attachment with an
 * ExportItem at the same index that carries its guid, byte size, thumbnail flag and selection
 * flag. getView reads both lists by position, toggleSelected flips one row's flag, and
 * getSelectedGuids gathers the chosen guids for the caller. The row count comes from the
 * attachment list, so the ExportItem list must hold at least as many entries or getView fails with
 * an index error.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evernote.note.composer.Attachment;
import com.evernote.util.MemoryUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the adapter that provides the views to the list of attachments that
 * can be exported.
 */
public class AttachmentExportAdapter extends BaseAdapter {

    public static final String[] RESOURCE_PROJECTION = new String[] {
            "guid", "filename", "mime",
            "length", "hash", "cached" };

    public static final String[] RESOURCE_COLUMNS = new String[] {
            "guid", "filename", "mime",
            "length", "hash", "cached" };

    /**
     * Row source; its size is the adapter's count, and each index must line up with exportItems.
     */
    List<Attachment> attachments;
    /**
     * Per-row export state, indexed the same way as attachments.
     */
    List<ExportItem> exportItems;
    Context context;

    /**
     * Per-attachment export state; selected starts false and changes only through toggleSelected.
     */
    public static class ExportItem {
        String guid;
        boolean selected;
        int size;
        boolean hasThumbnail;

        public ExportItem(String guid, int size, boolean hasThumb) {
            super();
            this.guid = guid;
            this.size = size;
            this.hasThumbnail = hasThumb;
        }
    }

    public AttachmentExportAdapter(Context context, List<Attachment> attachments,
                                   List<ExportItem> resourceList) {
        this.context = context;
        this.attachments = attachments;
        this.exportItems = resourceList;
    }

    public int[] getSelectedPositions() {
        final ArrayList<Integer> array = new ArrayList<>();
        final int count = exportItems.size();
        for(int i = 0; i < count; i++) {
            if (exportItems.get(i).selected) {
                array.add(exportItems.get(i).size);
            }
        }

        final int[] retArr = new int[array.size()];
        final int size = array.size();
        for(int i = 0; i < size; i++) {
            retArr[i] = array.get(i);
        }

        return retArr;
    }


    /**
     * Walks the items in list order and keeps the guid of each selected one; with nothing selected
     * it returns an empty array, not null.
     */
    public String[] getSelectedGuids() {
        final ArrayList<String> array = new ArrayList<>();
        final int count = exportItems.size();
        for(ExportItem item : exportItems) {
            if (item.selected) {
                array.add(item.guid);
            }
        }

        return array.toArray(new String[array.size()]);
    }

    /**
     * Flips one row's selection; an index outside the list throws.
     */
    public void toggleSelected(int i) {
        exportItems.get(i).selected = !exportItems.get(i).selected;
    }

    @Override
    public int getCount() {
        return attachments.size();
    }

    @Override
    public Object getItem(int position) {
        return attachments.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row's place in the list rather than the
        // attachment.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Attachment attachment = attachments.get(position);
        final ExportItem exportItem = exportItems.get(position);

        // Reuses a recycled row when the list passes one, and inflates a new layout only when none
        // is available.
        ViewGroup view = (ViewGroup) convertView;

        if (view == null) {
            view = (ViewGroup) View.inflate(context, R.layout.export_resources_item, null);
        }

        final ImageView imageView = (ImageView) view.findViewById(R.id.icon);
        final TextView tvName = (TextView) view.findViewById(R.id.title);
        final TextView tvSize = (TextView) view.findViewById(R.id.size);

        // A real thumbnail wins; otherwise the attachment type picks a bundled placeholder, and
        // any type not listed falls to the generic file icon. Placeholder bitmaps are decoded from
        // resources on every bind.
        if (exportItem.hasThumbnail) {
            imageView.setImageBitmap(attachment.getThumbnail());
        } else {
            switch (attachment.mType) {
                case 1:
                case 4:
                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_thumb_picture));
                    break;
                case 9:
                case 11:
                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_thumb_picture));
                    break;
                case 2:
                case 6:
                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_thumb_audio));
                    break;
                case 3:
                case 5:
                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_thumb_video));
                    break;
                default:
                    imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.ic_thumb_file));
                    break;
            }
        }

        tvName.setText(attachment.mFileName);
        // The size text comes from the ExportItem, not the attachment, and is formatted as a
        // readable byte count.
        tvSize.setText(MemoryUtils.formatBytes(exportItems.get(position).size));

        return view;
    }

}
