/*
 * Shows the discovery square tab: a list whose header holds an animated banner and shortcut
 * images, followed by entries fetched from the server. On first ever creation a guide dialog is
 * shown once, tracked by a SharedPreferences flag; then initView wires the header and initDate
 * starts getServerData and attaches SquareAdapter to mSquareList. getServerData shows the loading
 * view, runs the request on AppManager's executor, parses Square items into mSquareList and posts
 * message 1 on success or 2 on failure to handler. The handler then either reveals the list and
 * refreshes the adapter, or shows the error view, whose retry button calls getServerData again.
 */
package com.melrorio.galvivan.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.melrorio.galvivan.R;
import com.galvivan.adapter.DefaultAdapter;
import com.melrorio.galvivan.activities.SearchActivity;
import com.melrorio.galvivan.activities.SelectionAlbumListActivity;
import com.melrorio.galvivan.activities.SelectionAudioListActivity;
import com.melrorio.galvivan.activities.SquareRockAcitivity;
import com.melrorio.galvivan.activities.SquareSayActivity;
import com.melrorio.galvivan.activities.SquareYiSayActivity;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.holder.BaseHolder;
import com.galvivan.bean.Square;
import com.melrorio.galvivan.utils.AppManager;
import com.galvivan.library.util.DensityUtil;
import com.melrorio.galvivan.utils.NetworkHelper;
import com.galvivan.customview.PlayerViewLinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles header and search taps in onClick and list-row taps in onItemClick.
 */
public class MainPage_SquareFragment extends Fragment implements View.OnClickListener ,AdapterView.OnItemClickListener {
	
	private View viewFragment;//fragment的视图

	private PlayerViewLinearLayout pv_findfragment;
	 ListView lv_square;//发现的listview
	private GifView gf1;// gif动图
	RelativeLayout minenewssparelayout;//显示网络视图或正在加载视图的容器
	private View header;//listview的头
	private Intent intent;//意图
	private SharedPreferences sp;//缓存
	private View startLoadView;//正在加载的视图
	NetworkHelper netWorkManager;// 获取网络数据
	SquareAdapter adapter;//适配
	private ImageLoader imageLoader ;
	String url = "galvivan/api_web/api/square/square";
	/**
	 * The same list object is handed to SquareAdapter, so items the worker adds become visible
	 * once message 1 triggers notifyDataSetChanged.
	 */
	List mSquareList = new ArrayList();
	private View notNetWork;//断网的情况
	/**
	 * Created without a Looper argument, the Handler binds to the thread that builds the fragment,
	 * so handleMessage touches views on that thread while the worker only posts what codes.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1://加载网络数据成功
				if(lv_square.getVisibility()==View.GONE)lv_square.setVisibility(View.VISIBLE);
				if(minenewssparelayout.getVisibility()==View.VISIBLE) minenewssparelayout.setVisibility(View.GONE);
				// Drops the loading or error view that was occupying the container.
				minenewssparelayout.removeAllViews();
				adapter.updata();
				break;
			case 2://网络异常
				notNetWorkView();
				break;

			default:
				break;
			}
		};
	};
	private boolean flag = true;	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewFragment = inflater.inflate(R.layout.mainpage_squarefragment, null);
		header = inflater.inflate(R.layout.mainpage_square_header, null);
		// A missing key reads as false, so the guide shows; initFirst writes true, so later
		// creations skip it.
		sp = getActivity().getSharedPreferences("galvivan", Context.MODE_PRIVATE);
		if(!sp.getBoolean("MainPage_SquareFragment", false)){
			 initFirst();
		}
		minenewssparelayout = viewFragment.findViewById(R.id.minenewssparelayout);

		initView();
		// initView must come first, because getServerData immediately calls getStartLoadingView,
		// which uses lv_square.
		initDate();
		return viewFragment;
	}
	
	/*
	 * Description: 初始化控件 
	 */
	private void initView() {
		//顶部的搜索框
		viewFragment.findViewById(R.id.imageView1).setOnClickListener(this);
		pv_findfragment = viewFragment.findViewById(R.id.pv_findfragment);
		lv_square = viewFragment.findViewById(R.id.lv_square);
		lv_square.addHeaderView(header);
		header.findViewById(R.id.iv_popwidow).setOnClickListener(this);
		header.findViewById(R.id.iv_select_sound).setOnClickListener(this);
		header.findViewById(R.id.iv_select_special).setOnClickListener(this);
		// 第一个imageview
		gf1 = header.findViewById(R.id.iv_rock);
		gf1.setGifImage(R.drawable.square);
		// 获取屏幕的宽高
		AppApplication app  = (AppApplication) getActivity().getApplication();
		// Width is half of the screen width minus 40dp, height 200dp; e.g. a 1080px screen where
		// 40dp gives 120px yields (1080 − 120) / 2 = 480px wide.
		gf1.setShowDimension((app.screenWidth - DensityUtil.dip2px(getActivity(), 40)) / 2, DensityUtil.dip2px(getActivity(), 200));
		gf1.setOnClickListener(this);
		gf1.setGifImageType(GifView.GifImageType.COVER);

		
	}
	
