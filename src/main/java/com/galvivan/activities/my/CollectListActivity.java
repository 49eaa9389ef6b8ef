/*
 * Screen over the logged-in user's collections, driven by CollectListPresenter, which receives
 * user actions and answers through the CollectList.IView methods here. onCreate reads the add
 * mode, converts any passed AudioItems to Audio, wires the buttons, the two retry views and the
 * list, then asks for the list. The presenter's answers switch the layered layout between loading,
 * error, no-data and content, and fill collects, which the adapter shows. In add mode a tap sends
 * the converted voices to the tapped collection; otherwise it opens that collection's voices.
 */
package com.galvivan.activities.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.galvivan.bean.Audio;
import com.galvivan.bean.Collect;
import com.galvivan.customview.EasyLayerFrameLayout;
import com.galvivan.customview.PlayerViewLinearLayout;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.CreateCollectDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.AddCollectModel;
import com.galvivan.models.AddVoiceToCollectModel;
import com.galvivan.models.DelCollectModel;
import com.galvivan.models.EditCollectNameModel;
import com.galvivan.models.my.CollectListModel;
import com.galvivan.presenters.interfaces.CollectList;
import com.galvivan.presenters.my.CollectListPresenter;
import com.galvivan.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The logged-in user's collections: create one, long-press to delete, tap to list its voices. Started
 * with "isAddAudio" true and an "audioList" of AudioItems, a tap on a collection adds those voices to it.
 */
public class CollectListActivity extends Activity implements View.OnClickListener, CollectList.IView {

