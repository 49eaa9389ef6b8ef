/*
 * Fills a list view with one row per user, showing an avatar, nickname, signature, two counts and
 * a friend-state button. getView reuses rows through a ViewHolder kept in each row's tag, and it
 * reads usersList live from the reference passed in. Tapping the button first runs the login
 * check. If that passes and the user's state is 0, the adapter asks the presenter for a friend
 * operation, and on success it sets that user's state to 1 and redraws the list. Without a login,
 * the tap opens LoginActivity instead.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Users;
import com.galvivan.customview.CircleImageView;
import com.galvivan.models.FriendOperateModel;
import com.galvivan.presenters.find.TransceiverActivityPresenter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.List;

/**
 * Description ：发现热门主播的adapter
 */

public class HotUserRecommendAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so a caller that changes this list must call
     * notifyDataSetChanged for the rows to follow.
     */
    private List<Users> usersList;
    private TransceiverActivityPresenter transceiverActivityPresenter;
    /**
     * Built once in the constructor with the default head picture as its image option, and reused
     * for every avatar load.
     */
    private DisplayImageOptions displayImageOptions;

    public HotUserRecommendAdapter(Context context, List<Users> usersList, TransceiverActivityPresenter transceiverActivityPresenter) {
        this.context = context;
        this.usersList = usersList;
        this.transceiverActivityPresenter = transceiverActivityPresenter;
        displayImageOptions = ImageLoader.getInstance().getPictrueOption(R.drawable.ic_public_mr_headpicture);
    }


    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public Object getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout params on the row's root element in XML
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_transceiver_list, null);

            viewHolder.transceiverLogo = convertView.findViewById(R.id.transceiverLogo);
            viewHolder.transceiverName = convertView.findViewById(R.id.transceiverName);
            viewHolder.transceiverDescription = convertView.findViewById(R.id.transceiverDescription);
            viewHolder.tv_wait = convertView.findViewById(R.id.tv_wait);
            viewHolder.txttransceiverMemberCount = convertView.findViewById(R.id.txttransceiverMemberCount);
            viewHolder.txttransceiverTrends = convertView.findViewById(R.id.txttransceiverTrends);
            viewHolder.transceiverIsPublic = convertView.findViewById(R.id.transceiverIsPublic);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar path is kept in the view's tag, so a recycled row that already shows the same
        // avatar is not loaded again. A null avatar shows the default head picture.
        if (usersList.get(position).getAvatar() != null && !usersList.get(position).getAvatar().equals(viewHolder.transceiverLogo.getTag())) {
            viewHolder.transceiverLogo.setTag(usersList.get(position).getAvatar());
            String url = BasicUtil.getPictureAddress(usersList.get(position).getAvatar());
            ImageLoader.getInstance().displayImage(url, viewHolder.transceiverLogo, displayImageOptions);
        } else if (usersList.get(position).getAvatar() == null) {
            // Clearing the tag means a later non-null avatar on this recycled view never matches
            // the old tag and is always loaded.
            viewHolder.transceiverLogo.setTag(null);
            viewHolder.transceiverLogo.setImageResource(R.drawable.ic_public_mr_headpicture);
        }
        viewHolder.transceiverName.setText(usersList.get(position).getNickname());
        // getSignature() must not return null here; an empty string falls through to the fixed
        // placeholder text.
        if (usersList.get(position).getSignature().length() > 0) {
            viewHolder.transceiverDescription.setText(usersList.get(position).getSignature());
        } else {
            viewHolder.transceiverDescription.setText("暂无描述");
        }

        // Appending "" turns the count into text; passing a bare int to setText would make Android
        // look it up as a string resource id.
        viewHolder.txttransceiverMemberCount.setText(usersList.get(position).getFriendCount() + "");
        viewHolder.txttransceiverTrends.setText(usersList.get(position).getVoice_count() + "");
        // State 0 shows the add-friend icon, 1 hides the button and shows the waiting text, and
        // any other value shows the already-friend icon.
        if (usersList.get(position).getFriendState() == 0) {
            viewHolder.transceiverIsPublic.setVisibility(View.VISIBLE);
            viewHolder.tv_wait.setVisibility(View.GONE);
            viewHolder.transceiverIsPublic.setImageResource(R.drawable.icon_my_add_friend_btn);
        } else if (usersList.get(position).getFriendState() == 1) {
            viewHolder.transceiverIsPublic.setVisibility(View.GONE);
            viewHolder.tv_wait.setVisibility(View.VISIBLE);
        } else {
            viewHolder.transceiverIsPublic.setVisibility(View.VISIBLE);
            viewHolder.tv_wait.setVisibility(View.GONE);
            viewHolder.transceiverIsPublic.setImageResource(R.drawable.icon_my_already_friend_btn);
        }

        // The click handler reads the row position back from this tag rather than from the getView
        // parameter.
        viewHolder.transceiverIsPublic.setTag(position);
        viewHolder.transceiverIsPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isInToLoginActivity()) {
                    final int position = (int) v.getTag();
                    // Only state 0 starts an operation; in any other state a tap does nothing
                    // after the login check.
                    if (usersList.get(position).getFriendState() == 0) {
                        transceiverActivityPresenter.setFriendOperate(usersList.get(position), 0, null, new FriendOperateModel.OperateCallback() {
                            @Override
                            public void onSuccess() {
                                // Moving the user to state 1 makes the next redraw hide the button
                                // and show the waiting text for that row.
                                usersList.get(position).setFriendState(1);
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(String msg) {
                            }
                        });
                    }
                }
            }
        });

        return convertView;
    }

    /**
     * 跳转到登陆页面
     */
    private boolean isInToLoginActivity() {
        // Returns true when the user must log in, and in that case it also starts LoginActivity
        // with into_type 1. It returns false only when logged in with a non-zero user id.
        boolean is_to_login_activity = true;
        if (AppConfig.isLogin && AppApplication.consumer.getUserId() != 0L) {
            is_to_login_activity = false;
        } else {
            Intent intent = new Intent();
            intent.putExtra("into_type", 1);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
        return is_to_login_activity;
    }

    /**
     * Caches one row's child views, so findViewById runs only when a row is first inflated and not
     * on each reuse.
     */
    class ViewHolder {

        private CircleImageView transceiverLogo;

        private ImageView transceiverIsPublic;

        private TextView transceiverName, transceiverDescription, txttransceiverMemberCount, txttransceiverTrends, tv_wait;

    }


}
