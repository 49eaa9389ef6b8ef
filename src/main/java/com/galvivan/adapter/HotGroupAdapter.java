/*
 * Renders hot-group cards with a name, an image and two shadow views tinted from a pixel of the
 * loaded image. Tapping the picture opens a detail screen chosen by join state. For groups not yet
 * joined, the join icon opens an InputDialog. On confirm, the adapter records the row position,
 * marks the group in appliedGroups, switches the row to the sent text and calls applyToGroup.
 * applyToGroup sends a GroupApplyReq through SocketManager and shows a toast based on the reply's
 * state. Rows are reused through a HotGroupViewHolder, and the same list is also handed to
 * BaseListAdapter.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.group.req.GroupApplyReq;
import Jjd.messagePush.vo.group.resp.GroupApplyResp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.group.GroupDetailsActivity;
import com.galvivan.activities.group.GroupDetailsNotJoinedActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.RoundImageView;
import com.galvivan.customview.dialog.InputDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.entity.GroupInfo;
import com.galvivan.protocol.IoHandler;
import com.galvivan.protocol.OnMinaCallBackInterface;
import com.galvivan.protocol.SocketManager;
import com.galvivan.protocol.bean.MsgCmdVo;
import com.galvivan.util.AppConfig;
import com.galvivan.util.CustomShadowView;
import com.galvivan.util.CustomShadowViewTwo;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 热门群组适配器
 * 
 * 
 */
public class HotGroupAdapter extends BaseListAdapter<GroupInfo> {

	private Context context;

	private List<GroupInfo> groups;
	
	private Animation rotateAnimation;

	private DisplayImageOptions displayOptions;
	
	/**
	 * Row index that applyToGroup reads to pick the group; being a single int, it always refers to
	 * the most recent confirmation.
	 */
	private int pendingPosition;

	/**
	 * Groups whose application was confirmed in this list, so their rows keep the sent text.
	 */
	private Set<GroupInfo> appliedGroups = new HashSet<GroupInfo>();

