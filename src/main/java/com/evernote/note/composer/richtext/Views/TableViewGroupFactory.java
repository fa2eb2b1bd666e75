/*
 * Builds table blocks: each TableViewGroup gets the toolbar manager, span applier and the
 * listeners held by the factory, and its root view gets the key and focus listeners plus a tag
 * pointing back to the group. defaultFactory is set to this factory and textFactory to the parent
 * factory, so text split out of a table goes into the parent's text blocks. restoreView rebuilds a
 * table from its saved instance and keeps the saved id. The setters affect only views created
 * after they are called.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;

public class TableViewGroupFactory extends ViewGroupFactory {
    private ToolbarManager selectionListener;
    private SpanManager spanApplier;

    public TableViewGroupFactory(Context context, ViewGroup container) {
        super(context, container);
    }

    @Override
    public RichViewGroup createView(Context context) {
        TableViewGroup rvg = new TableViewGroup(this.context, container, styles,
                selectionListener, spanApplier, clickListener,
                selectionChangedListener, actionModeCallback);
        View v = rvg.getRootView();
        v.setOnKeyListener(keyListener);
        v.setOnFocusChangeListener(focusChangeListener);
        // The tag is how splitAtCursor finds the group object from a sibling view in the
        // container.
        v.setTag(rvg);
        rvg.defaultFactory = this;
        rvg.textFactory = parent;
        return rvg;
    }

    @Override
    public RichViewGroup restoreView(Context context, RVGSavedInstance rv, int insertIndex) {
        RichViewGroup viewGroup = createView(context);
        ((BaseViewGroup) viewGroup).creationNanos = rv.mViewGroupId;
        TableViewGroup rvg = (TableViewGroup) viewGroup;
        rvg.textWatcher = textWatcher;
        rvg.defaultFactory = this;
        rvg.textFactory = parent;
        TableViewGroup.TableRVGSavedInstance tableSavedInstance = (TableViewGroup.TableRVGSavedInstance) rv;
        rvg.listener = composerCallback;
        rvg.restoreTable(tableSavedInstance.mXml, tableSavedInstance.mRow, tableSavedInstance.mCol, tableSavedInstance.mText);
        // A negative index appends the table at the end of the container; otherwise it is inserted
        // at that position.
        if (insertIndex < 0) {
            container.addView(rvg.getRootView());
        } else {
            container.addView(rvg.getRootView(), insertIndex);
        }
        return rvg;
    }

    public void setSpanApplier(SpanManager spanApplier) {
        this.spanApplier = spanApplier;
    }

    public void setSelectionListener(ToolbarManager listener) {
        this.selectionListener = listener;
    }
}
