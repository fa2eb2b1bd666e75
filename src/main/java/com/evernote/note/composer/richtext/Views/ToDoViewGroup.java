package com.evernote.note.composer.richtext.Views;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import app.undo.CheckChangedAction;
import app.undo.UndoAction;
import app.undo.UndoManager;
import app.util.CommonUtils;

import com.evernote.note.composer.richtext.EvernoteEncryptedTextSpan;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.widget.EvernoteEditText;
import com.obnevio.evertask.R;

public class ToDoViewGroup extends BaseViewGroup {
   protected static final logging.Logger2 LOG = new logging.Logger2(ToDoViewGroup.class.getSimpleName(), null);
   private RelativeLayout mRootLayout;
   private CheckBox mCheckBox;
   /**
    * True only while setChecked is changing the checkbox, so a check notification fired during
    * that call records no undo action.
    */
   private boolean mUpdating = false;

   public ToDoViewGroup(Context context, ViewGroup parent) {
      super(context, parent);
      // The row is inflated against the parent for layout parameters but not attached to it, so
      // adding mRootLayout to the container is left to the caller.
      this.mRootLayout = (RelativeLayout)((LayoutInflater)context.getSystemService("layout_inflater")).inflate(R.layout.todo_richtext_view, parent, false);
      this.mCheckBox = (CheckBox)this.mRootLayout.findViewById(R.id.checkbox_mini);
      this.editText = (EvernoteEditText)this.mRootLayout.findViewById(R.id.text);
      this.setupClipboard(true);
   }

   public CheckBox getCheckBox() {
      return this.mCheckBox;
   }

   public boolean isChecked() {
      return this.mCheckBox.isChecked();
   }

   /**
    * Records the new state together with the row's current child index, e.g. index 2 for the third
    * child. Nothing is recorded while setChecked runs, when there is no undo host or undo manager,
    * or when the undo manager is disabled.
    */
   public void notifyCheckChanged(boolean checked) {
      if(!this.mUpdating) {
         UndoManager undoManager = undoHost != null ? undoHost.getEditor() : null;
         if(undoManager != null && undoManager.isEnabled()) {
            int index = this.container.indexOfChild(this.mRootLayout);
            undoManager.addAction(new CheckChangedAction(this, index, checked));
         }
      }

   }

   public void setChecked(boolean checked) {
      this.mUpdating = true;
      this.mCheckBox.setChecked(checked);
      this.mUpdating = false;
   }

   @Override
   public boolean acceptsUndo(UndoAction action) {
      boolean accepted;
      if(action.getType() == UndoAction.ActionType.CheckChanged) {
         if(((CheckChangedAction)action).undoCheck(this)) {
            this.onContentChanged();
            accepted = true;
         } else {
            accepted = false;
         }
      } else {
         accepted = super.acceptsUndo(action);
      }

      return accepted;
   }

   @Override
   public void appendHtml(boolean flag, StringBuilder builder) {
      // The flag argument is not used by this block.
      CommonUtils.appendFour(builder, "<", "div", ">", "<");
      builder.append("en-todo");
      // The checked attribute is written only when the box is ticked.
      if(this.mCheckBox.isChecked()) {
         CommonUtils.appendFour(builder, " ", "checked", "=", "\"true\"");
      }

      builder.append("/>");
      this.editText.appendHtml(builder);
      builder.append("</");
      builder.append("div");
      builder.append(">");
   }

   @Override
   public String getTypeName() {
      return "ToDoViewGroup";
   }

   @Override
   public View getRootView() {
      return this.mRootLayout;
   }

   @Override
   public boolean acceptsMerge(UndoAction action) {
      boolean accepted;
      if(action.getType() == UndoAction.ActionType.CheckChanged) {
         if(((CheckChangedAction)action).applyCheck(this)) {
            this.onContentChanged();
            accepted = true;
         } else {
            accepted = false;
         }
      } else {
         accepted = super.acceptsMerge(action);
      }

      return accepted;
   }

   @Override
   public RVGSavedInstance saveState() {
      // Focus is taken from the root layout, so focus on the checkbox or on the edit text counts.
      // The selection end is saved, and restore later uses it as the selection start. The id saved
      // is the block's creationNanos value.
      Spannable text = this.editText.getText();
      return new ToDoViewGroup.ToDoRVGSavedInstance(this.creationNanos, this.mRootLayout.hasFocus(), text.subSequence(0, text.length()), this.editText.getSelectionEnd(), this.mCheckBox.isChecked());
   }

