/*
 * Shows the hot tags as text-and-icon rows and opens a tag's topic list on tap, reporting the tap.
 * setTags replaces the whole list and redraws all rows.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.item.TagHolder;
import com.obnevio.evertask.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The hot tags row of the discovery homepage; a tap opens the tag's topic list.
 */
public class TagsAdapter extends RecyclerView.Adapter<TagHolder> {

    private final List<TagInfo> tags = new ArrayList<>();

    /**
     * Copies the given tags into the adapter's list; null leaves it empty.
     */
    public void setTags(List<TagInfo> newTags) {
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<TagInfo> getTags() {
        return tags;
    }

    @NonNull
    @Override
    public TagHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.everhub_hot_tag_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull TagHolder holder, int position) {
        // position comes from the RecyclerView, within 0 to tags.size() - 1.
        final TagInfo tag = tags.get(position);
        holder.tagText.setText(tag.name);
        // Both branches set the icon's visibility, as a recycled holder may still show the
        // previous tag's state.
        if (!TextUtils.isEmpty(tag.iconUrl)) {
            holder.tagLogo.setVisibility(View.VISIBLE);
            Glide.with(holder.tagLogo).load(tag.iconUrl).into(holder.tagLogo);
        } else {
            holder.tagLogo.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag captured at bind time is opened and tracked as click_tag with source
                // hometop.
                EverhubTopicListActivity.start(v.getContext(), tag.name);
                HashMap<String, String> map = new HashMap<>();
                map.put("tag_name", tag.name);
                map.put("source", "hometop");
                Tracker.trackEventWithProperties("discover", "shitang_tag", "click_tag", null, map);
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }
}
