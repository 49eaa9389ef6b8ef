/*
 * Shows a fixed set of banner pictures in a ViewPager and turns a tap on one into a click report
 * plus a screen change. The constructor inflates one view per banner up front, loads its picture,
 * tags it with the banner's index and gives every view one shared listener. After that the pager
 * only attaches and detaches those prebuilt views by position. On a tap, the listener reads the
 * index from the view's tag and looks up that banner in mBanners. It then sends a click report
 * through SocketManager and uses the banner's type to choose which screen to open.
 */
package com.galvivan.adapter;

import Jjd.messagePush.vo.reporting.req.BannerClicksReq;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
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
import com.galvivan.bean.Album;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Banner;
import com.galvivan.bean.Square;
import com.galvivan.bean.TopicList;
import com.galvivan.bean.Users;
import com.galvivan.db.FreeFlowDao;
import com.galvivan.db.FreeFlowMessage;
import com.galvivan.protocol.SocketManager;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.BasicUtil;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {

    /**
     * This is the caller's list itself, not a copy. The index tags set in the constructor are
     * positions in it, so reordering or shrinking it afterwards makes taps resolve to other
     * banners or fail the lookup.
     */
    private ArrayList<Banner> mBanners;
    private Context context;
    /**
     * Prebuilt pages in banner order. Its size is the page count, so banners added to mBanners
     * later never get a page.
     */
    private ArrayList<View> viewList = new ArrayList<View>();

    class PicOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The tag is the banner index set in the constructor, for example 2 for the third
            // banner.
            int id = (int) v.getTag();
            Intent intent = new Intent();
            // If the lookup fails, no click report is sent and nothing opens.
            int type = -1;
            try {
                type = (int) mBanners.get(id).getType();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
                return;
            }
            // The report goes out for every tap whose lookup succeeds, before the switch. A type
            // with no case here, such as 4 or anything above 8, is still reported but opens
            // nothing.
            BannerClicksReq req = new BannerClicksReq.Builder().bannerId(mBanners.get(id).getBannerId()).bannerType((long) type).build();
            SocketManager.getInstance(context).sendRequest(-267194367, req.toByteArray(), null);
            // Most cases build a bare bean that holds only the banner's rel_id, plus the
            // forwarding user for audio, and pass it as an extra.
            switch (type) {
                case 0:
                    Album album = new Album();
                    album.setAlbumId(mBanners.get(id).getRel_id());
                    intent.putExtra("album", album);
                    intent.setClass(context, AlbumDetailActivity.class);
                    // If an album detail screen is already in the task, the screens above it are
                    // closed so it comes to the front instead of being stacked again.
                    intent.setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
                    );
                    context.startActivity(intent);
                    break;
                case 1:
                    Square square = new Square();
                    square.setActivityId(mBanners.get(id).getRel_id());
                    intent.putExtra("square", square);
                    intent.setClass(context, SquareActivity.class);
                    context.startActivity(intent);
                    break;
                case 2:
                    Audio audio = new Audio();
                    audio.setVoiceId(mBanners.get(id).getRel_id());
                    audio.setForwardUserId(mBanners.get(id).getForwardUserId());
                    intent.putExtra("audio", audio);
                    // The player receives a one-item play list holding only this audio.
                    ArrayList<Audio> playList = new ArrayList<Audio>();
                    playList.add(audio);
                    intent.putExtra("playList", playList);
                    intent.setClass(context, AudioPlayActivity.class);
                    context.startActivity(intent);
                    break;
                case 3:
                    Users user = new Users();
                    user.setUserId(mBanners.get(id).getRel_id());
                    intent.putExtra("user", user);
                    intent.setClass(context, UserHomePageActivity.class);
                    context.startActivity(intent);
                    break;
                case 5:
                    TopicList topic = new TopicList();
                    topic.setTopic_id(mBanners.get(id).getRel_id());
                    intent.putExtra("topicList", topic);
                    intent.setClass(context, TopicDetailsActivity.class);
                    context.startActivity(intent);
                    break;
                case 6:
                    intent.putExtra("name",mBanners.get(id).getTopic_name());
                    intent.putExtra("dissertation_id", mBanners.get(id).getRel_id());
                    intent.setClass(context, SpecialAlbumActivity.class);
                    context.startActivity(intent);
                    break;
                case 7:
                    // With no URL, the tap is reported but nothing opens.
                    if (mBanners.get(id).getBannerUrl() != null) {
                        intent.putExtra("url", BasicUtil.getHttpAdress(mBanners.get(id).getBannerUrl()));
                        intent.setClass(context, ToWebViewActivity.class);
                        context.startActivity(intent);
                    }
                    break;
                case 8://流量专区
                    // Opens the status screen with the last stored subscription record if there is
                    // one, otherwise the type-choosing screen. A new intent replaces the unused
                    // one built above.
                    FreeFlowDao freeDao = new FreeFlowDao(context);
                    FreeFlowMessage mFreeFlowMessage = freeDao.getLastSubscribeMessage();
                    if (mFreeFlowMessage != null) {
                        intent = new Intent(context, FreeFlowStateActivity.class);
                        intent.putExtra("freeFlowMessage", mFreeFlowMessage);
                    } else {
                        intent = new Intent(context, FreeFlowTypeChooseActivity.class);
                    }
                    context.startActivity(intent);
                    break;
            }
        }
    }

    public ViewPagerAdapter(ArrayList<Banner> banners, Context context) {
        this.mBanners = banners;
        this.context = context;
        PicOnClickListener picListener = new PicOnClickListener();
        for (int i = 0; i < banners.size(); i++) {
            // With a null parent, the layout_ attributes on the item's root are not applied.
            View itemView = LayoutInflater.from(this.context).inflate(R.layout.mainpage_findfragment_vppicture_item, null);
            ImageView iv_loadpic = itemView.findViewById(R.id.iv_loadpic);
            // Banners without a path get no image request.
            if (banners.get(i).getPath() != null) {
                ImageLoader.getInstance().displayImage(
                    banners.get(i).getPath(), iv_loadpic, R.drawable.bg_public_loadbigpicture);
            }
            // Stores the index so the shared listener can find the banner. Position i in viewList
            // matches position i in mBanners.
            itemView.setTag(i);
            itemView.setOnClickListener(picListener);
            viewList.add(itemView);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in viewList, and instantiateItem adds it again when the
        // page comes back.
        container.removeView((View) object); //删除页卡
    }

    @Override
    public int getCount() {  //这个方法用来返回页卡的数量
        return viewList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        try {
            // Any exception from addView, for example for a view that still has a parent, is
            // ignored, and the same view is still returned as the page key.
            container.addView(viewList.get(position)); //添加页卡
        } catch (Exception e) {
        }
        return viewList.get(position);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {  //这个方法用来判断是否由对象生成界面
        // instantiateItem returns the view itself as the key, so identity comparison is enough.
        return arg0 == arg1;
    }

    /**
     * No pager state is saved or restored; pages come only from the banners given to the
     * constructor.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
