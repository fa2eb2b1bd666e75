package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.evertask.R;

/**
 * One card of a discovery card group (card_item_layout): its picture and title.
 */
public class CardItemHolder extends RecyclerView.ViewHolder {

    public final ImageView imageView;
    public final TextView titleView;

    public CardItemHolder(@NonNull View itemView) {
        super(itemView);
        imageView = itemView.findViewById(R.id.card_image);
        titleView = itemView.findViewById(R.id.card_title);
    }

    /**
     * groupType is the card group's type (1 notes, 2 topics); both show picture and title.
     */
    public void bind(int groupType, EverhubCardItem item) {
        titleView.setText(item.title == null ? "" : item.title);
        if (!TextUtils.isEmpty(item.imageUrl)) {
            Glide.with(imageView).load(item.imageUrl).placeholder(R.drawable.default_gray_img_radius_4_dp).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_gray_img_radius_4_dp);
        }
        itemView.setContentDescription(item.title);
    }
}
