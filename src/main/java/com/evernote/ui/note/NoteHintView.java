package com.evernote.ui.note;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obnevio.evertask.R;

import content.ContentClass;

public class NoteHintView {

  private final Handler handler;
  protected TextView hintView;
  private ContentClass origin;
  private final Runnable hideRunnable;

  public NoteHintView() {
    this.handler = new Handler(Looper.getMainLooper());
    this.origin = ContentClass.DEFAULT;
    this.hideRunnable = new Runnable() {
      @Override
      public void run() {
        NoteHintView.this.hintView.setVisibility(8);
      }
    };
  }

  public void hide() {
    // Removing any posted copies first stops a queued hide from running again after this direct
    // call.
    this.handler.removeCallbacks(this.hideRunnable);
    this.hideRunnable.run();
  }

  public void setHintView(TextView textView) {
    this.hintView = textView;
  }

  public void setOrigin(@NonNull ContentClass contentClass) {
    this.origin = contentClass;
  }

  public boolean showHint(boolean shouldShow) {
    if (this.hintView == null) {
      return false;
    }
    // The hint shows only when asked for, when the origin is not editable, and when the origin is
    // neither SUPER_NOTE nor MINDMAP; every other case hides the view and returns false.
    if (shouldShow && !this.origin.isEditable()) {
      ContentClass current = this.origin;
      // Origins without the "created in other app" hint
      if (!(current.equals(ContentClass.SUPER_NOTE) || current.equals(ContentClass.MINDMAP))) {
        this.hintView.setText(R.string.note_created_in_other_app);
        this.hintView.setVisibility(0);
        return true;
      }
    }
    this.hintView.setVisibility(8);
    return false;
  }
}
