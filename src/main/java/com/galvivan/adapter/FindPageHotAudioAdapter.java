/*
 * Builds the find page's sections, each with a title, a "more" link and a grid of either hot
 * audios or albums, chosen by the section's section_p_type. FindingHolder binds one FindMoreType:
 * type 0 fills the grid with audios, type 1 with albums, and any other type leaves the row as
 * inflated. The nested grid adapter carries the same type into its own holder, which must inflate
 * and bind the matching layout. Clicks start activities: "more" opens the audio or album list for
 * the section, and a grid item opens either the player with a one-item playlist or the album
 * detail page.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.HotAudioListActivity;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.activities.album.AlbumListActivity;
import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.FindMoreType;
import com.galvivan.holder.BaseHolder;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现页热播音频、专辑分区adapter
 */
public class FindPageHotAudioAdapter extends DefaultAdapter<FindMoreType> {

	/**
	 * Kept so the nested holders can inflate views and start activities. This includes the grid
	 * adapter's holders, since that adapter is created without a context.
	 */
	private Context mContext;

	public FindPageHotAudioAdapter(Context context, List<FindMoreType> datas) {
		super(datas, context);
		this.mContext = context;
	}

	@Override
	protected BaseHolder<FindMoreType> getHolder(int position) {
		return new FindingHolder(position);
	}

