/*
 * Builds plain text blocks, each made of a single edit text wired to the factory's shared
 * listeners and callbacks. restoreView creates a block and gives it the saved id. It then adds the
 * edit text itself to the container, since there is no wrapper layout, and restores text and
 * cursor. The block's default and text factories are this factory and the parent factory.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

public class EditTextViewGroupFactory extends ViewGroupFactory {
   public EditTextViewGroupFactory(Context context, ViewGroup container) {
      super(context, container);
   }

   @Override
   public RichViewGroup createView(Context context) {
      // Unlike the list factories, only the edit text gets a tag here, because it is the block's
      // only view. The text watcher is attached only when one has been set.
      EditTextViewGroup group = new EditTextViewGroup(this.context, this.container);
      EvernoteEditText editText = group.editText;
      editText.setOnKeyListener(this.keyListener);
      editText.setOnSelectionChangedListner(this.selectionChangedListener);
      editText.setCustomSelectionActionModeCallback(this.actionModeCallback);
      if(this.textWatcher != null) {
         editText.addTextChangedListener(this.textWatcher);
      }

      editText.setOnClickListener(this.clickListener);
      editText.setOnFocusChangeListener(this.focusChangeListener);
      editText.setOnEditorActionListener(null);
      editText.setOnLongClickListener(this.longClickListener);
      editText.setTag(group);
      ViewGroupFactory parent = this.parent;
      group.defaultFactory = this;
      group.textFactory = parent;
      group.listener = this.composerCallback;
      group.attachUndoWatcher(this.styles);
      return group;
   }

   @Override
   public RichViewGroup restoreView(Context context, RVGSavedInstance instance, int index) {
      EditTextViewGroup.EditTextRVGSavedInstance saved = (EditTextViewGroup.EditTextRVGSavedInstance)instance;
      RichViewGroup view = this.createView(context);
      long viewGroupId = instance.mViewGroupId;
      view.setViewGroupId(viewGroupId);
      EditTextViewGroup group = (EditTextViewGroup)view;
      // A negative index appends at the end; otherwise the edit text is inserted at that child
      // position, e.g. index 0 puts it first.
      if(index < 0) {
         this.container.addView(group.editText);
      } else {
         this.container.addView(group.editText, index);
      }

      group.setText(saved.mSpanText);
      EvernoteEditText editText = group.editText;
      // The selection is moved only if the block had focus when it was saved.
      if(saved.mHasFocus) {
         editText.setSelection(saved.mSelectStart);
      }

      ViewGroupFactory parent = this.parent;
      group.defaultFactory = this;
      group.textFactory = parent;
      return group;
   }
}
