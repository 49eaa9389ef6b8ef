/*
 * Turns a press-and-hold on the button into a voice recording. Pressing opens a full-screen
 * translucent popup holding the CustomCircleRecord view and starts recording there. Dragging
 * farther than the button's height from the press point cancels. Releasing, or the record view
 * reporting it has finished, stops the recording and hands the file path and duration to an
 * UploadListener. Touches only get this far with a network connection and a logged-in user;
 * otherwise a toast is shown or the login screen opens. Playback state is shared with
 * AudioPlayService through static fields: playback stops when recording starts and resumes from
 * the saved position when recording ends or is cancelled.
 */
package com.galvivan.customview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.melrorio.galvivan.R;
import com.galvivan.activities.LoginActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.library.util.NetworkUtil2;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.AudioPlayService;
import com.galvivan.util.AppConfig;

import java.io.File;

/**
 * 录音部分使用的View组件
 */
public class RecordCustomButton extends Button {

	/**
	 * Set when the popup is first built; the handlers below use it whenever popupWindow has been
	 * shown.
	 */
	private CustomCircleRecord circleRecordView;

	/**
	 * Path returned by startRecording on the latest press; it is passed to the listener on upload
	 * and used by deleteRecording.
	 */
	private String audioPath;
	/**
	 * Kept while a drag has only dismissed it, so the next press reshows the same window; set to
	 * null after a release, a cancel or a network loss, so the next press builds a new one.
	 */
	private PopupWindow popupWindow;
	private UploadListener uploadListener;
	/**
	 * Drag threshold in pixels: a vertical offset from the press point larger than this cancels
	 * the recording.
	 */
	private int buttonHeight;
	/**
	 * Time of the last release, used to reject a new press that comes within 300 ms.
	 */
	private long lastClickTime;
	/**
	 * Y of the press in view coordinates; -1 marks that no recording gesture is active, which
	 * makes handleRelease return early.
	 */
	private int touchStartY;
	private View anchorView;
	/**
	 * Chooses which idle label and styling restoreIdleText applies.
	 */
	private boolean textFlag = true;

