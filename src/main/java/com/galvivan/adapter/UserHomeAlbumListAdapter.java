/*
 * Lists albums for a user home page, with one row per Album showing its cover, name, description,
 * subscriber count and voice count. Rows are recycled through a ViewHolder kept as the view's tag.
 * The list is held by reference, so changes the caller makes appear after notifyDataSetChanged.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Album;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.StringTools;

import java.util.ArrayList;

	public class UserHomeAlbumListAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Album> mList;
	
	/**
	 * The list is kept, not copied, and must be non-null because getCount calls size on it.
	 */
	public UserHomeAlbumListAdapter(Context context, ArrayList<Album> list) {
		mContext = context;
		mList = list;
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The holder is built once per inflated view, and recycled views hand it back through
		// getTag.
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.itemview_user_home_album, null);
			holder.mTvAlbumSign = convertView.findViewById(R.id.tv_album_sign);
			holder.mTvSubscribeNum = convertView.findViewById(R.id.tv_subscribe_num);
			holder.mTvAlbumAudioNum = convertView.findViewById(R.id.tv_album_audio_num);
			holder.mIvAlbumHead = convertView.findViewById(R.id.iv_album_head);
			holder.mRlCollect = convertView.findViewById(R.id.rl_collect);
			holder.mTvAlbumName = convertView.findViewById(R.id.tv_album_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}

		Album list = mList.get(position);
		// The default head image is set first so that a reused row never shows the previous
		// album's cover, either while the new cover loads or when this album has none.
		holder.mIvAlbumHead.setImageResource(R.drawable.ic_public_mr_headpicture);
		// The image loader is called only for a non-null, non-empty cover URL.
		if(list.getAlbum_cover()!=null&&list.getAlbum_cover().length()>0){
			ImageLoader.getInstance().displayImage(list.getAlbum_cover(), holder.mIvAlbumHead);
		}
		holder.mTvAlbumSign.setText(list.getAlbum_desc());
		// The ""+ concatenation turns the formatter's result into a String for setText.
		holder.mTvSubscribeNum.setText(""+StringTools.showThousandCount(list.getSubscribe_count()));
		holder.mTvAlbumName.setText(list.getAlbum_name());
		holder.mTvAlbumAudioNum.setText(""+StringTools.showThousandCount(list.getAlbum_voice_count()));

		return convertView;
	}


	class ViewHolder{
		private ImageView mIvAlbumHead;
		private TextView mTvAlbumName;
		private TextView mTvAlbumSign;
		private TextView mTvSubscribeNum;
		private RelativeLayout mRlCollect;
		private TextView mTvAlbumAudioNum;

	}
	private void updataView(){
		notifyDataSetChanged();
	}

}
