/*
 * Two caller-owned lists, subscriptions and then recommendations, are copied into one flat items
 * list. Each item is drawn with one of five layouts chosen by Article.type. Because
 * getItemViewType returns that same type, the ListView only offers a recycled row of the matching
 * layout, so each case can cast the view's tag without checking. A subscribe tap goes through
 * isTourist, a network check and then AlbumPresenter. The LoadingDialog it shows is created lazily
 * here and handed out through getLoadingDialog.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import com.galvivan.bean.Article;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.entity.Album;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.library.utils.NetworkUtil;
import com.galvivan.presenters.AlbumPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.AppConfig;
import com.galvivan.util.StringTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态订阅: the user's subscriptions followed by recommended albums in one list. An article's type
 * picks its row: 0 recommendation head, 1 own album, 2 recommended album with a subscribe button,
 * 3 head of the own albums, 4 the empty or guest hint.
 */
public class SubscribeAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Owned by the caller. It is copied into items only in the constructor and in
     * notifyDataSetChanged, so changes show only after that call.
     */
    private List<Article> mySubscriptions;
    private List<Article> recommendedAlbums;
    /**
     * Both source lists, subscriptions first, rebuilt by notifyDataSetChanged.
     */
    private List<Article> items = new ArrayList<Article>();
    /**
     * Sends the actual subscription. The adapter only passes it the tapped album.
     */
    private AlbumPresenter albumPresenter;
    /**
     * Created on the first subscribe tap and reused for later taps.
     */
    private LoadingDialog loadingDialog;

    public SubscribeAdapter(Context context, List<Article> mySubscriptions, List<Article> recommendedAlbums, AlbumPresenter albumPresenter) {
        this.mContext = context;
        this.mySubscriptions = mySubscriptions;
        this.recommendedAlbums = recommendedAlbums;
        this.albumPresenter = albumPresenter;
        // Same order as notifyDataSetChanged, so positions run subscriptions first. For example, 2
        // subscriptions and 3 recommendations fill positions 0–1 and then 2–4.
        items.addAll(mySubscriptions);
        items.addAll(recommendedAlbums);
    }

    /**
     * Callers change the two source lists and then call this, which copies them into the shown
     * list again.
     */
    @Override
    public void notifyDataSetChanged() {
        // Clearing first stops repeated calls from appending duplicates. The super call comes last
        // so the ListView reads the rebuilt list.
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // The ListView requires every item view type to be below this count, so each Article.type
        // must lie between 0 and 4.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // The type is returned as is, which makes the ListView hand getView only recycled rows of
        // the same layout.
        return items.get(position).type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Article article = items.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Types 0 and 3 are fixed header layouts with nothing to bind. Any type other than 0 to 3
        // falls through to the hint row in default.
        switch (article.type) {
            case 0:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.itemview_trends_subscribe_head_recommended, null);
                }
                break;
            case 1:
                AlbumHolder mine;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.itemview_trends_subscribe_mine, null);
                    mine = new AlbumHolder();
                    mine.albumCover = convertView.findViewById(R.id.albumCover);
                    mine.albumName = convertView.findViewById(R.id.subscriptionName);
                    mine.description = convertView.findViewById(R.id.subscriptionDescription);
                    mine.audienceCount = convertView.findViewById(R.id.txtsubscriptionAudienceCount);
                    mine.voiceCount = convertView.findViewById(R.id.txtsubscriptionTrends);
                    mine.updateCount = convertView.findViewById(R.id.tv_update_vioce_count);
                    convertView.setTag(mine);
                } else {
                    mine = (AlbumHolder) convertView.getTag();
                }
                // bindAlbum fills the fields both album layouts share. The update count exists
                // only in this layout, so it is set here on every bind, including recycled rows.
                bindAlbum(mine, article.getAlbum());
                // Shown only for a count above 0, e.g. 3 gives "3条更新".
                if (article.getAlbum().getUpdateCount() > 0) {
                    mine.updateCount.setVisibility(View.VISIBLE);
                    mine.updateCount.setText(article.getAlbum().getUpdateCount() + "条更新");
                } else {
                    mine.updateCount.setVisibility(View.GONE);
                }
                break;
            case 2:
                AlbumHolder recommended;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.itemview_trends_subscribe_recommended, null);
                    recommended = new AlbumHolder();
                    recommended.albumCover = convertView.findViewById(R.id.albumCoverRecommended);
                    recommended.albumName = convertView.findViewById(R.id.subscriptionNameRecommended);
                    recommended.description = convertView.findViewById(R.id.subscriptionDescriptionRecommended);
                    recommended.audienceCount = convertView.findViewById(R.id.txtsubscriptionAudienceCountRecommended);
                    recommended.voiceCount = convertView.findViewById(R.id.txtsubscriptionTrendsRecommended);
                    recommended.btnSubscribe = convertView.findViewById(R.id.btnsubscriptionJoinRecommended);
                    // The friends hint is hidden once at inflation, and nothing here shows it
                    // again.
                    convertView.findViewById(R.id.subscriptionFriendsHint).setVisibility(View.GONE);
                    convertView.setTag(recommended);
                } else {
                    recommended = (AlbumHolder) convertView.getTag();
                }
                bindAlbum(recommended, article.getAlbum());
                // A final copy for the listener. The listener is replaced on each bind, so a
                // recycled button subscribes to the album the row now shows.
                final Album album = article.getAlbum();
                recommended.btnSubscribe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subscribe(album);
                    }
                });
                break;
            case 3:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.itemview_trends_subscribe_head_mine, null);
                }
                break;
            default:
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.itemview_trends_circle_head_tourist, null);
                    // The layout's original text is saved in the view's tag at inflation. It can
                    // then be restored when the same row is bound for a signed-in user after
                    // showing the guest text.
                    convertView.setTag(((TextView) convertView.findViewById(R.id.tv_circle_subscribe_head)).getText());
                }
                // Guests get the login hint; otherwise the layout's own text is put back.
                if (isTourist()) {
                    ((TextView) convertView.findViewById(R.id.tv_circle_subscribe_head))
                            .setText(mContext.getResources().getString(R.string.subscibe_head_tourist));
                } else {
                    ((TextView) convertView.findViewById(R.id.tv_circle_subscribe_head))
                            .setText((CharSequence) convertView.getTag());
                }
                break;
        }
        return convertView;
    }

    private void bindAlbum(AlbumHolder holder, Album album) {
        holder.albumName.setText(album.getName());
        // TextUtils.isEmpty covers both null and "". A description of only spaces passes this
        // check but becomes empty after trim.
        if (!TextUtils.isEmpty(album.getDescription())) {
            holder.description.setText(album.getDescription().trim());
        } else {
            holder.description.setText("");
        }
        // The subscriber count goes through StringTools.showThousandCount, while the audio count
        // is shown as a plain decimal.
        holder.audienceCount.setText(StringTools.showThousandCount(album.getSubscribeCount()));
        holder.voiceCount.setText(String.valueOf(album.getAudioCount()));
        // This call runs for every album, whatever the cover URL is, with the default album icon
        // passed as the third argument.
        ImageLoader.getInstance().displayImage(album.getCoverUrl(), holder.albumCover, R.drawable.icon_public_voice_album);
    }

    /**
     * Guests are sent to login. Otherwise, when online, the waiting dialog shows and the presenter
     * subscribes; the screen dismisses the dialog when the answer comes.
     */
    private void subscribe(Album album) {
        // The guest check comes before the network check, so a guest is sent to login even while
        // offline.
        if (isTourist()) {
            Intent intent = new Intent();
            intent.setClass(mContext, LoginActivity.class);
            mContext.startActivity(intent);
        } else if (NetworkUtil.checkNetworkState(mContext)) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(mContext);
            }
            loadingDialog.setMessage("订阅中");
            loadingDialog.show();
            // Nothing here changes the lists or the row after the request is sent.
            albumPresenter.subscribe(album);
        } else {
            ToastUtil.show(mContext, R.string.networkerror);
        }
    }

    private boolean isTourist() {
        // A user id of 0 or a false isLogin flag counts as a guest. AppApplication.currentUser
        // must not be null when this runs.
        return AppApplication.currentUser.getUserId() == 0 || !AppConfig.isLogin;
    }

    /**
     * Null until the first subscribe tap has created it.
     */
    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    /**
     * Shared by types 1 and 2. updateCount is only looked up for type 1 and btnSubscribe only for
     * type 2, so the other field stays null in each.
     */
    class AlbumHolder {
        ImageView albumCover;
        TextView albumName;
        TextView description;
        TextView audienceCount;
        TextView voiceCount;
        TextView updateCount;
        Button btnSubscribe;
    }
}
