package com.galvivan.sync;

import android.content.Context;
import android.os.Handler;

import com.galvivan.thread.GetFriendListThread;

import java.util.List;

/**
 * Loads the details of the user's friends from startIndex on and stores them, as
 * GetFriendListThread does; the handler, if any, gets 400 when all are stored.
 */
public class FriendInitTask {

    private final Context context;
    private final Handler handler;
    private final int startIndex;
    private final List<Long> friendIds;

    public FriendInitTask(Context context, Handler handler, int startIndex, List<Long> friendIds, int type) {
        this.context = context;
        this.handler = handler;
        this.startIndex = startIndex;
        this.friendIds = friendIds;
    }

    public void execute() {
        new GetFriendListThread(context, handler, startIndex, friendIds).run();
    }
}
