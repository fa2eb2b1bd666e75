/*
 * Resolves the mobile-bind fragment views from an inflated root into a ten-slot array, hands them
 * to the base constructor, then marks itself dirty. Rebind state is one flag word under the object
 * lock: invalidateAll sets it and schedules a rebind, executeBindings clears it, and
 * hasPendingBindings tests it.
 */
package com.obnevio.bindmobile.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class LayoutFragmentMobileBindBindingImpl extends LayoutFragmentMobileBindBinding {
  /**
   * Each id's number is its array slot; slot 0 holds the root, so ten slots cover nine ids plus
   * the root.
   */
  @Nullable
  private static final SparseIntArray viewIdMap = new SparseIntArray();
  static {
    viewIdMap.put(com.obnevio.evertask.R.id.tv_title_mobile_bind, 1);
    viewIdMap.put(com.obnevio.evertask.R.id.et_input_mobile, 2);
    viewIdMap.put(com.obnevio.evertask.R.id.et_input_sms_code, 3);
    viewIdMap.put(com.obnevio.evertask.R.id.tv_state_send, 4);
    viewIdMap.put(com.obnevio.evertask.R.id.tv_tip_mobile_bind, 5);
    viewIdMap.put(com.obnevio.evertask.R.id.tv_bind_mobile, 6);
    viewIdMap.put(com.obnevio.evertask.R.id.layout_progress, 7);
    viewIdMap.put(com.obnevio.evertask.R.id.widget_progress, 8);
    viewIdMap.put(com.obnevio.evertask.R.id.tv_tip_error, 9);
  }

  /**
   * All bits are set at construction, so hasPendingBindings is true until the first
   * executeBindings.
   */
  private long mDirtyFlags = -1L;

  public LayoutFragmentMobileBindBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 10, null, viewIdMap));
  }

  private LayoutFragmentMobileBindBindingImpl(DataBindingComponent bindingComponent, View root,
        Object[] bindings) {
    // Slots follow viewIdMap: for example et_input_sms_code is slot 3, cast to an edit text and
    // passed as smsCodeInput, while slot 0 becomes rootLayout.
    super(bindingComponent, root, 0
        , (androidx.appcompat.widget.AppCompatEditText) bindings[2]
        , (androidx.appcompat.widget.AppCompatEditText) bindings[3]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.FrameLayout) bindings[7]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[6]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[4]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[9]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[5]
        , (androidx.appcompat.widget.AppCompatTextView) bindings[1]
        , (android.widget.ProgressBar) bindings[8]
        );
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
