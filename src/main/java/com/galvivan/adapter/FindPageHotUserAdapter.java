/*
 * Binds each Users entry into a newly inflated item with an avatar, an optional level badge, a
 * nickname and a follow/followed button pair, of which exactly one is visible. The follow button
 * updates at once. When a logged-in user clicks it, the Users object is marked followed, the
 * buttons swap, and FindPresenter is asked to follow. A per-click callback reverts both the flag
 * and the buttons if that request fails. A click while logged out opens LoginActivity instead.
 * Follow state lives in the shared list's Users objects, so it survives rebinds.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.models.UserFollowModel;
import com.galvivan.presenters.find.FindPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.List;

/**
 * Horizontal strip of hot users. Each item shows avatar, nickname and a follow or followed button.
 * Each follow request gets its own callback, which restores the item if the request fails.
 */
public class FindPageHotUserAdapter extends BaseListAdapter<Users> implements
        UserFollowModel.FollowCallback {

    private Context context;
    /**
     * This is the same list passed to the base adapter. getView reads from it, and the follow
     * click changes its Users objects in place.
     */
    private List<Users> userList;
    private FindPresenter findPresenter;

    public FindPageHotUserAdapter(Context context, List<Users> data, FindPresenter presenter) {
        super(data);
        this.context = context;
        this.userList = data;
        this.findPresenter = presenter;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so the buttons captured
        // by the listener and callback below belong only to this item's view.
        View view = LayoutInflater.from(context).inflate(R.layout.itemview_findpagehotuser, null);

        CircleImageView ciriv_hotuserhead = view
                .findViewById(R.id.ciriv_hotuserhead);
        TextView tv_hotusername = view.findViewById(R.id.tv_hotusername);
        final Button bt_follow = view.findViewById(R.id.bt_follow);
        final Button bt_follow_success = view.findViewById(R.id.bt_follow_success);
        final Users users = userList.get(position);
        // The default head picture is set first, so an item whose avatar is null or empty still
        // shows it. A non-empty URL then replaces it through ImageLoader, which uses the same
        // drawable as its placeholder.
        ciriv_hotuserhead.setImageResource(R.drawable.ic_public_mr_headpicture);
        if (users.getAvatar() != null && users.getAvatar().length() > 0) {
            ciriv_hotuserhead.setTag(users.getAvatar());
            ImageLoader.getInstance().displayImage(users.getAvatar(), ciriv_hotuserhead,
                    R.drawable.ic_public_mr_headpicture);
        }
        // A level of 1 or more gets the V badge; otherwise 0 is passed in place of a badge
        // resource.
        if (users.getLevel() >= 1) {
            ciriv_hotuserhead.setDrawableBottom_right(R.drawable.ic_badge_user_v);
        }else{
            ciriv_hotuserhead.setDrawableBottom_right(0l);
        }
        tv_hotusername.setText(users.getNickname());
        // An item shows as followed only when its flag is set and a user id is present. With
        // userId 0, the follow button shows even for an entry already marked followed.
        if (users.getFollow_state() && AppApplication.consumer.getUserId() != 0) {
            bt_follow.setVisibility(View.GONE);
            bt_follow_success.setVisibility(View.VISIBLE);
        } else {
            bt_follow.setVisibility(View.VISIBLE);
            bt_follow_success.setVisibility(View.GONE);
        }
        bt_follow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both the login flag and a nonzero user id are required. If either is missing,
                // the user is sent to login with into_type 1.
                if (AppConfig.isLogin && 0 != AppApplication.consumer.getUserId()) {
                    // The flag is set before the network call, so a second click while the request
                    // is pending does not send another request.
                    if (!users.getFollow_state()) {
                        users.setFollow_state(true);
                        bt_follow.setVisibility(View.GONE);
                        bt_follow_success.setVisibility(View.VISIBLE);
                        findPresenter.setFollowUser(AppApplication.consumer.getUserId(),
                                userList.get(position), new UserFollowModel.FollowCallback() {
                                    @Override
                                    public void onSuccess() {
                                    }

                                    @Override
                                    public void onFailure(String errorMsg) {
                                        // Rolls back the early change so the item matches the
                                        // failed outcome. For example, a failed follow sets the
                                        // flag back to false and shows the follow button again.
                                        users.setFollow_state(false);
                                        bt_follow.setVisibility(View.VISIBLE);
                                        bt_follow_success.setVisibility(View.GONE);
                                    }
                                });
                    }
                } else {
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    intent.putExtra("into_type", 1);
                    context.startActivity(intent);
                }
            }
        });
        return view;
    }

    @Override
    public void onSuccess() {

    }

    @Override
    public void onFailure(String errorMsg) {

    }

}
