package com.galvivan.task;

import android.content.Context;
import android.os.Handler;

import com.galvivan.thread.GetFollowListThread;

import java.util.List;

/**
 * Loads the details of followed users by id and stores them, as GetFollowListThread does; the
 * handler gets 400 when all are stored.
 */
public class UserFetchTask extends GetFollowListThread {

    public UserFetchTask(Context context, Handler handler, int startIndex, List<Long> userIds) {
        super(context, handler, startIndex, userIds);
    }
}
