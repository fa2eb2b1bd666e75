package com.obnevio.discoveryinxiang;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.obnevio.evertask.R;

/**
 * The note list of one discovery topic (hot tags, tag pages, card groups, obnevio://discovery/subject).
 * The tree holds no service address for a topic's note list, so the topic's notes are shown through
 * the discovery note search (EverHubNoteSearchActivity with its result list), searching for the
 * topic name. A topic opened only by its id (card jumpId) or guid (deep link) has no name to search
 * for: the page then opens with the search field empty, the ids kept in the extras.
 */
public class EverhubTopicListActivity extends EverHubNoteSearchActivity {

    public static final String EXTRA_TOPIC_NAME = "extra_topic_name";
    public static final String EXTRA_TOPIC_ID = "extra_topic_id";
    public static final String EXTRA_TOPIC_GUID = "extra_topic_guid";

    /** Opens the topic with this name (a tag's name). */
    public static void start(Context context, String topicName) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra(EXTRA_TOPIC_NAME, topicName);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The topic a discovery card jumps to, by its id. */
    public static Intent newIntent(Context context, int jumpId) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra(EXTRA_TOPIC_ID, jumpId);
        return intent;
    }

    /** The topic of a deep link, by its guid. */
    public static Intent createIntent(Context context, String guid) {
        Intent intent = new Intent(context, EverhubTopicListActivity.class);
        intent.putExtra(EXTRA_TOPIC_GUID, guid);
        return intent;
    }

    /** Clicks of the page (HistoryOrTopicClickListener): close finishes, any other view searches again. */
    public static void handleViewClick(EverhubTopicListActivity activity, View view) {
        if (view.getId() == R.id.close) {
            activity.finish();
        } else {
            activity.beginSearch();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String topicName = getIntent().getStringExtra(EXTRA_TOPIC_NAME);
        if (!TextUtils.isEmpty(topicName)) {
            searchInput.setText(topicName);
            searchInput.setSelection(searchInput.length());
            beginSearch();
        }
    }
}
