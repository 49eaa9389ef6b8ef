/*
 * Shows discovery feeds as sections, each with a title, a more link and a grid of audios or albums
 * chosen by the feed's parent type. Each SectionHeaderHolder binds one Feed by building a new
 * SectionAdapter for its grid. The same holder listens both to the more link and to grid item
 * taps. Taps open other screens through Intents started on the stored Context; an audio tap builds
 * a play list from the audios of all feeds in the adapter's list.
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
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.bean.Feed;
import com.galvivan.holder.BaseViewHolder;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class FindPageAdapter extends ViewHolderAdapter<Feed> {
	private Context context;
	/**
	 * Holds the same list object given to the base class, so a play list built on an audio tap
	 * uses the adapter's current feeds.
	 */
	private List<Feed> items2 = new ArrayList<Feed>();

	public FindPageAdapter(Context context,
			List<Feed> items) {
		super(items, context);
		items2 = items;
		this.context = context;
	}

	@Override
	protected BaseViewHolder<Feed> createViewHolder(int position) {
		return new SectionHeaderHolder(position);

	}

	class SectionHeaderHolder extends BaseViewHolder<Feed> implements
			View.OnClickListener, AdapterView.OnItemClickListener {
		private TextView titleView;
		public TextView moreButton;
		private GridView gridView;

		private Feed section;
		private SectionAdapter albumAdapter, audioAdapter;

		public SectionHeaderHolder(int viewType) {
			super(viewType);
		}

		@Override
		protected View initView() {
			View convertView = View.inflate(context,
					R.layout.itemview_find_grid_common, null);
			titleView = convertView.findViewById(R.id.tv_find_title);
			moreButton = convertView.findViewById(R.id.tv_find_more);
			gridView = convertView.findViewById(R.id.gv_find_common);
			return convertView;
		}

		@Override
		public void bindData(Feed item) {
			this.section = item;
			long p = section.getParentType();
			// Parent type 0 fills the grid with audios, and types 1 and 3 fill it with albums;
			// type 3 passes 1 to SectionAdapter so its albums use the album layout. Any other type
			// leaves the title, listeners and grid as they were.
			switch ((int) p) {
			case 0:
				titleView.setText(this.section.getName());
				moreButton.setOnClickListener(this);
				gridView.setOnItemClickListener(this);
				audioAdapter = new SectionAdapter(section.getAudios(), (int) p);
				gridView.setAdapter(audioAdapter);
				break;
			case 1:
				titleView.setText(this.section.getName());
				moreButton.setOnClickListener(this);
				gridView.setOnItemClickListener(this);
				albumAdapter = new SectionAdapter(section.getAlbums(), (int) p);
				gridView.setAdapter(albumAdapter);
				break;
			case 3:
				titleView.setText(this.section.getName());
				moreButton.setOnClickListener(this);
				gridView.setOnItemClickListener(this);
				albumAdapter = new SectionAdapter(section.getAlbums(), 1);
				gridView.setAdapter(albumAdapter);
				break;
			}
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_find_more:
				// Parent type 0 opens the audio list screen and any other type opens the album
				// list screen. Both get the section type, name and parent type as extras.
				if (section.getParentType() == 0) {
					Intent intent = new Intent(context,
							HotAudioListActivity.class);
					intent.putExtra("section_type",
							section.getType());
					intent.putExtra("section_name",
							section.getName());
					intent.putExtra("section_p_type",
							section.getParentType());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, AlbumListActivity.class);
					intent.putExtra("section_type",
							section.getType());
					intent.putExtra("section_name",
							section.getName());
					intent.putExtra("section_p_type",
							section.getParentType());
					context.startActivity(intent);
				}
				break;
			}
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Only parent types 0 and 1 have a case here; for any other type a grid tap starts
			// nothing.
			switch ((int) section.getParentType()) {
			case 0:
				Intent intent = new Intent();
				intent.putExtra("audio", (AudioItem) parent
						.getItemAtPosition(position));
				// the play list holds the audios of every section
				ArrayList<AudioItem> items = new ArrayList<AudioItem>();
				// Null audio lists are skipped, and audios are added section by section in list
				// order. For example, sections holding 2 and 3 audios give a play list of 5.
				for (int i = 0; i < items2.size(); i++) {
					List<AudioItem> temps = items2.get(i).getAudios();
					if (temps != null) {
						for (int j = 0; j < temps.size(); j++) {
							items.add(temps.get(j));
						}
					}
				}
				intent.putExtra("playList", items);
				intent.putExtra("orderPlay", true);
				intent.setClass(context, AudioPlayActivity.class);
				context.startActivity(intent);
				break;
			case 1:
				intent = new Intent();
				intent.putExtra("album",
						(Album) parent.getItemAtPosition(position));
				intent.setClass(context, AlbumDetailActivity.class);
				// With FLAG_ACTIVITY_CLEAR_TOP, an album detail screen already in the task is
				// brought forward and the activities above it are closed, instead of a new one
				// being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				break;

			}
		}
	}

	/**
	 * The type picks both the layout inflated in initView and the cast in bindData: 0 for
	 * AudioItem, 1 for Album. The two switches must agree, or the fields bindData uses stay null.
	 */
	class SectionAdapter<T> extends ViewHolderAdapter<T> {
		private int type;

		public SectionAdapter(List<T> items, int type) {
			super(items);
			this.type = type;
		}

		@Override
		protected BaseViewHolder<T> createViewHolder(int viewType) {
			return new SectionViewHolder();
		}

		class SectionViewHolder extends BaseViewHolder<T> {

			private ImageView headImage;
			private TextView signView;
			private ImageView albumHeadImage;
			private TextView albumSignView;
			private TextView albumNameView;
			private TextView albumCountView;

			@Override
			public void bindData(T item) {
				// Audio cells show the cover and formatted play count. Album cells also show the
				// name and audio count. The count is concatenated into a String so setText does
				// not treat the int as a resource id.
				switch (type) {
				case 0:
					AudioItem audioItem = (AudioItem) item;
					ImageLoader.getInstance().displayImage(audioItem.getCoverUrl(), headImage, R.drawable.ic_public_mr_audiopicture);
					signView.setText(StringUtils
							.formatCount(audioItem.getPlayCount()));
					break;
				case 1:
					Album album = (Album) item;
					ImageLoader.getInstance().displayImage(album.getCoverUrl(), albumHeadImage,
							ImageLoader.getInstance()
									.createOptions(R.drawable.icon_my_collect_default));
					albumSignView.setText(StringUtils.formatCount(album.getPlayCount()));
					albumNameView.setText(album.getName());
					albumCountView.setText("" + album.getAudioCount());
					break;
				}
			}

			@Override
			protected View initView() {
				View convertView = null;
				switch (type) {
				case 0:
					convertView = View.inflate(context,
							R.layout.itemview_findpagehotaudio, null);
					headImage = convertView
							.findViewById(R.id.iv_hotaudiohead);
					signView = convertView
							.findViewById(R.id.tv_hotaudiosign);
					break;
				case 1:
					convertView = View.inflate(context,
							R.layout.itemview_findpagehotalbum, null);
					albumHeadImage = convertView
							.findViewById(R.id.iv_hotalbumhead);
					albumSignView = convertView
							.findViewById(R.id.tv_hotalbumsign);
					albumNameView = convertView
							.findViewById(R.id.tv_hotalbumname);
					albumCountView = convertView.findViewById(R.id.tv_album_count);
					break;
				}
				return convertView;
			}
		}

	}

}
