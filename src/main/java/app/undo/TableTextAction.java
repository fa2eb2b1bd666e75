/*
 * Narrows a text replacement to one table cell. The row and column stored here replace the base
 * class's -1 defaults, so the same-target check used when merging also compares cells. Both values
 * are added to the saved Bundle.
 */
package app.undo;

import android.os.Bundle;

import com.evernote.note.composer.richtext.Views.RichViewGroup;

public class TableTextAction extends TextReplaceAction {

  int row;
  int column;

  public TableTextAction(RichViewGroup viewGroup, int viewIndex, int row, int column,
      CharSequence fromText, CharSequence toText, int fromSelPos, int toSelPos,
      int position, boolean mergeable) {
    super(viewGroup, viewIndex, fromText, toText, fromSelPos, toSelPos, position, mergeable);
    this.row = row;
    this.column = column;
  }

  /**
   * Writes the text fields written by the parent class, plus row and column.
   */
  @Override
  public Bundle toBundle() {
    Bundle b = super.toBundle();
    b.putInt("SI_TABLETEXTACTION_ROW", row);
    b.putInt("SI_TABLETEXTACTION_COLUMN", column);
    return b;
  }

  @Override
  public int getColumn() {
    return column;
  }

  @Override
  public int getRow() {
    return row;
  }

  @Override
  public String toString() {
    return super.toString() + String.format(" row=%d column%d", row, column);
  }
}
