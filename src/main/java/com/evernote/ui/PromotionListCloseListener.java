/*
 * Click handler that closes the promotion list by finishing its activity.
 */
package com.evernote.ui;

import android.view.View;

class PromotionListCloseListener implements View.OnClickListener {
  final PromotionListActivity activity;

  PromotionListCloseListener(PromotionListActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    this.activity.finish();
  }
}
