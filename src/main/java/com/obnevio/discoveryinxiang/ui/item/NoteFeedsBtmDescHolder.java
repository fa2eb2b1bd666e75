/*
 * Footer row of a list that shows either a loading state with a spinning image or an end-of-list
 * message. Callers may pass their own string resources, and when none are given the built-in
 * loading and no-more strings are used.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

public class NoteFeedsBtmDescHolder extends RecyclerView.ViewHolder {
  public TextView descText;
  public ImageView loadingSpinner;
  private ObjectAnimator loadingAnimator;
  /**
   * Null means the default string is used, and the int constructor always sets both texts.
   */
  private Integer loadingText;
  private Integer noMoreText;

  public NoteFeedsBtmDescHolder(@NonNull View itemView) {
    this(null, null, itemView);
  }

  public NoteFeedsBtmDescHolder(@NonNull View itemView,
      @StringRes int loadingText, @StringRes int noMoreText) {
    this(loadingText, noMoreText, itemView);
  }

  /**
   * Both public constructors end up here, and the nulls from the single-argument one select the
   * defaults.
   */
  private NoteFeedsBtmDescHolder(@Nullable Integer loadingText, @Nullable Integer noMoreText, @NonNull View itemView) {
    super(itemView);
    this.loadingText = loadingText;
    this.noMoreText = noMoreText;
    descText = itemView.findViewById(R.id.desc);
    loadingSpinner = itemView.findViewById(R.id.loading_spinner);
  }

  public void setLoading(boolean isLoading) {
    int resId;
    if (isLoading) {
      resId = loadingText == null ? R.string.ever_hub_loading : loadingText;
    } else {
      resId = noMoreText == null ? R.string.ever_hub_no_more : noMoreText;
    }
    descText.setText(resId);
    loadingSpinner.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    if (isLoading) {
      // The animator is created on the first loading call and then reused: one full turn per
      // second, repeating without end. Later calls restart the same animation instead of stacking
      // new ones.
      if (loadingAnimator == null) {
        loadingAnimator =
            ObjectAnimator.ofFloat(loadingSpinner, View.ROTATION, 0.0F, 360.0F);
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setDuration(1000);
      }
      loadingAnimator.start();
    } else {
      if (loadingAnimator != null) {
        // Cancel leaves the spinner at whatever angle it reached, but the visibility change above
        // has already hidden it.
        loadingAnimator.cancel();
      }
    }
  }
}
