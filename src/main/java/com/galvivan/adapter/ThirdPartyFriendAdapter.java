/*
 * Lists users found through a third-party platform; an entry whose userId is -1 draws a recommend
 * header, every other entry a friend row. A friend row shows the nickname, the signature or
 * matching phone contact's name, an avatar with badge, and an action button following
 * friendStatus. Tapping it while logged in opens an InputDialog for status 0, whose onConfirm
 * reaches requestFriend and FriendManager.addFriend, or toggles the row's g button for status 2;
 * otherwise LoginActivity opens. requestAllFriends marks every status-0 user as waiting and queues
 * them in pendingFriends, which requestFriend then targets. Row-body taps go to the owner's
 * Handler.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.ContactInfo;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.FriendManager;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 第三方平台好友列表适配器
 */
public class ThirdPartyFriendAdapter extends BaseAdapter implements InputDialog.FriendAddDialogListener {

    /**
     * The initial list is replaced by the constructor's list, so the adapter reads and changes the
     * caller's UserInfo objects.
     */
    private ArrayList<UserInfo> items = new ArrayList<UserInfo>();

    private Context context;
    private MessageClickListener clickListener;
    private FriendManager friendRequestHelper;

    private Handler handler;

    private Map<String, ContactInfo> phoneContacts;

