/*
 * Holds the three views of the bind sample activity layout in public fields, so callers reach them
 * without lookups; the concrete subclass resolves them and passes them in through the protected
 * constructor.
 */
package com.obnevio.bindmobile.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.obnevio.evertask.R;

public abstract class LayoutActivityBindSampleBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout containerBind;

  @NonNull
  public final AppCompatImageView ivClose;

  @NonNull
  public final ConstraintLayout rootLayout;

  /**
   * The local field count goes straight to the base binding, and the views must already come from
   * the inflated tree.
   */
  protected LayoutActivityBindSampleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      FrameLayout containerBind, AppCompatImageView ivClose, ConstraintLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.containerBind = containerBind;
    this.ivClose = ivClose;
    this.rootLayout = rootLayout;
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root to a
   * hierarchy itself.
   */
  @NonNull
  public static LayoutActivityBindSampleBinding inflate(@NonNull LayoutInflater inflater) {
    return ViewDataBinding.<LayoutActivityBindSampleBinding>inflateInternal(inflater, R.layout.layout_activity_bind_sample, null, false, DataBindingUtil.getDefaultComponent());
  }
}
