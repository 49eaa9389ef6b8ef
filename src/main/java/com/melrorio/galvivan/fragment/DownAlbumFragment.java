/*
 * Lists downloaded albums read from the local album database. A worker thread fills as_albumList,
 * and the handler copies it into albumList, the adapter's list, on the main thread before showing
 * it. Download and delete broadcasts, as well as single-album delete messages, re-run this path.
 * The header deletes all albums after confirmation, and the footer opens the hot-album
 * recommendation screen.
 */
package com.melrorio.galvivan.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.activities.HotAlbumRecommendActivity;
import com.melrorio.galvivan.adapters.AlbumAdapter3;
import com.melrorio.galvivan.data.ImageLoader;
import com.melrorio.galvivan.storage.Album;
import com.melrorio.galvivan.storage.AlbumDao;
import com.melrorio.galvivan.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.Iterator;

public class DownAlbumFragment extends Fragment{

	
	View viewFragment;
	ImageLoader mImageLoader;
	
	ListView	downloadalbumlv;
	AlbumAdapter3 adapter;
	RelativeLayout downloadalbumsparelayout;
	/**
	 * The adapter holds this list, so it is refilled in place rather than reassigned.
	 */
	ArrayList<Album> albumList = new ArrayList<Album>();  
	/**
	 * Staging buffer filled off the main thread; the handler copies it into albumList and then
	 * clears it.
	 */
	ArrayList<Album> as_albumList = new ArrayList<Album>();
	private View startLoadView;//加载动画
	
	
	private final int GET_DOWNALBUM_OK_CODE = 200;
	private final int DELETE_SIGLEALBUM_CODE = 90;
	private final int AGEIN_GETDATA_CODE = 91;
	
	private DownLoadBroadCastReceiver broadCast;//广播通知下载完毕刷新页面
	
	AlbumDao albumDao;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		viewFragment=inflater.inflate(R.layout.fragment_downloadmanage_downalbum, null);
		downloadalbumlv=(ListView)viewFragment.findViewById(R.id.downloadalbumlv);
		downloadalbumsparelayout=(RelativeLayout)viewFragment.findViewById(R.id.downloadalbumsparelayout);
		mImageLoader=new ImageLoader(viewFragment.getContext());
		
		// The header is added here, before any adapter is set, so the list can carry both the
		// header and the footer added later.
		registBroadCast();
		addHeadView();
		
		getStartLoadingView();
		getDataForNativeDB();
		
