/*
 * Implements the simple text item binding with no variables or expressions. It maps the root and
 * one text view by id, then passes the text view to the base constructor. Dirty flags only track a
 * pending rebind, and executeBindings just clears them.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.obnevio.evertask.R;

public class LayoutSimpleTextItemViewBindingImpl extends LayoutSimpleTextItemViewBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  private long mDirtyFlags = -1L;

  static {
    // The text view takes slot 1 because slot 0 holds the root FrameLayout.
    sViewsWithIds.put(R.id.tv_item_content, 1);
  }

  public LayoutSimpleTextItemViewBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Two slots: the root and the single id-mapped text view.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
  }

  private LayoutSimpleTextItemViewBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (AppCompatTextView) bindings[1]);
    ((FrameLayout) bindings[0]).setTag(null);
    setRootTag(root);
    // Marks the binding dirty and schedules a rebind, which here only resets the flags.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // A single flag bit is enough because nothing is bound, so any invalidation is a full one.
        mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
      return variableSet;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized(this) {
      // No expressions exist, so binding only clears the pending state that hasPendingBindings
      // reports.
      mDirtyFlags = 0;
    }
  }
}
