/*
 * Creates horizontal rule blocks, which have no editable text, so listeners and the block tag go
 * on the rule's root view. restoreView reads only the saved id from the instance, assigns the
 * default and text factories, and inserts the root view at the requested position. The style
 * bridge is handed to the block both at construction and to its undo watcher.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.view.ViewGroup;

public class HorizontalRuleViewGroupFactory extends ViewGroupFactory {
   public HorizontalRuleViewGroupFactory(Context context, ViewGroup container) {
      super(context, container);
   }

   @Override
   public RichViewGroup createView(Context context) {
      HorizontalRuleViewGroup group = new HorizontalRuleViewGroup(this.context, this.container, this.styles);
      group.rootView.setOnKeyListener(this.keyListener);
      group.rootView.setOnClickListener(this.clickListener);
      group.rootView.setOnFocusChangeListener(this.focusChangeListener);
      group.rootView.setOnLongClickListener(this.longClickListener);
      // The tag lets a click, key or focus listener map the root view back to its block.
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
      HorizontalRuleViewGroup group = (HorizontalRuleViewGroup)view;
      ViewGroupFactory parent = this.parent;
      group.defaultFactory = this;
      group.textFactory = parent;
      // A negative index appends the rule; otherwise it is inserted at that child index.
      if(index < 0) {
         this.container.addView(group.rootView);
      } else {
         this.container.addView(group.rootView, index);
      }

      return group;
   }
}
