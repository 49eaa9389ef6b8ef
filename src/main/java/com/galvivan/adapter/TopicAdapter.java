/*
 * Shows topics as rows with a title wrapped in # marks, a hot marker and a picture, reusing
 * recycled rows through a holder stored in the view tag.
 */
package com.galvivan.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Notice;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.List;

public class TopicAdapter extends BaseListAdapter<Notice> {

	private Context context;
	private List<Notice> topics;

	public TopicAdapter(Context context, List<Notice> topics) {
		super(topics);
		this.context = context;
		this.topics = topics;
	}

	@TargetApi(16)
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		TopicViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new TopicViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itemview_findpagehottopic, null);
			viewHolder.nameView = convertView
					.findViewById(R.id.tv_hottopicname);
			viewHolder.picView = convertView
					.findViewById(R.id.iv_topic_pic);
			viewHolder.hotIconView = convertView
					.findViewById(R.id.iv_find_hot);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TopicViewHolder) convertView.getTag();
		}

		Notice notice = topics.get(position);
		// Wraps the title in # marks, so a title of music shows as #music#.
		viewHolder.nameView.setText("#" + notice.getTitle() + "#");
		// The marker is set in both branches so a recycled row never keeps the previous topic's
		// state.
		if (notice.isHot()) {
			viewHolder.hotIconView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.hotIconView.setVisibility(View.GONE);
		}
		// With no picture URL, any pending load for this recycled view is cancelled before the
		// default image is set, so an earlier row's image cannot arrive late and replace it.
		if (notice.getPicUrl() != null && notice.getPicUrl().length() > 0) {
			ImageSize s = new ImageSize(501,
					502);
			ImageLoader.getInstance().displayImage(notice.getPicUrl(), viewHolder.picView,
					s);
		} else {
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.picView);
			viewHolder.picView.setImageResource(R.drawable.ic_public_mr_audiopicture);
		}
		return convertView;
	}

	class TopicViewHolder {
		TextView nameView;
		ImageView picView;
		ImageView hotIconView;
	}

}
