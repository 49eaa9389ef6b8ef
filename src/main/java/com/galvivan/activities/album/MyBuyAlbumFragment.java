/*
 * Lists the albums the signed-in user has bought. onCreateView registers with EventBus, sets up
 * the list, creates an AlbumCategoryPresenter and calls loadFavorite with the user id. Results
 * come in through showFavorites. It fills the shared albums list and creates or refreshes the
 * AlbumAdapter, or else shows an empty layer whose button sends the user to the mall. An
 * UpdateFlagEvent of type 7 reloads the list, and onDestroy unregisters from EventBus. Tapping an
 * item opens PayAlbumDetailActivity and clears that album's new count.
 */
package com.galvivan.activities.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.Album;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.adapter.AlbumAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.FavoriteContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.presenters.album.AlbumCategoryPresenter;
import com.galvivan.util.ModelFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyBuyAlbumFragment extends Fragment implements FavoriteContract.View2  {

	private View rootView;
	private ListView listView;
	/**
	 * This single list instance is given to the adapter, so it is cleared and refilled in place
	 * and notifyDataSetChanged is enough to redraw.
	 */
	private List<Album> albums=new ArrayList<>();
	private FavoriteContract.Presenter presenter;
	private AlbumAdapter adapter;
	private EasyLayerFrameLayout emptyLayer;
	/**
	 * Set to true only when the user taps the empty-state button that leads to the mall.
	 */
	public boolean jumpedToMall;
	private MyBuyAlbumActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Paired with EventBus.getDefault().unregister(this) in onDestroy.
		EventBus.getDefault().register(this);
		rootView = inflater.inflate(R.layout.fragment_mybuyalbum, null);
		// The cast requires this fragment to be hosted by a MyBuyAlbumActivity.
		activity = (MyBuyAlbumActivity) getActivity();

		
		initViews();
		
		presenter = new AlbumCategoryPresenter(this, ModelFactory.createAlbumDownloadModel(rootView.getContext()));
		presenter.loadFavorite(AppApplication.userSession.getUserId());
		return rootView;
	}
	
	private void initViews() {
		listView = rootView.findViewById(R.id.lv_mybuyalbum_content);
		emptyLayer = rootView.findViewById(R.id.easyLayerFrameLayout);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent=new Intent(getActivity(),PayAlbumDetailActivity.class);
				// The item is marked paid (1) before it is put in the intent, so the detail screen
				// receives it as paid; the Serializable cast selects that putExtra overload.
				albums.get(position).setPayStatus(1L);
				intent.putExtra("album",(Serializable)albums.get(position));
				startActivity(intent);
				
				// An album with unseen updates triggers loadFavoritePage with the user and album
				// ids, then its count is zeroed locally and the list redrawn to drop the badge.
				if(albums.get(position).getNewCount() > 0L){
					presenter.loadFavoritePage(AppApplication.userSession.getUserId(), albums.get(position).getId());
					albums.get(position).setNewCount(0L);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void showFavorites(List<Album> favoriteList) {
		
		// An empty result shows the error layer instead of the list; favoriteList must not be
		// null.
		if(favoriteList.size() > 0){
			emptyLayer.showContent();
			if(albums.size() > 0){
				albums.clear();
			}
			
			for(int i = 0; i < favoriteList.size(); i++){
				// Every received album is marked selected before it enters the shared list.
				favoriteList.get(i).setSelected(true);
			}
			albums.addAll(favoriteList);
			// 新建条目
			if(adapter==null){
				// The adapter is created once, on the first non-empty result; later results reuse
				// it.
				adapter = new AlbumAdapter(rootView.getContext(),albums,0);
				listView.setAdapter(adapter);
			}else{
				adapter.notifyDataSetChanged();
			}
		}else{
			emptyLayer.showGetDataErrorView();
			emptyLayer.configureGetDataErrorView(R.drawable.icon_public_noalbume, "你还没有购买过专辑", "去精装区看看", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpedToMall = true;
					// Guards against the fragment having been created without a host activity.
					if(activity != null){
						activity.goToMall();
					}
				}
			});
		}
	}
	
	/**
	 * EventBus calls this handler on the main thread; only type 7 reloads the bought list, and
	 * other types are ignored.
	 */
	public void onEventMainThread(UpdateFlagEvent event){
		if(event.getType()==7){
			presenter.loadFavorite(AppApplication.userSession.getUserId());
		}
	}
	
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
