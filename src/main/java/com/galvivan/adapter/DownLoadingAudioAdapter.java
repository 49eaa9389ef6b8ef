/*
 * Lists audio downloads that are still in progress, one row per DownLoadAudio, under a shared
 * header with start-all/pause-all and clear-all buttons. Rows and the header read their state from
 * the static fields of DownLoadAudioService, while every action goes through
 * AppApplication.downloadAudioService. Deletions are not applied to the list here; they are
 * reported to the owner's Handler as messages. The isSingle flag links the two kinds of control: a
 * per-row click sets it, and a header click clears it. getHeadView must run before
 * updataDownState, because only getHeadView creates the button that updataDownState changes.
 */
package com.galvivan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.dialog.CustomDialog;
import com.galvivan.db.DownLoadAudio;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.utils.SizeUtil;
import com.galvivan.service.DownLoadAudioService;

import java.util.LinkedList;

public class DownLoadingAudioAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Held by reference, not copied. Rows and click positions index straight into it, so the owner
	 * must call notifyDataSetChanged after changing it.
	 */
	private LinkedList<DownLoadAudio> list;
	/**
	 * May be null. In that case, clear-all and delete still act on the service where the code
	 * calls it, but nothing is sent to the owner.
	 */
	private Handler mHandler;
	/**
	 * A single listener instance is shared by every row's control button; it finds the row from
	 * the button's tag.
	 */
	private DownLoadControl dowoLoadControl;

	public DownLoadingAudioAdapter(Context context,
			LinkedList<DownLoadAudio> list, Handler mHandler) {
		super();
		this.context = context;
		this.list = list;
		this.mHandler = mHandler;
		dowoLoadControl = new DownLoadControl();
	}

	/**
	 * True after a row was started or stopped from its own button. While it is true, the header
	 * shows start-all even if a download is running.
	 */
	private boolean isSingle = false;
	private View downControl;
	private Button btn_alldown;

	/**
	 * Inflates the header on the first call and caches it, so later calls return the same view and
	 * the listeners are attached only once.
	 */
	public View getHeadView() {
		if (downControl == null) {
			downControl = LayoutInflater.from(context).inflate(
					R.layout.itemview_assist_download_alldowningcontrol, null);
			btn_alldown = downControl.findViewById(R.id.btn_alldown);
			btn_alldown.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!list.isEmpty()) {
						// When a batch download is running, the button stops everything. In every
						// other case, including a single-row download, it starts all items, which
						// is why isSingle is cleared afterwards.
						if (DownLoadAudioService.downloadState && !isSingle) {
							// stop
							AppApplication.downloadAudioService
									.overAllDownLoad();
						} else {
							// start
							AppApplication.downloadAudioService
									.startDownLoadAllAudio();
						}
						isSingle = false;
						updataDownState();
						notifyDataSetChanged();
					}
				}
			});
			((Button) downControl.findViewById(R.id.btn_allclear))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (!list.isEmpty()) {

								// Clearing needs confirmation. Only the dialog's neutral button
								// stops all downloads and then hands the removal to the owner
								// through an empty message.
								final CustomDialog dialog = new CustomDialog(
										context);
								dialog.setTitle("提示");
								dialog.setMessage("确定删除所有下载？");
								dialog.setButtonNeutralOnClick(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										dialog.dismiss();
										AppApplication.downloadAudioService
												.overAllDownLoad();
										if (mHandler != null)
											mHandler.sendEmptyMessage(43);
									}
								});
								dialog.show();
							}
						}
					});
			updataDownState();
		}
		return downControl;
	}

	/**
	 * Uses the same condition as the header click: running and not single shows pause-all,
	 * otherwise start-all. It fails if called before getHeadView, because btn_alldown is still
	 * null then.
	 */
	public void updataDownState() {
		Drawable drawable;
		if (DownLoadAudioService.downloadState && !isSingle) {
			drawable = this.context.getResources().getDrawable(
					R.drawable.icon_downingaudio_allstopdown);
			// setCompoundDrawables draws nothing without explicit bounds, so the bounds are taken
			// from the drawable's minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			btn_alldown.setCompoundDrawables(drawable, null, null, null);
			btn_alldown.setText("全部暂停");
		} else {
			drawable = this.context.getResources().getDrawable(
					R.drawable.icon_downingaudio_alldowning);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			btn_alldown.setCompoundDrawables(drawable, null, null, null);
			btn_alldown.setText("全部开始");
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row keeps its ViewHolder in the tag, so the findViewById lookups only run
		// when a row is first inflated.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.itemview_downloadingaudio, null);
			viewHolder = new ViewHolder();
			viewHolder.downitem_layout = convertView
					.findViewById(R.id.downitem_layout);
			viewHolder.tv_downpercent = convertView
					.findViewById(R.id.tv_downpercent);
			viewHolder.tv_downstate = convertView
					.findViewById(R.id.tv_downstate);
			viewHolder.tv_downtitlename = convertView
					.findViewById(R.id.tv_downtitlename);
			viewHolder.pbar_downpercent = convertView
					.findViewById(R.id.pbar_downpercent);
			viewHolder.ibt_downcontrol = convertView
					.findViewById(R.id.ibt_downcontrol);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Progress is reset first because a recycled row whose item has a total size of zero skips
		// the calculation below and would otherwise keep the previous item's bar.
		viewHolder.pbar_downpercent.setProgress(0);
		viewHolder.tv_downtitlename.setText(list.get(position).getAudio()
				.getVoiceName());
		viewHolder.tv_downpercent.setText(SizeUtil.bytesToString(list.get(
				position).getFinishDown(), false)
				+ "/"
				+ SizeUtil.bytesToString(list.get(position).getTotalSize(),
						false));
		// A row shows the running state only when its voice id matches the service's current audio
		// and the service is downloading. Otherwise every row shows waiting during a download-all
		// and paused outside one.
		if (DownLoadAudioService.downloading_Audio != null
				&& (DownLoadAudioService.downloading_Audio.getVoiceId() == list
						.get(position).getAudio().getVoiceId())
				&& DownLoadAudioService.downloadState) {
			viewHolder.tv_downstate.setText("正在下载");
			viewHolder.ibt_downcontrol
					.setImageResource(R.drawable.ibtbg_download_stop);
		} else if (DownLoadAudioService.download_all) {
			viewHolder.tv_downstate.setText("等待下载");
			viewHolder.ibt_downcontrol
					.setImageResource(R.drawable.ibtbg_download_wait);
		} else {
			viewHolder.tv_downstate.setText("暂停下载");
			viewHolder.ibt_downcontrol
					.setImageResource(R.drawable.ibtbg_download_wait);
		}

		// The position is stored on the button so the shared DownLoadControl can look up the item.
		viewHolder.ibt_downcontrol.setTag(position);
		viewHolder.ibt_downcontrol.setOnClickListener(dowoLoadControl);
		// Computes the percentage in long arithmetic before dividing. For example, 512000 of
		// 2048000 bytes gives 51200000 / 2048000 = 25. A zero total is skipped so there is no
		// division by zero.
		if (list.get(position).getTotalSize() != 0)
			viewHolder.pbar_downpercent
					.setProgress((int) (list.get(position).getFinishDown() * 100L / list
							.get(position).getTotalSize()));
		viewHolder.downitem_layout
				.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						final CustomDialog dialog = new CustomDialog(context);
						dialog.setTitle("提示");
						dialog.setMessage("删除该项下载？");
						dialog.setButtonNeutralOnClick(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								// Deleting the row that is downloading right now stops the service
								// first; then the row's voice id is sent to the owner, which does
								// the removal.
								if (list.get(position) != null) {
									if (DownLoadAudioService.downloading_Audio != null
											&& DownLoadAudioService.downloading_Audio
													.getVoiceId() == list.get(
													position).getAudio()
													.getVoiceId()
											&& DownLoadAudioService.downloadState) {
										AppApplication.downloadAudioService
												.overAllDownLoad();
									}
								}

								if (mHandler != null && list.get(position) != null) {
									Message msgsx = mHandler.obtainMessage();
									msgsx.what = 45;
									msgsx.obj = list.get(position).getAudio()
											.getVoiceId();
									mHandler.sendMessage(msgsx);
								}
							}
						});
						dialog.show();
						// Returning false leaves the long click unconsumed.
						return false;
					}
				});
		return convertView;
	}

	class DownLoadControl implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int position = (Integer) (v.getTag());
			// Setting this before acting makes the header show start-all afterwards, even while
			// this row downloads.
			isSingle = true;
			// Clicking the current audio toggles it: it stops while running and restarts alone
			// when paused. Any other row is started alone through AudioItem.from.
			if (list.size() > 0 && DownLoadAudioService.downloading_Audio != null
					&& list.get(position).getAudio().getVoiceId() == DownLoadAudioService.downloading_Audio
							.getVoiceId()) {
				if (DownLoadAudioService.downloadState) {
					AppApplication.downloadAudioService.overAllDownLoad();
				} else {
					AppApplication.downloadAudioService
							.startDownloadSingleAudio(AudioItem.from(list.get(position).getAudio()));
				}
			} else if (list.size() > 0) {
				AppApplication.downloadAudioService
						.startDownloadSingleAudio(AudioItem.from(list.get(position).getAudio()));
			}
			// Rows and header are both refreshed after every click so their icons match the new
			// service state.
			notifyDataSetChanged();
			updataDownState();
		}
	}

	class ViewHolder {
		private RelativeLayout downitem_layout;
		private ImageButton ibt_downcontrol;
		private TextView tv_downtitlename;
		private TextView tv_downstate;
		private TextView tv_downpercent;
		private ProgressBar pbar_downpercent;
	}
}