		return viewFragment;
	}
	
	
	/**
	 * Hides the list and shows the loading view in the placeholder layout, inflating that view
	 * only on first use.
	 */
	public void getStartLoadingView() {
		if (downloadalbumlv.getVisibility() == View.VISIBLE) {
			downloadalbumlv.setVisibility(View.GONE);
		}

		if (downloadalbumsparelayout.getVisibility() == View.GONE) {
			downloadalbumsparelayout.setVisibility(View.VISIBLE);
		}
		downloadalbumsparelayout.removeAllViews();

		if (startLoadView == null) {
			LayoutInflater inflater = LayoutInflater.from(viewFragment
					.getContext());

			startLoadView = inflater.inflate(
					R.layout.public_startloading, null);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT,
					RelativeLayout.CENTER_IN_PARENT);
			startLoadView.setLayoutParams(params);
		}
		downloadalbumsparelayout.addView(startLoadView);
	}
	
	Handler handler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			// Broadcast-triggered refresh: shows the loading view again and re-reads the database.
			case AGEIN_GETDATA_CODE:
				getStartLoadingView();
				getDataForNativeDB();
				break;
			case GET_DOWNALBUM_OK_CODE:
				if (downloadalbumlv.getVisibility() == View.GONE) {
					downloadalbumlv.setVisibility(View.VISIBLE);
				}

				if (downloadalbumsparelayout.getVisibility() == View.VISIBLE) {
					downloadalbumsparelayout.setVisibility(View.GONE);
				}
				
				downloadalbumsparelayout.removeAllViews();
				
				// Copying keeps the adapter's list reference valid.
				albumList.clear();
				albumList.addAll(as_albumList);
				as_albumList.clear();
				
				// The adapter, which receives this handler, and the footer are created only on the
				// first result.
				if (adapter==null) {
					adapter = new AlbumAdapter3(viewFragment.getContext(), albumList, mImageLoader, albumDao, this);
					downloadalbumlv.setAdapter(adapter);
					
					addFootView();
					
					
				}
				adapter.notifyDataSetChanged();
				break;
			case DELETE_SIGLEALBUM_CODE:
				// msg.obj must be an Integer album id. The matching album is deleted from the
				// database if the DAO exists, the first matching list item is removed, and the
				// remainder is staged so the OK case redraws it. If the list becomes empty, the OK
				// case also leaves it empty.
				int album_Id=(Integer)msg.obj;
				if (albumDao!=null) {
					albumDao.deleteAlbum(album_Id);
				}
				
				Iterator<Album> iterator=albumList.iterator();
				while(iterator.hasNext()){
						Album album=iterator.next();
					if (album.getAlbumId()==album_Id) {
						iterator.remove();
						break;
					}
				}
				if (!albumList.isEmpty()) {
					as_albumList.addAll(albumList);
				}
				sendEmptyMessage(GET_DOWNALBUM_OK_CODE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	final void getDataForNativeDB()
	{
		// A new DAO is made on each reload, and the delete case uses it.
		albumDao = new AlbumDao(viewFragment.getContext());
		
		new Thread(){
	        	public void run(){
	        		// The reference is replaced rather than filled; the OK case then reads it on
	        		// the main thread.
	        		as_albumList =  albumDao.getAlbumList();
	        		if (handler!=null) {
	        			handler.sendEmptyMessage(GET_DOWNALBUM_OK_CODE);
	        		}
	              super.run();
	          }
	        }.start();
	}
	private void addHeadView() {
		View titleV = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.assist_downedaudio_deleteall, null);
		 Button Btndeleteall=(Button)titleV.findViewById(R.id.btn_deleteall);
		 Btndeleteall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// albumList only becomes non-empty in the OK case, which creates the adapter, so
				// the adapter exists whenever this dialog can open.
				if (!albumList.isEmpty()) {
					final ConfirmDialog dialog = new ConfirmDialog(viewFragment.getContext());
					dialog.setTitleText("提示");
					dialog.setMessageText("删除全部专辑？");
					dialog.setOnConfirmClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							
							// Deletes through a fresh DAO and then empties the visible list
							// without reloading.
							new AlbumDao(viewFragment.getContext()).deleteAllAlbums();
							 albumList.clear();
							 adapter.notifyDataSetChanged();

						}
					});
					dialog.show();
				}
			}
		});
		downloadalbumlv.addHeaderView(titleV);
	}
	public void addFootView() {
		View footor=LayoutInflater.from(viewFragment.getContext()).inflate(
				R.layout.assist_hotalbum_recommend, null);
		RelativeLayout relativeLayout=(RelativeLayout)footor.findViewById(R.id.layout_hotalbumrecommendlayout);

		relativeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final Intent intent=new Intent();
				intent.setClass(viewFragment.getContext(),HotAlbumRecommendActivity.class );
				viewFragment.getContext().startActivity(intent);
			}
		});
		downloadalbumlv.addFooterView(footor);
	}
	
	public void registBroadCast() {
		// Registered once on the fragment view's context; onDestroy unregisters it through the
		// same context.
		if (broadCast==null) {
			IntentFilter iFilter=new IntentFilter("com.download.downalbum");
			broadCast= new DownLoadBroadCastReceiver();
			viewFragment.getContext().registerReceiver(broadCast, iFilter);
		}
	}
	public class DownLoadBroadCastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String flag=intent.getStringExtra("downAlbum");
			if (flag!=null) {
				// Only these three flag values trigger a reload; other values and a missing extra
				// are ignored.
				if ("succeed".equals(flag)||"deleteAudio".equals(flag)||"deleteAllAudio".equals(flag)) {
					
					if (handler!=null) {
						handler.sendEmptyMessage(AGEIN_GETDATA_CODE);
					}
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		if (broadCast!=null) {
			viewFragment.getContext().unregisterReceiver(broadCast);
			broadCast=null;
		}
		super.onDestroy();
	}
}