	class FindingHolder extends BaseHolder<FindMoreType> implements
			View.OnClickListener, AdapterView.OnItemClickListener {

		private TextView tv_find_title;
		public TextView tv_find_more;
		private GridView gv_find_common;
		private FindSpecialGridViewAdapter findAdapter;
		private FindSpecialGridViewAdapter albumeAdapter;
		private FindMoreType mFindAudio;

		public FindingHolder(int position) {
			super(position);
		}

		@Override
		protected View initView() {
			View view = View.inflate(mContext, R.layout.itemview_find_grid_common, null);
			tv_find_title = view.findViewById(R.id.tv_find_title);
			tv_find_more = view.findViewById(R.id.tv_find_more);
			gv_find_common = view.findViewById(R.id.gv_find_common);
			return view;
		}

		@Override
		protected void refreshView(final FindMoreType data) {
			mFindAudio = data;
			switch ((int) mFindAudio.getSection_p_type()) {
			case 0:
				tv_find_title.setText(mFindAudio.getSection_name());
				tv_find_more.setOnClickListener(this);
				gv_find_common.setOnItemClickListener(this);
				findAdapter = new FindSpecialGridViewAdapter<Audio>(mFindAudio.getAudio(), (int) mFindAudio.getSection_p_type());
				gv_find_common.setAdapter(findAdapter);
				break;
			case 1:
				tv_find_title.setText(mFindAudio.getSection_name());
				tv_find_more.setOnClickListener(this);
				gv_find_common.setOnItemClickListener(this);
				albumeAdapter = new FindSpecialGridViewAdapter<Album>(mFindAudio.getAlbum(), (int) mFindAudio.getSection_p_type());
				gv_find_common.setAdapter(albumeAdapter);
				break;
			default:
				break;
			}
		}

		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.tv_find_more:
				if(mFindAudio.getSection_p_type() == 0){
					intent = new Intent(FindPageHotAudioAdapter.this.mContext, HotAudioListActivity.class);
					intent.putExtra("section_type", mFindAudio.getSection_type());
					intent.putExtra("section_name", mFindAudio.getSection_name());
					intent.putExtra("section_p_type", mFindAudio.getSection_p_type());
					FindPageHotAudioAdapter.this.mContext.startActivity(intent);
				}else{
					intent = new Intent(FindPageHotAudioAdapter.this.mContext, AlbumListActivity.class);
					intent.putExtra("section_type", mFindAudio.getSection_type());
					intent.putExtra("section_name", mFindAudio.getSection_name());
					intent.putExtra("section_p_type", mFindAudio.getSection_p_type());
					FindPageHotAudioAdapter.this.mContext.startActivity(intent);
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked item is cast according to section_p_type, so the grid adapter must have
			// been built with the same type, as refreshView does.
			switch ((int)mFindAudio.getSection_p_type()) {
			case 0:
				Intent intent = new Intent();
				Audio audio = (Audio) parent.getItemAtPosition(position);
				intent.putExtra("audio", audio);
				// The player receives a playlist holding only the clicked audio, with orderPlay
				// set to false.
				ArrayList<Audio> playList = new ArrayList<Audio>();
				playList.add(audio);
				intent.putExtra("playList", playList);
				intent.putExtra("orderPlay", false);
				intent.setClass(mContext, AudioPlayActivity.class);
				mContext.startActivity(intent);
				break;
			case 1:
				Intent album_intent = new Intent();
				Album album = (Album) parent.getItemAtPosition(position);
				album_intent.putExtra("album", album);
				album_intent.setClass(mContext, AlbumDetailActivity.class);
				// FLAG_ACTIVITY_CLEAR_TOP brings back an album detail activity already in the task
				// and clears those above it, instead of stacking another copy.
				album_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mContext.startActivity(album_intent);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 专辑或热门音频
	 */
	class FindSpecialGridViewAdapter<T> extends DefaultAdapter<T> {

		/**
		 * Selects both the layout in initView and the binding in refreshView. Only the fields for
		 * the matching case are set; the others stay null.
		 */
		private int type;

		public FindSpecialGridViewAdapter(List<T> datas, int type) {
			super(datas);
			this.type = type;
		}

		@Override
		protected com.galvivan.holder.BaseHolder<T> getHolder(int position) {
			return new FindSpecialGridViewHolder();
		}

		class FindSpecialGridViewHolder extends BaseHolder<T> {

			private ImageView iv_hotaudiohead;
			private ImageView iv_hotalbumhead;
			private TextView tv_hotaudiosign;
			private TextView tv_hotalbumsign;
			private TextView tv_hotalbumname;
			private TextView tvAlbumCount; 

			@Override
			protected void refreshView(T data) {
				// data is cast by type without a check, so a list whose elements do not match type
				// fails here with a ClassCastException.
				switch (type) {
				case 0:
					Audio mAudio = (Audio) data;
					ImageLoader.getInstance().displayImage(mAudio.getAudioImage(), iv_hotaudiohead);
					tv_hotaudiosign.setText(StringTools.ToDBC(mAudio.getVoiceName()));
					break;
				case 1:
					Album mAlbum = (Album) data;
					ImageLoader.getInstance().displayImage(
							mAlbum.getAlbum_cover(),
							iv_hotalbumhead,
							ImageLoader.getInstance().getPictrueOption(
									R.drawable.icon_my_collect_default));
					tv_hotalbumsign.setText(StringTools.ToDBC(mAlbum.getAlbum_desc()));
					tv_hotalbumname.setText(mAlbum.getAlbum_name());
					// Converted to a String because setText(int) would treat the count as a
					// resource id.
					tvAlbumCount.setText(mAlbum.getAlbum_voice_count() + "");
					break;
				}
			}

			@Override
			protected View initView() {
				View view = null;
				// Any type other than 0 or 1 makes this return null.
				switch (type) {
				case 0:
					view = View.inflate(mContext,
							R.layout.itemview_findpagehotaudio, null);
					iv_hotaudiohead = view
							.findViewById(R.id.iv_hotaudiohead);
					tv_hotaudiosign = view
							.findViewById(R.id.tv_hotaudiosign);
					break;
				case 1:
					view = View.inflate(mContext,
							R.layout.itemview_findpagehotalbum, null);
					iv_hotalbumhead = view
							.findViewById(R.id.iv_hotalbumhead);
					tv_hotalbumsign = view
							.findViewById(R.id.tv_hotalbumsign);
					tv_hotalbumname = view
							.findViewById(R.id.tv_hotalbumname);
					tvAlbumCount = view
							.findViewById(R.id.tv_album_count);
					break;
				}
				return view;
			}
		}
	}
}
