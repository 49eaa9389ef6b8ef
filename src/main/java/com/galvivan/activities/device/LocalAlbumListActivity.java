/*
 * Shows the local albums of one album type for the device named by HomePageActivity.serialNum as a
 * grid, and opens an album screen when a cell is tapped. The intent extras read in
 * setUseSocketAndInit (albumType, dataFrom, customAudioList) drive the header title, the presenter
 * request made in loadMainRun and the routing of grid clicks. The presenter answers through
 * getLocalAlbumList, which stores albumList and picks the page state, and the grid adapter reads
 * albumList directly. When a detail screen started for a result returns an album, onActivityResult
 * copies its download state into the matching list entry and redraws the grid.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;
import com.galvivan.bean.AlbumType;
import com.galvivan.entity.AudioItem;
import com.galvivan.activities.FrameBaseActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.FrameLoadLayout;
import com.galvivan.customview.device.DevicePlayerViewLinearLayout;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.presenters.device.GetLocalAlbumPresenter;
import com.galvivan.presenters.device.LocalAlbumListInterface;
import com.galvivan.util.AppConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LocalAlbumListActivity extends FrameBaseActivity implements LocalAlbumListInterface {

	/**
	 * Request code for the detail screens started for a result; onActivityResult acts only on
	 * results carrying this code.
	 */
	private int ALBUMDETAIL = 100;

	@Override
	public Activity setActivityName() {
		return this;
	}

	@Override
	protected void setUseSocketAndInit() {
		// onCreateTitleView calls albumType.getAlbumTypeName(), so albumType has to be set here
		// before the title view is built.
		albumType = (AlbumType) getIntent().getSerializableExtra("albumType");
		// A missing extra gives -1, and the click handler has no branch for -1, so taps then open
		// nothing.
		dataFrom = getIntent().getIntExtra("dataFrom", -1);
		customAudioList = (ArrayList<AudioItem>) getIntent().getSerializableExtra("customAudioList");
		getLocalAlbumPresenter = new GetLocalAlbumPresenter(this, this);
	}

	@Override
	protected View onCreateTitleView(LayoutInflater inflater) {
		View titleView = inflater.inflate(R.layout.layout_device_header, null);

		// The header height is fixed at 48 dp, converted to pixels for this screen by
		// DensityUtil.dip2px.
		int titleHeight = DensityUtil.dip2px(this, 48);
		RelativeLayout.LayoutParams headerlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, titleHeight);
		titleView.setLayoutParams(headerlp);

		tv_header_title = titleView.findViewById(R.id.tv_header_title);
		tv_header_title.setText(albumType.getAlbumTypeName());
		btn_back = titleView.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		tv_header_title.setVisibility(View.VISIBLE);
		pv_common_player = titleView.findViewById(R.id.pv_common_player);
		pv_common_player.refreshVrAnimation();
		return titleView;
	}

	@Override
	protected View onCreateSuccessView() {
		View view = View.inflate(this, R.layout.activity_localalbumlist, null);
		gv_localalbum_list = view.findViewById(R.id.gv_localalbum_list);
		localAlbumAdapter = new LocalAlbumAdapter();
		gv_localalbum_list.setAdapter(localAlbumAdapter);
		gv_localalbum_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// dataFrom 1 opens LocalAlbumAddDetailActivity with the custom audio list and
				// expects no result; dataFrom 0 and 2 open LocalAlbumDetailActivity for a result
				// under ALBUMDETAIL and pass dataFrom along. The position indexes albumList
				// directly, which matches the grid because getCount and getView use the same list.
				if (dataFrom == 1) {
					Intent intent = new Intent(LocalAlbumListActivity.this, LocalAlbumAddDetailActivity.class);
					intent.putExtra("album", (Serializable) albumList.get(position));
					intent.putExtra("customAudioList", customAudioList);
					startActivity(intent);
				} else if (dataFrom == 0) {
					Intent intent = new Intent(LocalAlbumListActivity.this, LocalAlbumDetailActivity.class);
					intent.putExtra("album", (Serializable) albumList.get(position));
					intent.putExtra("dataFrom", dataFrom);
					startActivityForResult(intent, ALBUMDETAIL);
				} else if (dataFrom == 2) {
					Intent intent = new Intent(LocalAlbumListActivity.this, LocalAlbumDetailActivity.class);
					intent.putExtra("album", (Serializable) albumList.get(position));
					intent.putExtra("dataFrom", dataFrom);
					startActivityForResult(intent, ALBUMDETAIL);
				}

			}
		});
		return view;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The add screen for dataFrom 1 is started with startActivity, so only detail screens for
		// dataFrom 0 or 2 can return here.
		if (requestCode == ALBUMDETAIL) {
			if (data != null) {
				Album album = (Album) data.getSerializableExtra("album");
				// The returned album is a different instance, so the entry is found through
				// Album.equals. Only its download state, which the detail keeps in its type, is
				// copied onto the object already held in albumList.
				int position = albumList.indexOf(album);
				albumList.get(position).setDownloadState(album.getType());
				localAlbumAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	protected void refreshOrLoadView() {

	}


	private TextView tv_header_title;
	private Button btn_back;
	private GridView gv_localalbum_list;
	private List<Album> albumList;
	private LocalAlbumAdapter localAlbumAdapter;
	private AlbumType albumType;
	private int dataFrom;
	private DevicePlayerViewLinearLayout pv_common_player;
	private GetLocalAlbumPresenter getLocalAlbumPresenter;
	private ArrayList<AudioItem> customAudioList;

	@Override
	protected void loadMainRun() {
		// The user id, the album type id and HomePageActivity.serialNum select which albums are
		// fetched; the list arrives through getLocalAlbumList.
		getLocalAlbumPresenter.loadLocalAlbumLsit(AppApplication.instance.getUserId(), 1L, 20L, albumType.getAlbumTypeId(), HomePageActivity.serialNum);
	}

	@Override
	public void getLocalAlbumList(List<Album> albumList, Long allcount) {
		// A non-empty list replaces albumList and shows the success view; an empty list shows the
		// empty state and leaves albumList as it was; null shows the error state. allcount is not
		// used.
		if (albumList != null && !albumList.isEmpty()) {
			this.albumList = albumList;
			showPageState(FrameLoadLayout.PageState.success);
		} else if (albumList != null && albumList.isEmpty()) {
			showPageState(FrameLoadLayout.PageState.empty);
		} else {
			showPageState(FrameLoadLayout.PageState.error);
		}
	}

	@Override
	public void requestFail(int errorCode) {

	}

	class LocalAlbumAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 while albumList is still null, so the adapter can be attached in
			// onCreateSuccessView before any data has arrived.
			return albumList != null ? albumList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId return fixed values; the click handler and getView read
			// albumList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A cell is inflated and its views cached in a ViewHolder tag only when convertView is
			// null; a recycled cell reuses the cached holder, so every field below must be set
			// again for each position.
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(LocalAlbumListActivity.this, R.layout.itemview_localalbumlist, null);
				viewHolder.iv_album_item = convertView.findViewById(R.id.iv_album_item);
				viewHolder.tv_localalbum_name = convertView.findViewById(R.id.tv_localalbum_name);
				viewHolder.tv_localalbumlist_count = convertView.findViewById(R.id.tv_localalbumlist_count);
				viewHolder.tv_sameage_downstate = convertView.findViewById(R.id.tv_sameage_downstate);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			Album album = albumList.get(position);
			Log.d("LocalAlbumAdapter", "album.getDownloadState():" + album.getDownloadState());
			// Download states 0, 1 and 2 map to the labels for not downloaded, downloading and
			// downloaded; any other value leaves whatever text the recycled cell already showed.
			if (album.getDownloadState() == 0L) {
				viewHolder.tv_sameage_downstate.setText("未下载");
			} else if (album.getDownloadState() == 1L) {
				viewHolder.tv_sameage_downstate.setText("下载中");
			} else if (album.getDownloadState() == 2L) {
				viewHolder.tv_sameage_downstate.setText("已下载");
			}
			viewHolder.tv_localalbumlist_count.setText(album.getAudioCount() + "");
			// A cover URL is first passed through AppConfig.getImageUrl; a null cover falls back
			// to the ic_device_album_cover drawable.
			if (album.getCoverUrl() != null) {
				ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(album.getCoverUrl()), viewHolder.iv_album_item);
			} else {
				ImageLoader.getInstance().displayImage(null, viewHolder.iv_album_item, R.drawable.ic_device_album_cover);
			}

			viewHolder.tv_localalbum_name.setText(album.getName());
			return convertView;
		}
	}

	/**
	 * Caches the four views of one grid cell and is stored as that cell's tag.
	 */
	class ViewHolder {
		private ImageView iv_album_item;
		private TextView tv_localalbum_name;
		private TextView tv_localalbumlist_count;
		private TextView tv_sameage_downstate;
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player view in the header when the screen is destroyed.
		pv_common_player.release();
	}

}
