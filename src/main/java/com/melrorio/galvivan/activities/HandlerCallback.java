/*
 * Applies CircleDetailsActivity's background results on the UI thread. Each tab keeps its own
 * list, id list, page counter and loading flag, and all of them are updated whatever tab is shown.
 * Only the shown tab's views are refreshed. Circle changes update the circle and redraw its
 * header.
 */
package com.melrorio.galvivan.activities;

import android.os.Handler;
import android.os.Message;

import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.melrorio.galvivan.models.CircleInfo;

import java.util.ArrayList;

/**
 * CircleDetailsActivity's handler. What 1/3: a page of all/hot audios arrived (obj, arg1 the
 * total); 2/4: that load failed; 5: the circle was reloaded (obj); 6/7: joining worked/failed;
 * 8/9: removing the audio at arg1 worked/failed; 202: the founder long-tapped the audio at arg1.
 */
class HandlerCallback extends Handler {

	private final CircleDetailsActivity activity;

	HandlerCallback(CircleDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.isLoadingAudio = false;
			// addAudios drops audios whose id is already in allAudioIds. If ids 5 and 6 arrive and
			// 5 is known, only 6 is added.
			addAudios((ArrayList) msg.obj, activity.allAudioList, activity.allAudioIds);
			activity.allAudioPage.setTotal(msg.arg1);
			// A page that arrives for a hidden tab is stored but not drawn.
			if (activity.currentTab == 1) {
				showAudios(activity.allAudioList.isEmpty());
				activity.allAudioAdapter.notifyDataSetChanged();
			}
			break;
		case 2:
			activity.isLoadingAudio = false;
			// After a failure the page number steps back by one; the list keeps what it had.
			activity.allAudioPage.setPage(activity.allAudioPage.getPage() - 1);
			if (activity.currentTab == 1) {
				activity.showNetworkError();
			}
			break;
		case 3:
			activity.isLoadingHotAudio = false;
			addAudios((ArrayList) msg.obj, activity.hotAudioList, activity.hotAudioIds);
			activity.hotPage.setTotal(msg.arg1);
			if (activity.currentTab == 2) {
				showAudios(activity.hotAudioList.isEmpty());
				activity.hotAudioAdapter.notifyDataSetChanged();
			}
			break;
		case 4:
			activity.isLoadingHotAudio = false;
			activity.hotPage.setPage(activity.hotPage.getPage() - 1);
			if (activity.currentTab == 2) {
				activity.showNetworkError();
			}
			break;
		case 5:
			activity.circle = (CircleInfo) msg.obj;
			activity.showCircleInfo();
			break;
		case 6:
			activity.loadingDialog.dismiss();
			activity.circle.setMemberType(0);
			// A successful join sets the member type to 0 and counts the user in, so 12 members
			// becomes 13.
			activity.circle.setUserNum(activity.circle.getUserNum() + 1);
			activity.showCircleInfo();
			ToastUtil.show(activity, "加入成功");
			break;
		case 7:
			activity.loadingDialog.dismiss();
			ToastUtil.show(activity, "加入失败");
			break;
		case 8:
			if (activity.currentTab == 1) {
				// arg1 is removed from the list of the tab shown when the message is handled.
				activity.allAudioList.remove(msg.arg1);
				activity.allAudioAdapter.notifyDataSetChanged();
			} else {
				activity.hotAudioList.remove(msg.arg1);
				activity.hotAudioAdapter.notifyDataSetChanged();
			}
			break;
		case 9:
			ToastUtil.show(activity, "移除失败");
			break;
		case 202:
			activity.showRemoveAudioDialog(msg.arg1);
			break;
		}
	}

	/**
	 * Keeps ids and list in step: an id is recorded at the moment its audio is added, so repeats
	 * within one page are also skipped.
	 */
	private void addAudios(ArrayList audios, ArrayList list, ArrayList ids) {
		for (Object item : audios) {
			AudioItem audio = (AudioItem) item;
			if (!ids.contains(audio.getId())) {
				ids.add(audio.getId());
				list.add(audio);
			}
		}
	}

	/**
	 * An empty tab shows the no-data view. Otherwise the state views are cleared and the footer is
	 * updated.
	 */
	private void showAudios(boolean empty) {
		if (empty) {
			activity.showNoData();
		} else {
			activity.contentLayout.removeAllViews();
			activity.updateFooter(true, true);
		}
	}
}
