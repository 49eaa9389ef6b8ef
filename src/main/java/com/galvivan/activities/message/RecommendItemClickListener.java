package com.galvivan.activities.message;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.bean.Users;

/**
 * A tapped row opens that user's home page; the row is kept in recommendUser so the follow state
 * that comes back (result 207) updates it.
 */
class RecommendItemClickListener implements AdapterView.OnItemClickListener {
    private final FindFriendActivity activity;

    RecommendItemClickListener(FindFriendActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        activity.recommendUser = (Users) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("user", activity.recommendUser);
        intent.setClass(activity, UserHomePageActivity.class);
        activity.startActivityForResult(intent, 207);
    }
}
