/*
 * Binds search-result section headers. Each SearchHeader supplies an icon resource and a title,
 * which are copied into a holder inflated from the header layout. The holder looks up its two
 * views once when it is created, so binding only sets their content.
 */
package app.cooperation;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

import me.drakeet.multitype.ItemViewBinder;
import model.SearchHeader;

public class SearchHeaderAdapter extends ItemViewBinder {

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        // The casts assume this binder is registered for SearchHeader items and receives holders
        // from onCreateViewHolder.
        SearchHeaderViewHolder searchHeaderViewHolder = ((SearchHeaderViewHolder) holder);
        SearchHeader header = ((SearchHeader) item);

        searchHeaderViewHolder.logo.setImageResource(header.iconResId);
        searchHeaderViewHolder.headerText.setText(header.title);
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SearchHeaderViewHolder(inflater.inflate(R.layout.co_space_search_result_header, parent, false));
    }

    static class SearchHeaderViewHolder extends RecyclerView.ViewHolder {

        ImageView logo;
        TextView headerText;

        public SearchHeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            // The views are looked up once per holder, not on every bind.
            logo = itemView.findViewById(R.id.search_result_item_logo);
            headerText = itemView.findViewById(R.id.search_result_item_header);

        }
    }
}
