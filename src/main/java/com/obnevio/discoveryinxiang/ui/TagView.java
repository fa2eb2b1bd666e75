/*
 * A compound view that shows one tag as an icon and a name, inflated from tag_item into itself by
 * every constructor. bindTagInfo loads the icon URL with Glide and sets the name. It does nothing
 * when the TagInfo is null.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.evertask.R;

public class TagView extends ConstraintLayout {

    private ImageView iconView;
    private TextView nameView;

    public TagView(Context context) {
        super(context);
        initView();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.tag_item, this);
        iconView = findViewById(R.id.icon);
        nameView = findViewById(R.id.tag_name);
    }

    public void bindTagInfo(TagInfo tagInfo) {
        if (tagInfo == null) {
            return;
        }
        // Glide.with(iconView) ties the image load to the lifetime of that view.
        Glide.with(iconView).load(tagInfo.iconUrl).into(iconView);
        // A null or empty name leaves the earlier text in place, which matters when the view is
        // bound again to another tag.
        if (!TextUtils.isEmpty(tagInfo.name)) {
            nameView.setText(tagInfo.name);
        }
    }
}
