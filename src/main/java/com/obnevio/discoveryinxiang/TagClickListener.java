/*
 * Handles clicks on a tag on the tags page: it opens EverhubTopicListActivity for the tag's name
 * and then records a click event that carries that name as tag_name.
 */
package com.obnevio.discoveryinxiang;

import android.view.View;

import com.evernote.client.tracker.Tracker;
import com.obnevio.discoveryinxiang.model.TagInfo;

import java.util.HashMap;

class TagClickListener implements View.OnClickListener {

    final TagInfo tagInfo;

    TagClickListener(EverhubTagsActivity everhubTagsActivity, TagInfo tagInfo) {
        this.tagInfo = tagInfo;
    }

    @Override
    public void onClick(View view) {
        EverhubTopicListActivity.start(view.getContext(), this.tagInfo.name);

        HashMap<String, String> map = new HashMap<>();
        map.put("tag_name", this.tagInfo.name);
        Tracker.trackEventWithProperties("discover", "shitang_tag", "click_tagpage_more", null, map);
    }
}
