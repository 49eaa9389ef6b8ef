/*
 * Builds the hardcover album page: a banner pager, a today-recommend row, a heavy-fine row and a
 * new-arrival grid, plus buttons that open other album screens. onCreateView looks up the views,
 * wires the buttons and creates a HardCoverPresenter with this fragment as its IHardCover.View.
 * The presenter's results arrive through showBanner and showSectionSummary. showSectionSummary
 * hands each section to initRecommend, which routes it by its getSecType number. Every album card
 * or grid cell opens the detail screen through detailIntent, and BannerAdapter pages the banners
 * stored in the bannerList field.
 */
package com.galvivan.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.album.MoreBuyAlbumListActivity;
import com.galvivan.activities.album.MyBuyAlbumActivity;
import com.galvivan.activities.album.PayAlbumDetailActivity;
import com.galvivan.activities.album.WishListActivity;
import com.galvivan.adapter.FindPageHardcoverAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Album;
import com.galvivan.bean.Banner;
import com.galvivan.bean.FindMoreType;
import com.galvivan.contracts.IHardCover;
import com.galvivan.customview.RoundImageView;
import com.galvivan.presenters.find.HardCoverPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.Injection;

import java.util.List;

public class MainPageFindingHardcoverFragment extends Fragment implements View.OnClickListener,IHardCover.View{

	private View contentView;

	private TextView tv_hardcover_buyalbum;
	private ImageView iv_hardcover_heavyfinemore;
	private ImageView iv_hardcover_newarrivalmore;
	private ImageView iv_hardcover_todayRecommendmore;

	private ViewPager vp_hardcover_banner;
	private TextView tv_hardcover_bannerlable;
	private TextView tv_hardcover_wishlist;

	private GridView gv_hardcover_newarrival;
	private LinearLayout ll_hardcover_heavyfine;
	private LinearLayout ll_hardcover_todayRecommend;

	private List<Banner> bannerList;
	private IHardCover.Presenter presenter;

