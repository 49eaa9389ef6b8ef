package com.galvivan.activities.my;

import com.galvivan.contract.LessonContract;
import com.galvivan.util.ModelFactory;

/**
 * The fans of the user in the "user" extra (a Users or a UserInfo), paged 20 at a time. Rows
 * follow, unfollow, request and delete friends; a tap opens the fan's home page.
 */
public class FansListActivity extends FollowListActivity {

	@Override
	protected String title() {
		return "粉丝";
	}

	@Override
	protected LessonContract.Presenter createListModel() {
		return ModelFactory.createMyCollectModel(this);
	}
}
