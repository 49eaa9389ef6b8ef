/*
 * Renders UserInfo rows with a round avatar, a user name and a character text, using the same list
 * that is passed to BaseListAdapter's constructor.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.UserInfo;
import com.galvivan.customview.CircleImageView;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.List;

public class TeamUserAdapter extends BaseListAdapter<UserInfo>{
	private List<UserInfo> teamUsers;
	private Context context;
	public TeamUserAdapter(Context context, List<UserInfo> teamUsers) {
		super(teamUsers);
		this.context = context;
		this.teamUsers = teamUsers;
	}
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call and convertView is ignored, so nothing carries over
		// from a recycled row.
		convertView = LayoutInflater.from(context).inflate(R.layout.itemview_payalbum_teamuser, null);
		CircleImageView imageView = convertView.findViewById(R.id.image_user_head);
		TextView  nameText = convertView.findViewById(R.id.tv_username);
		TextView  characterText = convertView.findViewById(R.id.tv_character);
		
		UserInfo user = teamUsers.get(position);
		// The placeholder is set first, so rows whose head URL is null or empty show the default
		// picture; the loader also gets it as its default image.
		imageView.setImageResource(R.drawable.ic_public_mr_headpicture);
		if (user.getHeadUrl() != null && user.getHeadUrl().length() > 0) {
			ImageLoader.getInstance().displayImage(user.getHeadUrl(), imageView, R.drawable.ic_public_mr_headpicture);
		}
		nameText.setText(user.getUserName());
		characterText.setText(user.getCharacter());
		
		return convertView;
	}

}