   /**
    * Null or empty text leaves the block unchanged.
    */
   @Override
   public void setText(CharSequence text) {
      if(!TextUtils.isEmpty(text)) {
         // For each encrypted span, a ClickableSpan over the same range is added. When clicked, it
         // passes the encrypted span and its current position to the listener, and logs any error.
         if(text instanceof Spannable) {
            this.spansProcessed = true;
            final Spannable spannable = (Spannable)text;
            EvernoteEncryptedTextSpan[] spans = (EvernoteEncryptedTextSpan[])spannable.getSpans(0, text.length(), EvernoteEncryptedTextSpan.class);
            if(spans != null && spans.length > 0) {
               EvernoteEncryptedTextSpan[] encryptedSpans = spans;
               int count = spans.length;

               for(int spanIndex = 0; spanIndex < count; ++spanIndex) {
                  final EvernoteEncryptedTextSpan span = encryptedSpans[spanIndex];
                  spannable.setSpan(new ClickableSpan() {
                     @Override
                     public void onClick(View view) {
                        try {
                           if(ToDoViewGroup.this.listener != null) {
                              Editable editable = ToDoViewGroup.this.editText.getText();
                              // Positions are read at click time rather than now, because the text
                              // may have been edited in between; a span that is no longer present
                              // gives -1 for both.
                              int start = editable.getSpanStart(span);
                              int end = editable.getSpanEnd(span);
                              ToDoViewGroup.this.listener.onEncryptedTextClick(ToDoViewGroup.this, span, start, end);
                           }

                        } catch (Throwable e) {
                           ToDoViewGroup.LOG.error("onClick", e);
                        }
                     }
                  }, spannable.getSpanStart(span), spannable.getSpanEnd(span), 33);
               }
            }
         }

         // Text after the first line break goes into a new view below this one
         CharSequence remainder = null;
         int length = text.length();
         int index = 0;
         boolean onlySpaces = true;

         // Finds the first newline while checking whether only spaces come before it. For example,
         // "a\nb" keeps "a" and moves "b" below, while "a\n" keeps "a" with no remainder, because
         // the newline is the last character.
         while(index < length) {
            char c = text.charAt(index);
            if(c != ' ') {
               onlySpaces = false;
            }

            if(c != '\n') {
               ++index;
               continue;
            }

            CharSequence firstLine = text.subSequence(0, index);
            if(index < length - 1) {
               remainder = text.subSequence(index + 1, length);
            }

            text = firstLine;
            break;
         }

         // Text made only of spaces with no newline changes nothing. A newline clears onlySpaces
         // itself, so " \nx" still sets " " here and moves "x" below.
         if(!onlySpaces) {
            if(text != null && text.length() > 0) {
               EvernoteEditText edit = this.editText;
               // The factory's watcher is detached around setText so that this change made in code
               // is not reported to it, then reattached. defaultFactory must already be set when
               // this runs.
               TextWatcher watcher = this.defaultFactory.textWatcher;
               if(watcher != null) {
                  edit.removeTextChangedListener(watcher);
               }

               edit.setText(text);
               if(watcher != null) {
                  edit.addTextChangedListener(watcher);
               }
            }

            if(remainder != null) {
               // The new block comes from textFactory, which must be non-null, and goes one
               // position after this row. For example, if the row is child 4, the new block is
               // child 5.
               RichViewGroup next = this.textFactory.createView(this.context);
               this.container.addView(next.getRootView(), 1 + this.container.indexOfChild(this.mRootLayout));
               next.setText(remainder);
            }
         }
      }

   }

   @Override
   public void bindEditor(ToolbarManager toolbar) {
      super.bindEditor(toolbar);
      // Called after the base binding so that the toolbar's checkbox state is switched on last.
      toolbar.activateCheckbox();
   }

   /**
    * Extends the edit-text saved state with the checked flag and sets the view type to this
    * block's type name.
    */
   public static class ToDoRVGSavedInstance extends EditTextViewGroup.EditTextRVGSavedInstance {
      public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
         @Override
         public ToDoViewGroup.ToDoRVGSavedInstance createFromParcel(Parcel parcel) {
            return new ToDoViewGroup.ToDoRVGSavedInstance(parcel);
         }

         @Override
         public ToDoViewGroup.ToDoRVGSavedInstance[] newArray(int size) {
            return new ToDoViewGroup.ToDoRVGSavedInstance[size];
         }
      };
      public boolean mIsChecked;

      public ToDoRVGSavedInstance(long viewGroupId, boolean hasFocus, CharSequence spanText, int selectStart, boolean isChecked) {
         super(viewGroupId, hasFocus, spanText, selectStart);
         this.mViewType = "ToDoViewGroup";
         this.mIsChecked = isChecked;
      }

      @Override
      public void writeToParcel(Parcel parcel, int flags) {
         super.writeToParcel(parcel, flags);
         // The flag is written as an int, 1 or 0, after the base fields. The parcel constructor
         // reads it at the same point, right after super(parcel).
         byte checked;
         if(this.mIsChecked) {
            checked = 1;
         } else {
            checked = 0;
         }

         parcel.writeInt(checked);
      }

      protected ToDoRVGSavedInstance(Parcel parcel) {
         super(parcel);
         boolean checked;
         // Any positive int is read as checked.
         if(parcel.readInt() > 0) {
            checked = true;
         } else {
            checked = false;
         }

         this.mIsChecked = checked;
      }
   }
}
