/*
 * Binds action rows that have a description, a sub-description and a button whose click handler
 * comes from the ActionItem. One adapter-wide enabled flag controls every button's enabled state
 * and text colour, using one colour resource when enabled and another when disabled.
 */
package app.cooperation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

import me.drakeet.multitype.ItemViewBinder;
import model.ActionItem;

public class VelviTraActionAdapter extends ItemViewBinder {

    private boolean enabled = true;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        ActionViewHolder actionHolder = (ActionViewHolder) holder;
        ActionItem actionItem = ((ActionItem) item);
        actionHolder.descView.setText(actionItem.desc);
        actionHolder.subDescView.setText(actionItem.subDesc);
        actionHolder.buttonView.setText(actionItem.buttonText);
        // The item's own listener is attached, so buttons in different rows can do different
        // things. A null listener removes any listener left from a recycled row.
        actionHolder.buttonView.setOnClickListener(actionItem.onClickListener);
        actionHolder.buttonView.setEnabled(enabled);
        actionHolder.buttonView.setTextColor(actionHolder.itemView.getContext().getResources().getColor(enabled ? R.color.new_evernote_green : R.color.profile_gray_be));
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.co_space_blank_view, parent, false);
        return new ActionViewHolder(view);
    }

    static class ActionViewHolder extends RecyclerView.ViewHolder {

        TextView descView;
        TextView subDescView;
        TextView buttonView;

        public ActionViewHolder(@NonNull View itemView) {
            super(itemView);
            descView = itemView.findViewById(R.id.desc);
            subDescView = itemView.findViewById(R.id.sub_desc);
            buttonView = itemView.findViewById(R.id.btn);

        }
    }

    /**
     * Only stores the flag; rows pick up the change when they are next bound.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
