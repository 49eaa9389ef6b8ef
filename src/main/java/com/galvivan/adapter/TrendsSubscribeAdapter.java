/*
 * Shows two caller-owned album lists as one list view and picks each row's layout from the item's
 * flag value (0–4). The constructor and notifyDataSetChanged both rebuild the combined list, with
 * the subscription items first and the recommended items after them. Callers therefore change the
 * two source lists in place and then call notifyDataSetChanged. Tapping the join button on a
 * recommended row sends a guest to the login screen. Otherwise, when the network is up, it shows a
 * shared wait dialog and asks the presenter to subscribe; getProDialog lets other code reach that
 * dialog later.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.AlbumAdapterItem;
import com.galvivan.customview.dialog.ActionWaitDialog;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.SubscriAlbumPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;
import com.galvivan.util.StringTools;

import java.util.ArrayList;
import java.util.List;

public class TrendsSubscribeAdapter extends MyBaseAdapter {
	/**
	 * Held by reference, not copied; edits to this list reach the rows only after
	 * notifyDataSetChanged rebuilds items.
	 */
	private List<AlbumAdapterItem> mySubscriptions;
	private List<AlbumAdapterItem> recommendedAlbums;
	/**
	 * Positions index this combined list: every subscription item first, then every recommended
	 * item. For example, 2 subscriptions and 3 recommendations give 5 rows, and position 2 is the
	 * first recommendation.
	 */
	private List<AlbumAdapterItem> items;
	private Context mContext;
	/**
	 * Created on the first join click and reused by later clicks.
	 */
	private ActionWaitDialog proDialog;
	private SubscriAlbumPresenter subscriAlbumPresenter;


	public TrendsSubscribeAdapter(Context context, List<AlbumAdapterItem> mySubscriptions, List<AlbumAdapterItem> recommendedAlbums, SubscriAlbumPresenter subscriAlbumPresenter) {
		this.mySubscriptions = mySubscriptions;
		this.recommendedAlbums = recommendedAlbums;
		this.subscriAlbumPresenter = subscriAlbumPresenter;
		this.items = new ArrayList<>();

		items.addAll(mySubscriptions);
		items.addAll(recommendedAlbums);
		mContext = context;
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilt before super.notifyDataSetChanged so that getCount and getView already see the
		// new contents when the list view queries again.
		items.clear();
		items.addAll(mySubscriptions);
		items.addAll(recommendedAlbums);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot, not the album.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The album is read for every flag, header rows included.
		AlbumAdapterItem adapterItem = items.get(position);
		Album album = adapterItem.getAlbum();
		LayoutInflater views = LayoutInflater.from(mContext);
		RecommendedAlbumHolder recommendedAlbumHolder;
		MyAlbumHolder myAlbumHolder;
		HeadHolder headHolder;

		// The flag chooses the layout; a flag outside 0–4 matches no case, and the incoming
		// convertView, possibly null, is returned unchanged.
		switch (adapterItem.flag) {
			case 0:
				// Each row type looks for its own tag key, so a recycled view of another type
				// gives null here and a fresh layout is inflated.
				if(null == convertView || null == convertView.getTag(R.id.album_head)) {
					headHolder = new HeadHolder();
					convertView = views.inflate(R.layout.itemview_trends_subscribe_head_recommended, null);
					convertView.setTag(R.id.album_head,headHolder);
				} else {
					headHolder = (HeadHolder) convertView.getTag(R.id.album_head);
				}
				break;
			case 1:
				if(null == convertView || null == convertView.getTag(R.id.album_mine)) {
					myAlbumHolder = new MyAlbumHolder();
					convertView = views.inflate(R.layout.itemview_trends_subscribe_mine, null);
					myAlbumHolder.albumName = convertView.findViewById(R.id.subscriptionName);
					myAlbumHolder.voiceCount = convertView.findViewById(R.id.txtsubscriptionTrends);
					myAlbumHolder.audienceCount = convertView.findViewById(R.id.txtsubscriptionAudienceCount);
					myAlbumHolder.tv_update_vioce_count = convertView.findViewById(R.id.tv_update_vioce_count);
					myAlbumHolder.subscriptionDescription = convertView.findViewById(R.id.subscriptionDescription);
					myAlbumHolder.albumCover = convertView.findViewById(R.id.albumCover);
				} else {
					myAlbumHolder = (MyAlbumHolder) convertView.getTag(R.id.album_mine);
				}
				// The description is trimmed and written only when it is non-empty.
				if(!TextUtils.isEmpty(album.getAlbum_desc())){
					myAlbumHolder.subscriptionDescription.setText(album.getAlbum_desc().trim());
				}
				// The badge is hidden first and shown only for a positive count; for example, 3
				// shows "3条更新".
				myAlbumHolder.tv_update_vioce_count.setVisibility(View.GONE);
				if(album.getUpdate_voice_count()>0){
					myAlbumHolder.tv_update_vioce_count.setVisibility(View.VISIBLE);
					myAlbumHolder.tv_update_vioce_count.setText(album.getUpdate_voice_count()+"条更新");
				}
				myAlbumHolder.albumName.setText(album.getAlbum_name());
				// Here the subscriber count goes through showThousandCount and the voice count is
				// printed plainly; recommended rows do the opposite.
				myAlbumHolder.audienceCount.setText(
						StringTools.showThousandCount(album.getSubscribe_count()));
				myAlbumHolder.voiceCount.setText(String.valueOf(album.getAlbum_voice_count()));
				ImageLoader.getInstance().displayImage(album.getAlbum_cover(), myAlbumHolder.albumCover);
				break;
			case 2:
				if(null == convertView || null == convertView.getTag(R.id.album_recommended)) {
					recommendedAlbumHolder = new RecommendedAlbumHolder();
					convertView = views.inflate(R.layout.itemview_trends_subscribe_recommended, null);
					recommendedAlbumHolder.albumName = convertView.findViewById(R.id.subscriptionNameRecommended);
					recommendedAlbumHolder.voiceCount = convertView.findViewById(R.id.txtsubscriptionTrendsRecommended);
					recommendedAlbumHolder.audienceCount = convertView.findViewById(R.id.txtsubscriptionAudienceCountRecommended);
					recommendedAlbumHolder.albumCover = convertView.findViewById(R.id.albumCoverRecommended);
					recommendedAlbumHolder.subscriptionDescriptionRecommended = convertView.findViewById(R.id.subscriptionDescriptionRecommended);
					recommendedAlbumHolder.subscriptionFriendsHint = convertView.findViewById(R.id.subscriptionFriendsHint);
					Button btnAdd = convertView.findViewById(R.id.btnsubscriptionJoinRecommended);
					Button btnOut = convertView.findViewById(R.id.btnsubscriptionJoinedRecommended);

					btnAdd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// For a guest, initHeadByTourist has already opened the login screen,
							// so the click does nothing more.
							if(initHeadByTourist()){

							}

							else {
								// Only with a connection is the event logged and the subscribe
								// request sent; without one, a network-error toast is shown.
								if(NetworkUtil.checkNetworkState(mContext)){
									//统计
									StatService.onEvent(mContext,  "TrendsSubscribeAlbumBtnOnClick",
											"OnclickAction", 1);
									if(proDialog == null){
										proDialog = new ActionWaitDialog(mContext);
									}
									// The dialog stays open after this call; getProDialog lets the
									// code handling the presenter's result close it.
									proDialog.setTitle("订阅中");
									proDialog.show();
									subscriAlbumPresenter.getSubscribeAlbum(album);
								}
								else {
									ToastUtil.show(mContext, R.string.networkerror);
								}
							}
							}
							});
				} else {
					recommendedAlbumHolder = (RecommendedAlbumHolder) convertView.getTag(R.id.album_recommended);
				}

					if(!TextUtils.isEmpty(album.getAlbum_desc())){
						recommendedAlbumHolder.subscriptionDescriptionRecommended.setText(album.getAlbum_desc().trim());
					}
					recommendedAlbumHolder.albumName.setText(album.getAlbum_name());
					recommendedAlbumHolder.audienceCount.setText(String.valueOf(album.getSubscribe_count()));
					recommendedAlbumHolder.voiceCount.setText(StringTools.showThousandCount(album.getAlbum_voice_count()));
					ImageLoader.getInstance().displayImage(album.getAlbum_cover(),recommendedAlbumHolder.albumCover);

				// A positive count shows the hint, for example 2 gives "有2位好友订阅". Otherwise the
				// hint is set to GONE so that a reused view does not keep an earlier count.
				if(album.getFriendSubscribeCount() > 0) {
					recommendedAlbumHolder.subscriptionFriendsHint.setVisibility(View.VISIBLE);
					recommendedAlbumHolder.subscriptionFriendsHint.setText("有" + album.getFriendSubscribeCount() + "位好友订阅");
				} else {
					recommendedAlbumHolder.subscriptionFriendsHint.setVisibility(View.GONE);
				}
					break;
				case 3:
					// This row uses the plain tag with the layout id as its value, and a view is
					// reused only when its tag equals that id.
					if(null == convertView || !Integer.valueOf(R.layout.itemview_trends_circle_head_mycircle).equals(convertView.getTag())) {
						convertView = views.inflate(R.layout.itemview_trends_circle_head_mycircle, null);
						convertView.setTag(R.layout.itemview_trends_circle_head_mycircle);
					}
					break;
				case 4:
						// A new view is inflated every time, whatever convertView holds.
						convertView = views.inflate(R.layout.itemview_trends_circle_head_tourist, null);
						TextView tv_circle_subscribe_head = convertView.findViewById(R.id.tv_circle_subscribe_head);
					// The guest text is set when the user id is 0 or isLogin is false; otherwise
					// the layout's own text stays.
					if(AppApplication.consumer.getUserId() == 0
							|| AppConfig.isLogin==false) {
						tv_circle_subscribe_head.setText(mContext.getResources().getString(R.string.subscibe_head_tourist));
					}
					break;
			}

		return convertView;
	}

	/**
	 * Returns null until the first join click creates the dialog.
	 */
	public ActionWaitDialog getProDialog(){
		return proDialog;
	}

	private class RecommendedAlbumHolder {
		TextView albumName;
		TextView voiceCount;
		TextView audienceCount;
		ImageView albumCover;
		TextView subscriptionDescriptionRecommended;
		TextView subscriptionFriendsHint;
	}

	private class MyAlbumHolder {
		TextView albumName;
		TextView voiceCount;
		TextView tv_update_vioce_count;
		TextView audienceCount;
		TextView subscriptionDescription;
		ImageView albumCover;
	}

	private class HeadHolder {
	}

	/**
	 * Treats user id 0 as a guest: it starts LoginActivity from mContext and returns true. For any
	 * other id it returns false and starts nothing.
	 */
	private boolean initHeadByTourist() {
		boolean isTourist = false;
		if (AppApplication.consumer.getUserId() == 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			isTourist = true;
		}

		return isTourist;
	}
}