	/**
	 * Spacing in pixels, read once in initView from the hardcover_margin dimension. It is applied
	 * as a left margin on today-recommend cards and as a right margin on heavy-fine cards.
	 */
	private int margin;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = View.inflate(getActivity(), R.layout.mainpage_trendsfragment_hardcover, null);
		// initView must run before initListener and before the presenter is created, because the
		// listeners and the view callbacks both use the fields that initView fills.
		initView();
		initListener();
		// The presenter gets this fragment as its view, so its results come back through the
		// IHardCover.View methods below. The request below is sent each time the view is created,
		// so a recreated view fetches the data again.
		presenter = new HardCoverPresenter(this,Injection.injectHardCoverModel(getContext()));
		presenter.getHardcover(AppApplication.consumer.getUserId(),(long) 2);
		return contentView;
	}

	@Override
	public void onClick(View v) {
		// Each branch opens one screen. The three "more" buttons all open MoreBuyAlbumListActivity
		// and differ only in the "type" extra: 1 for today-recommend, 2 for heavy-fine and 3 for
		// new-arrival. These are the same numbers that initRecommend compares with getSecType.
		switch (v.getId()) {
		case R.id.tv_hardcover_buyalbum:
			Intent myBuyAlbumIntent = new Intent(getActivity(), MyBuyAlbumActivity.class);
			startActivity(myBuyAlbumIntent);
			break;
		case R.id.tv_hardcover_wishlist:
			Intent wishIntent = new Intent(getActivity(), WishListActivity.class);
			startActivity(wishIntent);
			break;
		case R.id.iv_hardcover_todayRecommendmore:
			Intent todayRecommendmoreIntent = new Intent(getActivity(), MoreBuyAlbumListActivity.class);
			todayRecommendmoreIntent.putExtra("type", 1);
			startActivity(todayRecommendmoreIntent);
			break;
		case R.id.iv_hardcover_heavyfinemore:
			Intent heavyFinemoreIntent = new Intent(getActivity(), MoreBuyAlbumListActivity.class);
			heavyFinemoreIntent.putExtra("type", 2);
			startActivity(heavyFinemoreIntent);
			break;
		case R.id.iv_hardcover_newarrivalmore:
			Intent newArrivalIntent = new Intent(getActivity(), MoreBuyAlbumListActivity.class);
			newArrivalIntent.putExtra("type", 3);
			startActivity(newArrivalIntent);
			break;

		default:
			break;
		}
	}

	private void initView() {
		gv_hardcover_newarrival = contentView.findViewById(R.id.gv_hardcover_newarrival);
		vp_hardcover_banner = contentView.findViewById(R.id.vp_hardcover_banner);
		tv_hardcover_buyalbum = contentView.findViewById(R.id.tv_hardcover_buyalbum);
		tv_hardcover_wishlist = contentView.findViewById(R.id.tv_hardcover_wishlist);
		tv_hardcover_bannerlable = contentView.findViewById(R.id.tv_hardcover_bannerlable);
		iv_hardcover_heavyfinemore = contentView.findViewById(R.id.iv_hardcover_heavyfinemore);
		iv_hardcover_newarrivalmore = contentView.findViewById(R.id.iv_hardcover_newarrivalmore);
		iv_hardcover_todayRecommendmore = contentView.findViewById(R.id.iv_hardcover_todayRecommendmore);
		ll_hardcover_heavyfine = contentView.findViewById(R.id.ll_hardcover_heavyfine);
		ll_hardcover_todayRecommend = contentView.findViewById(R.id.ll_hardcover_todayRecommend);

		// getDimension returns pixels as a float, and the cast truncates it, so 10.5 becomes 10.
		margin = (int) getResources().getDimension(R.dimen.hardcover_margin);
	}

	private void initListener() {
		tv_hardcover_buyalbum.setOnClickListener(this);
		tv_hardcover_wishlist.setOnClickListener(this);
		iv_hardcover_heavyfinemore.setOnClickListener(this);
		iv_hardcover_newarrivalmore.setOnClickListener(this);
		iv_hardcover_todayRecommendmore.setOnClickListener(this);
	}



	/**************************************************************** 对外接口  ****************************************************************/


	@Override
	public void showToast(String toast) {

	}

	@Override
	public void showBanner(final List<Banner> bannerList) {
		// The list is stored in the field because BannerAdapter reads it from there. It has to be
		// set before setAdapter, which asks getCount for the size.
		this.bannerList = bannerList;
		vp_hardcover_banner.setAdapter(new BannerAdapter());
		vp_hardcover_banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// position indexes the same list that the adapter pages over. Type 9 sets the
				// label to "专辑" and type 10 sets it to "音乐"; any other type leaves whatever label
				// was last set.
				if(bannerList.get(position).getType() == 9){
					tv_hardcover_bannerlable.setText("专辑");
				}else if(bannerList.get(position).getType() == 10){
					tv_hardcover_bannerlable.setText("音乐");
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	@Override
	public void showSectionSummary(List<FindMoreType> findMoreTypeList) {
		// A null or empty list leaves every section as the layout defines it.
		if (findMoreTypeList != null && findMoreTypeList.size() > 0) {
			initRecommend(findMoreTypeList);
		}
	}

	/**************************************************************** 私有方法  ****************************************************************/

	/**
	 * 填充今日推荐，和超值精品的数据
	 */
	private void initRecommend(List<FindMoreType> findMoreTypeList) {

		// getSecType 1 fills the today-recommend row, 2 fills the heavy-fine row and 3 fills the
		// new-arrival grid; any other value is skipped. New cards are appended after whatever
		// children the two rows already hold.
		for (int i = 0; i < findMoreTypeList.size(); i++) {
			if (findMoreTypeList.get(i).getSecType() == 1) {

				List<Album> albumList = findMoreTypeList.get(i).getAlbum();

				for (int j = 0; j < albumList.size(); j++) {
					// The card is inflated without a parent, so its size and margin come from the
					// params built below when it is added to the row.
					View todayRecommendView = View.inflate(getActivity(), R.layout.itemview_hardcover_todayrecomend, null);
					RoundImageView riv_todayrecomend_icon = todayRecommendView.findViewById(R.id.riv_todayrecomend_icon);
					TextView tv_todayrecomend_oldprice = todayRecommendView.findViewById(R.id.tv_todayrecomend_oldprice);
					TextView tv_todayrecomend_newprice = todayRecommendView.findViewById(R.id.tv_todayrecomend_newprice);
					TextView tv_todayrecomend_desc = todayRecommendView.findViewById(R.id.tv_todayrecomend_desc);

					// The cover is loaded only when its URL is non-null and non-empty; otherwise
					// the layout's own image stays.
					if (albumList.get(j).getAlbum_cover() != null&&albumList.get(j).getAlbum_cover().length() > 0) {
						ImageLoader.getInstance().displayImage(albumList.get(j).getAlbum_cover(), riv_todayrecomend_icon);
					}

					// For a price of 30 and a special of 20, this shows "¥30" struck through and
					// "¥20" next to it. The trailing "" adds nothing to the text.
					tv_todayrecomend_oldprice.setText("¥" + albumList.get(j).getAlbumPrice() + "");
					tv_todayrecomend_newprice.setText("¥" + albumList.get(j).getAlbumSpecial() + "");
					tv_todayrecomend_desc.setText(albumList.get(j).getAlbum_name());
					// OR-ing the flag keeps the paint's existing flags and adds strike-through.
					tv_todayrecomend_oldprice.getPaint().setFlags(tv_todayrecomend_oldprice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 加中划线

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// Only a left margin is set, so there is a gap before each card, including the
					// first card in the row.
					params.setMargins(margin, 0, 0, 0);

					// The album is copied into a final local, so each card's listener keeps its
					// own album.
					final Album item = albumList.get(j);
					todayRecommendView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = detailIntent(item);
							startActivity(intent);
						}
					});

					ll_hardcover_todayRecommend.addView(todayRecommendView, params);
				}



			} else if (findMoreTypeList.get(i).getSecType() == 2) {

				List<Album> albumList = findMoreTypeList.get(i).getAlbum();

				for (int j = 0; j < albumList.size(); j++) {

					View heavyFineView = View.inflate(getActivity(), R.layout.itemview_hardcover_heavyfine, null);
					RoundImageView riv_heavyfine_icon = heavyFineView.findViewById(R.id.riv_heavyfine_icon);
					TextView tv_heavyfine_desc = heavyFineView.findViewById(R.id.tv_heavyfine_desc);
					TextView tv_heavyfine_price = heavyFineView.findViewById(R.id.tv_heavyfine_price);
					ImageView iv_heavyfine_fineicon = heavyFineView.findViewById(R.id.iv_heavyfine_fineicon);

					if (albumList.get(j).getAlbum_cover() != null && albumList.get(j).getAlbum_cover().length() > 0) {
						ImageLoader.getInstance().displayImage(albumList.get(j).getAlbum_cover(), riv_heavyfine_icon);
					}

					tv_heavyfine_desc.setText(albumList.get(j).getAlbum_name());
					tv_heavyfine_price.setText("¥" + albumList.get(j).getAlbumPrice() + "");

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					// Only a right margin is set here, so the gap falls after each card, including
					// the last one.
					params.setMargins(0, 0, margin, 0);

					final Album item = albumList.get(j);
					heavyFineView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = detailIntent(item);
							startActivity(intent);
						}
					});

					ll_hardcover_heavyfine.addView(heavyFineView, params);

				}

			} else if (findMoreTypeList.get(i).getSecType() == 3) {
				List<Album> albumList = findMoreTypeList.get(i).getAlbum();
				// The grid adapter and the click listener use the same albumList, so position
				// picks the album shown in the tapped cell.
				gv_hardcover_newarrival.setAdapter(new FindPageHardcoverAdapter(getActivity(), albumList));
				gv_hardcover_newarrival.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = detailIntent(albumList.get(position));
						startActivity(intent);
					}
				});
			}

		}
	}

	/**
	 * The detail screen for the album, which it asks the server for by the album's id.
	 */
	private Intent detailIntent(Album item) {
		// Every section's click goes through this method, so the detail screen always gets the
		// album converted by toEntity under the "album" key.
		return new Intent(getActivity(), PayAlbumDetailActivity.class).putExtra("album", item.toEntity());
	}

	/**
	 * Pages one ImageView per banner and reads the fragment's bannerList field on each call.
	 */
	class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return bannerList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key, so comparing identity
			// is enough to match a view to its page.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView image = new ImageView(getActivity());
			// FIT_XY stretches the banner to fill the page without keeping its aspect ratio.
			image.setScaleType(ImageView.ScaleType.FIT_XY);// 图像拉伸效果
			ImageLoader.getInstance().displayImage(bannerList.get(position).getPath(), image);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pages that leave the pager's kept range are removed here. When a removed page is
			// shown again, instantiateItem builds a new view and loads its image again.
			container.removeView((View) object);
		}
	}
}
