/*
 * Keeps a table block as a grid of cell editors inside a TableLayout, and moves it between HTML
 * and that grid. restoreTable pulls rows and cells out of the HTML with two regexes, reduces each
 * cell to plain text and hands the grid to setCells. setCells rebuilds every editor and gives each
 * the shared listeners; a cell's focus listener makes it the current editText and rebinds the
 * toolbar. saveState stores the table's HTML, the current cell's row and column, and that cell's
 * text, the same four values restoreTable takes. Each row gets a RowHeightListener that evens out
 * cell heights after layout.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.widget.EvernoteEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import logging.Logger2;

/**
 * A table of the native editor: one editor per cell, laid out as the note's table rows. The cell
 * that has the focus is the block's current editor (editText), so styling and undo work on it.
 */
public class TableViewGroup extends BaseViewGroup {

    static final Logger2 TABLE_LOG = new Logger2(TableViewGroup.class.getSimpleName(), null);

    /**
     * Case-insensitive, with dot matching newlines; group 2 is everything between a row's opening
     * and closing tags, and the lazy match stops at the first closing tag, e.g. '<tr
     * class=a><td>x</td></tr>' gives '<td>x</td>'.
     */
    private static final Pattern ROW = Pattern.compile("(?is)<tr(\\s[^>]*)?>(.*?)</tr>");
    /**
     * Group 1 (d or h) is reused by the backreference, so a cell opened with td must close with
     * /td and one opened with th with /th; group 3 is the cell body, e.g. '<th>A</th><td>B</td>'
     * yields A then B.
     */
    private static final Pattern CELL = Pattern.compile("(?is)<t([dh])(\\s[^>]*)?>(.*?)</t\\1>");

    /** Added to every cell editor when set (the factory sets it on restored tables). */
    protected TextWatcher textWatcher;

    private final TableLayout table;
    private final ToolbarManager selectionListener;
    private final SpanManager spanApplier;
    private final View.OnClickListener clickListener;
    private final EvernoteEditText.SelectionChangedListener selectionChangedListener;
    private final ActionMode.Callback actionModeCallback;
    /**
     * One list per TableRow, in display order, each holding that row's editors; rows can differ in
     * length. setCells always leaves at least one row with at least one cell, which its own last
     * step relies on.
     */
    private final List<List<EvernoteEditText>> cells = new ArrayList<>();

    public TableViewGroup(Context context, ViewGroup container, RichTextComposerBridge undoHost,
                          ToolbarManager selectionListener, SpanManager spanApplier,
                          View.OnClickListener clickListener,
                          EvernoteEditText.SelectionChangedListener selectionChangedListener,
                          ActionMode.Callback actionModeCallback) {
        super(context, container);
        this.undoHost = undoHost;
        this.selectionListener = selectionListener;
        this.spanApplier = spanApplier;
        this.clickListener = clickListener;
        this.selectionChangedListener = selectionChangedListener;
        this.actionModeCallback = actionModeCallback;
        table = new TableLayout(context);
        table.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Columns are stretched to share the table's width, so the cells fill the row even when
        // their text is short.
        table.setStretchAllColumns(true);
        // Starts as one empty cell, so editText and the cell list are set before any restore.
        setCells(new String[][]{{""}});
    }

    @Override
    public String getTypeName() {
        // Same string that TableRVGSavedInstance stores as mViewType.
        return "TableViewGroup";
    }

    @Override
    public View getRootView() {
        return table;
    }