    public ThirdPartyFriendAdapter(ArrayList<UserInfo> items, Context context,
                                   Map<String, ContactInfo> phoneContacts, Handler handler) {
        super();
        this.items = items;
        this.context = context;
        this.handler = handler;
        this.phoneContacts = phoneContacts;

        // One listener serves every row body; it finds the row through the position stored in the
        // view's tag.
        this.clickListener = new MessageClickListener();

        friendRequestHelper = new FriendManager(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getItemViewType(int position) {
        // 因为可以在任意位置添加推荐用户列表，所以推荐用户项的ID为-1
        int type = (items.get(position).getUserId() == -1 ? 1 : 0);
        return type;// 返回0代表普通列表项，返回1代表推荐用户项
    }

    /**
     * Must equal the number of values getItemViewType returns, so the ListView hands back a
     * convertView of the same type and the tag casts in getView hold.
     */
    @Override
    public int getViewTypeCount() {
        // 普通列表项和推荐列表共2项
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        int type = getItemViewType(position); // 获取当前项的类型
        // Only the holder matching the row type is filled; the other stays null.
        FriendViewHolder holder1 = null;
        RecommendViewHolder holder2 = null;
        switch (type) {
            case 0:
                // 普通项
                if (convertView == null) {
                    holder1 = new FriendViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.itemview_thirdplatformfriends, null);
                    holder1.b = convertView.findViewById(R.id.layout_circlememberlayout);
                    holder1.c = convertView.findViewById(R.id.iv_circlemember);
                    holder1.d = convertView.findViewById(R.id.tv_circlemembername);
                    holder1.f = convertView.findViewById(R.id.btn_user_action);
                    holder1.g = convertView.findViewById(R.id.btn_toast);
                    holder1.e = convertView.findViewById(R.id.tv_circlemembersign);
                    convertView.setTag(holder1);
                } else {
                    holder1 = (FriendViewHolder) convertView.getTag();
                }
                final UserInfo item = items.get(position);

                holder1.e.setText("" + item.getSignature());
                holder1.d.setText(StringUtils.toHalfWidth(item.getNickname()));

                // Final copy so the click listeners below can reach this row's buttons.
                final FriendViewHolder holder = holder1;
                // The g button is hidden on every bind; only a click on f for a status-2 row shows
                // it.
                holder.g.setVisibility(View.GONE);
                // The listener reads the position from the tag at click time, so a recycled view
                // acts on the row it currently shows.
                holder.g.setTag(position);

                // 显示toast
                holder.g.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int position = (Integer) v.getTag();
                        holder.g.setVisibility(View.GONE);

                        // Sends a request with an empty message and, on success, sets the user's
                        // status to 0, so the row redraws with the add button.
                        friendRequestHelper.addFriend(AppApplication.instance.getUserId(), items.get(position),
                                3, "", pendingFriends, new FriendManager.FriendCallback() {

                                    @Override
                                    public void onSuccess() {
                                        items.get(position).setFriendStatus(0);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFailed(String error) {
                                        ToastUtil.show(context, error);
                                    }
                                });
                    }
                });

                // 先判断这个人是不是自己，自己则不显示加好友按钮
                if (AppApplication.instance.getUserId() == item.getUserId()) {
                    // The signed-in user's own row gets no action button.
                    holder.f.setVisibility(View.GONE);
                } else {
                    holder.f.setVisibility(View.VISIBLE);
                    // Status 2 shows the already-friend image, 1 shows the waiting text with no
                    // background, and any other value shows the add image.
                    if (item.getFriendStatus() == 2) {
                        holder.f.setText("");
                        holder.f.setBackgroundResource(R.drawable.icon_my_already_friend_btn);
                    } else if (item.getFriendStatus() == 1) {
                        holder.f.setText("等待验证");
                        holder.f.setBackgroundResource(0);
                    } else {
                        holder.f.setText("");
                        holder.f.setBackgroundResource(R.drawable.icon_my_add_friend_btn);
                    }
                }
                holder.f.setTag(position);
                holder.f.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Both the login flag and a non-zero user id are needed; otherwise the
                        // user is sent to log in.
                        if (AppConfig.isLogin && 0 != AppApplication.instance.getUserId()) {
                            // 已经登录,直接弹加好友对话框
                            int index = (Integer) v.getTag();
                            // Remembered so that onConfirm, via requestFriend, knows which row
                            // to update. It is one shared field, so the last clicked row wins.
                            selectedPosition = index;

                            if (items.get(index).getFriendStatus() == 0) {
                                // The dialog reports back through this adapter's onConfirm, which
                                // sends the request for selectedPosition.
                                InputDialog.FriendAddDialogListener sendFriendReqListener = ThirdPartyFriendAdapter.this;
                                InputDialog dialog = new InputDialog(context, sendFriendReqListener);
                                dialog.show();
                            } else if (items.get(index).getFriendStatus() == 2) {
                                // 显示toast
                                holder.g.setTag(index);
                                // Each click on an already-friend button toggles g between shown
                                // and hidden.
                                if (holder.g.getVisibility() == View.GONE) {
                                    holder.g.setVisibility(View.VISIBLE);
                                } else {
                                    holder.g.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            // 未登录，去登录界面
                            Intent intent = new Intent();
                            intent.setClass(context, LoginActivity.class);
                            // into_type 1 is passed for LoginActivity to read.
                            intent.putExtra("into_type", 1);
                            context.startActivity(intent);
                        }
                    }
                });

                String phone = item.getPhone();
                // When the user's phone is a key in phoneContacts and that contact has a non-empty
                // name, the contact label and name replace the signature in e.
                if (phone != null && phoneContacts != null && phoneContacts.size() > 0) {
                    String name = "";
                    if (phoneContacts.get(phone) != null)
                        name = phoneContacts.get(phone).getName();
                    if (name != null && name.length() > 0) {
                        holder.e.setVisibility(View.VISIBLE);
                        holder.e.setText("手机联系人 :  " + name);
                    }
                }
                // The default head picture is set first so a recycled row does not keep the
                // previous user's avatar when this user has no head URL.
                holder.c.setImageResource(R.drawable.ic_public_mr_headpicture);
                if (item.getHeadUrl() != null && item.getHeadUrl().length() > 0) {
                    holder.c.setTag(item.getHeadUrl());
                    ImageLoader.getInstance().displayImage(item.getHeadUrl(), holder.c,
                            R.drawable.ic_public_mr_headpicture);
                }
                // A verifyLevel of 1 or more adds the badge; 0L removes any badge left from a
                // recycled row.
                if (item.getVerifyLevel() >= 1) {
                    holder.c.setDrawableBottom_right(R.drawable.ic_badge_follow_v);
                } else {
                    holder.c.setDrawableBottom_right(0L);
                }
                // Body clicks go to the shared MessageClickListener with this position.
                holder.b.setTag(position);
                holder.b.setOnClickListener(clickListener);
                break;

