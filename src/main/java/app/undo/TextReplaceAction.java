package app.undo;

import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.SpanUtils;
import com.evernote.note.composer.richtext.Views.RichViewGroup;
import com.evernote.note.composer.undo.ParcelableSpannedText;

import logging.Logger2;
/**
 * Undoable replacement of a text range inside a view group.
 */
public class TextReplaceAction extends UndoAction {

  static {
    new Logger2(TextReplaceAction.class
        .getSimpleName(), null);
  }

  public CharSequence fromText;
  public CharSequence toText;
  public int position;

  public int fromSelPos;
  public int toSelPos;

  private boolean merged = false;

  @Override
  public Bundle toBundle() {
    Bundle b = createBundle();
    b.putParcelable("SI_TEXTACTION_FROM", new ParcelableSpannedText(fromText));
    b.putParcelable("SI_TEXTACTION_TO", new ParcelableSpannedText(toText));
    b.putInt("SI_TEXTACTION_POSITION", position);
    b.putInt("SI_TEXTACTION_FROM_SEL_POS", fromSelPos);
    b.putInt("SI_TEXTACTION_TO_SEL_POS", toSelPos);
    b.putBoolean("SI_TEXTACTION_MERGED", merged);

    return b;
  }

  @Override
  public boolean isInvalid() {
    return viewIndex < 0;
  }

  /**
   * Whether the other action targets the same view group and the same table
   * cell as this one.
   */
  public boolean isSameTarget(TextReplaceAction other) {
    boolean bOtherTriedToMerge = viewId == other.viewId;
    if (bOtherTriedToMerge) {
      bOtherTriedToMerge = getRow() == other.getRow();
    }
    if (bOtherTriedToMerge) {
      bOtherTriedToMerge = getColumn() == other.getColumn();
    }
    return bOtherTriedToMerge;
  }

  /**
   * Removes composing spans from the IME so they are never stored or restored.
   */
  private static void removeTransientSpans(Spannable sText) {
    Spannable s = sText;
    s.removeSpan(Integer.valueOf(Spannable.SPAN_COMPOSING));

    // Make sure the resulting text does not have spans which are marked
    // transient
    Object[] spans = s.getSpans(0, s.length(), Object.class);
    if (spans != null) {
      // Walks backwards so removing spans while iterating stays consistent.
      for (int i = spans.length - 1; i >= 0; i--) {
        Object span = spans[i];
        if ((s.getSpanFlags(span) & Spannable.SPAN_COMPOSING) != 0) {
          s.removeSpan(span);
        }
      }
    }
  }

  @Override
  public boolean canMerge(UndoAction otherAction) {
    boolean bMerged = false;

    // Only a text replace action can merge with a text replace action
    if (otherAction.type != UndoAction.ActionType.TextReplace)
      return bMerged;
    if (this.mergeable == false || otherAction.mergeable == false)
      return bMerged;

    // The cast is valid because only TextReplace actions reach this point.
    boolean bOtherTriedToMerge = isSameTarget((TextReplaceAction) otherAction);

    if (bOtherTriedToMerge == true) {
      if (lastInGroup // This is the last action in a group and cannot be
          // merged
          && otherAction.lastInGroup == false) { // Do not merge this action
        // unless the other is in
        // the same group
        return bMerged;
      }

      TextReplaceAction toMergeWith = (TextReplaceAction) otherAction;
      int ReplaceToLen = toMergeWith.getToLength();
      int ReplaceFromLen = toMergeWith.getFromLength();
      int ToLen = getToLength();
      // Lengths treat null text as empty.
      int FromLen = getFromLength();

      // Do not merge a single single whitespace to the left.
      if (ToLen == 1 && toText.charAt(0) == ' ') {
        return bMerged;
      }

      // Length difference between the replaced and the inserted text of the
      // other action.
      int dDiff = Math.abs(ReplaceFromLen - ReplaceToLen);

      // The other action inserts a single character: it must directly follow
      // the text inserted by this action
      if (dDiff == 1 && (ReplaceFromLen == 0)) {
        // Typing merges only if this action grew the text and the new character lands right after
        // the inserted text. Example: "ab" inserted at 5 accepts a character at 7.
        if (ToLen - FromLen <= 0 ||
            toMergeWith.position != position + ToLen) {
          return bMerged;
        }

        // Do not merge a single single whitespace to the right.
        if (toMergeWith.toText.charAt(0) == ' ') {
          return bMerged;
        }

        // Appends in place, so this action's toText object itself grows.
        if (toText instanceof SpannableStringBuilder) {
          ((SpannableStringBuilder) toText).append(toMergeWith.toText.toString());
        } else {
          return bMerged;
        }
      }

      // Exclude case where only the text is removed
      else if (dDiff == 1 && ReplaceToLen == 0) {
        return bMerged;
      }

      // Otherwise do not merge if the positions differ
      else if (toMergeWith.position != position) {
        return bMerged;
      }

      // otherwise, merge if the other action replaces text of the same length
      // with the same text, or changes the length by one
      else {
        boolean mergeOkay = false;

        // simple
        boolean same = ReplaceFromLen == ReplaceToLen;
        // A same-length replacement merges only when it rewrites identical text of this action's
        // inserted length.
        mergeOkay = same && ReplaceFromLen == ToLen &&
            toMergeWith.toText.toString().equals(toMergeWith.fromText.toString());

        // backspace combining style
        if (!mergeOkay) {

          // Once merged, a one-character step must keep the same direction: growing with growing,
          // shrinking with shrinking. Before that, the size change must match exactly.
          if (dDiff == 1) {
            if (merged) {
              // look for an operation in the same direction
              mergeOkay = ((ToLen - FromLen) * (ReplaceToLen - ReplaceFromLen) > 0) ? true : false;
            } else {
              // look for operation of the same size
              mergeOkay = (ReplaceToLen - ReplaceFromLen != ToLen - FromLen) ? false : true;
            }
          }
        }

        if (mergeOkay) {
          toText = ((TextReplaceAction) otherAction).toText;
        } else {
          return bMerged;
        }
      }

      // The merged action takes the other's end caret and group marker, so one undo reverts both
      // edits.
      toSelPos = ((TextReplaceAction) otherAction).toSelPos;
      lastInGroup = otherAction.lastInGroup;
      bMerged = true;
      merged = true;
    }
    return bMerged;
  }

