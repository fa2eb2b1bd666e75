/*
 * Implements the task guide binding, which binds no variables or expressions. The constructor maps
 * the layout's views into an array by the ids in a static table and hands the right slots to the
 * base class. The dirty flags only record whether a rebind is pending, and executeBindings clears
 * them without touching any view.
 */
package com.obnevio.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

public class ActivityTaskGuideBindingImpl extends ActivityTaskGuideBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();

  private long mDirtyFlags = -1L;

  static {
    sViewsWithIds.put(R.id.btn_skip, 1);
    sViewsWithIds.put(R.id.title_guide, 2);
    sViewsWithIds.put(R.id.list_guide, 3);
    sViewsWithIds.put(R.id.btn_commit, 4);
  }

  public ActivityTaskGuideBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    // Requests five slots: the root in slot 0 plus the four id-mapped views in slots 1 to 4.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
  }

  private ActivityTaskGuideBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The order must match the base constructor: slot 4 is the commit button, 1 the skip button, 3
    // the list and 2 the title.
    super(bindingComponent, root, 0, (TextView) bindings[4], (TextView) bindings[1], (RecyclerView) bindings[3], (TextView) bindings[2]);
    ((ConstraintLayout) bindings[0]).setTag(null);
    // Tags the root so the framework can later find this binding from the view.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Bit 1 is the only flag, meaning "everything needs rebinding", and setting it makes
        // hasPendingBindings return true until executeBindings runs.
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
      // No variables are declared, so any id is reported as set and nothing is stored.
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
