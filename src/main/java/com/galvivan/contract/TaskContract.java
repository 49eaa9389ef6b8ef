/*
 * Declares the task contract: loadTasks passes a long, two ints and a Callback that receives a
 * List of LiveInfo, which View2 displays.
 */
package com.galvivan.contract;

import com.galvivan.entity.LiveInfo;

import java.util.List;

public interface TaskContract {

    interface Callback {
        void showTasks(List<LiveInfo> sign);
    }

    interface Model {
        void requestTasks(long booksEntity, int orderId, int signAwardObj);
    }

    interface Presenter {
        void loadTasks(long booksEntity, int orderId, int companyCardObj, Callback listener);
    }


    interface View2{
        void showTaskList(List<LiveInfo> coach);
    }

}
