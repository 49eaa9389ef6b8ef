package com.galvivan.task;

import android.content.Context;
import android.os.Handler;

import com.galvivan.thread.GetFollowListThread;

import java.util.List;

/**
 * Loads the details of followed users batch after batch, as GetFollowListThread does.
 */
public class SerialFetcher extends GetFollowListThread {

    public SerialFetcher(Context context, Handler handler, int startIndex, List<Long> followIds) {
        super(context, handler, startIndex, followIds);
    }
}
