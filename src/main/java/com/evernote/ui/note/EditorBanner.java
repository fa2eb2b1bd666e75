package com.evernote.ui.note;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evernote.ui.widget.EvernoteBanner;
import com.evernote.util.ViewUtils;
import com.obnevio.evertask.R;

import anim.AnimationListener;

public class EditorBanner {
  private final ViewGroup parent;
  private final TextView editingUserView;
  private final TextView noteUpdatedView;
  private final View refreshNowView;
  private final View refreshLaterView;
  /**
   * Either callback may be null; the click handlers check for null before running it.
   */
  protected Runnable onRefreshNow;
  protected Runnable onRefreshLater;

  public EditorBanner(ViewGroup parent) {
    this.parent = parent;
    EvernoteBanner banner = new EvernoteBanner(parent.getContext());
    banner.setUpperBannerVisibility(View.GONE);
    banner.setLowerBannerVisibility(View.GONE);
    banner.setEditorBannerVisibility(View.VISIBLE);
    editingUserView = (TextView) banner.findViewById(R.id.editing_user);
    noteUpdatedView = (TextView) banner.findViewById(R.id.note_updated);
    refreshNowView = banner.findViewById(R.id.refresh_now);
    refreshNowView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The callback runs first, and the banner is then hidden whether or not a callback is set.
        if (onRefreshNow != null) {
          onRefreshNow.run();
        }
        hideBanner();
      }
    });
    refreshLaterView = banner.findViewById(R.id.refresh_later);
    refreshLaterView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (onRefreshLater != null) {
          onRefreshLater.run();
        }
        hideBanner();
      }
    });
    // The banner is added at full width and content height, using FrameLayout params.
    parent.addView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public void showBanner(CharSequence text) {
    Animation animation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.slide_in_bottom);
    ViewUtils.addBanner(parent, null);
    // If the update text is already showing, nothing changes: the new text is not set and the
    // animation is not replayed.
    if (noteUpdatedView.getVisibility() == View.VISIBLE) {
      return;
    }
    editingUserView.setVisibility(View.GONE);
    noteUpdatedView.setText(text);
    noteUpdatedView.setVisibility(View.VISIBLE);
    refreshNowView.setVisibility(View.VISIBLE);
    refreshLaterView.setVisibility(View.VISIBLE);
    parent.startAnimation(animation);
  }

  public void hideBanner() {
    // A parent that is already GONE is left alone, so no slide-out plays for a banner that is
    // already hidden.
    if (parent.getVisibility() == View.GONE) {
      return;
    }
    Animation animation = AnimationUtils.loadAnimation(parent.getContext(), R.anim.slide_out_bottom);
    animation.setAnimationListener(new AnimationListener() {
      @Override
      public void onEnd(Animation animation) {
        // Views are reset only after the slide-out ends, so the banner stays visible while it
        // animates.
        resetViews();
      }
    });
    parent.startAnimation(animation);
  }

  public void resetViews() {
    parent.setVisibility(View.GONE);
    editingUserView.setVisibility(View.GONE);
    noteUpdatedView.setVisibility(View.GONE);
    refreshNowView.setVisibility(View.GONE);
    refreshLaterView.setVisibility(View.GONE);
  }
}
