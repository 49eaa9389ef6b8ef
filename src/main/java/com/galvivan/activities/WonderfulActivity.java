/*
 * Lists activities loaded from RecommendPresenter, requesting page 0 in onCreate and again when
 * the network-error or data-error view is tapped. showResults buffers the results in pendingItems
 * and posts loadMessage. The handler then moves the buffered items into items, which the adapter
 * reads, and shows the content, or shows the no-data view when nothing was buffered. showCount
 * maps 504 to the network-error view and any other value to the data-error view. Each row shows a
 * picture, a description and an ended or ongoing icon, and tapping a row opens SquareActivity.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.ActivityInfo;
import com.galvivan.activities.square.SquareActivity;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.presenters.activity.SearchCallback;
import com.galvivan.presenters.home.RecommendPresenter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WonderfulActivity extends Activity implements OnClickListener,SearchCallback{
	private ListView listView;
	private RecommendPresenter presenter;
	private List<ActivityInfo> items = new ArrayList<ActivityInfo>();
	/**
	 * Results wait here between showResults and the handler, so items and the adapter are only
	 * changed inside handleMessage.
	 */
	private List<ActivityInfo> pendingItems = new ArrayList<ActivityInfo>();
	private WonderfulAdapter adapter;
	private EasyLayerFrameLayout loadLayout;
	private int screenWidth;
	private final int loadMessage = 200;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case loadMessage:
				if(pendingItems.size() > 0&&pendingItems!=null){
					loadLayout.showContent();
					// After showContent, the load layout is hidden if it is still visible, so the
					// list underneath shows.
					if(loadLayout.getVisibility() == View.VISIBLE){
						loadLayout.setVisibility(View.GONE);
					}
					// pendingItems is cleared after copying, so the next message does not add the
					// same items again.
					items.addAll(pendingItems);
					pendingItems.clear();
					adapter.notifyDataSetChanged();
				}else{
					loadLayout.showNoDataView();
				}
				break;
			}
			super.handleMessage(msg);
		}
	};;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wonderfulactivity_main);
		initViews();
		initListeners();
		
		// The screen width is kept for sizing each row's picture in getView.
		screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		presenter = new RecommendPresenter(this, this);
		presenter.loadPage(0);
		adapter = new WonderfulAdapter();
		listView.setOnItemClickListener(new WonderfulItemClickListener());
		listView.setAdapter(adapter);
	}
	public void initViews(){
		listView = findViewById(R.id.listView);
		loadLayout = findViewById(R.id.rl_fanslist_spare);
	}
	public void initListeners(){
		((Button)findViewById(R.id.btn_fansback)).setOnClickListener(this);
		loadLayout.setNetWorkErrorView(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				presenter.loadPage(0);				
			}
		});
		loadLayout.setGetDataErrorView(new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				presenter.loadPage(0);
			}
		});
	}
	@Override
	public void showResults(List<ActivityInfo> list) {
		// Results are posted to the handler instead of updating the adapter here, so the list
		// changes in a later message.
		pendingItems.addAll(list);
		if (handler != null)
			handler.sendEmptyMessage(loadMessage);
	}

	@Override
	public void showCount(int count) {
		// 504 shows the network-error view, and any other count shows the data-error view. Both
		// retry views call loadPage(0).
		if (count == 504) {
			loadLayout.showNetworkErrorView();
		} else {
			loadLayout.showGetDataErrorView();
		}
	}
	public class WonderfulAdapter extends BaseAdapter{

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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Child views are looked up only when a new row is inflated. Recycled rows reuse them
			// through the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(WonderfulActivity.this).inflate(R.layout.itemview_wonderful_activity, null);
				viewHolder.picture = convertView.findViewById(R.id.iv_picture);
				viewHolder.keepOnIcon = convertView.findViewById(R.id.is_keepon);
				viewHolder.describe = convertView.findViewById(R.id.tv_describe);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image loader is called only when the picture URL is non-null and non-empty.
			if(items.get(position).getPictureUrl() != null && items.get(position).getPictureUrl().length() > 0){
				ImageLoader.getInstance().displayImage(items.get(position).getPictureUrl(),viewHolder.picture);
			}
			viewHolder.describe.setText(items.get(position).getDescription());
			if(items.get(position).isEnded()){
				viewHolder.keepOnIcon.setImageResource(R.drawable.icon_wonderful_end);
			}else{
				viewHolder.keepOnIcon.setImageResource(R.drawable.icon_wonderful_process);
			}
			// The picture fills the screen width at about half that height. For example, a width
			// of 1080 gives a height of (1080-25)/2 = 527 after integer division.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth,(screenWidth-25)/2);
			viewHolder.picture.setLayoutParams(params);
			return convertView;
		}
		
	}
	class ViewHolder{
		private ImageView picture;
		private ImageView keepOnIcon;
		private TextView describe;
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_fansback:
			WonderfulActivity.this.finish();
			break;
		}
	}
	class WonderfulItemClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The item is passed as a Serializable extra named "square", so ActivityInfo must
			// implement Serializable or the cast fails.
			intent.putExtra("square", (Serializable)items.get(position));
			intent.setClass(WonderfulActivity.this, SquareActivity.class);
			WonderfulActivity.this.startActivity(intent);
		}
		
	}
}
