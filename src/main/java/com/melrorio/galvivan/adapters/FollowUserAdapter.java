package com.melrorio.galvivan.adapters;

import android.content.Context;
import android.os.Handler;

import com.galvivan.entity.UserInfo;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.utils.NetworkHelper;

import java.util.ArrayList;

/**
 * Rows of the users followed list: the same rows as the followers list.
 */
public class FollowUserAdapter extends FansUserAdapter {

    public FollowUserAdapter(ArrayList<UserInfo> users, Context context, ImageLoader imageLoader, long currentUserId,
            NetworkHelper networkHelper, Handler handler) {
        super(users, context, imageLoader, currentUserId, networkHelper, handler);
    }
}