	private void initDate() {
		 imageLoader = new ImageLoader(getActivity());
		 // The request is started before the adapter is created; the handler uses the adapter only
		 // when message 1 arrives.
		 getServerData();
		 adapter = new SquareAdapter(mSquareList);
		 lv_square.setAdapter(adapter);
		 lv_square.setOnItemClickListener(this);
		
	}
	/**
	 * 获取服务器的数据
	 */
	final void getServerData(){
		getStartLoadingView();
		// Clearing first keeps a retry from appending a second copy of the entries.
		mSquareList.clear();
		if(netWorkManager==null)
			netWorkManager = new NetworkHelper(getActivity());
		AppManager.getInstance().getExecutor().execute(new Runnable() {
			
			@Override
			public void run() {
				Map<String,Object> params = new HashMap<String, Object>();
				params.put("user_id", AppApplication.currentUser.getUserId());
				// A null result is treated as a connection failure and posts message 2.
				String s = netWorkManager.requestString(url, params, false);
				if(s==null){//说明连接网络异常

					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
					return;
				}
				//解析结果
				try {
					JSONObject jsonObject = new JSONObject(s);
					int code = jsonObject.getInt("code");
					// Any other code shows the retry view.
					if(code==200){
						JSONObject data = jsonObject.getJSONObject("data");
						// Expects data.list to be an array of objects with activity_id, name and
						// ad_pic; a missing key throws JSONException and posts message 2, while
						// items parsed before it stay in mSquareList until the next call clears
						// it.
						JSONArray jsList = data.getJSONArray("list");
						for(int i=0;i<jsList.length();i++){
							JSONObject js = jsList.getJSONObject(i);
							Square square = new Square();
							square.setActivityId(js.getInt("activity_id"));
							square.setActivityName(js.getString("name"));
							square.setVoicePic(js.getString("ad_pic"));
							mSquareList.add(square);
						}
						Message msg = handler.obtainMessage();
						msg.what = 1;
						handler.sendMessage(msg);
					}else{
						Message msg = handler.obtainMessage();
						msg.what = 2;
						handler.sendMessage(msg);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}
				
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// The search case uses this local variable; the other cases assign the field instead.
		Intent intent;
		switch (v.getId()) {
		case R.id.imageView1://顶部的搜索框
			intent = new Intent();
			intent.setClass(getActivity(), SearchActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.iv_popwidow:
			this.intent = new Intent(getActivity(),SquareSayActivity.class);
			getActivity().startActivity(this.intent);
			break;
		case R.id.iv_rock: 
			this.intent = new Intent(getActivity(),SquareRockAcitivity.class);
			getActivity().startActivity(this.intent);
			
			break;
		case R.id.iv_select_sound:
			this.intent = new Intent();
			this.intent.setClass(getActivity(), SelectionAudioListActivity.class);
			getActivity().startActivity(this.intent);;
			break;
		case R.id.iv_select_special :
			this.intent = new Intent();
			this.intent.setClass(getActivity(), SelectionAlbumListActivity.class);
			getActivity().startActivity(this.intent);;
			break;
		default:
			break;
		}
	}

	/**
	 * Supplies a new SquareHolder for each row; updata only forwards to notifyDataSetChanged.
	 */
	class SquareAdapter extends DefaultAdapter{

		public SquareAdapter(List mlist) {
			super(mlist);
		}

		@Override
		protected BaseHolder getHolder(int position) {
			return new SquareHolder();
		}
		public void updata(){
			notifyDataSetChanged();
		}
		
	}
	
	
	
	/**
	 * initView inflates the row layout and keeps its image view; refreshView then binds one Square
	 * to it.
	 */
	class SquareHolder extends BaseHolder{

		private ImageView iv_popwidow;
		@Override
		protected void refreshView(Object obj) {
			Square square = (Square) obj;
			// Resetting to the placeholder first keeps a reused row from showing its previous
			// image; an empty picture URL leaves the placeholder in place.
			iv_popwidow.setImageResource(R.drawable.bg_public_loadbigpicture);
			if(square.getVoicePic()!=null&&square.getVoicePic().length()>0){
				iv_popwidow.setTag(square.getVoicePic());
				imageLoader.display(square.getVoicePic(), iv_popwidow, false, false, false);
			}
		}

		@Override
		protected View initView() {
			View view = View.inflate(getActivity(), R.layout.itemview_square, null);
			iv_popwidow =view.findViewById(R.id.iv_popwidow);
			
			return view;
		}
		
	}

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The header added with addHeaderView carries null data, so a tap on position 0 gives null
		// and returns early; the header's images have their own listeners.
		Square square = (Square) parent.getItemAtPosition(position);
		if(square==null) return;
		this.intent = new Intent(getActivity(),SquareYiSayActivity.class);
		this.intent.putExtra("square", square);
		getActivity().startActivity(this.intent);;
	}
	/**
	 * Shows a full-screen guide overlay that a tap on it or outside it dismisses.
	 */
	private void initFirst() {
		View inflate = View.inflate(getActivity(), R.layout.layout_square_shut, null);
		final Dialog d = new android.app.Dialog(getActivity(), R.style.matte_guide_dialog);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.CENTER_IN_PARENT);
	    d.setContentView(inflate,lp);
	    d.setCanceledOnTouchOutside(true);
	    inflate.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
	   
		// The flag is committed before show, so the guide counts as seen even if the dialog never
		// finishes.
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("MainPage_SquareFragment", true);
		edit.commit();
	    d.show();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Paired with registration in onResume, so the player's receiver is only active while the
		// fragment is resumed.
		pv_findfragment.unregisterStateReceiver();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		pv_findfragment.registerStateReceiver();
	}
	
	/* (non-Javadoc)
	 * @see android.support.v4.app.Fragment#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the player view after the fragment's own teardown.
		pv_findfragment.release();
	}

	/**
	 * Hides the list, shows the container and puts into it a single loading view created on first
	 * use.
	 */
	public void getStartLoadingView(){
		if(lv_square.getVisibility()==View.VISIBLE) lv_square.setVisibility(View.GONE);
		if(minenewssparelayout.getVisibility()==View.GONE) minenewssparelayout.setVisibility(View.VISIBLE);
		 minenewssparelayout.removeAllViews();
		if(startLoadView==null){
			startLoadView = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.public_startloading, null);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
			startLoadView.setLayoutParams(layoutParams);
		}
		// A view can have only one parent, so it is detached before addView, which would otherwise
		// throw IllegalStateException.
		if(startLoadView.getParent()!=null) ((ViewGroup)startLoadView.getParent()).removeView(startLoadView);
		minenewssparelayout.addView(startLoadView);
	}
	/**
	 * Same swap as getStartLoadingView but with the error view; the retry listener is attached
	 * only once, when the view is first created.
	 */
	public void notNetWorkView(){
		if(lv_square.getVisibility()==View.VISIBLE) lv_square.setVisibility(View.GONE);
		if(minenewssparelayout.getVisibility()==View.GONE) minenewssparelayout.setVisibility(View.VISIBLE);
		minenewssparelayout.removeAllViews();
		if(notNetWork==null){
			notNetWork = LayoutInflater.from(viewFragment.getContext()).inflate(R.layout.mr_networkerror, null);
			Button btn_network = notNetWork.findViewById(R.id.btn_network);
			
			// 重试
			btn_network.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reruns the whole fetch, so the loading view replaces this error view until
					// the next handler message.
					getServerData();
				}
			});
	        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.CENTER_IN_PARENT);
	        notNetWork.setLayoutParams(layoutParams);
		}
		
		if(notNetWork.getParent()!=null) ((ViewGroup)notNetWork.getParent()).removeView(notNetWork);
		minenewssparelayout.addView(notNetWork);
	}
}
