/*
 * Shows a scrollable column of promotion banners, with the layout built in code rather than
 * inflated. onCreate builds a close row, a spinner, a hidden empty text and a scroll area, then
 * starts the fetch thread. The fetch thread fills the shared static list and posts a code to the
 * main-looper handler. The handler then either rebuilds the banners from that list or switches to
 * the empty text. The static list is the only data passed between the two threads.
 */
package com.evernote.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.obnevio.evertask.R;

import java.util.List;

import model.PromotionItem;

/**
 * The list of marketing promotions: one banner per promotion, a tap opens its page in
 * {@link WebActivity}. The list is fetched off the UI thread by {@link PromotionFetchRunnable},
 * which reports through {@link #handler}: 1 = list ready, 2 = failed or empty, 3 = refreshed by
 * the promotion callback.
 */
public class PromotionListActivity extends BetterFragmentActivity {

    /** The last fetched promotions; written by PromotionFetchRunnable. */
    public static List<PromotionItem> promotions;

    private LinearLayout listContainer;
    private ProgressBar progress;
    private TextView emptyView;

    /**
     * Bound to the main looper, so both show methods run on the UI thread even though the fetch
     * thread sends the messages.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // A message can arrive after the user closed the screen, and touching views then would
            // be wasted work.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1:
                case 3:
                    showPromotions();
                    break;
                case 2:
                // Any code other than 1 or 3 falls through to the empty state, not only 2.
                default:
                    showEmpty();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 16dp to pixels for every padding here; at density 2.0 this gives 32 px.
        int pad = (int) (16 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView close = new TextView(this);
        close.setText(R.string.close);
        close.setPadding(pad, pad, pad, pad);
        close.setOnClickListener(new PromotionListCloseListener(this));
        root.addView(close);

        progress = new ProgressBar(this);
        root.addView(progress, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        emptyView = new TextView(this);
        emptyView.setPadding(pad, pad, pad, pad);
        emptyView.setText("No promotions available");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView);

        ScrollView scroll = new ScrollView(this);
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        listContainer.setPadding(pad, 0, pad, pad);
        scroll.addView(listContainer);
        // A height of 0 with weight 1 makes the scroll area take whatever height the close row,
        // spinner and empty text leave.
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        setContentView(root);
        // The fetch starts only after setContentView, so the views the handler touches already
        // exist when a result comes back.
        new Thread(new PromotionFetchRunnable(this), "PromotionFetch").start();
    }

    private void showPromotions() {
        progress.setVisibility(View.GONE);
        // Reads the shared static once, so the null/empty check and the loop use the same list
        // even if the fetch thread writes the field again.
        List<PromotionItem> items = promotions;
        if (items == null || items.isEmpty()) {
            showEmpty();
            return;
        }
        emptyView.setVisibility(View.GONE);
        // Code 3 can follow code 1; clearing first rebuilds the banners instead of appending a
        // second copy.
        listContainer.removeAllViews();
        // Vertical gap of 12dp above each banner, for example 36 px at density 3.0.
        int gap = (int) (12 * getResources().getDisplayMetrics().density);
        for (final PromotionItem item : items) {
            ImageView banner = new ImageView(this);
            banner.setAdjustViewBounds(true);
            banner.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (!TextUtils.isEmpty(item.getBackGroundColor())) {
                try {
                    banner.setBackgroundColor(Color.parseColor(item.getBackGroundColor()));
                } catch (IllegalArgumentException ignored) {
                    // an unparsable colour leaves the default background
                }
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.topMargin = gap;
            listContainer.addView(banner, lp);
            // Glide's with(this) ties the image load to this activity's lifecycle.
            Glide.with(this).load(item.getPageBannerUrl()).into(banner);
            banner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A promotion with no page URL still shows its banner, but tapping it does
                    // nothing.
                    if (!TextUtils.isEmpty(item.getUrl())) {
                        Intent intent = WebActivity.createBasicIntent(PromotionListActivity.this, Uri.parse(item.getUrl()));
                        startActivity(intent);
                    }
                }
            });
        }
    }

    private void showEmpty() {
        // Also reached from showPromotions when the list is null or empty, so the spinner is
        // hidden on every outcome.
        progress.setVisibility(View.GONE);
        listContainer.removeAllViews();
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        // Drops messages still queued for this handler, so none are delivered to a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
