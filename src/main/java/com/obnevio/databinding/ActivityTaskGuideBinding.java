/*
 * Declares the abstract binding for the task guide screen. It exposes the skip and commit text
 * buttons and the guide list, which a subclass passes in after the framework maps the layout's
 * views. The static inflate method builds the whole layout through the default binding component.
 */
package com.obnevio.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

public abstract class ActivityTaskGuideBinding extends ViewDataBinding {
  @NonNull
  public final TextView btnCommit;

  @NonNull
  public final TextView btnSkip;

  @NonNull
  public final RecyclerView listGuide;

  protected ActivityTaskGuideBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView btnCommit, TextView btnSkip, RecyclerView listGuide, TextView titleGuide) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCommit = btnCommit;
    this.btnSkip = btnSkip;
    this.listGuide = listGuide;
  }

  @NonNull
  public static ActivityTaskGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with attach set to false means the inflated root belongs to no parent, so the
    // caller must attach it, for example with setContentView.
    return (ActivityTaskGuideBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_task_guide, null, false, DataBindingUtil.getDefaultComponent());
  }
}
