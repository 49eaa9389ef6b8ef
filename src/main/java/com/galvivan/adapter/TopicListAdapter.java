/*
 * Lists Notice entries with a picture, name and description; tapping a row opens
 * TopicDetailsActivity with that Notice. One TopicClickListener is shared by every row and reads
 * the position stored in the root layout's tag. Pictures go through the image loader's singleton
 * instance.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Notice;
import com.galvivan.activities.topic.TopicDetailsActivity;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicListAdapter extends BaseAdapter{
	private ArrayList<Notice> topics;
	private Context context;
	private TopicClickListener itemClickListener;
	public TopicListAdapter(ArrayList<Notice> topics, Context context) {
		super();
		this.topics = topics;
		this.context = context;
		// The listener is created once here and reused for every row, instead of being allocated
		// on each bind.
		itemClickListener = new TopicClickListener();
	}

	/**
	 * The older screens' form; pictures load through the app's own loader, so the loader is not kept.
	 */
	public TopicListAdapter(ArrayList<Notice> topics, Context context,
			com.melrorio.galvivan.data.ImageLoader imageLoader) {
		this(topics, context);
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.itemview_topic_list, null);
			holder.picture = convertView.findViewById(R.id.iv_topiclist_picture);
			holder.nameText = convertView.findViewById(R.id.iv_topiclist_name);
			holder.describeText = convertView.findViewById(R.id.iv_topiclist_describe);
			holder.rootLayout = convertView.findViewById(R.id.layout_topicroot);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		Notice topic = topics.get(position);
		// The picture URL goes to the loader with no null or empty check, unlike the cover checks
		// in the audio adapters.
		ImageLoader.getInstance().displayImage(topic.getPictureUrl(), holder.picture);
		holder.nameText.setText(topic.getName());
		holder.describeText.setText(topic.getDescription());
		
		// The tag is rewritten on every bind because a recycled root layout may have held another
		// position.
		holder.rootLayout.setTag(position);
		holder.rootLayout.setOnClickListener(itemClickListener);
		return convertView;
	}
	class ViewHolder{
		private ImageView picture;
		private TextView  nameText;
		private TextView describeText;
		private RelativeLayout rootLayout;
	}
	class TopicClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			int index  = (Integer) v.getTag();
			Intent intent = new Intent();
			// A single Notice, cast to Serializable, goes under the key "topicList"; the cast
			// throws ClassCastException if Notice is not Serializable.
			intent.putExtra("topicList", (Serializable)topics.get(index));
			intent.setClass(context, TopicDetailsActivity.class);
			// The context must be able to start activities, because no FLAG_ACTIVITY_NEW_TASK is
			// added to the intent.
			context.startActivity(intent);
		}
	}
}
