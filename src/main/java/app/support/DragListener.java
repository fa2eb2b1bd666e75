package app.support;

import java.util.List;

/** Receives the items dropped on a view set up by {@link DragDropHelper#setupDropTarget}. */
public interface DragListener {

    /** Returns true when the drop was handled. */
    boolean onDropEvent(List<DragDropHelper.ClipItem> items);
}
