/*
 * Binds search results as single text rows and colours the first case-insensitive match of the
 * current keyword within each name. Taps go to a SearchResultClickListener, which reports the
 * result's type, guid and name to the listener set here. setKeyword and setListener only store
 * values, so they take effect on the next bind or tap.
 */
package app.cooperation;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.obnevio.evertask.R;

import me.drakeet.multitype.ItemViewBinder;
import app.share3.SearchInfo;

public class SearchResultAdapter extends ItemViewBinder {

    private String keyword;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SearchResultViewHolder searchHeaderViewHolder = ((SearchResultViewHolder) holder);
        SearchInfo header = ((SearchInfo) item);

        // A result with an empty name shows blank text but still gets its own click listener.
        if (!TextUtils.isEmpty(header.getName())) {
            // With no keyword, the name is shown without colouring.
            if (TextUtils.isEmpty(keyword)) {
                searchHeaderViewHolder.resultText.setText(header.getName());
            } else {
                SpannableString spannable = new SpannableString(header.getName());
                try {
                    // Lowercasing both sides makes the match case-insensitive: for the name "Team
                    // Budget" and keyword "bud", start is 5 and end is 8, so "Bud" is coloured. If
                    // the keyword is absent, indexOf gives -1, setSpan throws, and the catch
                    // leaves the name uncoloured.
                    int start = header.getName().toLowerCase().indexOf(keyword.toLowerCase());
                    int end = start + keyword.length();
                    spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#2CB64D")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                searchHeaderViewHolder.resultText.setText(spannable);
            }

        } else {
            searchHeaderViewHolder.resultText.setText("");
        }
        searchHeaderViewHolder.itemView.setOnClickListener(new SearchResultClickListener(this, header));

    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new SearchResultViewHolder(inflater.inflate(R.layout.co_space_search_result_item, parent, false));
    }

    static class SearchResultViewHolder extends RecyclerView.ViewHolder {

        TextView resultText;

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);

            resultText = itemView.findViewById(R.id.result_item);

        }
    }

    public void setListener(SearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Package-visible so SearchResultClickListener can read it when a tap happens.
     */
    SearchResultListener listener;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public interface SearchResultListener {
        void onResultClick(int type, String guid, String name);
    }
}
