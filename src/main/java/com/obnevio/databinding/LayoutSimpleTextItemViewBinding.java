/*
 * Declares an abstract binding for a simple text item layout, whose constructor forwards only the
 * component, root and local field count to ViewDataBinding.
 */
package com.obnevio.databinding;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

public abstract class LayoutSimpleTextItemViewBinding extends ViewDataBinding {
  protected LayoutSimpleTextItemViewBinding(Object _bindingComponent, View _root,
      int _localFieldCount, AppCompatTextView tvItemContent) {
    super(_bindingComponent, _root, _localFieldCount);
  }
}
