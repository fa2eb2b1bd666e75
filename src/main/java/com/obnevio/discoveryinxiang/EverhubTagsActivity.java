/*
 * Shows two groups of tags: popular tags read once from PopTagRepository at creation, and more
 * tags fetched from the discovery service 15 at a time. Each tap on the refresh control spins its
 * icon and requests the page after the one shown, and each reply replaces the more-tags section
 * instead of adding to it. The paging cursor lastTagId is static, so it outlives the activity
 * instance; an empty page resets it and hides the section. Tapping a popular tag opens the topic
 * list for that tag name and records a tracking event.
 */
package com.obnevio.discoveryinxiang;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import httpclient.HttpClient;
import httprequest.RequestBuilder;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.dao.DimensionUtil;
import com.evernote.ui.EvernoteFragmentActivity;
import com.google.gson.Gson;
import com.obnevio.discoveryinxiang.model.MoreTagList;
import com.obnevio.discoveryinxiang.model.PopTagList;
import com.obnevio.discoveryinxiang.model.TagInfo;
import com.obnevio.discoveryinxiang.ui.FlowLayout;
import com.obnevio.discoveryinxiang.ui.TagView;
import com.obnevio.evertask.R;
import httpcallback.JsonCallback;

import java.util.HashMap;

public class EverhubTagsActivity extends EvernoteFragmentActivity {

    private FlowLayout popularTagsLayout;
    private FlowLayout moreTagsLayout;
    private RelativeLayout moreTagsTitleLayout;
    private ImageView refreshIcon;
    private LinearLayout.LayoutParams tagLayoutParams;
    private MoreTagList moreTagList;
    private TextView popTagsTitle;
    public static final int INITIAL_ID = 0;
    /**
     * Static cursor shared by every instance. A reopened activity starts with moreTagList null, so
     * its first request reuses the id the previous instance left rather than INITIAL_ID.
     */
    private static int lastTagId = INITIAL_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.everhub_tags);
        popularTagsLayout = (FlowLayout) this.findViewById(R.id.popular_tags);
        moreTagsLayout = (FlowLayout) this.findViewById(R.id.more_tags);
        moreTagsTitleLayout = (RelativeLayout) this.findViewById(R.id.more_tags_title_layout);
        refreshIcon = (ImageView) this.findViewById(R.id.refresh_more_tags_icon);
        popTagsTitle = (TextView) this.findViewById(R.id.pop_tags_title);

        this.findViewById(R.id.refresh_tags).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns the refresh icon one full rotation over 500 ms, slowing toward the end,
                // while the next page loads.
                ObjectAnimator animator = ObjectAnimator.ofFloat(refreshIcon, View.ROTATION, 0f, 360f);
                animator.setDuration(500);
                animator.setInterpolator(new DecelerateInterpolator());
                animator.start();
                loadMoreTags();
                Tracker.trackEvent("discover", "shitang_tag", "click_tagpage_more_change", null);
            }
        });
        this.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // One LayoutParams object, with 5dp on every side, is set on every tag view in both
        // sections.
        tagLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int dimension = DimensionUtil.dpToPx(this, 5f);
        tagLayoutParams.bottomMargin = dimension;
        tagLayoutParams.topMargin = dimension;
        tagLayoutParams.rightMargin = dimension;
        tagLayoutParams.leftMargin = dimension;
        // A null or empty list hides the popular title and adds no tags.
        PopTagList list = PopTagRepository.getInstance().getPopTagList(null);
        if(list != null && list.hotTagDetail != null && list.hotTagDetail.size() > 0) {
            for(int i = 0; i < list.hotTagDetail.size(); i++) {
                final TagView tagView = new TagView(this);
                final TagInfo tag = list.hotTagDetail.get(i);
                tagView.bindTagInfo(tag);
                tagView.setLayoutParams(tagLayoutParams);
                popularTagsLayout.addView(tagView);
                // Each listener keeps its own final tag, so a tap opens the topic list for that
                // tag's name and logs it as tag_name.
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        EverhubTopicListActivity.start(view.getContext(), tag.name);
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tag_name", tag.name);
                        Tracker.trackEventWithParams("discover", "shitang_tag", "click_tagpage_hot", null, map);
                    }
                });
            }
            popTagsTitle.setVisibility(View.VISIBLE);
        } else {
            popTagsTitle.setVisibility(View.GONE);
        }
        // The first more-tags request goes out at creation and uses whatever value the static
        // cursor holds.
        loadMoreTags();
    }

    private void loadMoreTags() {
        final String dyServer = androidx.appcompat.widget.a_2.serviceBaseUrl();
        // The cursor is advanced from the previously received page when a request is made, not
        // when a reply arrives. With no page yet, lastTagId keeps its current static value.
        if(moreTagList != null && moreTagList.moreTagDetail !=null &&  moreTagList.moreTagDetail.size() > 0) {
            lastTagId = ((TagInfo) androidx.appcompat.view.menu.a_2.elementAtEndOffset(moreTagList.moreTagDetail, -1)).id;
        }
        httprequest.HttpRequestBuilder request = HttpClient.getInstance().newRequest();
        request.url(dyServer + "/third/discovery/client/restful/public/tag/more");
        request.addParam("pageSize", "15");
        request.addParam("lastId", String.valueOf(lastTagId));
        request.execute(new JsonCallback() {
            @Override
            public void onFailure(int code, String msg) {
                androidx.appcompat.app.a_2.s("everhub_tags 请求异常：", msg, LOGGER, null);
                // moreTagsLayout is not cleared, and moreTagList and lastTagId are unchanged, so
                // the next refresh asks for the same page again.
                moreTagsTitleLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(int code, String body) {
                androidx.appcompat.app.a_2.s("everhub_tags 请求结束：", body, LOGGER, null);
                // moreTagList is overwritten before the empty check, so an empty reply also clears
                // the stored page. The next loadMoreTags then skips the cursor update and sends
                // the reset INITIAL_ID.
                moreTagList = (MoreTagList)((new Gson()).fromJson(body, MoreTagList.class));
                // On an empty page the whole more-tags section is hidden, and the cursor goes back
                // to INITIAL_ID so the next request starts again from the first page.
                if(moreTagList == null || moreTagList.moreTagDetail == null || moreTagList.moreTagDetail.size() == 0) {
                    lastTagId = INITIAL_ID;
                    moreTagsTitleLayout.setVisibility(View.GONE);
                    return;
                } else {
                    moreTagsTitleLayout.setVisibility(View.VISIBLE);
                }
                populateMoreTags(EverhubTagsActivity.this, moreTagList);
            }
        });

    }

    /**
     * Clears all views before adding the new page's tags, each with its own TagClickListener. It
     * is static and reaches the layout and the shared params through the activity passed in. A
     * null list or null detail returns without clearing anything.
     */
    static void populateMoreTags(EverhubTagsActivity activity, MoreTagList list) {
        if(list == null || list.moreTagDetail == null)
            return;
        activity.moreTagsLayout.removeAllViews();
        for(int i = 0; i < list.moreTagDetail.size(); i++) {
            final TagView tagView = new TagView(activity);
            final TagInfo tag = list.moreTagDetail.get(i);
            tagView.bindTagInfo(tag);
            tagView.setLayoutParams(activity.tagLayoutParams);
            activity.moreTagsLayout.addView(tagView);
            tagView.setOnClickListener(new TagClickListener(activity, tag));
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

}
