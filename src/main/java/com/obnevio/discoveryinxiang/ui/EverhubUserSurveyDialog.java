/*
 * Shows a survey panel, inflated into this ConstraintLayout, where the user picks tags of interest
 * from a grid and then confirms or cancels. NoteTagAdapter reads the tag options from
 * EverhubConfigManager and keeps the picked tags in a list that the confirm handler reads later.
 * Confirm posts the picked tags with the account's auth token to the account's service URL, then
 * removes this view from its parent at once, without waiting for the reply. Cancel only removes
 * the view. A successful reply calls the RefreshListener if one is set and at least one tag was
 * picked.
 */
package com.obnevio.discoveryinxiang.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import httpcallback.JsonCallback;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.util.AppComponents;
import com.obnevio.discoveryinxiang.EverhubConfigManager;
import com.obnevio.evertask.R;
import logging.Logger2;
import httpclient.HttpClient;
import httprequest.HttpRequestBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EverhubUserSurveyDialog extends ConstraintLayout {

    private TextView titleView;
    private RecyclerView tagsRecyclerView;
    private TextView confirmButton;
    private TextView cancelButton;
    private LinearLayout bottomPanel;

    /**
     * Set through setOnDialogClickListener. While it is null, a successful post triggers nothing.
     */
    private RefreshListener refreshListener;

    private NoteTagAdapter tagAdapter;
    private GridLayoutManager layoutManager;

    protected static final Logger2 logger = Logger2.forClass(EverhubUserSurveyDialog.class);

    /**
     * Called from every constructor, so the child views, layout manager and adapter exist before
     * any public method runs. The last step applies the current orientation, so the first layout
     * already matches the device.
     */
    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.everhub_user_survey_dialog, this);
        titleView = findViewById(R.id.title);
        tagsRecyclerView = findViewById(R.id.note_tags);
        confirmButton = findViewById(R.id.confirm);
        cancelButton = findViewById(R.id.cancel);
        bottomPanel = findViewById(R.id.btm_panel);

        // Starts with two columns. applyOrientation then sets the span count to 2 or 4 to match
        // the orientation.
        layoutManager = new GridLayoutManager(getContext(), 2);
        tagsRecyclerView.setLayoutManager(layoutManager);

        tagAdapter = new NoteTagAdapter();
        tagsRecyclerView.setAdapter(tagAdapter);

        // Gives every tag cell 10dp above and 10dp below. Because bottom copies top, two stacked
        // rows end up 20dp apart.
        tagsRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = DimensionUtil.dpToPx(getContext(), 10);
                outRect.bottom = outRect.top;
            }
        });

        confirmButton.setOnClickListener(v -> {
            String token = "";
            try {
                token = AppComponents.accountManager().getAccount().getAccountInfo().getAuthToken();
            } catch (Exception e) {
                // the auth header stays empty when no account info is available
            }

            // The body has the form {"tag": [...]}. The tags appear in the order they were last
            // picked, because a tag that is unpicked and picked again is appended at the end.
            JSONObject data = new JSONObject();
            JSONArray tagJa = new JSONArray();
            try {
                for (String selectedTag : tagAdapter.getSelectedTags()) {
                    tagJa.put(selectedTag);
                }
                data.put("tag", tagJa);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The request is built from a fresh builder on every tap, so each confirm sends its
            // own post.
            final HttpRequestBuilder hb = HttpClient.getInstance().post();
            hb.jsonBody(data);
            hb.addHeader("auth", token);
            // The endpoint is a fixed path appended to the service URL of the current account.
            hb.url(AppComponents.accountManager().getAccount().getAccountInfo().getServiceUrl() + "/third/discovery/client/restful/public/blog-user/tags-of-interest");
            // enqueue does not block, so these callbacks can run after this view has already been
            // removed from its parent below.
            hb.enqueue(new JsonCallback() {
                @Override
                public void onFailure(int status, String content) {
                    // A failed post is only logged; the panel is gone by then and nothing is
                    // retried.
                    logger.log("everhub user tags : onFailure "+content, null);
                }

                @Override
                public void onSuccess(int status, String content) {
                    logger.log("everhub user tags : onSuccess "+content, null);
                    if (refreshListener != null) {
                        // Reads the adapter's live list when the reply arrives, and skips the
                        // refresh when no tag was picked.
                        if (!tagAdapter.getSelectedTags().isEmpty()) {
                            refreshListener.onRefresh();
                        }
                    }
                }
            });
            ((ViewGroup)getParent()).removeView(EverhubUserSurveyDialog.this);
        });
        // Cancel sends nothing and only detaches the panel.
        cancelButton.setOnClickListener(v -> ((ViewGroup)getParent()).removeView(EverhubUserSurveyDialog.this));
        applyOrientation(getResources().getConfiguration().orientation);
    }

    /**
     * Portrait uses two columns, ties the title's right edge to the grid and uses taller margins.
     * Landscape uses four columns, clears that right constraint (-1 is ConstraintLayout's unset
     * value) and uses smaller margins. Any other value leaves the params as they are but still
     * reassigns them below.
     */
    public
    void applyOrientation(int orientation) {
        ConstraintLayout.LayoutParams titleParams = (ConstraintLayout.LayoutParams) titleView.getLayoutParams();
        ConstraintLayout.LayoutParams recyclerParams = (ConstraintLayout.LayoutParams) tagsRecyclerView.getLayoutParams();
        ConstraintLayout.LayoutParams bottomParams = (ConstraintLayout.LayoutParams) bottomPanel.getLayoutParams();

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager.setSpanCount(2);
            titleParams.rightToRight = tagsRecyclerView.getId();
            titleParams.topMargin = DimensionUtil.dpToPx(getContext(), 38f);

            recyclerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerParams.topMargin = DimensionUtil.dpToPx(getContext(), 23f);

            bottomParams.height = DimensionUtil.dpToPx(getContext(), 70f);
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutManager.setSpanCount(4);
            titleParams.rightToRight = -1;
            titleParams.topMargin = DimensionUtil.dpToPx(getContext(), 15f);

            recyclerParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerParams.topMargin = DimensionUtil.dpToPx(getContext(), 15f);

            bottomParams.height = DimensionUtil.dpToPx(getContext(), 90f);
        }

        // Reassigning the params requests a new layout. bottomParams is edited in place and takes
        // effect in the layout pass these calls request.
        titleView.setLayoutParams(titleParams);
        tagsRecyclerView.setLayoutParams(recyclerParams);
    }

    public void setOnDialogClickListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Grid adapter over the configured tag options. Selection is kept by tag string, so two equal
     * option strings share one selected state.
     */
    public static class NoteTagAdapter extends RecyclerView.Adapter {

        private List<String> tags;
        private List<String> selectedTags = new ArrayList();

        public NoteTagAdapter() {
            // The options are read once, when the adapter is built. A null list gives an empty
            // grid through getItemCount.
            tags = EverhubConfigManager.getInstance().getConfig().tagOfInterestOption;
        }

        @Override
        public int getItemCount() {
            return tags == null ? 0 : tags.size();
        }

        /**
         * Returns the adapter's own list rather than a copy, so the confirm handler and the
         * success callback both see every tap made before they run.
         */
        public List<String> getSelectedTags() {
            return selectedTags;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The row is inflated without attaching it to a parent; the RecyclerView attaches it
            // itself.
            return new NoteTagHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.note_tag_item, null, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            // Guards against a null option list and against a position past its end.
            if (tags == null || position >= tags.size()) {
                return;
            }
            final NoteTagHolder tagHolder = (NoteTagHolder) holder;
            tagHolder.tagText.setText(tags.get(position));
            tagHolder.tagText.setSelected(selectedTags.contains(tags.get(position)));
            // The selected state of the view is restored from selectedTags on bind: a tap flips it
            // and updates selectedTags to match. The contains check keeps duplicates out of the list.
            tagHolder.tagText.setOnClickListener(v -> {
                // Uses the view's current selected state, not selectedTags, to decide which way
                // this tap flips.
                boolean selected = tagHolder.tagText.isSelected();
                if (selected) {
                    selectedTags.remove(tags.get(position));
                } else {
                    if (!selectedTags.contains(tags.get(position))) {
                        selectedTags.add(tags.get(position));
                    }
                }
                // The view is flipped only after the list is updated, so the two stay in step for
                // the next tap and the next bind.
                tagHolder.tagText.setSelected(!selected);
            });
        }
    }

    public static class NoteTagHolder extends RecyclerView.ViewHolder {

        public TextView tagText;

        public NoteTagHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.note_tag);
        }
    }

    /**
     * Called after the server accepts a non-empty tag choice.
     */
    public interface RefreshListener {
        void onRefresh();
    }

    /**
     * Each of the three constructors runs initView after the superclass is set up.
     */
    public EverhubUserSurveyDialog(Context context) {
        super(context);
        initView();
    }

    public EverhubUserSurveyDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public EverhubUserSurveyDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
}
