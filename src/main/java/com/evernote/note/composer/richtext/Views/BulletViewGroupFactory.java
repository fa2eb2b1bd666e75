/*
 * Builds bullet-list blocks for the rich-text composer. createView makes a BulletViewGroup, and
 * configureBulletView wires it to the listeners, callbacks and style bridge held by the base
 * factory. restoreView rebuilds a block from saved state: it creates a fresh block, reuses the
 * saved id, inserts the root layout into the container, and then reapplies text, cursor and indent
 * level. Listeners are read only when a block is created, so they must be set on the factory
 * before createView runs.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

public class BulletViewGroupFactory extends ViewGroupFactory {
   public BulletViewGroupFactory(Context context, ViewGroup container) {
      super(context, container);
   }

   @Override
   public RichViewGroup createView(Context context) {
      BulletViewGroup group = new BulletViewGroup(this.context, this.container);
      this.configureBulletView(group);
      return group;
   }

   /**
    * The numbered-list subclass calls this too, so any wiring added here applies to both list
    * kinds. The text watcher is added only when one was set, and the editor action listener is
    * always cleared.
    */
   protected void configureBulletView(BulletViewGroup group) {
      EvernoteEditText editText = group.editText;
      editText.setOnSelectionChangedListner(this.selectionChangedListener);
      editText.setCustomSelectionActionModeCallback(this.actionModeCallback);
      if(this.textWatcher != null) {
         editText.addTextChangedListener(this.textWatcher);
      }

      editText.setOnFocusChangeListener(this.focusChangeListener);
      editText.setOnKeyListener(this.keyListener);
      editText.setOnEditorActionListener(null);
      editText.setOnLongClickListener(this.longClickListener);
      editText.setOnClickListener(this.clickListener);
      editText.setTag(group);
      // Both the edit text and the root layout carry the block as their tag, so a listener can get
      // back to the block from either view.
      group.rootLayout.setTag(group);
      group.listener = this.composerCallback;
      ViewGroupFactory parent = this.parent;
      // The block keeps this factory as its default and the parent factory as its text factory.
      // The parent stays null until setParent is called.
      group.defaultFactory = this;
      group.textFactory = parent;
      group.attachUndoWatcher(this.styles);
   }

   @Override
   public RichViewGroup restoreView(Context context, RVGSavedInstance instance, int index) {
      BulletViewGroup.BulletRVGSavedInstance saved = (BulletViewGroup.BulletRVGSavedInstance)instance;
      RichViewGroup view = this.createView(context);
      view.setViewGroupId(instance.mViewGroupId);
      BulletViewGroup group = (BulletViewGroup)view;
      // A negative index appends the row at the end of the container; any other value is the child
      // position to insert at.
      if(index < 0) {
         this.container.addView(group.rootLayout);
      } else {
         this.container.addView(group.rootLayout, index);
      }

      group.setText(saved.mSpanText);
      EvernoteEditText editText = group.editText;
      // The cursor is restored only for the block that had focus, placed at the saved selection
      // start.
      if(saved.mHasFocus) {
         editText.setSelection(saved.mSelectStart);
      }

      group.setIndentLevel(saved.mIndentLevel);
      return group;
   }
}
