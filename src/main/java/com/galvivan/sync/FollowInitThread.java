package com.galvivan.sync;

import android.content.Context;
import android.os.Handler;

import com.galvivan.thread.GetFollowListThread;

import java.util.List;

/**
 * Loads the details of the users the user follows from startIndex on and stores them, as
 * GetFollowListThread does; the handler, if any, gets 400 when all are stored.
 */
public class FollowInitThread extends GetFollowListThread {

    public FollowInitThread(Context context, Handler handler, int startIndex, List<Long> followIds) {
        super(context, handler, startIndex, followIds);
    }
}
