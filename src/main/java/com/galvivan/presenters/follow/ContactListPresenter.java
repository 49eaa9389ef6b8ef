/*
 * Relays a task request to the TaskContract.Presenter named model and hands the LiveInfo list it
 * reports back to the View2 through an anonymous callback, so the model never calls the view
 * directly.
 */
package com.galvivan.presenters.follow;

import com.galvivan.entity.LiveInfo;
import com.galvivan.contract.TaskContract;

import java.util.List;

public class ContactListPresenter implements TaskContract.Model {
    private TaskContract.View2 view;
    private TaskContract.Presenter model;

    public ContactListPresenter(TaskContract.View2 view, TaskContract.Presenter model) {
        this.view = view;
        this.model = model;
    }

    @Override
    public void requestTasks(long followerId, int id, int userId) {
        model.loadTasks(followerId, id, userId, new TaskContract.Callback() {
            @Override
            public void showTasks(List<LiveInfo> taskList) {
                view.showTaskList(taskList);
            }
        });
    }
}
