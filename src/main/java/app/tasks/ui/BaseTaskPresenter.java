/*
 * Task-list actions shared by presenters that supply their own loadData. Each action subscribes to
 * a repository stream and reports completion to a callback.
 */
package app.tasks.ui;

import app.composer.ComposerUtils;
import app.task.TaskRepository;
import app.task.TaskRepository2;

import com.evernote.task.model.TaskList;

import java.util.List;

import contract.CompletionCallback;
import contract.ListCallback;
import contract.TaskListPresenter;
import contract.TaskView2;

import io.reactivex.Observable;

public abstract class BaseTaskPresenter implements TaskListPresenter {
    protected TaskView2 view;
    protected TaskRepository2 repository;

    public BaseTaskPresenter(TaskView2 view) {
        this.view = view;
        this.repository = new TaskRepository2();
    }

    @Override
    public void completeTask(TaskList task, CompletionCallback callback) {
        // The list is reloaded before the callback runs, so the refresh from loadData has already
        // started when the caller hears of completion.
        this.repository.saveTask(task).subscribe(new ComposerUtils() {
            @Override
            public void onComplete() {
                BaseTaskPresenter.this.loadData();
                callback.onComplete();
            }
        });
    }

    @Override
    public void addTasksToList(TaskList taskList, List tasks, ListCallback callback) {
        try {
            // At most five of the created streams are subscribed at once, and the callback fires
            // after all complete. A synchronous exception is swallowed, and the callback never
            // runs.
            Observable merged = Observable.merge(new TaskRepository().createRepeatTasks(tasks, taskList.title, taskList.guid, -1L, false, -1L, 0, null, 0), 5);
            merged.doOnComplete(() -> callback.onComplete()).subscribe();
        } catch (Exception e) {
        }
    }

    @Override
    public void deleteTask(TaskList task, ListCallback callback) {
        try {
            // Calls back when restoreOrCreateTask completes; a synchronous exception is swallowed
            // with no callback.
            this.repository.restoreOrCreateTask(task).doOnComplete(() -> callback.onComplete()).subscribe();
        } catch (Exception e) {
        }
    }
}
