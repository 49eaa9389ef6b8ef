/*
 * Lists users with avatar, name, description, member count, trends and a friend-status control.
 * Tapping the control first checks login, and opens the login screen if the user is not logged in.
 * For a user with status 0 the tap opens an input dialog whose listener is this adapter.
 * Confirming the dialog passes the text through onInputConfirmed to sendFriendRequest. That method
 * asks the presenter to send the request and, on success, marks the user pending (1) and redraws.
 * The tapped row reaches the request through selectedPosition, which each click sets.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.image.loader.DisplayOptions;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.models.FriendManager;
import com.galvivan.presenters.home.SubscribePresenter;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

import java.util.List;

public class TransceiverListAdapter extends BaseAdapter implements InputDialog.FriendAddDialogListener {

    private Context context;
    private List<UserInfo> items;
    private SubscribePresenter presenter;
    /**
     * Stays -1 until a row is tapped; sendFriendRequest relies on a click having set it first.
     */
    private int selectedPosition = -1;
    private DisplayOptions imageDisplayOptions;

    public TransceiverListAdapter(Context context, List<UserInfo> items, SubscribePresenter presenter) {
        this.context = context;
        this.items = items;
        this.presenter = presenter;
        imageDisplayOptions = ImageLoader.getInstance().createOptions(R.drawable.ic_public_mr_headpicture);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TransceiverViewHolder viewHolder = null;

        if (view == null) {
            viewHolder = new TransceiverViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_transceiver_list, null);
            viewHolder.logoImage = view.findViewById(R.id.transceiverLogo);
            viewHolder.nameText = view.findViewById(R.id.transceiverName);
            viewHolder.descriptionText = view.findViewById(R.id.transceiverDescription);
            viewHolder.waitText = view.findViewById(R.id.tv_wait);
            viewHolder.memberCountText = view.findViewById(R.id.txttransceiverMemberCount);
            viewHolder.trendsText = view.findViewById(R.id.txttransceiverTrends);
            viewHolder.publicIcon = view.findViewById(R.id.transceiverIsPublic);
            view.setTag(viewHolder);
        } else {
            viewHolder = (TransceiverViewHolder) view.getTag();
        }
        // The logo's tag holds the avatar path last requested for it, so a recycled row with the
        // same avatar skips reloading. A null avatar clears the tag and displays null, leaving the
        // display options to decide what is shown.
        if (null != items.get(i).getAvatar() && !items.get(i).getAvatar().equals(viewHolder.logoImage.getTag())) {
            viewHolder.logoImage.setTag(items.get(i).getAvatar());
            ImageLoader.getInstance().displayImage(AppConfig.buildImageUrl(items.get(i).getAvatar()),
                    viewHolder.logoImage, imageDisplayOptions);
        } else if (null == items.get(i).getAvatar()) {
            viewHolder.logoImage.setTag(null);
            ImageLoader.getInstance().displayImage(null, viewHolder.logoImage, imageDisplayOptions);
        }
        // A positive fan count adds the corner badge and the fans icon. Otherwise the badge is
        // cleared with 0 and the friend icon is used.
        if (items.get(i).getFansCount() > 0L) {
            viewHolder.logoImage.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_fans);
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its minimum size first. Without this the icon would not show at its size.
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.memberCountText.setCompoundDrawables(drawable, null, null, null);
        } else {
            viewHolder.logoImage.setDrawableBottom_right(0L);
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_circle_friend);
            drawable.setBounds(0,0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.memberCountText.setCompoundDrawables(drawable, null, null, null);
        }
        viewHolder.memberCountText.setText(StringUtils.formatCount(items.get(i).getMemberCount()));
        viewHolder.nameText.setText(items.get(i).getName());
        // getDesc must not be null here; an empty description shows placeholder text instead.
        if (items.get(i).getDesc().length() > 0) {
            viewHolder.descriptionText.setText(items.get(i).getDesc());
        } else {
            viewHolder.descriptionText.setText("暂无描述");
        }
        viewHolder.trendsText.setText(items.get(i).getTrends() + "");
        // Status 0 shows the add icon, 1 hides the icon and shows the wait text, and any other
        // value shows the already-friend icon. Every branch sets both views' visibility, so
        // recycled rows stay consistent.
        if (items.get(i).getFriendStatus() == 0L) { // 没加好友
            viewHolder.publicIcon.setVisibility(View.VISIBLE);
            viewHolder.waitText.setVisibility(View.GONE);
            viewHolder.publicIcon.setImageResource(R.drawable.icon_my_add_friend_btn);
        } else if (items.get(i).getFriendStatus() == 1L) { // 后台验证中
            viewHolder.publicIcon.setVisibility(View.GONE);
            viewHolder.waitText.setVisibility(View.VISIBLE);
        } else { // 已加好友
            viewHolder.publicIcon.setVisibility(View.VISIBLE);
            viewHolder.waitText.setVisibility(View.GONE);
            viewHolder.publicIcon.setImageResource(R.drawable.icon_my_already_friend_btn);
        }
        // The row position is stored on the icon, and the click handler reads it back from the
        // clicked view.
        viewHolder.publicIcon.setTag(i);
        viewHolder.publicIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checkLoginRequired returns true it has already started the login screen,
                // and nothing else happens. Rows whose status is not 0 ignore the tap.
                if (!checkLoginRequired()) {
                    int position = (Integer) view.getTag();
                    selectedPosition = position;
                    if (items.get(position).getFriendStatus() == 0L) {
                        InputDialog dialog = new InputDialog(context, TransceiverListAdapter.this);
                        dialog.show();
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onInputConfirmed(String content) {
        sendFriendRequest(content);
    }

    /**
     * Called through the dialog listener, after a click has set selectedPosition.
     */
    public void sendFriendRequest(String content) {
        // Reads selectedPosition once here. The row marked pending is the one that was requested.
        final UserInfo requestedUser = items.get(selectedPosition);
        presenter.uploadTrack(requestedUser, 0L, content, new FriendManager.FriendCallback() {
            @Override
            public void onSuccess() {
                // Status 1 makes the next redraw hide the icon and show the wait text. On failure
                // the row stays as it was.
                requestedUser.setFriendStatus(1L);
                notifyDataSetChanged();
            }

            @Override
            public void onFailed(String reason) {

            }
        });
    }

    private boolean checkLoginRequired() {
        boolean _loginRequired = false;
        // The user counts as logged in only when the flag is set and the current user has a
        // non-zero id. Otherwise this starts LoginActivity with into_type 1 and returns true.
        if(AppConfig.isLogin && 0L != AppApplication.currentUser.getUserId()) {
            _loginRequired = false;
        } else {
            _loginRequired = true;
            Intent intent = new Intent();
            intent.putExtra("into_type", 1);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
        }
        return _loginRequired;
    }

    /**
     * Child views for one row, kept in the row's tag so getView can reuse them.
     */
    class TransceiverViewHolder {
        private TextView nameText;
        private TextView descriptionText;
        private TextView memberCountText;
        private TextView trendsText;
        private CircleImageView logoImage;
        private TextView waitText;
        private ImageView publicIcon;
    }

}
