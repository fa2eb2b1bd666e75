/*
 * Holds the single image and description views of a topic header. They are looked up once in the
 * constructor and exposed as public fields for the adapter to fill.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

public class TopicHeaderHolder extends RecyclerView.ViewHolder {
  public ImageView singleImage;
  public TextView topicDesc;

  public TopicHeaderHolder(@NonNull View itemView) {
    super(itemView);
    singleImage = itemView.findViewById(R.id.single_img);
    topicDesc = itemView.findViewById(R.id.topic_desc);
  }
}