    /**
     * Builds the table from its saved HTML and puts text (when not null) into the cell at row/col,
     * which also gets the focus. A row or column out of range leaves the cells as the HTML has them.
     */
    public void restoreTable(String xml, int row, int col, CharSequence text) {
        List<String[]> rows = new ArrayList<>();
        // Null HTML skips parsing and falls through to the single empty cell below.
        if (xml != null) {
            Matcher rm = ROW.matcher(xml);
            while (rm.find()) {
                List<String> rowCells = new ArrayList<>();
                Matcher cm = CELL.matcher(rm.group(2));
                while (cm.find()) {
                    // Html.fromHtml drops the cell's markup and trim drops surrounding blanks, so
                    // only plain text is kept, e.g. '<b> Hi </b>' becomes 'Hi'.
                    rowCells.add(Html.fromHtml(cm.group(3), Html.FROM_HTML_MODE_LEGACY).toString().trim());
                }
                // A row with no td/th cells is skipped, so every row handed to setCells has at
                // least one cell.
                if (!rowCells.isEmpty()) {
                    rows.add(rowCells.toArray(new String[0]));
                }
            }
        }
        if (rows.isEmpty()) {
            rows.add(new String[]{""});
        }
        setCells(rows.toArray(new String[0][]));
        // Out of range, such as the -1/-1 that saveState writes when no cell matched, gives null
        // and leaves the current editor at cell 0,0 as setCells set it.
        EvernoteEditText cell = getCell(row, col);
        if (cell != null) {
            if (text != null) {
                cell.setText(text);
            }
            editText = cell;
        }
    }

    /** The cell editor at row/col, or null when there is none. */
    public EvernoteEditText getCell(int row, int col) {
        // The column is checked against this row's own size, since rows parsed from HTML may hold
        // different numbers of cells.
        if (row < 0 || row >= cells.size() || col < 0 || col >= cells.get(row).size()) {
            return null;
        }
        return cells.get(row).get(col);
    }

