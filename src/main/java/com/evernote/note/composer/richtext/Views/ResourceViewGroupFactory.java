/*
 * Creates attachment blocks, whose listeners and tag sit on a root view rather than an edit text.
 * restoreView and createAndRestore both rebuild a block from a saved instance by restoring its id,
 * its default and text factories, its attachment and its attributes. Only restoreView inserts the
 * block into the container. The caller of createAndRestore must add the root view itself if the
 * block is to appear.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

public class ResourceViewGroupFactory extends ViewGroupFactory {
   public ResourceViewGroupFactory(Context context, ViewGroup container) {
      super(context, container);
   }

   @Override
   public RichViewGroup createView(Context context) {
      // The style bridge goes to the block's constructor and later to its undo watcher.
      ResourceViewGroup group = new ResourceViewGroup(this.context, this.container, this.styles);
      group.rootView.setOnKeyListener(this.keyListener);
      group.rootView.setOnClickListener(this.clickListener);
      group.rootView.setOnFocusChangeListener(this.focusChangeListener);
      group.rootView.setOnLongClickListener(this.longClickListener);
      group.rootView.setTag(group);
      group.listener = this.composerCallback;
      ViewGroupFactory parent = this.parent;
      group.defaultFactory = this;
      group.textFactory = parent;
      group.attachUndoWatcher(this.styles);
      return group;
   }

   @Override
   public RichViewGroup restoreView(Context context, RVGSavedInstance instance, int index) {
      RichViewGroup view = this.createView(context);
      long viewGroupId = instance.mViewGroupId;
      view.setViewGroupId(viewGroupId);
      ResourceViewGroup group = (ResourceViewGroup)view;
      ViewGroupFactory parent = this.parent;
      group.defaultFactory = this;
      group.textFactory = parent;
      // The instance must be a ResRVGSavedInstance, or this cast throws ClassCastException.
      ResourceViewGroup.ResRVGSavedInstance saved = (ResourceViewGroup.ResRVGSavedInstance)instance;
      group.setAttachment(saved.mAttachment, false);
      group.setAttributes(saved.mAttributes, saved.mParentAttributes);
      // A negative index appends the block; otherwise the root view is inserted at that child
      // position.
      if(index < 0) {
         this.container.addView(group.rootView);
      } else {
         this.container.addView(group.rootView, index);
      }

      return group;
   }

   /**
    * Same restoration as restoreView but without touching the container, and it returns the
    * concrete ResourceViewGroup type. The instance must be a ResRVGSavedInstance.
    */
   public ResourceViewGroup createAndRestore(Context context, RVGSavedInstance instance) {
      RichViewGroup view = this.createView(context);
      long viewGroupId = instance.mViewGroupId;
      ((BaseViewGroup)view).setViewGroupId(viewGroupId);
      ResourceViewGroup group = (ResourceViewGroup)view;
      ViewGroupFactory parent = this.parent;
      group.defaultFactory = this;
      group.textFactory = parent;
      ResourceViewGroup.ResRVGSavedInstance saved = (ResourceViewGroup.ResRVGSavedInstance)instance;
      group.setAttachment(saved.mAttachment, false);
      group.setAttributes(saved.mAttributes, saved.mParentAttributes);
      return group;
   }
}
