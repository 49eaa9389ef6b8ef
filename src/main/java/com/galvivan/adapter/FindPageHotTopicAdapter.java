/*
 * Fills the hot-topic rows on the find page. Each row shows the topic name between '#' marks, a
 * hot marker when the topic's heat status is set, and the topic picture. Rows are recycled through
 * a ViewHolder kept in the view tag.
 */
package com.galvivan.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.TopicList;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

/**
 * Find页，热门话题adapter
 */
public class FindPageHotTopicAdapter extends
		BaseListAdapter<TopicList> {

	/**
	 * The same list is given to the superclass; getView reads its items from this field.
	 */
	private List<TopicList> topicList;
	private Context context;

	public FindPageHotTopicAdapter(Context context, List<TopicList> topicList) {
		super(topicList);
		this.context = context;
		this.topicList = topicList;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itemview_findpagehottopic, null);
			viewHolder.tv_hottopicname = convertView
					.findViewById(R.id.tv_hottopicname);
			viewHolder.iv_topic_pic = convertView.findViewById(R.id.iv_topic_pic);
			viewHolder.iv_find_hot = convertView
					.findViewById(R.id.iv_find_hot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		TopicList topic = topicList.get(position);
		viewHolder.tv_hottopicname.setText("#" + topic.getTopic_name() + "#");
		// Visibility is set in both branches because a recycled row may still carry the other
		// state.
		if (topic.isHeatStatus()) {
			viewHolder.iv_find_hot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_find_hot.setVisibility(View.GONE);
		}
		// Loads the picture at a fixed target size when a non-empty URL exists. Otherwise any
		// pending load into this recycled view is cancelled and the image is cleared, so neither a
		// late result nor the previous topic's picture shows.
		if(topic.getTopic_pic() != null && topic.getTopic_pic().length() > 0){
			ImageSize imageSize = new ImageSize(501, 502);
			ImageLoader.getInstance().displayImage(topic.getTopic_pic(),viewHolder.iv_topic_pic, imageSize);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.iv_topic_pic);
			viewHolder.iv_topic_pic.setImageDrawable(null);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_hottopicname;
		ImageView iv_find_hot;
		ImageView iv_topic_pic;
	}
}
