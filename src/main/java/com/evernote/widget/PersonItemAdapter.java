package com.evernote.widget;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obnevio.evertask.R;

/**
 * Implements the Adapter interface for list items representing People
 */
public class PersonItemAdapter extends adapters.ListItemAdapter {
    public static class PersonItemData {
        public String name;           // person's full name as we show it
        public String businessName;   // business name, if applicable
    }
    public static class PersonItemViews {
        public TextView nameView;
        public TextView businessNameView;
        public View businessBadge;    // view that indicates if the person is in a business
    }

    int viewType;

    /**
     * vType is both the adapter's view type and the recycling key. Only type 0 views are ever
     * recycled.
     */
    public PersonItemAdapter(int vType) {
        viewType = vType;
    }

    @Override
    protected Object createViewHolder(View view) {
        PersonItemViews holder = new PersonItemViews();
        holder.nameView = (TextView) view.findViewById(R.id.name);
        holder.businessNameView = (TextView) view.findViewById(R.id.business_name);
        holder.businessBadge = view.findViewById(R.id.business_badge);
        return holder;
    }

    @Override
    public boolean canRecycle(View view) {
        // A view is reused only if its tag holds a PersonItemViews and this adapter is the basic
        // type 0. Other types always inflate fresh views.
        if (view != null && view.getTag() instanceof PersonItemViews) {
            if (viewType == 0) { // basic type
                return true;
            }
        }
        return false;
    }

    @Override
    protected void bindViewHolder(Object view, Object data) {
        PersonItemViews ui = (PersonItemViews) view;
        PersonItemData pi = (PersonItemData) data;
        // Any of these views may be absent from the layout, so each one is set only when found.
        if (ui.nameView != null) {
            ui.nameView.setText(pi.name);
        }
        if (ui.businessNameView != null) {
            ui.businessNameView.setText(pi.businessName);
        }
        if (ui.businessBadge != null) {
            ui.businessBadge.setVisibility(
                    TextUtils.isEmpty(pi.businessName) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected int getViewType() {
        return viewType;
    }
}
