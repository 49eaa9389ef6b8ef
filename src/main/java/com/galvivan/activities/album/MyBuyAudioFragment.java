/*
 * Shows the audios the current user has bought and refreshes that list when other screens report
 * changes. onCreateView registers with EventBus and builds an AlbumAudioPagePresenter, which
 * requests the history for the current user id. The result comes back through showHistoryList,
 * which fills the shared audios list and binds it to a MyBuyAudioAdapter. Tapping a row opens
 * AudioPlayActivity with the whole list as its play queue. The history is requested again on an
 * UpdateFlagEvent of type 7 or a player result of 714, and the fragment stays registered until
 * onDestroy.
 */
package com.galvivan.activities.album;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.melrorio.galvivan.R;
import de.greenrobot.event.EventBus;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.AudioUpdateEvent;
import com.galvivan.entity.UpdateFlagEvent;
import com.galvivan.activities.AudioPlayActivity;
import com.galvivan.adapter.MyBuyAudioAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.db.AudioCache;
import com.galvivan.contract.HistoryContract;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.presenters.album.AlbumAudioPagePresenter;
import com.galvivan.util.ModelFactory;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyBuyAudioFragment extends Fragment implements HistoryContract.View2 {
	
	private View rootView;
	private ListView listView;
	private MyBuyAudioAdapter adapter;
	private List<AudioItem> audios=new ArrayList<AudioItem>();
	private HistoryContract.Model presenter;
	private EasyLayerFrameLayout layerFrame;
	private MyBuyAlbumActivity activity;
	/**
	 * Set to true when the user taps the empty-state button that leads to the mall; only this
	 * class writes it, and other classes may read it.
	 */
	public boolean jumpedToMall;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast below needs the host to be a MyBuyAlbumActivity, because the empty-state button
		// calls its goToMall.
		rootView = inflater.inflate(R.layout.fragment_mybuyaudio, null);
		activity = (MyBuyAlbumActivity)getActivity();
		EventBus.getDefault().register(this);
		initViews();
		return rootView;
	}
	
	private void initViews(){
		listView = rootView.findViewById(R.id.lv_mybuyalbum_content);
		layerFrame = rootView.findViewById(R.id.easyLayerFrameLayout);
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
				// The player gets the tapped audio, a copy of the full list as its play queue, and
				// orderPlay=true. Request code 714 is the same number onActivityResult checks as a
				// result code.
				Intent intent = new Intent(rootView.getContext(), AudioPlayActivity.class);
				intent.putExtra("audio", (Serializable)audios.get(pos));
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				ArrayList<AudioItem> playList=new ArrayList<AudioItem>();
				playList.addAll(audios);
				intent.putExtra("playList", playList);
				intent.putExtra("orderPlay", true);
				startActivityForResult(intent, 714);
			}
		});
		
		// The presenter calls back into this fragment through HistoryContract.View2, so the first
		// request can only be made after the list view and layer frame are bound above.
		presenter = new AlbumAudioPagePresenter(this, ModelFactory.createAlbumSubscribeModel(rootView.getContext()));
		presenter.requestHistory(AppApplication.userInfo.getUserId());
		
	}

	@Override
	public void showHistoryList(List<AudioItem> audios) {
		// An empty result switches to the placeholder views. The previous contents of this.audios
		// are then neither cleared nor redrawn.
		if(audios.size()>0){
			layerFrame.showContent();
			// The list is cleared and refilled in place rather than replaced, because the adapter
			// holds this same instance; notifyDataSetChanged is then enough to redraw.
			if(this.audios.size()>0)
				this.audios.clear();
			
			this.audios.addAll(audios);
			// Each audio is flagged as downloaded when the local AudioCache has an entry for its
			// id. The id is narrowed to int for the lookup. Every item is also flagged as being in
			// the bought list.
			AudioCache audioCache=new AudioCache(rootView.getContext());
			for (int i=0;i<this.audios.size();i++) {
				if(audioCache.queryById((int)this.audios.get(i).getId()) != null){
					this.audios.get(i).setDownloaded(true);
				} else {
					this.audios.get(i).setDownloaded(false);
				}
				this.audios.get(i).setInBoughtList(true);
			}
			// The adapter is created on the first non-empty result and reused after that.
			if(adapter==null){
				adapter = new MyBuyAudioAdapter(rootView.getContext(), this.audios);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();				
			}
		} else {
			//显示没有数据，占位图
			layerFrame.showNoDataView();
			layerFrame.configureNoDataView(R.drawable.icon_public_novoice, "你还没有购买过声音");
			layerFrame.showGetDataErrorView();
			// The error view gets a button. Its click sets jumpedToMall and asks the host activity
			// to open the mall, and it does nothing more if the activity reference is null.
			layerFrame.configureGetDataErrorView(R.drawable.icon_public_noalbume, "你还没有购买过声音", "去精装区看看", new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					jumpedToMall = true;
					if(activity!=null){
						activity.goToMall();
					}
				}
			});
		}
	}
	
	/**
	 * Redraws rows with their current item state whenever any AudioUpdateEvent is posted; no data
	 * is reloaded.
	 */
	public void onEventMainThread(AudioUpdateEvent event) {
		if(adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Only flag events of type 7 trigger a fresh history request for the current user.
	 */
	public void onEventMainThread(UpdateFlagEvent event) {
		if(event.getType() == 7) {
			presenter.requestHistory(AppApplication.userInfo.getUserId());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns without a refresh when the player sends no result Intent. Otherwise a result
		// code (not request code) of 714 reloads the history.
		if(data == null)
			return;
		//播放页列表刷新后的更新
		if(resultCode == 714) {
			presenter.requestHistory(AppApplication.userInfo.getUserId());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onDestroy() {
		// Unregisters in onDestroy to pair with the register call in onCreateView. Registering
		// twice without this would make EventBus reject the second register.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	
}
