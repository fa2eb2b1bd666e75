/*
 * Holds the logo and text views of a tag row. They are found once at construction so the adapter
 * can fill them on each bind without repeated lookups.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

public class TagHolder extends RecyclerView.ViewHolder {
  public ImageView tagLogo;
  public TextView tagText;

  public TagHolder(@NonNull View itemView) {
    super(itemView);
    tagLogo = itemView.findViewById(R.id.tag_logo);
    tagText = itemView.findViewById(R.id.tag);
  }
}