	public RecordCustomButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		measureHeight();
	}

	public RecordCustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		measureHeight();
	}

	public RecordCustomButton(Context context) {
		super(context);
		measureHeight();
	}

	private void measureHeight() {
		// Both measure specs are 0 (UNSPECIFIED), so the result is the button's natural size for
		// its text and background at construction time.
		measure(0, 0);
		buttonHeight = getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
	}

	public PopupWindow showPopupWindow(View anchorView) {
		// 利用layoutInflater获得View
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflated with no parent, so the popup's MATCH_PARENT size below decides the layout size.
		ViewGroup customView = (ViewGroup) inflater.inflate(R.layout.popwin_custom_record, null);
		int width = ViewGroup.LayoutParams.MATCH_PARENT;
		int height = ViewGroup.LayoutParams.MATCH_PARENT;

		PopupWindow pop = new PopupWindow(customView, width, height, true);
		pop.setBackgroundDrawable(getResources().getDrawable(R.color.black));
		// Alpha 100 out of 255 on the black background gives a dimmed overlay over the screen.
		pop.getBackground().setAlpha(100);// 设置背景透明度
		pop.setOutsideTouchable(true);
		pop.showAsDropDown(anchorView);

		circleRecordView = customView.findViewById(R.id.lemonLeft);
		circleRecordView.setOnRecordListener(new CustomCircleRecord.CircleRecordListener() {
			@Override
			public void onRecordFinished(long recordTime) {
				// Passing touchStartY as the release position makes the offset 0, so a record view
				// that finishes on its own is handled as a normal release: the audio is stopped
				// and kept, not cancelled.
				handleRelease(touchStartY);
			}
		});
		return pop;
	}

	public void setViewAndApp(View anchorView) {
		this.anchorView = anchorView;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stays false on the network and login exits, so those touches are not consumed and the
		// button gets no further events of that gesture.
		boolean superFlag = false;
		int action = event.getAction();

		// 如果网络没有连接提示[网络错误] 返回
		if (!NetworkUtil2.isNetworkAvailable(getContext())) {
			// A network loss in the middle of a recording cancels it and resets the same state a
			// cancel does.
			if (popupWindow != null && popupWindow.isShowing()) {
				circleRecordView.cancelRecording();
				popupWindow.dismiss();
				popupWindow = null;
				AppConfig.isRecording = false;
				touchStartY = -1;
			}
			ToastUtil.showToast(getContext(), "\u989d...\u7f51\u7edc\u51fa\u9519\u4e86\uff0c\u68c0\u67e5\u4e00\u4e0b\u7f51\u7edc\u5427");
			return superFlag;
		}

		// checkLogin returns true when the user is not logged in and has already started the login
		// screen, so only logged-in users reach the switch.
		if (!checkLogin()) {
			switch (action) {
			case MotionEvent.ACTION_DOWN:

				if (AudioPlayService.isOverAudioToComment) {
					AudioPlayService.isOverCommentToComment = true;
				}

				// Example: a release at 1000 ms sets lastClickTime; a press at 1200 ms gives 200 <
				// 300, shows a toast and consumes the event without recording.
				long l = System.currentTimeMillis() - lastClickTime;
				if (l < 300) {
					ToastUtil.showToast(getContext(), "\u70b9\u51fb\u901f\u5ea6\u592a\u5feb");
					return true;
				}

				touchStartY = (int) event.getY();
				if (popupWindow == null) {
					popupWindow = showPopupWindow(anchorView);
				} else {
					popupWindow.showAsDropDown(anchorView);
				}
				AppConfig.isRecording = true;

				setText("\u677e\u5f00  \u53d1\u9001");
				setTextColor(getResources().getColor(R.color.text_mgreen_5dc215));
				setBackgroundResource(R.drawable.btn_say_talk_press);
				// Because && binds tighter than ||, this means: already set, or (playType 0 or 3
				// and playState 1). The flag marks playback that this recording interrupts, so it
				// can be resumed later.
				if (AudioPlayService.isOverAudioToComment || (AudioPlayService.playType == 0 || AudioPlayService.playType == 3) && AudioPlayService.playState == 1) {
					AudioPlayService.isOverAudioToComment = true;
				}

				// 录音时停止正在播放的语音
				if (AudioPlayService.playState == 1) {
					AppApplication.audioPlayService.stopPlay();
				}

				// The returned path is stored now so that handleRelease can upload it.
				audioPath = circleRecordView.startRecording();
				break;
			case MotionEvent.ACTION_MOVE:
				int diff = (int) (event.getY() - touchStartY);
				// Past the threshold the recording is cancelled at once. The popup is dismissed,
				// but the field and touchStartY are kept, so the following ACTION_UP still runs
				// handleRelease, which then skips stop and cancel because the popup is no longer
				// showing.
				if (popupWindow != null && popupWindow.isShowing() && Math.abs(diff) > buttonHeight) {
					circleRecordView.cancelRecording();
					popupWindow.dismiss();

					// 取消录音后，从暂停处继续播放之前的语音
					if (AudioPlayService.playState == 2) {
						if (!AudioPlayService.isOverAudioToComment) {
						} else {
							if (AudioPlayService.playIngAudio != null) {
								AppApplication.audioPlayService.play(AudioPlayService.playIngAudio, 0, AudioPlayService.playedAudioTime);
								AudioPlayService.isOverAudioToComment = false;
							}
						}
					}
				}
				break;
			// A cancelled gesture resets everything at once, so no upload happens and any
			// interrupted playback is resumed.
			case MotionEvent.ACTION_CANCEL:
				if (popupWindow != null && popupWindow.isShowing()) {
					circleRecordView.cancelRecording();
					popupWindow.dismiss();
					popupWindow = null;
				}
				AppConfig.isRecording = false;
				restoreIdleText();
				if (AudioPlayService.playState == 2 && AudioPlayService.isOverAudioToComment && AudioPlayService.playIngAudio != null) {
					AppApplication.audioPlayService.play(AudioPlayService.playIngAudio, 0, AudioPlayService.playedAudioTime);
					AudioPlayService.isOverAudioToComment = false;
				}
				touchStartY = -1;
				break;
			case MotionEvent.ACTION_UP:
				handleRelease(event.getY());
				break;
			default:
				break;
			}
			// Handing the event to Button keeps the pressed state and click handling working.
			superFlag = super.onTouchEvent(event);
		}
		return superFlag;
	}

	/** 处理释放，松开事件 **/
	private void handleRelease(float y) {
		// Cleared first, so even the early return below ends the recording flag.
		AppConfig.isRecording = false;

		// touchStartY is already -1 after a cancel, a network loss or an earlier release; for
		// example, an onRecordFinished callback arriving after ACTION_UP does nothing more here.
		if (touchStartY == -1) {
			return;
		}

		int diff = (int) (y - touchStartY);
		lastClickTime = System.currentTimeMillis();

		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				// Example: buttonHeight 120; a release 150 px above the press gives |diff| 150 >
				// 120 and cancels, while a release 40 px away stops and keeps the audio.
				if (Math.abs(diff) > buttonHeight) {
					circleRecordView.cancelRecording();
				} else {
					circleRecordView.stopRecording();
				}
				popupWindow.dismiss();
				popupWindow = null;
			}
			// Upload depends on the record view's finished state. A getTime of 1 or less, or no
			// listener set, gives the too-short toast instead.
			if (circleRecordView.isRecordFinished()) {
				if (uploadListener != null && circleRecordView.getTime() > 1) {
					// The time is multiplied by 1000 before it is passed to the listener.
					uploadListener.onUpLoading(audioPath, circleRecordView.getTime()*1000);
				} else {
					ToastUtil.showToast(getContext(), "\u5f55\u97f3\u65f6\u95f4\u4e0d\u80fd\u592a\u77ed\uff01");
					if (AudioPlayService.playState == 2) {
						if (!AudioPlayService.isOverAudioToComment) {
						} else {
							if (AudioPlayService.playIngAudio != null) {
								AppApplication.audioPlayService.play(AudioPlayService.playIngAudio, 0, AudioPlayService.playedAudioTime);
								AudioPlayService.isOverAudioToComment = false;
							}
						}
					}
				}
			}

			restoreIdleText();

			touchStartY = -1;
		}

		// 录音结束后，从暂停处继续播放之前的语音
		if (AudioPlayService.playState == 2) {
			if (!AudioPlayService.isOverAudioToComment) {
			} else {
				if (AudioPlayService.playIngAudio != null) {
					AppApplication.audioPlayService.play(AudioPlayService.playIngAudio, 0, AudioPlayService.playedAudioTime);
					AudioPlayService.isOverAudioToComment = false;
				}
			}
		}
	}

	/**
	 * Restores the idle label. With textFlag false only the label changes; color and background
	 * stay as set on press.
	 */
	private void restoreIdleText() {
		if (textFlag) {
			setTextColor(getResources().getColor(R.color.white));
			setBackgroundResource(R.drawable.btn_say_long_normal);
			setText("\u957f\u6309\u8bf4\u4e00\u8bf4");
		} else {
			setText("\u6309\u4f4f\u8bf4\u8bdd");
		}
	}

	public void setTextFlag(boolean textFlag) {
		this.textFlag = textFlag;
	}

	/** 删除录音文件 */
	public void deleteRecording() {
		// Does nothing when no recording was made or the file is already gone; the result of
		// delete is not checked.
		if (audioPath != null) {
			File f = new File(audioPath);
			if (f.exists()) {
				f.delete();
			}
		}
	}

	public void setOnupLoading(UploadListener uploadListener) {
		this.uploadListener = uploadListener;
	}

	/** 检测用户是否登陆，未登录时跳转到登录页 **/
	private boolean checkLogin() {
		boolean flag = false;
		// The user counts as logged out when the login flag is false or the user id is 0; the
		// login screen is started with the extra into_type set to 1.
		if (AppConfig.isLogin == false || 0 == AppApplication.user.getUserId()) {
			flag = true;
			Intent intent = new Intent();
			intent.putExtra("into_type", 1);
			intent.setClass(getContext(), LoginActivity.class);
			getContext().startActivity(intent);
		}
		return flag;
	}

	public interface UploadListener {
		public void onUpLoading(String uri, long time);
	}
}
