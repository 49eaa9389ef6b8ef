/*
 * Lists groups with name, description, picture and a join control, and tints the two shadow views
 * from a pixel sampled out of each loaded picture. Tapping the control on a row whose join status
 * is 0 opens an input dialog. Confirming it passes the text to applyToGroup, which sends a join
 * request through SocketManager. A reply with state 200 marks the group as pending and redraws the
 * list. The tapped row reaches the request only through selectedPosition, so applyToGroup depends
 * on a click having set it first.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.group.req.GroupApplyReq;
import Jjd.messagePush.vo.group.resp.GroupApplyResp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.RoundImageView;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.image.loader.DisplayOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.CustomShadowView;
import com.galvivan.util.CustomShadowViewTwo;

import java.util.List;

public class HotGroupListAdapter extends BaseAdapter {

    /**
     * Backs every row and is stored as given, not copied. applyToGroup changes a group's join
     * status in place, so the caller's list sees the same objects.
     */
    private List<GroupInfo> groups;
    private Context context;
    /**
     * Set by the join click and read later by applyToGroup. It starts at 0, so a call to
     * applyToGroup before any click targets the first group.
     */
    private int selectedPosition;
    /**
     * Loaded only when context is non-null. The interpolator call below sits in a try block, so a
     * null context leaves this null without failing the constructor.
     */
    private Animation loadingAnimation;
    /**
     * Built once with the default group picture and passed to every displayImage call.
     */
    private DisplayOptions imageDisplayOptions;

    public HotGroupListAdapter(List<GroupInfo> groups, Context context) {
        this.groups = groups;
        this.context = context;
        if (loadingAnimation == null && context != null) {
            loadingAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
        }
        // A linear interpolator keeps the animation's rate constant instead of easing in and out.
        LinearInterpolator lir = new LinearInterpolator();
        try {
            loadingAnimation.setInterpolator(lir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        imageDisplayOptions = ImageLoader.getInstance().createOptions(R.drawable.public_group_bg);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int i) {
        return groups.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id.
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        GroupViewHolder viewHolder = null;

        // New rows are inflated and their child views cached in a holder; recycled rows reuse the
        // holder stored in the tag.
        if(view == null) {
            viewHolder = new GroupViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.itemview_hotgroup_list, null);
            viewHolder.shadowImage = view.findViewById(R.id.shadow_image);
            viewHolder.shadowImageTwo = view.findViewById(R.id.customShadowView);
            viewHolder.groupImage = view.findViewById(R.id.group_image);
            viewHolder.joinButton = view.findViewById(R.id.btn_join);
            viewHolder.nameText = view.findViewById(R.id.tv_groupname);
            viewHolder.descText = view.findViewById(R.id.tv_groupdesc);
            view.setTag(viewHolder);
        } else {
            viewHolder = (GroupViewHolder) view.getTag();
        }
        GroupInfo groupInfo = groups.get(i);
        viewHolder.nameText.setText(groupInfo.getName());
        // Null and empty descriptions both clear the text, so a recycled row never keeps the
        // previous group's description.
        if (null != groupInfo.getDesc() && groupInfo.getDesc().length() > 0)
            viewHolder.descText.setText(groupInfo.getDesc());
        else
            viewHolder.descText.setText(null);
        // Resets the picture to the placeholder and both shadows to light grey at 0.7 alpha before
        // any load. Without this, a recycled row would show the previous group's look until, or
        // unless, the new picture finishes loading.
        viewHolder.groupImage.setImageResource(R.drawable.public_group_bg);
        viewHolder.shadowImage.setColor(Color.LTGRAY);
        viewHolder.shadowImageTwo.setColor(Color.LTGRAY);
        viewHolder.shadowImage.setAlpha(0.7f);
        viewHolder.shadowImageTwo.setAlpha(0.7f);

        // Final copy for the load listener, which runs after getView has returned.
        final GroupViewHolder holder = viewHolder;
        // Groups without an image URL keep the placeholder and the grey shadows.
        if(null != groupInfo.getImageUrl() && groupInfo.getImageUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(AppConfig.buildImageUrl(groupInfo.getImageUrl()), viewHolder.groupImage,
                    imageDisplayOptions, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            // Samples the pixel at (10, 10), so a bitmap under 11 by 11 pixels
                            // keeps the grey shadows. Color.rgb drops the alpha, which makes the
                            // shadow colour fully opaque.
                            if (loadedImage.getWidth() <= 10 || loadedImage.getHeight() <= 10) {
                                return;
                            }
                            int pixel = loadedImage.getPixel(10, 10);
                            int red = Color.red(pixel);
                            int green = Color.green(pixel);
                            int blue = Color.blue(pixel);
                            holder.shadowImage.setColor(Color.rgb(red, green, blue));
                            holder.shadowImageTwo.setColor(Color.rgb(red, green, blue));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
        }

        // Join status picks the control. 0 shows the add icon and opens the dialog, 1 shows the
        // joined icon, and any other value shows the pending text with no click handler; that
        // includes the 2 set after a successful request.
        if (groupInfo.getJoinStatus() == 0) {//没加入
            viewHolder.joinButton.setBackgroundResource(R.drawable.icon_apply_add);
            viewHolder.joinButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stored in a field because the dialog callback reads it. It acts on
                    // whichever row was clicked last.
                    selectedPosition = i;
                    // Confirming the dialog hands the typed message to applyToGroup, which reads
                    // selectedPosition at that moment.
                    InputDialog dialog = new InputDialog(context, new InputDialog.FriendAddDialogListener() {
                        @Override
                        public void onInputConfirmed(String message) {
                            applyToGroup(message);
                        }
                    });
                    dialog.setTitle("输入验证信息");
                    dialog.setMessage("填写申请理由会更容易通过哦~");
                    dialog.setHint("最多填写10个字符~");
                    dialog.setNegativeButton("我再想想");
                    dialog.setPositiveButton("申请加入");
                    dialog.show();
                }
            });
            // Every branch sets the background, the listener and the text, so a recycled button
            // never keeps another row's state.
            viewHolder.joinButton.setText(null);
        } else if (groupInfo.getJoinStatus() == 1) {//个人已加入
            viewHolder.joinButton.setBackgroundResource(R.drawable.icon_have_joined);
            viewHolder.joinButton.setOnClickListener(null);
            viewHolder.joinButton.setText(null);
        } else {//后台验证中
            viewHolder.joinButton.setBackgroundResource(0);
            viewHolder.joinButton.setOnClickListener(null);
            viewHolder.joinButton.setText("验证中");
        }
        return view;
    }

    /**
     * 申请加入群组
     */
    public void applyToGroup(String message) {
        // Captured before sending, so the callback updates this same GroupInfo even if
        // selectedPosition changes before the reply arrives.
        final GroupInfo appliedGroup = groups.get(selectedPosition);
        // Builds the request from the group id, the dialog text and the current user's id, so
        // AppApplication.currentUser must be set before this runs.
        GroupApplyReq groupApplyReq = new GroupApplyReq.Builder()
                .groupId(appliedGroup.getGroupId())
                .msg(message)
                .userId(AppApplication.currentUser.getUserId())
                .build();

        SocketManager.getInstance(context).sendRequest(-267980751, groupApplyReq.toByteArray(), new OnMinaCallBackInterface() {
            @Override
            public void success(MsgCmdVo msgCmdVo) {
                // A reply is acted on only when its type matches the command code that was sent.
                // Its payload is parsed as GroupApplyResp with the shared wire instance.
                if (msgCmdVo.getMsgType() == -267980751) {
                    try {
                        GroupApplyResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), GroupApplyResp.class);
                        // Only state 200 sets status 2, shows the toast and redraws. Other states,
                        // parse exceptions and failed calls leave the row unchanged and show
                        // nothing.
                        if (resp.state.longValue() == 200L) {
                            appliedGroup.setJoinStatus(2L);
                            ToastUtil.show(context, "申请已发出，请等待群主通过。");
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void failed(int exceptionCode) {

            }

            @Override
            public void loading() {

            }
        });
    }

    /**
     * Child views of one row, stored in the row's tag so getView skips findViewById on reuse.
     */
    class GroupViewHolder {
        private CustomShadowView shadowImage;
        private CustomShadowViewTwo shadowImageTwo;
        private RoundImageView groupImage;
        private Button joinButton;
        private TextView nameText;
        private TextView descText;
    }

}