  public TextReplaceAction(RichViewGroup viewGroup, int viewIndex, CharSequence fromText,
      CharSequence toText, int fromSelPos, int toSelPos, int position, boolean mergeable) {
    super(ActionType.TextReplace, true, viewGroup.getViewGroupId(), mergeable);
    this.fromText = fromText;
    this.toText = toText;
    this.viewIndex = viewIndex;

    // Do not permit these transient styles to be stored in the undo stack
    removeTransientSpans((Spannable) this.fromText);
    removeTransientSpans((Spannable) this.toText);

    this.position = position;
    this.fromSelPos = fromSelPos;
    this.toSelPos = toSelPos;

  }

  @Override
  public boolean applyToView(RichViewGroup viewGroup) {
    return !isInvalid();
  }

  @Override
  public boolean applyToComposer(RichTextComposer composer) {
    return !isInvalid();
  }

  /**
   * Replaces fromText's range at position with toText and moves the caret to toSelPos.
   */
  public boolean redo(Editable editable) {
    int len = editable.length();
    int itemLen = fromText == null ? 0 : fromText.length();
    int addLen = toText == null ? 0 : toText.length();

    // In between a redo/undo the text length being replaced must not have
    // changed.
    if (len < position + itemLen)
      return false;

    removeTransientSpans(editable);

    // No style spans should be copied over from the other fromText
    SpanUtils.removeItalic(editable, position, position + itemLen);
    SpanUtils.removeBold(editable, position, position + itemLen);
    SpanUtils.removeUnderline(editable, position, position + itemLen);
    SpanUtils.removeHighlight(editable, position, position + itemLen);

    editable.replace(position, position + itemLen, toText);

    // Bring the focus to the position of the from text after the to
    // text was added
    Selection.setSelection(editable, toSelPos);
    removeTransientSpans(editable);
    return true;

  }

  /**
   * The mirror of redo: puts fromText back over toText's range and restores fromSelPos.
   */
  public boolean undo(Editable editable) {
    int len = editable.length();
    int itemLen = toText == null ? 0 : toText.length();
    int addLen = fromText == null ? 0 : fromText.length();

    // In between a redo/undo the text length being replaced must not have
    // changed.
    if (len < position + itemLen) {
      return false;
    }

    removeTransientSpans(editable);

    // No style spans should be copied over from the other fromText
    SpanUtils.removeItalic(editable, position, position + itemLen);
    SpanUtils.removeBold(editable, position, position + itemLen);
    SpanUtils.removeUnderline(editable, position, position + itemLen);
    SpanUtils.removeHighlight(editable, position, position + itemLen);

    editable.replace(position, position + itemLen, fromText);

    // Bring the focus to the position of teh from text after the to
    // text was added
    Selection.setSelection(editable, fromSelPos);

    removeTransientSpans(editable);

    return true;
  }

  public int getFromLength() {
    return fromText == null ? 0 : fromText.length();
  }

  public int getToLength() {
    return toText == null ? 0 : toText.length();
  }

  /**
   * A -1 row and column mean no table cell, so ordinary actions match each other.
   */
  public int getColumn() {
    return -1;
  }

  public int getRow() {
    return -1;
  }

  /**
   * Whether this action only replaces nothing or a single space with nothing
   * or a single space.
   */
  public boolean isWhitespaceOnly() {
    int fl = getFromLength();
    int tl = getToLength();
    boolean isEmptyToEmpty = fl == 0
        && tl == 0;
    boolean isEmptyToSpace = (fl == 0 && tl == 1) &&
        (toText.charAt(0) == ' ');
    boolean isSpaceToEmpty = (fl == 1 && tl == 0) &&
        (fromText.charAt(0) == ' ');
    boolean isSpaceToSpace = (fl == 1 && tl == 1) &&
        (toText.charAt(0) == ' ' && fromText.charAt(0) == ' ');

    return isEmptyToEmpty || isEmptyToSpace || isSpaceToEmpty || isSpaceToSpace;
  }

  @Override
  public String toString() {
    return super.toString() + String.format(" from='%s' to='%s' pos=%d", fromText, toText, position);
  }

  public TextReplaceAction(Bundle b) {
    super(ActionType.TextReplace, b);
    // Assumes both texts were saved; a missing entry fails here.
    fromText = ((ParcelableSpannedText) (b.getParcelable("SI_TEXTACTION_FROM"))).mSpanText;
    toText = ((ParcelableSpannedText) (b.getParcelable("SI_TEXTACTION_TO"))).mSpanText;
    position = b.getInt("SI_TEXTACTION_POSITION");
    fromSelPos = b.getInt("SI_TEXTACTION_FROM_SEL_POS");
    toSelPos = b.getInt("SI_TEXTACTION_TO_SEL_POS");
    merged = b.getBoolean("SI_TEXTACTION_MERGED");
  }
}
