/*
 * List adapter that shows tag names, each with a check icon, and reuses rows through a view
 * holder. Each bound row asks the selection marker whether its tag is marked and picks the
 * selected or unselected drawable. The list and the marker are held by reference, so their state
 * at bind time decides what shows.
 */
package com.evernote.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.contract.GenericMarker;

import com.obnevio.evertask.R;

import java.util.List;

public class TagSelectAdapter extends BaseAdapter {
  /**
   * Keeps a row's text and check views in the row's tag, so findViewById runs once per inflated
   * row.
   */
  public static class ViewHolder {
    TextView text;
    ImageView check;
  }

  private final LayoutInflater inflater;
  private final GenericMarker<String> selectionSource;
  private final List<String> items;

  public TagSelectAdapter(Context ctx, List<String> tags, GenericMarker<String> sourceMarker) {
    inflater = LayoutInflater.from(ctx);
    selectionSource = sourceMarker;
    items = tags;
  }

  @Override
  public int getCount() {
    // A null list shows as empty.
    return items == null ? 0 : items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, which is why hasStableIds returns false.
    return position;
  }

  @Override
  public boolean hasStableIds() {
    return false;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder v;
    // A recycled row already carries its holder in the tag, so inflation and lookups happen only
    // for new rows.
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.edit_tag_list_item, parent, false);
      v = new ViewHolder();
      v.text = (TextView) convertView.findViewById(R.id.text);
      v.check = (ImageView) convertView.findViewById(R.id.check);
      convertView.setTag(v);
    } else {
      v = (ViewHolder) convertView.getTag();
    }

    String tag = items.get(position);
    // The marker tells whether the tag is currently selected
    v.check.setImageResource(
        selectionSource.mark(tag)
            ? R.drawable.redesign_vd_shortcut_select
            : R.drawable.redesign_vd_shortcut_unselect);
    v.text.setText(tag);
    return convertView;
  }
}
