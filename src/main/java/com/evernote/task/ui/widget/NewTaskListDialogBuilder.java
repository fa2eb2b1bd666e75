package com.evernote.task.ui.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.evernote.Evernote;
import com.evernote.task.model.TaskList;
import com.evernote.util.AppComponents;
import com.obnevio.evertask.R;

import app.task.TaskRepository2;

/**
 * Dialog that names a task list: with no guid it creates a new list, with a guid it renames that
 * list. The list is written to the task table (marked dirty for sync) off the main thread, then
 * the listener is told on the main thread. When showAiView is set, a third button hands the typed
 * text to the listener's AI creation instead.
 */
public class NewTaskListDialogBuilder {

    /**
     * Told about the outcome of the dialog.
     */
    public interface TaskListDialogListener {
        /** The list was stored; isCreate is true for a new list, false for a rename. */
        void onTaskListSaved(String guid, String title, boolean isCreate);

        /** The user asked to create the list with AI from the typed keyword. */
        void onAiRequested(String keyword);

        /** A list made by the AI flow was created with its tasks. */
        default void onAiTaskListCreated(String guid, String title, int source) {
        }
    }

    private final Context context;
    private final TaskListDialogListener listener;
    private final String guid;
    private final String title;
    private final boolean showAiView;

    public NewTaskListDialogBuilder(Context context, TaskListDialogListener listener, String guid,
                                    String title, boolean showAiView) {
        this.context = context;
        this.listener = listener;
        this.guid = guid;
        this.title = title;
        this.showAiView = showAiView;
    }

    public void show() {
        if (context == null) {
            return;
        }
        final EditText input = new EditText(context);
        input.setSingleLine(true);
        if (!TextUtils.isEmpty(title)) {
            input.setText(title);
            input.setSelection(title.length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(TextUtils.isEmpty(guid) ? R.string.task_list : R.string.task_menu_list_rename)
                .setView(input)
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    String name = input.getText().toString().trim();
                    if (!TextUtils.isEmpty(name)) {
                        save(name);
                    }
                });
        if (showAiView) {
            builder.setNeutralButton("AI", (dialog, which) -> {
                if (listener != null) {
                    listener.onAiRequested(input.getText().toString().trim());
                }
            });
        }
        builder.show();
    }

    private void save(final String name) {
        final boolean isCreate = TextUtils.isEmpty(guid);
        final String listGuid = isCreate ? Evernote.randomUuid() : guid;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean saved = false;
            try {
                SQLiteDatabase db = AppComponents.accountManager().getAccount().getDatabaseHelper().getWritableDatabase();
                long now = System.currentTimeMillis();
                if (isCreate) {
                    TaskList.TaskListBuilder builder = TaskList.newTaskList();
                    builder.setGuid(listGuid);
                    builder.setTitle(name);
                    builder.setCreateTime(now);
                    builder.setUpdatedTime(now);
                    builder.setClientUpdatedTime(now);
                    builder.setSyncState(-1);
                    builder.setDirty(1);
                    saved = new TaskRepository2().upsertTask(db, builder.build()) > 0;
                } else {
                    ContentValues values = new ContentValues();
                    values.put("title", name);
                    values.put("updated_time", now);
                    values.put("dirty", 1);
                    saved = db.update("task", values, "guid=? AND data_type=1", new String[]{listGuid}) > 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (saved && listener != null) {
                main.post(() -> listener.onTaskListSaved(listGuid, name, isCreate));
            }
        }).start();
    }
}
