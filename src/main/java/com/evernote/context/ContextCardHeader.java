/*
 * A RelativeLayout subclass that only forwards the three standard view constructors to its
 * superclass, so it lays out its children exactly as a RelativeLayout does.
 */
package com.evernote.context;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import logging.Logger2;

public class ContextCardHeader extends RelativeLayout {
  private static final Logger2 LOG = new Logger2(ContextCardFactory.class.getSimpleName(), null);

  public ContextCardHeader(Context context) {
    super(context);
  }

  public ContextCardHeader(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContextCardHeader(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }
}
