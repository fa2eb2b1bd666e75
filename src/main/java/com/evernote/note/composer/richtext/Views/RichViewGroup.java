/*
 * Contract for one block of the composer's body, such as a text line, list item, to-do item, rule
 * or attachment. Blocks create neighbours through a factory and split or join with adjacent
 * blocks, reporting each outcome as a ViewGroupResult. They append their own markup to a shared
 * builder and save their state as an RVGSavedInstance, which the matching factory's restoreView
 * casts and rebuilds. Extending the undo filter lets each block accept or refuse undo actions
 * aimed at it.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.undo.UndoActionFilter;

import com.evernote.note.composer.richtext.SpanManager;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;

public interface RichViewGroup extends UndoActionFilter {
   void appendHtml(boolean flag, StringBuilder builder);

   void applyStyle(SpanManager styler, int[] range);

   void bindEditor(ToolbarManager toolbar);

   RichViewGroup createAbove(Context context, ViewGroup container, ViewGroupFactory factory);

   /**
    * The index is the child position in the container at which the new block is placed.
    */
   RichViewGroup createAt(Context context, ViewGroup container, ViewGroupFactory factory, int index);

   RichViewGroup createBelow(Context context, ViewGroup container, ViewGroupFactory factory);

   EvernoteEditText getEditText();

   @NonNull
   String getTypeName();

   View getRootView();

   ViewGroupFactory getParentGroup();

   long getViewGroupId();

   boolean hasContent();

   boolean isDeletable();

   boolean isEmpty();

   boolean isFocused();

   boolean isStyleApplied();

   ViewGroupResult joinNext(ViewGroupFactory factory);

   ViewGroupResult joinPrevious(ViewGroupFactory factory);

   void onContentChanged();

   ViewGroupResult mergeWithPrevious(ViewGroupFactory factory);

   /**
    * The returned instance records the view type and id that a factory's restoreView reads back.
    */
   RVGSavedInstance saveState();

   void setIndent(int indent);

   void setSelected(boolean selected);

   void setSpanText(Spannable text);

   void setStyle(SpanManager styler);

   void setText(CharSequence text);

   void setViewGroupId(long viewGroupId);

   ViewGroupResult splitAtCursor();

   /**
    * Turns an empty block into one from the factory, otherwise splits off a new default block.
    */
   ViewGroupResult replaceOrSplit(ViewGroupFactory factory);

   /** Moves the input focus to this block. */
   void takeFocus();

   void setVisibility(int visibility);

   /**
    * Pairs a flag saying whether an edit operation changed anything with the block the operation
    * produced or kept.
    */
   public static class ViewGroupResult {
      public boolean changed;
      public RichViewGroup viewGroup;

      public ViewGroupResult(boolean changed, RichViewGroup viewGroup) {
         this.changed = changed;
         this.viewGroup = viewGroup;
      }
   }

   /**
    * Callback that receives the block whose content changed.
    */
   public interface ViewGroupListener {
      void onChanged(RichViewGroup group);
   }
}
