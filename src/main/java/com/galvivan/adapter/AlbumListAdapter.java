/*
 * Lists albums with cover, name, description, subscriber count and voice count, plus a subscribe
 * button. The button is hidden on albums owned by the current user. Tapping it first checks login:
 * guests are sent to LoginActivity and nothing else happens. Otherwise the album's subscribe state
 * and count are changed locally at once, the matching presenter call is made, and the list is
 * redrawn. Unsubscribing by tapping a subscribed album happens only when the adapter was built
 * with isCancel true.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.presenters.interfaces.SearchAlbum;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;

public class AlbumListAdapter extends BaseAdapter {
    /**
     * When false, tapping an already subscribed album leaves it subscribed; when true, the same
     * tap unsubscribes.
     */
    private boolean isCancel = false;
    private SearchAlbum.IPresenter mPresenter;
    private ArrayList<Album> albumList;
    private Context context;

    public AlbumListAdapter(ArrayList<Album> albumList, SearchAlbum.IPresenter mPresenter,
            Context context, boolean isCancel) {
        super();
        this.albumList = albumList;
        this.mPresenter = mPresenter;
        this.context = context;
        this.isCancel = isCancel;
    }

    @Override
    public int getCount() {
        return albumList.size();
    }

    @Override
    public Object getItem(int position) {
        return albumList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.itemview_trends_subscribe_recommended, null);
            viewHolder.albumCoverRecommended = convertView
                    .findViewById(R.id.albumCoverRecommended);
            viewHolder.btnsubscriptionJoinRecommended = convertView
                    .findViewById(R.id.btnsubscriptionJoinRecommended);
            viewHolder.subscriptionNameRecommended = convertView
                    .findViewById(R.id.subscriptionNameRecommended);
            viewHolder.subscriptionDescriptionRecommended = convertView
                    .findViewById(R.id.subscriptionDescriptionRecommended);
            viewHolder.txtsubscriptionAudienceCountRecommended = convertView
                    .findViewById(R.id.txtsubscriptionAudienceCountRecommended);
            viewHolder.txtsubscriptionTrendsRecommended = convertView
                    .findViewById(R.id.txtsubscriptionTrendsRecommended);
            viewHolder.layout_albumlayout = convertView
                    .findViewById(R.id.layout_albumlayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (albumList != null && albumList.size() > 0) {
            final Album album = albumList.get(position);
            if (album.getAlbum_cover() != null
                    && album.getAlbum_cover().length() > 0) {
                ImageLoader.getInstance().displayImage(album.getAlbum_cover(),
                        viewHolder.albumCoverRecommended);
            }
            viewHolder.subscriptionNameRecommended.setText(album.getAlbum_name());
            viewHolder.subscriptionDescriptionRecommended.setText(album.getAlbum_desc());
            viewHolder.txtsubscriptionAudienceCountRecommended.setText(album.getSubscribe_count()
                    + "");
            viewHolder.txtsubscriptionTrendsRecommended
                    .setText(album.getAlbum_voice_count() + "");
            viewHolder.layout_albumlayout.setTag(position);
            // The button background is chosen from the state on every bind, so a recycled row
            // shows the current album's state.
            if (!album.getSubscribe_state()) {
                viewHolder.btnsubscriptionJoinRecommended
                        .setBackgroundResource(R.drawable.icon_trends_add);
            } else {
                viewHolder.btnsubscriptionJoinRecommended
                        .setBackgroundResource(R.drawable.icon_trends_alreadyadd);
            }
            // Own albums cannot be subscribed to, so their button is hidden. Visibility is set on
            // both branches for recycled rows.
            if (album.getUserId() == AppApplication.consumer.getUserId()) {
                viewHolder.btnsubscriptionJoinRecommended.setVisibility(View.GONE);
            } else {
                viewHolder.btnsubscriptionJoinRecommended.setVisibility(View.VISIBLE);
            }
            viewHolder.btnsubscriptionJoinRecommended.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // initHeadByTourist both tests and acts: a true result has already started the
                    // login screen, so nothing more is done.
                    if (!initHeadByTourist()) {
                        // 订阅专辑 数据处理
                        if (!album.getSubscribe_state()) {
                            // The local model changes before the presenter call, so the row shows
                            // the new state and count immediately. For example, a count of 10
                            // becomes 11 and the icon switches to the subscribed one.
                            album.setSubscribe_state(true);
                            album.setSubscribe_count(album.getSubscribe_count() + 1);
                            mPresenter.getSubscribeAlbum(album);
                        } else {
                            // Unsubscribing lowers the count by one, so 11 returns to 10, then
                            // asks the presenter to cancel.
                            if (isCancel) {
                                if (album.getSubscribe_state()) {
                                    album.setSubscribe_state(false);
                                    album.setSubscribe_count(album.getSubscribe_count() - 1);
                                    mPresenter.getCancelSubscribeAlbum(album);
                                }
                            }
                        }
                        // Runs in every non-guest branch, including a tap on a subscribed album
                        // with isCancel false, where nothing changed.
                        updataView();
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * 更新视图
     */
    private void updataView() {
        notifyDataSetChanged();
    }

    /**
     * 是否是游客，如果是登入提示跳转
     */
    private boolean initHeadByTourist() {
        boolean isTourist = false;
        // A user id of 0 counts as a guest even when the login flag is set.
        if (!AppConfig.isLogin || AppApplication.consumer.getUserId() == 0) {
            Intent intent = new Intent();
            // into_type 1 is passed to LoginActivity unexplained; its meaning is defined by that
            // activity.
            intent.putExtra("into_type", 1);
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            isTourist = true;
        }
        return isTourist;
    }

    class ViewHolder {
        private ImageView albumCoverRecommended;
        private TextView subscriptionNameRecommended;
        private TextView subscriptionDescriptionRecommended;
        private TextView txtsubscriptionTrendsRecommended;
        private TextView txtsubscriptionAudienceCountRecommended;
        private Button btnsubscriptionJoinRecommended;
        private RelativeLayout layout_albumlayout;
    }
}
