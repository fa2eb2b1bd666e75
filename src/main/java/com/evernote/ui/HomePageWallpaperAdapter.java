/*
 * Binds a list of wallpaper URLs to image items and tracks a single selection. Each item loads its
 * URL through Glide with 4 dp rounded corners and a cross-fade. Its dot is marked selected when
 * the item's position matches the stored one. A tap stores that position and rebinds every item so
 * only one dot stays selected, and getSelectedWallpaper reads the selection back as a URL.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.sina.weibo.sdk.utils.UIUtils;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.List;

public class HomePageWallpaperAdapter extends RecyclerView.Adapter {

    private List<String> wallpaperUrls = new ArrayList<>();

    /**
     * -1 means nothing is selected.
     */
    private int selectedPosition = -1;

    /**
     * Returns null when nothing is selected or the stored position lies beyond the current list,
     * as after setWallpapers shrinks it.
     */
    public String getSelectedWallpaper() {
        if (this.selectedPosition >= 0 &&
                this.selectedPosition < this.wallpaperUrls.size()) {
            return this.wallpaperUrls.get(selectedPosition);
        }
        return null;
    }


    @Override
    public int getItemCount() {
        return wallpaperUrls.size();
    }

    public void setWallpapers(List<String> wallpaperList) {
        // The given list is copied into the adapter's own list, the selection is kept, and no
        // change notification is sent here.
        wallpaperUrls.clear();
        wallpaperUrls.addAll(wallpaperList);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates this holder type.
        HomePageWallpaperViewHolder wallpaperViewHolder = (HomePageWallpaperViewHolder) holder;
        com.bumptech.glide.request.RequestOptions listener = new com.bumptech.glide.request.RequestOptions()
                .transform(new RoundedCorners(UIUtils.dip2px(4, wallpaperViewHolder.wallpaperImage.getContext())));
        RequestBuilder<Drawable> builder = Glide.with(wallpaperViewHolder.wallpaperImage)
                .load(wallpaperUrls.get(position)).apply(listener);
        com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions transitionOptions =
                new com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions();
        transitionOptions.crossFade(new com.bumptech.glide.request.transition.DrawableCrossFadeFactory.Builder().build());
        builder.transition(transitionOptions);
        builder.into(wallpaperViewHolder.wallpaperImage);

        wallpaperViewHolder.dotView.setSelected(selectedPosition == position);
        wallpaperViewHolder.wallpaperImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position captured at bind time is stored, and notifyDataSetChanged rebinds
                // all items. So tapping item 2 selects its dot and clears any other.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    public static class HomePageWallpaperViewHolder extends RecyclerView.ViewHolder {
        public ImageView wallpaperImage;
        public ImageView dotView;

        public HomePageWallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            wallpaperImage = itemView.findViewById(R.id.wallpaper_bg);
            dotView = itemView.findViewById(R.id.dot);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself.
        return new HomePageWallpaperViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.home_page_wallpaper_item,
                        parent, false));
    }
}
