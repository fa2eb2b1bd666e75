/*
 * Binds SmartListType items into task list rows, showing an icon, a localized title and a count
 * only when positive. Each row shows either a chevron on every row or a check mark only on the row
 * whose guid matches selectedGuid. Each bound row gets a TaskListItemClickListener, which writes
 * the clicked guid back into selectedGuid and reports it through OnItemClickListener.
 */
package app.task.binder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.task.model.SmartListType;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;

public class CategoryAdapter extends me.drakeet.multitype.ItemViewBinder<Object, RecyclerView.ViewHolder> {

  /**
   * Package-visible so TaskListItemClickListener can update it on click; the check mark only
   * reflects a new value once rows are bound again.
   */
  String selectedGuid = "";
  private boolean showChevron = false;
  OnItemClickListener callback;

  public interface OnItemClickListener {
    public void onItemClick(String guid, String title);

  }

  public CategoryAdapter(String selectedGuid, OnItemClickListener callback) {
    this.selectedGuid = selectedGuid;
    this.callback = callback;
  }

  @Override protected void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, @NonNull Object item) {
    CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
    SmartListType smartListType = (SmartListType) item;
    viewHolder.iconView.setImageResource(smartListType.icon);
    // title is a string resource id; a non-positive value means none, and the text is cleared so a
    // recycled row does not show an old title.
    if (smartListType.title > 0) {
      viewHolder.titleView.setText(smartListType.title);
    }
    else {
      viewHolder.titleView.setText("");
    }

    if (smartListType.count > 0) {
      viewHolder.countView.setText(String.valueOf(smartListType.count));
    }
    else {
      viewHolder.countView.setText("");
    }

    // Chevron mode overrides selection: the same view shows an arrow icon on every row instead of
    // the check mark.
    if (showChevron) {
      viewHolder.arrowView.setVisibility(View.VISIBLE);
      viewHolder.arrowView.setImageResource(R.drawable.ic_arrow_right2);
    }
    else {
      // Visibility is set in both branches, which matters because holders are reused across items.
      if (NullSafeStrings.contentEquals(smartListType.guid, selectedGuid)) {
        // Show categories check mark
        viewHolder.arrowView.setVisibility(View.VISIBLE);
      }
      else {
        // Hide categories check mark
        viewHolder.arrowView.setVisibility(View.GONE);
      }
    }
    viewHolder.itemView.setOnClickListener(new TaskListItemClickListener(this, smartListType,
        viewHolder));
  }

  /**
   * Inflates with the parent's context rather than the given inflater; attachToRoot is false
   * because RecyclerView attaches the row itself.
   */
  @Override @NonNull protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    return new CategoryViewHolder(
        LayoutInflater.from(parent.getContext()).inflate(R.layout.task_list_item, parent, false));
  }

  public void setSelectedGuid(String selectedGuid) {
    this.selectedGuid = selectedGuid;
  }

  public void setShowChevron(boolean showChevron) {
    this.showChevron = showChevron;
  }

  static class CategoryViewHolder extends RecyclerView.ViewHolder {

    private ImageView iconView;
    private TextView titleView;
    private TextView countView;
    private ImageView arrowView;

    public CategoryViewHolder(@NonNull View itemView) {
      super(itemView);
      iconView = itemView.findViewById(R.id.iv_task_list_icon);
      titleView = itemView.findViewById(R.id.tv_task_list_name);
      countView = itemView.findViewById(R.id.tv_task_list_size);
      arrowView = itemView.findViewById(R.id.iv_check_mark);
    }

  }

}
