/*
 * Manages group members and the candidate lists used to invite them. loadMembers routes
 * GroupMemberManager results through this class's own ListStatusCallback methods, which turn codes
 * 501, 503 and 504 into localized strings for the stored MemberListCallback. deleteMembers and
 * inviteMembers relay loading, success and failure one-to-one. loadDrafts passes UserInfo lists
 * through unchanged, while loadCollections converts them into GroupMember lists and reports raw
 * failure codes.
 */
package com.galvivan.presenters.voice;

import android.content.Context;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.LessonContract;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UserInfo;
import com.galvivan.models.group.GroupMemberManager;
import com.galvivan.models.callback.FailureCallback;
import com.galvivan.models.callback.ListStatusCallback;
import com.galvivan.models.callback.SimpleCallback;
import com.galvivan.presenters.callback.ActionCallback;
import com.galvivan.presenters.voice.callback.MemberListCallback;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.presenters.voice.callback.UserListCallback;
import com.galvivan.util.ModelFactory;

import java.util.ArrayList;
import java.util.List;

public class RecordLoadPresenter implements ListStatusCallback {
	private Context context;

	private GroupMemberManager memberManager;
	private LessonContract.Presenter presenter;
	private LessonContract.Presenter secondPresenter;
    /**
     * Set by loadMembers and used by loading, success and failed. Overlapping loadMembers calls
     * share it, so the latest callback receives both answers.
     */
    private MemberListCallback callback;


	public RecordLoadPresenter(Context context2) {
		context = context2;
		memberManager = new GroupMemberManager(context);
		presenter = ModelFactory.createMyDraftModel(context);
		secondPresenter = ModelFactory.createMyCollectModel(context);
	}

	/**
	 * Passes this presenter, not the caller's callback, so failure codes are translated before
	 * reaching the caller.
	 */
	public void loadMembers(long me, GroupInfo group, MemberListCallback callback) {
	    this.callback = callback;
		memberManager.loadMembers(me, group, this);
	}

	public void deleteMembers(GroupInfo group, List<GroupMember> members, final SimpleLoadCallback callback) {
		// Deletion always runs as the current user rather than a passed-in id.
		memberManager.deleteMembers(group, AppApplication.currentUser.getUserId(), members, new FailureCallback() {
			@Override
			public void loading() {
				callback.loading();
			}

			@Override
			public void success() {
				callback.success();
			}

			@Override
			public void failed(String error) {
				callback.failed(error);
			}
		});
	}

	public void loadDrafts(long me, int page, final UserListCallback callback) {
		// Page size is 300, and the UserInfo list reaches the caller without conversion.
		presenter.loadLessons(me, page, 300, new LessonContract.Callback() {
			@Override
			public void updateSuccess() {

			}

			@Override
			public void onSuccess(int type, long f, long pageSize, ArrayList<UserInfo> mAttention,
					boolean isLastPage) {
				callback.success(mAttention);
			}

			@Override
			public void onLoading() {
				callback.loading();
			}

			@Override
			public void onForSearchSuccess(ArrayList<UserInfo> mForSearchList) {

			}

			@Override
			public void onFailure(int errorCode, String error) {
				// Only 501, 503 and 504 produce a failure message, and only while context is set;
				// other codes produce no call.
				switch (errorCode) {
				case 501:
					if (context != null) {
						callback.failed(context.getString(R.string.connectFail));
					}
					break;
				case 503:
					if (context != null) {
						callback.failed(context.getString(R.string.overTime));
					}
					break;
				case 504:
					if (context != null) {
						callback.failed(context.getString(R.string.noNetwork));
					}
					break;
				default:
					break;
				}
			}
		});
	}

	public void loadCollections(long me, int page, final ListStatusCallback callback) {
		// Here loading is not reported, and failure passes the raw code instead of a string,
		// unlike loadDrafts.
		secondPresenter.loadLessons(me, page, 300, new LessonContract.Callback() {
			@Override
			public void onLoading() {

			}

			@Override
			public void onSuccess(int type, long f, long pageSize, ArrayList<UserInfo> mDraft,
								  boolean isLastPage) {
				// Copies id, nickname, avatar and signature into each GroupMember; a null list
				// gives an empty one.
				List<GroupMember> members = new ArrayList<>();
				if (mDraft != null) {
					for (UserInfo userInfo : mDraft) {
						GroupMember member = new GroupMember();
						member.setUserId(userInfo.getUserId());
						member.setNickname(userInfo.getNickname());
						member.setAvatar(userInfo.getAvatar());
						member.setSignature(userInfo.getSignature());
						members.add(member);
					}
				}
				callback.success(members);
			}

			@Override
			public void onForSearchSuccess(ArrayList<UserInfo> mForSearchList) {

			}

			@Override
			public void updateSuccess() {

			}

			@Override
			public void onFailure(int errorCode, String error) {
				callback.failed(errorCode);
			}
		});
	}

	public void inviteMembers(final long creatorId, GroupInfo group, List<GroupMember> members, final ActionCallback callback) {
		// creatorId is passed through as given, while deleteMembers uses the current user's id.
		memberManager.inviteMembers(creatorId, group, members, new SimpleCallback() {
			@Override
			public void loading() {
				callback.loading();
			}

			@Override
			public void success() {
				callback.success();
			}

			@Override
			public void failed(String error) {
				callback.failed(error);
			}
		});
	}

	@Override
	public void loading() {
	    callback.loading();		
	}

	@Override
	public void success(List<GroupMember> members) {
	    callback.success(members);
	}

	/**
	 * Maps loadMembers failure codes: 501 to connect-fail, 503 to timeout and 504 to no-network
	 * text; other codes never reach the callback. Unlike loadDrafts, there is no context null
	 * check here.
	 */
	@Override
	public void failed(int code) {
		switch (code) {
		case 501:
			callback.failed(context.getString(R.string.connectFail));
			break;
		case 503:
			callback.failed(context.getString(R.string.overTime));
			break;
		case 504:
			callback.failed(context.getString(R.string.noNetwork));
			break;
		default:
			break;
		}		
	}
}
