/*
 * Shows downloaded albums as list rows and hands user actions back to the owning screen through a
 * Handler instead of acting on them itself. getView inflates a row once, caches its views in the
 * inner ViewHolder stored as the row's tag, and on each call rebinds cover, name and downloaded
 * count. It also replaces both click listeners so they capture the current DownloadTask. Opening
 * is reported straight away, while deleting goes through a MessageDialog first; both paths end in
 * sendToHandler.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.MessageDialog;
import com.galvivan.entity.DownloadTask;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 已下载专辑. A row tap sends the handler message 255 and a confirmed delete message 90, each with
 * the row's DownloadTask.
 */
public class DownAlbumAdapter extends BaseAdapter {

    private static final int OPEN_ALBUM_CODE = 255;
    private static final int DELETE_ALBUM_CODE = 90;

    private Context context;
    /**
     * Held by reference, so the owner refills it and calls notifyDataSetChanged.
     */
    private List<DownloadTask> list;
    private Handler handler;

    /**
     * Nothing passed in is copied. The handler may be null, in which case sendToHandler drops
     * every open and delete action.
     */
    public DownAlbumAdapter(Context context, List<DownloadTask> list, Handler handler) {
        this.context = context;
        this.list = list;
        this.handler = handler;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent means the root's XML layout parameters are not applied
            // against the list; the ListView gives the row its own.
            convertView = LayoutInflater.from(context).inflate(R.layout.itemview_downloadalbum, null);
            viewHolder.iv_downloadalbumicon = convertView.findViewById(R.id.iv_downloadalbumicon);
            viewHolder.tv_downloadalbumname = convertView.findViewById(R.id.tv_downloadalbumname);
            viewHolder.tv_downednum = convertView.findViewById(R.id.tv_downednum);
            viewHolder.layout_downloadalbumlayout = convertView.findViewById(R.id.layout_downloadalbumlayout);
            viewHolder.ibtn_deletedownloadalbum = convertView.findViewById(R.id.ibtn_deletedownloadalbum);
            // The tag lets a recycled convertView skip the five findViewById lookups and take the
            // else branch below.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final DownloadTask album = list.get(position);
        // The default icon is set first, so a recycled row never shows another album's cover.
        viewHolder.iv_downloadalbumicon.setImageResource(R.drawable.icon_public_voice_album);
        // A null or empty cover URL skips the loader, leaving the default icon set just above.
        if (album.getCoverUrl() != null && album.getCoverUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(album.getCoverUrl(), viewHolder.iv_downloadalbumicon,
                    R.drawable.icon_public_voice_album);
        }
        viewHolder.tv_downloadalbumname.setText(album.getAlbumName());
        // The count is joined into the label text, e.g. a count of 3 gives 已经下载了3个声音.
        viewHolder.tv_downednum.setText("已经下载了" + album.getDownloadedCount() + "个声音");

        // Listeners are replaced on every bind because album is captured per call, so a recycled
        // row reports the album it now shows rather than the one it was built for.
        viewHolder.layout_downloadalbumlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToHandler(OPEN_ALBUM_CODE, album);
            }
        });
        viewHolder.ibtn_deletedownloadalbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(context);
                dialog.setTitle("提示");
                dialog.setMessage("删除该专辑？");
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Only the positive listener sends the delete message; it closes the
                        // dialog first.
                        sendToHandler(DELETE_ALBUM_CODE, album);
                    }
                });
                dialog.show();
            }
        });
        return convertView;
    }

    /**
     * obtainMessage takes a Message from the handler's pool with this handler already set as its
     * target. what and obj then carry the action code and album.
     */
    private void sendToHandler(int what, DownloadTask album) {
        if (handler != null) {
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.obj = album;
            handler.sendMessage(msg);
        }
    }

    /**
     * Per-row cache of the five views found once at inflate time, kept as the row's tag.
     */
    class ViewHolder {
        private ImageView iv_downloadalbumicon;
        private TextView tv_downloadalbumname;
        private TextView tv_downednum;
        private RelativeLayout layout_downloadalbumlayout;
        private ImageButton ibtn_deletedownloadalbum;
    }
}
