package com.evernote.messaging;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.asynctask.RenameThreadAsyncTask;
import com.evernote.asynctask.TaskCallback;

/**
 * Positive button of the "set a topic" dialog (dialog id 3838) of {@link MessageThreadChatFragment}.
 * Keeps the typed topic on the fragment and, for a thread that already exists on the server,
 * renames it with {@link RenameThreadAsyncTask}; the chat is refreshed when the rename succeeds.
 */
public class RenameTopicClickListener implements DialogInterface.OnClickListener {

    private final MessageThreadChatFragment fragment;
    private final EditText renameEditText;

    public RenameTopicClickListener(MessageThreadChatFragment fragment, EditText renameEditText) {
        this.fragment = fragment;
        this.renameEditText = renameEditText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String name = renameEditText.getText() == null ? null : renameEditText.getText().toString().trim();
        fragment.topicName = name;
        fragment.betterRemoveDialog(3838);

        final long threadId = fragment.threadId;
        if (threadId < 0) {
            // No server thread yet: the topic is kept until the thread is created.
            return;
        }

        new RenameThreadAsyncTask(fragment.getAccount(), threadId, name, new TaskCallback<RenameThreadAsyncTask.RenameResult>() {
            @Override
            public void onResult(Exception ex, RenameThreadAsyncTask.RenameResult result) {
                Context context = Evernote.getAppContext();
                if (result == RenameThreadAsyncTask.RenameResult.SUCCESS
                        || result == RenameThreadAsyncTask.RenameResult.REPLACED_INVALID_CHARS) {
                    fragment.topicName = null;
                    if (fragment.isAttachedToActivity()) {
                        fragment.refreshAll();
                    }
                } else if (result == RenameThreadAsyncTask.RenameResult.ERROR_NO_NETWORK) {
                    Toast.makeText(context, com.obnevio.evertask.R.string.network_is_unreachable, Toast.LENGTH_LONG).show();
                } else if (result != RenameThreadAsyncTask.RenameResult.ERROR_NO_NAME) {
                    Toast.makeText(context, com.obnevio.evertask.R.string.unknown_error, Toast.LENGTH_LONG).show();
                }
            }
        }).execute();
    }
}
