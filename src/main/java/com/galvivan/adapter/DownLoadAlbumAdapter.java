/*
 * Shows the locally downloaded albums as list rows, one per DownLoadAlbum, with cover, name and
 * downloaded count. The adapter does not act on taps itself: a row tap posts message 255 with that
 * album to the Handler from the caller, and a delete confirmed in a CustomDialog posts message 90
 * with the album to delete. The list is kept by reference, so the owner edits it and refreshes the
 * adapter, and a single shared delete listener finds the row from the button's tag.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.db.DownLoadAlbum;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 本地专辑适配器
 */
public class DownLoadAlbumAdapter extends BaseAdapter {
	/**
	 * Kept by reference, not copied, so getCount and getView always read the owner's current
	 * contents.
	 */
	private ArrayList<DownLoadAlbum> list;
	private Context mContext;
	/**
	 * May be null, in which case row taps and confirmed deletes do nothing.
	 */
	private Handler handler;

	/**
	 * One instance serves every row, which is why each delete button carries its row index in its
	 * tag.
	 */
	private DeleteAlbumOnClick deleteAlbumOnClick;

	public DownLoadAlbumAdapter(Context context,
			ArrayList<DownLoadAlbum> paramList, Handler handler) {
		this.mContext = context;
		this.list = paramList;
		this.handler = handler;

		deleteAlbumOnClick = new DeleteAlbumOnClick();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolders viewHolder = null;
		// Rows are recycled: child views are looked up once at inflation and cached in the view's
		// tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.itemview_downloadalbum, null);
			viewHolder = new ViewHolders();
			viewHolder.iv_downloadalbumicon = convertView
					.findViewById(R.id.iv_downloadalbumicon);
			viewHolder.tv_downloadalbumname = convertView
					.findViewById(R.id.tv_downloadalbumname);
			viewHolder.tv_downednum = convertView
					.findViewById(R.id.tv_downednum);

			viewHolder.layout_downloadalbumlayout = convertView
					.findViewById(R.id.layout_downloadalbumlayout);

			viewHolder.ibtn_deletedownloadalbum = convertView.findViewById(R.id.ibtn_deletedownloadalbum);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolders) convertView.getTag();
		}

		final DownLoadAlbum album = list.get(position);
		// The default icon is set before the cover check so that a recycled row does not keep the
		// previous album's cover when this album has none.
		viewHolder.iv_downloadalbumicon
				.setImageResource(R.drawable.icon_public_voice_album);
		if (album.getAlbum_cover() != null
				&& album.getAlbum_cover().length() > 0) {
			viewHolder.iv_downloadalbumicon.setTag(album.getAlbum_cover());
			ImageLoader.getInstance().displayImage(album.getAlbum_cover(),
					viewHolder.iv_downloadalbumicon,
					R.drawable.icon_public_voice_album);
		}
		viewHolder.tv_downloadalbumname.setText(album.getAlbum_name());
		viewHolder.tv_downednum.setText("已经下载了" + album.getDownloaded_num()
				+ "个声音");

		// Rewritten on every bind because a recycled button may have carried another row's index.
		viewHolder.ibtn_deletedownloadalbum.setTag(position);
		viewHolder.ibtn_deletedownloadalbum.setOnClickListener(deleteAlbumOnClick);

		// A new listener per bind captures this row's album directly, unlike the delete button,
		// which resolves its album by index.
		viewHolder.layout_downloadalbumlayout
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						if (handler != null) {
							Message tempMsg = handler.obtainMessage();
							tempMsg.what = 255;
							tempMsg.obj = album;
							handler.sendMessage(tempMsg);
						}
					}
				});

		return convertView;
	}

	class ViewHolders {
		private ImageView iv_downloadalbumicon;
		private TextView tv_downloadalbumname;
		private TextView tv_downednum;
		private RelativeLayout layout_downloadalbumlayout;
		private ImageButton ibtn_deletedownloadalbum;
	}

	/**
	 * 删除专辑监听器
	 */
	class DeleteAlbumOnClick implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the index is captured here; the album itself is read from the list when the
			// user confirms.
			final int position = (Integer) (v.getTag());
			final CustomDialog dialog = new CustomDialog(mContext);
			dialog.setTitle("提示");
			dialog.setMessage("删除该专辑？");
			dialog.setButtonNeutralOnClick(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
					if (handler != null) {
						Message mes = handler.obtainMessage();
						mes.what = 90;
						mes.obj = list.get(position);
						handler.sendMessage(mes);
					}
				}
			});
			dialog.show();
		}
	}
}
