/*
 * Base for the factories that create and restore composer blocks. It holds the listeners,
 * callbacks, style bridge and text watcher that subclasses attach to each new block. It also holds
 * a parent factory, which blocks keep as their text factory. Every setter except setParent returns
 * this, so calls can be chained. The values are read only when createView runs, so blocks created
 * earlier keep whatever was set at their creation.
 */
package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;

import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerBridge;
import com.evernote.ui.widget.EvernoteEditText;

public abstract class ViewGroupFactory {
   protected ActionMode.Callback actionModeCallback;
   protected View.OnClickListener clickListener;
   protected RichViewGroup.ViewGroupListener changeListener;
   protected RichTextComposer.ContentChangeListener composerCallback;
   protected Context context;
   protected ViewGroup container;
   protected View.OnFocusChangeListener focusChangeListener;
   protected View.OnKeyListener keyListener;
   protected View.OnLongClickListener longClickListener;
   /**
    * Assigned as textFactory on the blocks built by the subclasses here; stays null until
    * setParent is called.
    */
   protected ViewGroupFactory parent;
   protected EvernoteEditText.SelectionChangedListener selectionChangedListener;
   /**
    * Passed to each block's attachUndoWatcher, and to the constructors of rule and attachment
    * blocks.
    */
   protected RichTextComposerBridge styles;
   protected TextWatcher textWatcher;

   /**
    * The stored context and container are used for every block this factory builds; restoreView
    * adds blocks to this container.
    */
   public ViewGroupFactory(Context context, ViewGroup container) {
      this.context = context;
      this.container = container;
   }

   /**
    * Builds and wires a block without adding it to the container. The subclasses here use the
    * stored context and ignore this argument.
    */
   public abstract RichViewGroup createView(Context context);

   public TextWatcher getTextWatcher() {
      return this.textWatcher;
   }

   public ViewGroupFactory setActionModeCallback(ActionMode.Callback callback) {
      this.actionModeCallback = callback;
      return this;
   }

   public void setParent(ViewGroupFactory parent) {
      this.parent = parent;
   }

   public ViewGroupFactory setClickListener(View.OnClickListener listener) {
      this.clickListener = listener;
      return this;
   }

   public ViewGroupFactory setFocusChangeListener(View.OnFocusChangeListener listener) {
      this.focusChangeListener = listener;
      return this;
   }

   public ViewGroupFactory setKeyListener(View.OnKeyListener listener) {
      this.keyListener = listener;
      return this;
   }

   public ViewGroupFactory setLongClickListener(View.OnLongClickListener listener) {
      this.longClickListener = listener;
      return this;
   }

   public ViewGroupFactory setSelectionChangedListener(EvernoteEditText.SelectionChangedListener listener) {
      this.selectionChangedListener = listener;
      return this;
   }

   public ViewGroupFactory setComposerCallback(RichTextComposer.ContentChangeListener callback) {
      this.composerCallback = callback;
      return this;
   }

   public ViewGroupFactory setStyles(RichTextComposerBridge styles) {
      this.styles = styles;
      return this;
   }

   public ViewGroupFactory setTextWatcher(TextWatcher watcher) {
      this.textWatcher = watcher;
      return this;
   }

   /**
    * Rebuilds a block from saved state and inserts its root view into the container. A negative
    * index appends; any other value is the child position. Subclasses that cast the instance to
    * their own saved type throw on any other type.
    */
   public abstract RichViewGroup restoreView(Context context, RVGSavedInstance instance, int index);

   public ViewGroupFactory setChangeListener(RichViewGroup.ViewGroupListener listener) {
      this.changeListener = listener;
      return this;
   }
}
