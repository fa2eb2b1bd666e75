/*
 * Turns a view into a drop target for drags that carry any of the given MIME types, and hands the
 * dropped content to a DragListener. At drag start the view reports interest by matching the clip
 * description against allowedTypes. On drop it copies each clip item's text, URI and index-matched
 * MIME type into a ClipItem list and returns the listener's verdict.
 */
package app.support;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;

import logging.Logger2;

import java.util.ArrayList;

/**
 * Sets up views as drop targets for drag and drop.
 */
public class DragDropHelper {

    protected static final Logger2 log = new Logger2(DragDropHelper.class.getSimpleName(), null);

    public static void setupDropTarget(final View dropTarget, final DragListener dragListener, final String[] allowedTypes) {
        //init on drag listener
        dropTarget.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                boolean result = false;
                if (event == null) {
                    // A null event is ignored and reported as not handled.
                    log.warn("event is null, ignoring", null);
                    return false;
                }

                // Returning false here tells the framework this view wants no further events for
                // this drag, so only drags with an allowed MIME type reach the drop branch.
                if (event.getAction() == DragEvent.ACTION_DRAG_STARTED) {
                    boolean supported = false;
                    // Without a clip description nothing matches, and an empty allowedTypes array
                    // rejects every drag.
                    if (event.getClipDescription() != null) {
                        for (String type : allowedTypes) {
                            if (event.getClipDescription().hasMimeType(type)) {
                                supported = true;
                                break;
                            }
                        }
                    }
                    return supported;
                }

                if (event.getAction() == DragEvent.ACTION_DROP) {
                    ClipData data = event.getClipData();
                    ClipDescription description = event.getClipDescription();
                    ArrayList<ClipItem> objects = new ArrayList<>();
                    for (int i = 0; i < data.getItemCount(); i++) {
                        ClipItem dragAction = new ClipItem();

                        ClipData.Item item = data.getItemAt(i);
                        Intent intent = item.getIntent();
                        dragAction.text = item.getText();
                        dragAction.uri = item.getUri();

                        // MIME types are paired with items by index; an item beyond the
                        // description's type count keeps a null mimeType.
                        if (i < description.getMimeTypeCount()) {
                            dragAction.mimeType = description.getMimeType(i);
                        }

                        objects.add(dragAction);
                    }

                    // The listener's return becomes the drop result; every action other than start
                    // and drop returns false.
                    result = dragListener.onDropEvent(objects);
                }
                return result;
            }
        });
    }

    /**
     * Plain holder for one dropped item; any field may be null when the item lacks that content.
     */
    public static class ClipItem {
        public String mimeType;
        public Uri uri;
        public CharSequence text;
    }

}
