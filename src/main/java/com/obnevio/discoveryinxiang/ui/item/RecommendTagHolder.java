/*
 * Holds a recommended-tag row; the constructor looks up the tag logo and text views but keeps no
 * reference to them.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

public class RecommendTagHolder extends RecyclerView.ViewHolder {
  public RecommendTagHolder(@NonNull View itemView) {
    super(itemView);
    ImageView tagLogo = itemView.findViewById(R.id.tag_logo);
    TextView tag = itemView.findViewById(R.id.tag);
  }
}
