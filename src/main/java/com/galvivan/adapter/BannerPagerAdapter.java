/*
 * Turns a list of banners into one page view each for a ViewPager and, on a tap, sends a click
 * report over the socket and then opens the screen for that banner's type. All page views are
 * inflated in the constructor and kept in viewList, so the page count is fixed once the adapter is
 * built. Each page's tag is its banner index, and the one shared listener uses it to read the
 * banner back from the same list. Every target screen gets the banner's related id, either wrapped
 * in an entity or as a plain extra.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.reporting.req.BannerClicksReq;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.activities.SpecialAlbumActivity;
import com.galvivan.activities.ToWebViewActivity;
import com.galvivan.activities.album.AlbumDetailActivity;
import com.galvivan.activities.freeflow.FreeFlowStateActivity;
import com.galvivan.activities.freeflow.FreeFlowTypeChooseActivity;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.activities.square.SquareActivity;
import com.galvivan.activities.topic.TopicDetailsActivity;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.db.FreeFlowDao;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.BannerItem;
import com.galvivan.entity.Notice;
import com.galvivan.entity.UserInfo;
import com.galvivan.protocol.SocketManager;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 发现页轮播图. One page view is built per banner in the constructor; a tap reports the click and
 * opens what the banner's type points at, with the banner's related id.
 */
public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Held by reference and read by index at tap time, so it must still hold the same banners at
     * the same indices as when the pages were built.
     */
    private ArrayList<BannerItem> banners;
    private Context context;
    /**
     * Page views in banner order: entry i is the page for banner i.
     */
    private ArrayList<View> viewList = new ArrayList<View>();

    public BannerPagerAdapter(ArrayList<BannerItem> banners, Context context) {
        this.banners = banners;
        this.context = context;
        // A single listener serves every page and tells them apart by the view tag.
        BannerOnClickListener listener = new BannerOnClickListener();
        for (int i = 0; i < banners.size(); i++) {
            View itemView = LayoutInflater.from(context).inflate(R.layout.mainpage_findfragment_vppicture_item, null);
            ImageView iv_loadpic = itemView.findViewById(R.id.iv_loadpic);
            // With a null URL no load is started, so the image view keeps whatever the layout
            // draws.
            if (banners.get(i).getImageUrl() != null) {
                ImageLoader.getInstance().displayImage(banners.get(i).getImageUrl(), iv_loadpic,
                        R.drawable.bg_public_loadbigpicture);
            }
            // The index is read back in onClick.
            itemView.setTag(i);
            itemView.setOnClickListener(listener);
            viewList.add(itemView);
        }
    }

    class BannerOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            BannerItem banner = banners.get((Integer) v.getTag());
            int type = (int) banner.getType();
            // The type is narrowed to int for the switch and widened back to long for the report,
            // so type 7 is sent as 7L.
            BannerClicksReq req = new BannerClicksReq.Builder().bannerId(banner.getBannerId()).bannerType((long) type).build();
            // The report goes out before any screen opens, for every type, including types the
            // switch below ignores.
            SocketManager.getInstance(context).sendRequest(-267194367, req.toByteArray(), null);
            Intent intent = new Intent();
            // Type 4 and any value outside 0 to 8 match no case, so the click is reported and
            // nothing opens.
            switch (type) {
                case 0:
                    // Only the album id is filled in; the detail screen receives an otherwise
                    // empty Album.
                    Album album = new Album();
                    album.setAlbumId(banner.getId());
                    intent.putExtra("album", album);
                    intent.setClass(context, AlbumDetailActivity.class);
                    // Only the album case sets CLEAR_TOP, so an AlbumDetailActivity already in the
                    // task is brought forward with the activities above it cleared.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                    break;
                case 1:
                    ActivityInfo square = new ActivityInfo();
                    square.setActivityId(banner.getId());
                    intent.putExtra("square", square);
                    intent.setClass(context, SquareActivity.class);
                    context.startActivity(intent);
                    break;
                case 2:
                    AudioItem audio = new AudioItem();
                    audio.setAudioId(banner.getId());
                    // The player gets a one-item play list holding just this audio.
                    ArrayList<AudioItem> playList = new ArrayList<AudioItem>();
                    playList.add(audio);
                    intent.putExtra("audio", audio);
                    intent.putExtra("playList", playList);
                    intent.setClass(context, AudioPlayActivity.class);
                    context.startActivity(intent);
                    break;
                case 3:
                    UserInfo user = new UserInfo();
                    user.setUserId(banner.getId());
                    intent.putExtra("user", user);
                    intent.setClass(context, UserHomePageActivity.class);
                    context.startActivity(intent);
                    break;
                case 5:
                    Notice topic = new Notice();
                    topic.setTopicId(banner.getId());
                    intent.putExtra("topicList", topic);
                    intent.setClass(context, TopicDetailsActivity.class);
                    context.startActivity(intent);
                    break;
                case 6:
                    // Type 6 passes the title and id as plain extras instead of an entity.
                    intent.putExtra("name", banner.getTitle());
                    intent.putExtra("dissertation_id", banner.getId());
                    intent.setClass(context, SpecialAlbumActivity.class);
                    context.startActivity(intent);
                    break;
                case 7:
                    // A banner with no URL opens nothing.
                    if (banner.getUri() != null) {
                        // The stored uri goes through BasicUtil.getHttpAdress before it is handed
                        // to the web view screen.
                        intent.putExtra("url", BasicUtil.getHttpAdress(banner.getUri()));
                        intent.setClass(context, ToWebViewActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case 8://流量专区
                    // A stored subscription opens its state screen, otherwise the type chooser.
                    Serializable freeFlowMessage = new FreeFlowDao(context).getLastSubscribeMessage();
                    if (freeFlowMessage != null) {
                        intent.setClass(context, FreeFlowStateActivity.class);
                        intent.putExtra("freeFlowMessage", freeFlowMessage);
                    } else {
                        intent.setClass(context, FreeFlowTypeChooseActivity.class);
                    }
                    context.startActivity(intent);
                    break;
            }
        }
    }

    @Override
    public int getCount() {
        // Counts the built views, not the current banners, so adding banners later adds no pages.
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cached view is added and returned as the page key, which isViewFromObject then
        // matches by identity.
        container.addView(viewList.get(position));
        return viewList.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view leaves only the container; it stays in viewList and is added again when the
        // page comes back.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
