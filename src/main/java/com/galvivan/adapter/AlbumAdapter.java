package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.entity.Album;
import com.galvivan.presenters.activity.MapCallbacks;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringTools;

import java.util.List;

/**
 * Album rows in one of two looks. TYPE_MINE shows an album the user owns with its count of new
 * audios; TYPE_SUBSCRIBE shows a found album with a subscribe toggle whose changes go through the
 * presenter.
 */
public class AlbumAdapter extends BaseAdapter {

    public static final int TYPE_MINE = 0;
    public static final int TYPE_SUBSCRIBE = 1;

    /**
     * Held by reference, so the caller refills it and calls notifyDataSetChanged.
     */
    private List<Album> albums;
    private Context context;
    private int type;
    private MapCallbacks.MapUpdater presenter;
    /**
     * Whether tapping an already subscribed album cancels the subscription. When false such taps
     * change nothing.
     */
    private boolean isCancel;

    public AlbumAdapter(Context context, List<Album> albums, int type) {
        this.context = context;
        this.albums = albums;
        this.type = type;
    }

    public AlbumAdapter(List<Album> albums, MapCallbacks.MapUpdater presenter, Context context, boolean isCancel) {
        this.albums = albums;
        this.presenter = presenter;
        this.context = context;
        this.isCancel = isCancel;
        this.type = TYPE_SUBSCRIBE;
    }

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            if (type == TYPE_SUBSCRIBE) {
                convertView = LayoutInflater.from(context).inflate(R.layout.itemview_trends_subscribe_recommended, null);
                viewHolder.albumCover = convertView.findViewById(R.id.albumCoverRecommended);
                viewHolder.albumName = convertView.findViewById(R.id.subscriptionNameRecommended);
                viewHolder.albumDesc = convertView.findViewById(R.id.subscriptionDescriptionRecommended);
                viewHolder.audienceCount = convertView.findViewById(R.id.txtsubscriptionAudienceCountRecommended);
                viewHolder.voiceCount = convertView.findViewById(R.id.txtsubscriptionTrendsRecommended);
                viewHolder.btnSubscribe = convertView.findViewById(R.id.btnsubscriptionJoinRecommended);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.itemview_trends_subscribe_mine, null);
                viewHolder.albumCover = convertView.findViewById(R.id.albumCover);
                viewHolder.albumName = convertView.findViewById(R.id.subscriptionName);
                viewHolder.albumDesc = convertView.findViewById(R.id.subscriptionDescription);
                viewHolder.audienceCount = convertView.findViewById(R.id.txtsubscriptionAudienceCount);
                viewHolder.voiceCount = convertView.findViewById(R.id.txtsubscriptionTrends);
                viewHolder.updateCount = convertView.findViewById(R.id.tv_update_vioce_count);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final Album album = albums.get(position);
        // The default cover is set first, so a recycled row never shows the previous album's.
        viewHolder.albumCover.setImageResource(R.drawable.icon_public_voice_album);
        if (album.getCoverUrl() != null && album.getCoverUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(album.getCoverUrl(), viewHolder.albumCover);
        }
        viewHolder.albumName.setText(album.getName());
        viewHolder.albumDesc.setText(album.getDescription());
        // Appending "" keeps setText from reading the count as a string resource id.
        viewHolder.audienceCount.setText(StringTools.showThousandCount(album.getSubscribeCount()));
        viewHolder.voiceCount.setText(album.getAudioCount() + "");

        if (type == TYPE_SUBSCRIBE) {
            bindSubscribe(viewHolder.btnSubscribe, album);
        } else {
            // Shown only for a count above 0, e.g. 3 gives "3条更新".
            if (album.getNewCount() > 0) {
                viewHolder.updateCount.setVisibility(View.VISIBLE);
                viewHolder.updateCount.setText(album.getNewCount() + "条更新");
            } else {
                viewHolder.updateCount.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private void bindSubscribe(Button btnSubscribe, final Album album) {
        if (album.isSubscribed()) {
            btnSubscribe.setBackgroundResource(R.drawable.icon_trends_alreadyadd);
        } else {
            btnSubscribe.setBackgroundResource(R.drawable.icon_trends_add);
        }
        // The toggle is hidden on the current user's own albums.
        if (album.getUserId() == AppApplication.currentUser.getUserId()) {
            btnSubscribe.setVisibility(View.GONE);
        } else {
            btnSubscribe.setVisibility(View.VISIBLE);
        }
        btnSubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to login and nothing else happens.
                if (isTourist()) {
                    return;
                }
                // State and count change locally before the presenter call, so the row shows
                // the result at once: a count of 10 becomes 11 on subscribe and 10 again on cancel.
                if (!album.isSubscribed()) {
                    album.setSubscribed(true);
                    album.setSubscribeCount(album.getSubscribeCount() + 1);
                    presenter.update(album);
                } else if (isCancel) {
                    album.setSubscribed(false);
                    album.setSubscribeCount(album.getSubscribeCount() - 1);
                    presenter.remove(album);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * A guest is a logged-out user or user id 0. It starts LoginActivity with into_type 1 and
     * returns true.
     */
    private boolean isTourist() {
        if (!AppConfig.isLogin || AppApplication.currentUser.getUserId() == 0) {
            Intent intent = new Intent();
            intent.putExtra("into_type", 1);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    class ViewHolder {
        private ImageView albumCover;
        private TextView albumName;
        private TextView albumDesc;
        private TextView audienceCount;
        private TextView voiceCount;
        private TextView updateCount;
        private Button btnSubscribe;
    }
}
