/*
 * Shows the signed-in user's albums in a list whose rows slide open to reveal a delete area, above
 * a header row for one album. onCreate builds the list and header, shows a loading placeholder and
 * starts a load. The three placeholder methods swap one shared container between loading, error
 * and empty views while hiding the list. Loading and deleting run on AlbumLoadThread and
 * AlbumDeleteThread, which receive the activity itself. Albums coming back from the add and edit
 * screens patch the albums list through onActivityResult, and onSlide and onItemClick share the
 * open-row state.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.entity.Album;
import com.galvivan.entity.AlbumItem;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.dialog.ConfirmDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.melrorio.galvivan.view.SlideItemCollectListView;
import com.galvivan.customview.SlideItemView;

import java.util.ArrayList;

public class MineCollectManageActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,SlideItemView.OnSlideListener {
	RelativeLayout stateContainer;
	LinearLayout albumTitleLayout;
	SlideItemCollectListView listView;
	AlbumAdapter adapter;
	private View headView;
	Album currentAlbum;
	SlideItemView openSlideItem;
	/**
	 * Used as a flag, not a row index: set to 1 when a press closes another open row, and reset to
	 * 0 when the following release is handled.
	 */
	private int openSlidePosition;
	private boolean isSlideOpen;
	private ImageLoader imageLoader;
	LoadingDialog loadingDialog;
	private RelativeLayout albumHeadLayout;
	private View loadingView;
	private View networkErrorView;
	private View noDataView;
	private final int statusLoading = 1;
	private final int statusError = 2;
	private final int requestTypeOne = 115;
	Intent intent;
	private final int requestAddAlbum = 220;
	final int requestEditAlbum = 205;
	/**
	 * Created with the activity when the activity is constructed; loadAlbums checks its login
	 * state before it starts a load.
	 */
	NetworkHelper sessionHelper = new NetworkHelper(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		imageLoader = new ImageLoader(this);
		setContentView(R.layout.minecollectmanage_main);
		// 初始化后退按钮并设置Onclick事件
		((Button) findViewById(R.id.btn_minecollectback))
				.setOnClickListener(this);
		// 添加专辑
		((Button) findViewById(R.id.btn_addalbum)).setOnClickListener(this);

		stateContainer = findViewById(R.id.minecollectsparelayout);
		listView = findViewById(R.id.lv_minecollect);
		listView.setOnItemClickListener(this);
		loadingDialog = new LoadingDialog(this);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The header goes in before setAdapter, since older Android versions reject addHeaderView
		// after an adapter is set; it takes list position 0.
		initHeadView();
		adapter = new AlbumAdapter();
		listView.setAdapter(adapter);

		showLoading();
		loadAlbums();
		super.onCreate(savedInstanceState);
	}

	/**
	 * 添加头部显示资源
	 */
	private void initHeadView() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.minecollectmanage_headview, null);
		albumTitleLayout = headView
				.findViewById(R.id.layout_oweralbumtitle);
		albumHeadLayout = headView
				.findViewById(R.id.layout_collectheadviewlayout);
		// Until updateHeadView replaces this listener, header taps reach onClick, which has no
		// case for this id and so ignores them.
		albumHeadLayout.setOnClickListener(this);
		listView.addHeaderView(headView);
	}

	/**
	 * 显示头部信息,当用户有创建专辑时才显示
	 */
	final void updateHeadView() {
		// With no current album the header is left untouched.
		if (currentAlbum != null) {
			albumHeadLayout.setVisibility(View.VISIBLE);
			((TextView) headView.findViewById(R.id.tv_albumname))
					.setText(this.currentAlbum.getName());

			((TextView) headView.findViewById(R.id.tv_subscribenum))
					.setText(currentAlbum.getSubscribeNum() + "");

			((TextView) headView.findViewById(R.id.tv_albumaudionum))
					.setText(this.currentAlbum.getAudioNum() + "");

			// Replaces the activity-level listener set in initHeadView once an album is known.
			albumHeadLayout.setOnClickListener(new AlbumHeadClickListener(this));

			((TextView) headView.findViewById(R.id.tv_albumsign))
					.setText(this.currentAlbum.getSign());
		}
	}

	/**
	 * loading过程
	 */
	public void showLoading() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (stateContainer.getVisibility() == View.GONE) {
			stateContainer.setVisibility(View.VISIBLE);
		}
		// The same cached view is re-added on every call, and adding a view that still has a
		// parent throws IllegalStateException; clearing also drops whichever other state view was
		// showing.
		stateContainer.removeAllViews();
		// Inflated once and reused on later calls.
		if (loadingView == null) {
			loadingView = LayoutInflater.from(this).inflate(
					R.layout.public_startloading, null);
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			loadingView.setLayoutParams(param);
		}
		stateContainer.addView(loadingView);
	}

	/**
	 * 网络出错
	 */
	public void showNetworkError() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (stateContainer.getVisibility() == View.GONE) {
			stateContainer.setVisibility(View.VISIBLE);
		}
		stateContainer.removeAllViews();
		if (networkErrorView == null) {
			networkErrorView = LayoutInflater.from(this).inflate(
					R.layout.mr_networkerror, null);
			networkErrorView.findViewById(R.id.btn_network)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Retries the load; if the user is still not logged in, another error
							// view is posted after the delay.
							loadAlbums();
						}
					});
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			networkErrorView.setLayoutParams(param);
		}
		stateContainer.addView(networkErrorView);
	}

	/**
	 * 没有数据
	 */
	public void showNoData() {
		if (listView.getVisibility() == View.VISIBLE) {
			listView.setVisibility(View.GONE);
		}
		if (stateContainer.getVisibility() == View.GONE) {
			stateContainer.setVisibility(View.VISIBLE);
		}
		stateContainer.removeAllViews();
		if (noDataView == null) {
			noDataView = LayoutInflater.from(this).inflate(
					R.layout.mr_public_nodata, null);
			((TextView) noDataView.findViewById(R.id.tv_msgtext))
					.setText("你还没有专辑呢！");
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			param.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			noDataView.setLayoutParams(param);
		}
		stateContainer.addView(noDataView);
	}

	int page = 1;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_minecollectback: // 返回按钮
			finish();
			break;
		case R.id.btn_addalbum: {// 添加专辑按钮
			Intent intent = new Intent();
			intent.putExtra("actionType", 0);
			intent.setClass(MineCollectManageActivity.this,
					AlbumAddAndEditActivity.class);
			startActivityForResult(intent, requestAddAlbum);
		}
			break;
		case R.id.slidedeletelayout: {
			// Holds the index into albums set in getView. The ListView's header wrapper passes the
			// adapter its own position without the header, so unlike onItemClick no 1 is
			// subtracted.
			final int position = (Integer) v.getTag();
			final ConfirmDialog dialog = new ConfirmDialog(this);
			dialog.setTitle("提示");
			dialog.setMessage("确定删除该专辑？");
			dialog.setConfirmListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					deleteAlbum(position);
				}
			});
			dialog.setCancelListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not checked, so any result that carries an "album" extra is applied.
		if (requestCode == requestAddAlbum && data != null) {
			Album album = (Album) data.getSerializableExtra("album");
			if (album != null) {
				// 将Album的数据转移到AlbumItem当中
				AlbumItem item = new AlbumItem();
				item.setCover(album.getCover());
				item.setAlbumId(album.getId());
				item.setName(album.getName());
				item.setTitle(album.getTitle());
				item.setHeadUrl(album.getHeadUrl());
				// Reads AppApplication.currentUser, so that must be non-null here.
				item.setUserId(AppApplication.currentUser.getUserId());
				// Appended at the end, so the new album shows as the last row.
				albums.add(item);
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == requestEditAlbum && data != null) {
			Album album = (Album) data.getSerializableExtra("album");
			if (album != null) {
				// Guards against albums having changed while the details screen was open. For
				// example, if selectedPosition is 3 but the list shrank to 3 items, or the id at
				// that index no longer matches, nothing is updated.
				if (selectedPosition < albums.size()
						&& ((AlbumItem) albums.get(selectedPosition)).getAlbumId() == album.getId()) {
					((AlbumItem) albums.get(selectedPosition)).setCover(album.getCover());
					((AlbumItem) albums.get(selectedPosition)).setSign(album.getSign());
					((AlbumItem) albums.get(selectedPosition)).setAudioNum(album.getAudioNum());
					((AlbumItem) albums.get(selectedPosition)).setName(album.getName());
					adapter.notifyDataSetChanged();
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	ArrayList albums = new ArrayList();
	ArrayList items = new ArrayList();
	/**
	 * 获取专辑
	 */
	final void loadAlbums() {
		if (sessionHelper != null && sessionHelper.isLoggedIn()) {
			new AlbumLoadThread(this).start();
		} else {
			// With no login, no request is made, and the loading view stays up for 2000 ms before
			// the error view replaces it.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					showNetworkError();
				}
			}, 2000);
		}
	}

	int refreshInterval = 30000;
	int retryCount = 0;
	/**
	 * Field initializers run before onCreate, so the handler exists by the time loadAlbums posts
	 * to it.
	 */
	Handler handler = new MineCollectHandler(this);
	
	/**
	 * 删除专辑
	 */
	final void deleteAlbum(final int position) {
		if (loadingDialog != null) {
			loadingDialog.setMessage("正在处理");
			// The loading dialog is shown before the thread starts, so it is visible while the
			// delete runs.
			loadingDialog.show();
		}
		new AlbumDeleteThread(this, position).start();
	}

	/**
	 * 专辑列表适配器
	 */
	public class AlbumAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are plain positions, so they shift when an album is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView can only be a SlideItemView, because this adapter only ever returns
			// those.
			SlideItemView itemView = (SlideItemView) convertView;
			ViewHolder holder;
			if (itemView == null) {
				View view = LayoutInflater.from(MineCollectManageActivity.this)
						.inflate(R.layout.itemview_minecollect, null);
				itemView = new SlideItemView(MineCollectManageActivity.this);
				itemView.setContentView(view);
				itemView.setOnSlideListener(MineCollectManageActivity.this);
				// The holder looks up ids through the SlideItemView, which finds them inside the
				// wrapped content view.
				holder = new ViewHolder(itemView);
				itemView.setTag(holder);
			} else {
				holder = (ViewHolder) itemView.getTag();
			}

			AlbumItem item = (AlbumItem) albums.get(position);
			item.setSlideItemView(itemView);
			// Closing on every bind keeps a recycled row from showing the previous item's open
			// delete area.
			item.getSlideItemView().closeItem();

			// Refreshed on each bind, because a recycled view moves between rows.
			holder.deleteLayout.setTag(position);
			holder.deleteLayout.setOnClickListener(MineCollectManageActivity.this); // 删除按钮监听

			// The default icon is set first, so a recycled view doesn't keep the prior row's
			// picture when there is no URL or while it loads.
			imageLoader.displayResource(R.drawable.ic_public_mr_album,
					holder.albumHead, false);
			if (item.getHeadUrl() != null
					&& item.getHeadUrl().length() > 0) {
				holder.albumHead.setTag(item.getHeadUrl());
				imageLoader.displayUrl(item.getHeadUrl(),holder.albumHead, false, true, false);
			}
			holder.albumName.setText(item.getTitle());
			holder.albumSign.setText(item.getSign());
			holder.subscribeNum.setText(item.getSubscribeNum() + "");
			holder.albumAudioNum.setText(item.getAudioNum() + "");
			return itemView;
		}
	}

	/**
	 * Caches the row's sub-views and is stored as the SlideItemView's tag.
	 */
	class ViewHolder {
		public ImageView albumHead; // 专辑头像
		public TextView albumName; // 专辑名
		public TextView albumSign; // 专辑标签
		public TextView subscribeNum; // 专辑收听
		public TextView albumAudioNum; // 专辑作品
		public RelativeLayout albumLayout;
		public RelativeLayout deleteLayout; // 删除区域

		ViewHolder(View rootView) {
			albumHead = rootView.findViewById(R.id.iv_albumhead);
			albumName = rootView.findViewById(R.id.tv_albumname);
			albumSign = rootView.findViewById(R.id.tv_albumsign);
			subscribeNum = rootView.findViewById(R.id.tv_subscribenum);
			albumAudioNum = rootView.findViewById(R.id.tv_albumaudionum);
			albumLayout = rootView.findViewById(R.id.layout_albumlayout);
			deleteLayout = rootView.findViewById(R.id.slidedeletelayout);
		}
	}

	/**
	 * albums index of the row last opened in details; the edit branch of onActivityResult checks
	 * it.
	 */
	private int selectedPosition;
	/**
	 * 处理item滑动问题
	 */
	@Override
	public void onSlide(View view, int status, boolean isSlide) {
		this.isSlideOpen = isSlide;
		if (status == 1) {

			if (openSlideItem != null && openSlideItem != (SlideItemView) view) {
				openSlideItem.closeItem();
				openSlideItem = null;
				openSlidePosition = 1;
			}
		} else if (status == 0) {
			if (openSlidePosition > 0) {
				isSlideOpen = false;
				openSlidePosition = 0;
			}
		} else {
			// Any status other than 0 or 1 records this view as the open row.
			openSlideItem = (SlideItemView) view;
			openSlidePosition = 0;
		}
	}

	/**
	 * 打开专辑详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// isSlideOpen holds onSlide's clickable flag: true when the row was released by a plain tap.
		if(isSlideOpen && position > 0){
			intent = new Intent();
			Album album = ((AlbumItem) albums.get(position -1)).getAlbum();
			intent.putExtra("album", album);
			selectedPosition = position -1;
			intent.setClass(MineCollectManageActivity.this,AlbumDetailsActivity.class);
			// Uses requestEditAlbum, so the Album returned from details patches the row at
			// selectedPosition.
			startActivityForResult(intent, requestEditAlbum);
		}
	}
}
