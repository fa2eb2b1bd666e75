/*
 * Resolves the bind sample views from an inflated root and tracks rebind state in one flag word
 * guarded by the object lock. invalidateAll marks it dirty and schedules a rebind, executeBindings
 * clears it, and hasPendingBindings reports whether it is still nonzero.
 */
package com.obnevio.bindmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class LayoutActivityBindSampleBindingImpl extends LayoutActivityBindSampleBinding {
  /**
   * Maps each view id to its slot in the bindings array; slot 0 is left for the root, which is why
   * mapBindings is asked for three slots.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(com.obnevio.evertask.R.id.container_bind, 1);
    viewIdMap.put(com.obnevio.evertask.R.id.iv_close, 2);
  }

  /**
   * Starts with all bits set, so a fresh binding reports pending work until the first
   * executeBindings.
   */
  private long mDirtyFlags = -1L;

  public LayoutActivityBindSampleBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, viewIdMap));
  }

  private LayoutActivityBindSampleBindingImpl(DataBindingComponent bindingComponent, View root,
        Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.FrameLayout) bindings[1]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[2]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        );
    // Clears the root's tag before setRootTag stores this binding on it.
    this.rootLayout.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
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
      mDirtyFlags = 0;
    }
  }
}