            case 1:
                // 推荐项
                if (convertView == null) {
                    holder2 = new RecommendViewHolder();
                    convertView = LayoutInflater.from(context).inflate(
                            R.layout.layout_thirdplatfrom_request, null);
                    holder2.b = convertView.findViewById(R.id.tv_recommendusertext);
                    convertView.setTag(holder2);
                } else {
                    holder2 = (RecommendViewHolder) convertView.getTag();
                }
                // The recommend header always shows the same fixed text.
                holder2.b.setText("大家也喜欢");
                break;
        }
        return convertView;
    }

    /**
     * listview内部的点击事件
     *
     */
    class MessageClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Posts message 207 with the row position as obj for the Handler's owner to act on;
            // with a null handler the click does nothing.
            int position = (Integer) view.getTag();
            if (handler != null) {
                Message message = handler.obtainMessage();
                message.what = 207;
                message.obj = (Integer) position;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * 普通列表项
     *
     */
    class FriendViewHolder {
        private RelativeLayout b;
        private CircleImageView c;
        private TextView d;
        private TextView e;
        private Button f;
        private Button g;
    }

    /**
     * 推荐项
     *
     */
    class RecommendViewHolder {
        private TextView b;
    }

    /**
     * Filled by requestAllFriends. While it is non-empty, requestFriend targets its first
     * entry instead of selectedPosition. The list is also handed to every FriendManager.addFriend
     * call.
     */
    private List<UserInfo> pendingFriends = new ArrayList<UserInfo>();
    /**
     * Stays -1 until an f button is clicked. requestFriend indexes items with it whenever
     * pendingFriends is empty.
     */
    private int selectedPosition = -1;

    @Override
    public void onConfirm(String message) {
        // InputDialog passes the text the user entered, which becomes the request message.
        requestFriend(message);
    }

    /**
     * Picks the target: the first queued user during a bulk request, else the row last chosen with
     * f, so selectedPosition must be set when the queue is empty. The position is copied into
     * requestPosition so the callback updates that row even if another button is clicked before
     * the reply.
     */
    private void requestFriend(final String msg) {
        UserInfo userInfo;
        final int requestPosition = selectedPosition;
        if (pendingFriends.size() > 0) {
            userInfo = pendingFriends.get(0);
        } else {
            userInfo = items.get(selectedPosition);
        }
        // The queue itself is passed to addFriend along with the chosen target.
        friendRequestHelper.addFriend(AppApplication.instance.getUserId(), userInfo, 0, msg, pendingFriends, new FriendManager.FriendCallback() {

            @Override
            public void onSuccess() {
                // Only a single request updates its row here; in bulk mode requestAllFriends has
                // already set the queued rows to 1.
                if (pendingFriends.size() <= 0) {
                    items.get(requestPosition).setFriendStatus(1);
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailed(String error) {
                // The already-sent error is handled like success: the row is shown as waiting and
                // no message is shown.
                if (error.equals("您已经发送过此请求")) {
                    if (pendingFriends.size() <= 0)
                        items.get(requestPosition).setFriendStatus(1);
                    notifyDataSetChanged();
                } else {
                    ToastUtil.show(context, error);
                }
            }
        });
    }

    /**
     * 一键添加好友
     */
    public void requestAllFriends() {
        // 把所有未添加的好友标记为待验证
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getFriendStatus() == 0) {
                pendingFriends.add(items.get(i));
                items.get(i).setFriendStatus(1);
            }
        }
        notifyDataSetChanged();
        // No request is sent when no user had status 0.
        if (pendingFriends.size() > 0)
            requestFriend("交个朋友吧~");
    }
}
