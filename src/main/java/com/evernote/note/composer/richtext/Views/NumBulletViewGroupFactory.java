/*
 * Creates numbered-list blocks and reuses the bullet factory's wiring through configureBulletView.
 * On restore, the saved level and counter are applied before the block is inserted into the
 * container. Any exception while applying them is logged and swallowed, so the block is still
 * added and gets its text and cursor back.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

import com.evernote.ui.widget.EvernoteEditText;

public class NumBulletViewGroupFactory extends BulletViewGroupFactory {
   protected static final logging.Logger2 LOG = new logging.Logger2(NumBulletViewGroupFactory.class.getSimpleName(), null);

   public NumBulletViewGroupFactory(Context context, ViewGroup container) {
      super(context, container);
   }

   @Override
   public RichViewGroup createView(Context context) {
      NumBulletViewGroup group = new NumBulletViewGroup(this.context, this.container);
      this.configureBulletView(group);
      return group;
   }

   @Override
   public RichViewGroup restoreView(Context context, RVGSavedInstance instance, int index) {
      NumBulletViewGroup.NumBulletRVGSavedInstance saved = (NumBulletViewGroup.NumBulletRVGSavedInstance)instance;
      RichViewGroup view = this.createView(context);
      long viewGroupId = instance.mViewGroupId;
      view.setViewGroupId(viewGroupId);
      NumBulletViewGroup group = (NumBulletViewGroup)view;

      try {
         // setNumber runs after the level change, so the saved counter is the last value written.
         // A failure in either call skips the rest of the try block but not the insertion below.
         group.setLevelOptionalRenumber(saved.mIndentLevel, true);
         group.setNumber(saved.mCounter);
      } catch (Exception e) {
         LOG.error("createNewView()", e);
      }

      // A negative index appends the row; any other value is the child position.
      if(index < 0) {
         this.container.addView(group.rootLayout);
      } else {
         this.container.addView(group.rootLayout, index);
      }

      group.listener = this.composerCallback;
      group.setText(saved.mSpanText);
      EvernoteEditText editText = group.editText;
      // The cursor is placed at the saved selection start only for the block that had focus.
      if(saved.mHasFocus) {
         editText.setSelection(saved.mSelectStart);
      }

      return group;
   }
}