    private void setCells(String[][] texts) {
        // Old rows and editors are dropped wholesale; nothing of the previous cells is reused.
        table.removeAllViews();
        cells.clear();
        int pad = DisplayUtils.dpToPx(4);
        for (String[] rowTexts : texts) {
            TableRow row = new TableRow(context);
            List<EvernoteEditText> rowCells = new ArrayList<>();
            for (String text : rowTexts) {
                final EvernoteEditText cell = new EvernoteEditText(context);
                cell.setPadding(pad, pad, pad, pad);
                cell.setText(text);
                cell.setOnClickListener(clickListener);
                cell.setOnSelectionChangedListner(selectionChangedListener);
                cell.setCustomSelectionActionModeCallback(actionModeCallback);
                // Only cells built after textWatcher is set get it; the constructor's first cell
                // is built while it is still null.
                if (textWatcher != null) {
                    cell.addTextChangedListener(textWatcher);
                }
                // Moving focus between cells is what switches editText, so styling and undo follow
                // the focused cell and the toolbar is rebound to it.
                cell.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            editText = cell;
                            if (selectionListener != null) {
                                bindEditor(selectionListener);
                            }
                        }
                    }
                });
                cell.setTag(this);
                row.addView(cell);
                rowCells.add(cell);
            }
            row.addOnLayoutChangeListener(new RowHeightListener(row));
            table.addView(row);
            cells.add(rowCells);
        }
        // Resets the current editor to the first cell on every rebuild; restoreTable may point it
        // elsewhere afterwards.
        editText = cells.get(0).get(0);
        setupClipboard(true);
    }

    /**
     * Writes the cells as an ENML table.
     */
    @Override
    public void appendHtml(boolean inBlock, StringBuilder builder) {
        // inBlock is not used. Every cell is written as td, so th cells read by restoreTable come
        // back as td; e.g. two one-cell rows give
        // <table><tr><td>a</td></tr><tr><td>b</td></tr></table>.
        builder.append("<table>");
        for (List<EvernoteEditText> row : cells) {
            builder.append("<tr>");
            for (EvernoteEditText cell : row) {
                builder.append("<td>");
                cell.appendHtml(builder);
                builder.append("</td>");
            }
            builder.append("</tr>");
        }
        builder.append("</table>");
    }

    @Override
    public boolean isEmpty() {
        for (List<EvernoteEditText> row : cells) {
            for (EvernoteEditText cell : row) {
                // Whitespace-only cells count as empty; the table is empty only when every cell
                // is.
                if (!TextUtils.isEmpty(cell.getText().toString().trim())) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Delete at the start of a cell stays inside the table: the cell handles the key itself. */
    @Override
    public ViewGroupResult splitAtCursor() {
        return null;
    }

    /** Enter inside a cell stays inside the cell. */
    @Override
    public ViewGroupResult mergeWithPrevious(ViewGroupFactory factory) {
        return null;
    }

    @Override
    public void setText(CharSequence text) {
        // Null or empty text is ignored, so this never clears a cell; otherwise only the current
        // cell's text is replaced.
        if (text != null && text.length() > 0) {
            editText.setText(text);
        }
    }

    @Override
    public void applyStyle(SpanManager spanManager, int[] styles) {
        // A null span manager falls back to the one given at construction.
        super.applyStyle(spanManager != null ? spanManager : spanApplier, styles);
    }

    @Override
    public RVGSavedInstance saveState() {
        // Both stay -1 when editText is not among the cells; restoreTable then keeps the first
        // cell as the current editor.
        int row = -1;
        int col = -1;
        for (int r = 0; r < cells.size(); r++) {
            int c = cells.get(r).indexOf(editText);
            if (c >= 0) {
                row = r;
                col = c;
                break;
            }
        }
        StringBuilder xml = new StringBuilder();
        appendHtml(false, xml);
        // The current cell's whole text, together with its row and column, is what restoreTable
        // puts back into that cell.
        CharSequence text = editText == null ? null : editText.getText().subSequence(0, editText.getText().length());
        // The id is creationNanos; the focus flag is true when any cell inside the table holds
        // focus.
        return new TableRVGSavedInstance(creationNanos, table.hasFocus(), xml.toString(), row, col, text);
    }

    /**
     * Gives every cell of a row the height of the row's tallest cell, after each layout.
     */
    public class RowHeightListener implements View.OnLayoutChangeListener {
        private final TableRow row;

        RowHeightListener(TableRow row) {
            this.row = row;
        }

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // The first child sets max; any later child whose height differs from the tallest so
            // far marks the row uneven, e.g. heights 40, 60, 60 mark it at the second cell and end
            // with max 60.
            int max = 0;
            boolean uneven = false;
            ArrayList<View> views = new ArrayList<>();
            for (int i = 0; i < row.getChildCount(); i++) {
                View child = row.getChildAt(i);
                int h = child.getMeasuredHeight();
                if (i > 0 && h != max) {
                    uneven = true;
                }
                max = Math.max(max, h);
                views.add(child);
            }
            // Nothing is posted when all heights match or none has been measured yet; posting
            // defers the change until after the current layout pass.
            if (uneven && max > 0) {
                row.post(new SetMinimumHeightTask(this, views, max));
            }
        }
    }

    /**
     * Saved state of a table: its cells as HTML, and the focused cell (row, column) with its text.
     */
    public static class TableRVGSavedInstance extends RVGSavedInstance {
        /**
         * Parcelable requires this static CREATOR to rebuild instances from a parcel.
         */
        public static final Parcelable.Creator CREATOR = new Creator() {
            @Override
            public Object createFromParcel(Parcel parcel) {
                return new TableRVGSavedInstance(parcel);
            }

            @Override
            public Object[] newArray(int size) {
                return new TableRVGSavedInstance[size];
            }
        };

        public String mXml;
        public int mRow;
        public int mCol;
        public CharSequence mText;

        public TableRVGSavedInstance(long viewGroupId, boolean hasFocus, String xml, int row, int col, CharSequence text) {
            super(viewGroupId, hasFocus);
            mViewType = "TableViewGroup";
            mXml = xml;
            mRow = row;
            mCol = col;
            mText = text;
        }

        /**
         * Reads in the order writeToParcel writes: base fields first, then HTML, row, column and
         * text.
         */
        protected TableRVGSavedInstance(Parcel parcel) {
            super(parcel);
            mXml = parcel.readString();
            mRow = parcel.readInt();
            mCol = parcel.readInt();
            mText = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeString(mXml);
            dest.writeInt(mRow);
            dest.writeInt(mCol);
            // Paired with TextUtils.CHAR_SEQUENCE_CREATOR when reading, so the text comes back as
            // a CharSequence.
            TextUtils.writeToParcel(mText, dest, flags);
        }
    }
}