	public HotGroupAdapter(Context context, List<GroupInfo> groups) {
		super(groups);
		this.context = context;
		this.groups = groups;
		// With a null context no animation is loaded, and the NullPointerException from
		// setInterpolator is caught and printed, so construction still completes.
		if (rotateAnimation == null && context != null) {
			rotateAnimation = AnimationUtils.loadAnimation(context, R.anim.playaudio_rotate);
		}
		LinearInterpolator lir = new LinearInterpolator();
		try {
			rotateAnimation.setInterpolator(lir);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A single options object, built once with public_group_bg, is reused for every row's
		// image load.
		displayOptions = ImageLoader.getInstance().getPictrueOption(R.drawable.public_group_bg);
	}

	@Override
	public View getItemView(final int position, View convertView, ViewGroup parent) {
		HotGroupViewHolder holder;
		if (convertView == null) {
			holder = new HotGroupViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_hotgroup, null);
			holder.layoutPic=convertView.findViewById(R.id.layoutpic);
			holder.shadowImage = convertView.findViewById(R.id.shadow_image);
			holder.shadowView = convertView.findViewById(R.id.customShadowView);
			holder.groupImage = convertView.findViewById(R.id.group_image);
			holder.joinIcon = convertView.findViewById(R.id.iv_isjoin);
			holder.groupName = convertView.findViewById(R.id.group_name);
			holder.validateText = convertView.findViewById(R.id.tv_validate);
			convertView.setTag(holder);
		} else {
			holder = (HotGroupViewHolder) convertView.getTag();
		}
		final GroupInfo groupInfo = groups.get(position);
		holder.groupName.setText(groupInfo.getName());
		// Shadows are reset to light gray on every bind, so a recycled card loses the previous
		// image's tint; the load listener replaces the color once a large enough image arrives.
		holder.shadowImage.setColor(Color.LTGRAY);
		holder.shadowView.setColor(Color.LTGRAY);
		
		if (groupInfo.getImageUrl() != null && groupInfo.getImageUrl().length() > 0) {
			// A final copy lets the anonymous listener reach this holder's shadow views when the
			// load callback runs.
			final HotGroupViewHolder loadHolder = holder;
			ImageLoader.getInstance().displayImage(AppConfig.getFullUrl(groupInfo.getImageUrl()),
					holder.groupImage, displayOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							// A failed load puts the shadows back to gray.
							loadHolder.shadowImage.setColor(Color.LTGRAY);
							loadHolder.shadowView.setColor(Color.LTGRAY);
						}

						// getPixel(10, 10) needs a bitmap at least 11 pixels wide and high, so
						// smaller images keep the gray shadows.
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// 取图片上一点的颜色作为阴影颜色
							if (loadedImage.getWidth() <= 10 || loadedImage.getHeight() <= 10) {
								return;
							}
							// Color.rgb rebuilds the sampled color as fully opaque; for example, a
							// pixel 0x80336699 becomes 0xFF336699 for both shadows.
							int color = loadedImage.getPixel(10, 10);
							int red = Color.red(color);
							int green = Color.green(color);
							int blue = Color.blue(color);
							loadHolder.shadowImage.setColor(Color.rgb(red, green, blue));
							loadHolder.shadowView.setColor(Color.rgb(red, green, blue));
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {
						}
					});
		}
		// A new listener is attached on every bind so it captures this row's groupInfo. joinState
		// 1 opens GroupDetailsActivity, any other value opens GroupDetailsNotJoinedActivity, and
		// the group travels under the extra key "group".
		holder.layoutPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				if(groupInfo.getJoinState()==1){
					intent.setClass(context, GroupDetailsActivity.class);
				}else{
					intent.setClass(context, GroupDetailsNotJoinedActivity.class);
				}
				intent.putExtra("group", groupInfo);
				context.startActivity(intent);
			}
		});
		
		// joinState 0 shows the apply button unless an application was sent from this list, 1
		// shows the joined icon, and any other case shows the sent text.
		if(groupInfo.getJoinState()==0 && !appliedGroups.contains(groupInfo)){
			holder.joinIcon.setVisibility(View.VISIBLE);
			holder.validateText.setVisibility(View.GONE);
			holder.joinIcon.setImageResource(R.drawable.icon_apply_add);
			// The final copies of the holder and the position let the dialog callback change this
			// row's views and record its index.
			final HotGroupViewHolder joinHolder = holder;
			holder.joinIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					InputDialog dialog = new InputDialog(
							context,
							new InputDialog.FriendAddDialogListener() {
	
								@Override
								public void onConfirm(String remark) {
									// The position is recorded before applyToGroup looks up the
									// group. Only this row's views switch to the sent text, and
									// groupInfo keeps joinState 0 but is remembered as applied.
									pendingPosition=position;
									appliedGroups.add(groupInfo);
									joinHolder.joinIcon.setVisibility(View.GONE);
									joinHolder.validateText.setVisibility(View.VISIBLE);
									applyToGroup(remark);
								}
							});
					dialog.setTitleText("输入验证信息");
					dialog.setMessageText("填写申请理由会更容易通过哦~");
					dialog.setHintText("最多填写10个字符~");
					dialog.setCancelText("我再想想");
					dialog.setConfirmText("申请加入");
					dialog.show();
				}
			});
		}else if(groupInfo.getJoinState()==1){
			holder.joinIcon.setVisibility(View.VISIBLE);
			holder.joinIcon.setImageResource(R.drawable.icon_have_joined);
			// The listener is removed so a reused icon from an apply row cannot open the dialog
			// for a group already joined.
			holder.joinIcon.setOnClickListener(null);
			holder.validateText.setVisibility(View.GONE);
		}else{
			holder.joinIcon.setVisibility(View.GONE);
			holder.validateText.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	public void applyToGroup(String remark){
		// The request pairs the group at pendingPosition with the dialog remark and the signed-in
		// user's id, then is serialized to bytes for the socket.
		GroupApplyReq resp=new GroupApplyReq.Builder().groupId(this.groups.get(pendingPosition).getGroupId()).msg(remark).userId(AppApplication.currentUser.getUserId()).build();
		// The reply is handled only when its message type equals the request code. loading and
		// failed have empty bodies, so only the success path gives any feedback.
		SocketManager.getInstance(context).sendRequest(-267980751, resp.toByteArray(), new OnMinaCallBackInterface() {
			@Override
			public void success(MsgCmdVo msgCmdVo) {
				if (msgCmdVo.getMsgType() == -267980751) {
					try {
						GroupApplyResp resp = IoHandler.getInstance().wire.parseFrom(msgCmdVo.getMsg(), GroupApplyResp.class);
						// State 200 shows the sent toast and any other state shows the failure
						// toast; a null state throws inside the try and is only printed.
						if(resp.state.longValue()==200L){
							ToastUtil.show(context, "申请已发出，请等待群主通过。");
						}else{
							ToastUtil.show(context, "申请发送失败。");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void loading() {
			}
			@Override
			public void failed(int errorCode) {
			}
		});
	}

	class HotGroupViewHolder {
		/**
		 * The two shadow views are always set to the same color in every code path that tints
		 * them.
		 */
		CustomShadowView shadowImage;
		CustomShadowViewTwo shadowView;
		RoundImageView groupImage;
		TextView groupName;
		RelativeLayout layoutPic;
		// 是否加入
		ImageView joinIcon;
		//申请已发出
		TextView validateText;
	}

}