	/**
	 * Rows of the list, replaced on each list answer and cleared when there is no data; click
	 * positions index into it.
	 */
	private ArrayList<Collect> collects = new ArrayList<Collect>();
	private CollectAdapter adapter;
	private CollectList.IPresenter presenter;
	private EasyLayerFrameLayout easyLayout;
	private PlayerViewLinearLayout playerView;
	private LoadingDialog loadingDialog;
	private boolean isAddAudio;
	/**
	 * Voices to add in add mode, converted once in onCreate; empty when no audioList was passed.
	 */
	private ArrayList<Audio> audios = new ArrayList<Audio>();
	private long userId;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_list);
		// Every request uses the logged-in user, whichever screen started this one.
		userId = AppApplication.loginUser.getUserId();
		isAddAudio = getIntent().getBooleanExtra("isAddAudio", false);
		ArrayList<AudioItem> audioList = (ArrayList<AudioItem>) getIntent().getSerializableExtra("audioList");
		if (audioList != null) {
			for (AudioItem item : audioList) {
				audios.add(toAudio(item));
			}
		}

		((TextView) findViewById(R.id.tv_title)).setText(isAddAudio ? "添加到收藏" : "我的收藏");
		((Button) findViewById(R.id.btn_back)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_create_collect)).setOnClickListener(this);
		playerView = findViewById(R.id.pv_collect_list);
		loadingDialog = new LoadingDialog(this);

		easyLayout = findViewById(R.id.easy_layout);
		// Both retry views repeat the first request with the same arguments.
		easyLayout.setNetWorkErrorView(new View.OnClickListener() {
			public void onClick(View v) {
				presenter.loadCollectList(userId, true);
			}
		});
		easyLayout.setGetDataErrorView(new View.OnClickListener() {
			public void onClick(View v) {
				presenter.loadCollectList(userId, true);
			}
		});

		// Built after the views it reports to are found, and before the first load at the end of
		// onCreate.
		presenter = new CollectListPresenter(this, new CollectListModel(this), new DelCollectModel(this),
				new AddCollectModel(this), new EditCollectNameModel(this), new AddVoiceToCollectModel(this));

		ListView listView = findViewById(R.id.lv_collect_list);
		adapter = new CollectAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (isAddAudio) {
					// The same voice list is sent for whichever collection is tapped, and this
					// screen stays open afterwards.
					presenter.addVoiceToCollect(userId, collects.get(position).getCollectId(), audios);
				} else {
					startActivity(new Intent(CollectListActivity.this, CollectVoiceListActivity.class)
							.putExtra("collectId", collects.get(position).getCollectId())
							.putExtra("collectName", collects.get(position).getCollectName()));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Only passes the position on; returning true consumes the press, so no item click
				// follows.
				presenter.deleteCollection(position);
				return true;
			}
		});

		presenter.loadCollectList(userId, true);
	}

	/**
	 * The fields the collection store keeps of a voice.
	 */
	private static Audio toAudio(AudioItem item) {
		// Only these seven fields are copied; setSmallPic gets the whole list of picture
		// addresses, not just the cover.
		Audio audio = new Audio();
		audio.setVoiceId(item.getVoiceId());
		audio.setVoiceName(item.getVoiceName());
		audio.setVoiceDesc(item.getVoiceDesc());
		audio.setVoicePath(item.getVoicePath());
		audio.setVoiceLength(item.getVoiceLength());
		audio.setSmallPic(item.getVoicePics());
		audio.setPlayCount(item.getPlayCount());
		return audio;
	}

	@Override
	protected void onDestroy() {
		presenter.destroy();
		playerView.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// RESULT_OK is set on this button only; leaving with the system back key keeps the
			// default result, RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.btn_create_collect:
			presenter.createCollection();
			break;
		}
	}

	@Override
	public void showToast(String str) {
		// Null or empty messages are skipped, so callers can pass them without a toast appearing.
		if (str != null && str.length() > 0) {
			ToastUtil.show(this, str);
		}
	}

	@Override
	public void showLoadingView() {
		easyLayout.showLoadingView();
	}

	@Override
	public void showNoNetworkView() {
		easyLayout.showNetworkErrorView();
	}

	@Override
	public void showGetDataErrorView() {
		easyLayout.showGetDataErrorView();
	}

	@Override
	public void showNoDataView() {
		// Clears the rows too, so a list shown earlier does not stay behind the no-data view.
		collects.clear();
		adapter.notifyDataSetChanged();
		easyLayout.showNoDataView();
	}

	@Override
	public void showWaitDialog() {
		loadingDialog.setMessage("正在处理");
		loadingDialog.show();
	}

	@Override
	public void hideWaitDialog() {
		loadingDialog.dismiss();
	}

	@Override
	public void showCreateCollectDialog() {
		final CreateCollectDialog dialog = new CreateCollectDialog(this);
		dialog.setTitle("新建收藏夹");
		dialog.setBtnConfirmClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = dialog.getEditText().getText().toString().trim();
				// The name is trimmed first, so a name of only spaces counts as empty and the
				// dialog stays open for another try.
				if (name.length() == 0) {
					showToast("请输入收藏夹名称");
					return;
				}
				dialog.dismiss();
				// Shown before the request; only hideWaitDialog closes it.
				showWaitDialog();
				presenter.doCreate(userId, name);
			}
		});
		dialog.show();
	}

	@Override
	public void showCollectListView(ArrayList<Collect> list) {
		// Content is shown first, then the rows are replaced and the adapter is told.
		easyLayout.showContent();
		collects.clear();
		collects.addAll(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showConfirmCancelDialog(final int position) {
		LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(this);
		dialog.setButtonTextColors(R.color.text_mgreen_5dc215, R.color.text_lblack_999999);
		dialog.setOnButtonClickListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
			@Override
			public void onClickRight() {
				// Reads the collection at position from the current collects when the right button
				// is tapped.
				presenter.doDelete(userId, collects.get(position).getCollectId());
			}
		});
		dialog.showDialog("确定删除该收藏夹吗？");
	}

	class CollectAdapter extends BaseAdapter {
		private Context context;

		CollectAdapter(Context context) {
			this.context = context;
		}

		@Override
		public int getCount() {
			return collects.size();
		}

		@Override
		public Object getItem(int position) {
			return collects.get(position);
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
				convertView = LayoutInflater.from(context).inflate(R.layout.itemview_minecollect, null);
				holder.coverView = convertView.findViewById(R.id.iv_albumhead);
				holder.nameView = convertView.findViewById(R.id.tv_albumname);
				holder.countView = convertView.findViewById(R.id.tv_albumaudionum);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Collect collect = collects.get(position);
			holder.nameView.setText(collect.getCollectName());
			holder.countView.setText(collect.getVoiceCount() + "个声音");
			// The placeholder is set first because a recycled row still holds the previous
			// collection's cover; a null or empty cover keeps the placeholder.
			holder.coverView.setImageResource(R.drawable.ic_placeholder);
			if (collect.getCollectCover() != null && collect.getCollectCover().length() > 0) {
				ImageLoader.getInstance().displayImage(collect.getCollectCover(), holder.coverView, R.drawable.ic_placeholder);
			}
			return convertView;
		}

		class ViewHolder {
			private ImageView coverView;
			private TextView nameView, countView;
		}
	}
}
