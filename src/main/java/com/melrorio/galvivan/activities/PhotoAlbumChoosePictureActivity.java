/*
 * Runs a picture picker that lets the user choose up to 3 images, from the device albums or from a
 * new camera shot, and returns the chosen paths to its caller with result code 4. A background
 * AlbumLoadTask is started at creation, and a Handler receives msgUpdateSelection and
 * msgSwitchAlbum messages. The grid adapter and the album popup adapter both read the shared
 * albums, picturePaths, selectedPaths and currentAlbumName fields. Tapping a thumbnail opens
 * PhotoAlbumChooseSeeEnsembleActivity, and its result updates selectedPaths. A "1" entry in
 * picturePaths stands for the camera tile.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.application.AppApplication;
import com.melrorio.galvivan.models.AlbumInfo;
import com.melrorio.galvivan.data.ImageLoader;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.customview.dialog.LoadingDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 类名: PhotoAlbumChoosePictureActivity
 * <p>
 * 描述: 相册选择图片界面
 * <p>
 */
public class PhotoAlbumChoosePictureActivity extends Activity implements OnClickListener {

	GridView gridView;
	PictureAdapter pictureAdapter;
	/**
	 * Holds AlbumInfo entries; AlbumAdapter shows them in the popup, and AlbumItemClickListener
	 * picks by index from it.
	 */
	LinkedList albums = new LinkedList();
	PopupWindow popupWindow;
	AlbumAdapter albumAdapter;
	int selectedPosition;
	String currentAlbumName;
	/**
	 * Paths shown in the grid, indexed by grid position; PictureAdapter reads it and shows entry 0
	 * as the camera tile.
	 */
	ArrayList picturePaths = new ArrayList();
	private ImageLoader imageLoader;
	private int screenHeight;

	private RelativeLayout bottomLayout;
	Button showPopupButton;
	TextView selectNumText;
	/**
	 * Keys and values are the same path string; LinkedHashMap keeps selection order, so the
	 * returned list is in the order the user picked.
	 */
	Map selectedPaths = new LinkedHashMap();
	HashSet reservedPaths = new HashSet();

	private Intent intent;
	private AppApplication appApplication;
	LoadingDialog progressDialog;

	/**
	 * Request codes used with startActivityForResult; requestEnsemble equals the result code 33
	 * that the preview screen sets.
	 */
	private final int requestPickAlbum = 34;
	private final int requestEnsemble = 33;
	/**
	 * The "what" values of messages posted to handler.
	 */
	final int msgUpdateSelection = 35;
	final int msgSwitchAlbum = 37;

	private final int requestTakePicture = 38;
	Handler handler = new MainHandler(this);
	private String cameraImagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoalbumchoosepicture_main);
		// Restored when the screen was recreated while the camera was in front; its result reads it.
		if (savedInstanceState != null) {
			cameraImagePath = savedInstanceState.getString("cameraImagePath");
		}
		this.appApplication = (AppApplication) getApplication();
		this.intent = getIntent();
		// Pre-selected paths from the caller are copied into selectedPaths, so they start marked
		// and count toward the limit of 3.
		ArrayList selectPicList = intent.getStringArrayListExtra("selectPicList");
		if (!selectPicList.isEmpty()) {
			Iterator iterator = selectPicList.iterator();
			while (iterator.hasNext()) {
				String selectPic = (String) iterator.next();
				this.selectedPaths.put(selectPic, selectPic);
			}

		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.screenHeight = dm.heightPixels;
		this.progressDialog = new LoadingDialog(this);
		this.gridView = findViewById(R.id.gv_choosepicture);
		((Button) findViewById(R.id.btn_photoalbumback)).setOnClickListener(this);
		this.selectNumText = findViewById(R.id.tv_selectnum);
		// Shows the count against the fixed limit, e.g. 2 preselected paths give "(2/3)".
		this.selectNumText.setText("(" + this.selectedPaths.size() + "/3)");
		((Button) findViewById(R.id.btn_phtoalbumback)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_phtoalbumsubmit)).setOnClickListener(this);
		this.showPopupButton = findViewById(R.id.btn_showpopupview);
		this.showPopupButton.setOnClickListener(this);
		this.bottomLayout = findViewById(R.id.layout_bottom);
		this.imageLoader = new ImageLoader(1, ImageLoader.LoadOrder.LIFO);
		loadAlbums();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("cameraImagePath", cameraImagePath);
	}

	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_phtoalbumback:
				finish();
				break;
			case R.id.btn_phtoalbumsubmit:
				ArrayList pathList = new ArrayList();
				// Empty or null keys are left out, so only real paths reach the caller under
				// "selectPicList" with result code 4.
				for (String path : (Set<String>) this.selectedPaths.keySet())
					if ((path != null) && (path.length() > 0))
						((List) pathList).add(path);
				this.intent= new Intent();
				this.intent.putStringArrayListExtra("selectPicList", pathList);
				setResult(4, this.intent);
				finish();
				break;
			case R.id.btn_showpopupview:
				showAlbumPopup();
				break;
		}

	}

	/**
	 * Builds the album popup on first use only and reuses it on later calls.
	 */
	private void showAlbumPopup() {
		if (popupWindow == null) {
			albumAdapter = new AlbumAdapter();
			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View view = layoutInflater.inflate(R.layout.popwin_photoalbum, null);

			((ListView) view.findViewById(R.id.lv_popwin)).setAdapter(albumAdapter);

			// Height is 70% of the screen, e.g. 1920 px gives 1344 px.
			this.popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, (int) (0.7D * this.screenHeight));
			this.popupWindow.setFocusable(true);
			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
			this.popupWindow.setTouchable(true);
			this.popupWindow.setOutsideTouchable(true);
			this.popupWindow.setTouchInterceptor(new PopupTouchListener(this));
			this.popupWindow.setOnDismissListener(new PopupDismissListener(this));
			this.popupWindow.setAnimationStyle(R.style.anim_popup_photoalbum);
		}
		this.popupWindow.showAsDropDown(this.bottomLayout, 0, 0);
		// Dims the whole activity window to half opacity while the popup is showing.
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.alpha = 0.5F;
		getWindow().setAttributes(attributes);

	}

	private void loadAlbums() {
		// Without mounted external storage, only a toast is shown, and no album load or loading
		// dialog is started.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			ToastUtil.showToast(this, "读取SD卡失败!");
		else {
			if (progressDialog != null) {
				this.progressDialog.setLoadingText("正在加载");
				this.progressDialog.show();
			}
			AlbumInfo info = new AlbumInfo();
			info.setCoverPath(null);
			info.setName("所有图片");
			// Seeds this album with "1", the marker that the grid and PictureClickListener treat
			// as the camera tile.
			info.getPicturePaths().add("1");
			Thread loadThread = new Thread(new AlbumLoadTask(this, info));
			loadThread.start();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the preview screen's request carries picPath/isSelect/isSubmit. resultCode is not
		// checked, so this branch runs on any non-null data.
		if ((requestCode == this.requestEnsemble) && (data != null)) {
			boolean isSubmit = data.getBooleanExtra("isSubmit", false);
			String path = data.getStringExtra("picPath");
			if (path == null) {
				return;
			}
			boolean isSelect = data.getBooleanExtra("isSelect", false);
			// Applies the preview's final selection state for that one path to selectedPaths.
			if (isSelect) {
				this.selectedPaths.put(path, path);
				pictureAdapter.notifyDataSetChanged();
			} else {
				this.selectedPaths.remove(path);
			}
			// Submitting from the preview ends this screen too, returning all selected paths just
			// like the submit button.
			if (isSubmit) {
				ArrayList pathList = new ArrayList();
				for (String selectedPath : (Set<String>) this.selectedPaths.keySet())
					if ((selectedPath != null) && (selectedPath.length() > 0))
						((List) pathList).add(selectedPath);
				this.intent = new Intent();
				this.intent.putStringArrayListExtra("selectPicList", pathList);
				setResult(4, this.intent);
				finish();
			} else if (handler != null) {
				handler.sendEmptyMessage(msgUpdateSelection);
			}
		} else if (requestCode == this.requestTakePicture) {
			File file = new File(cameraImagePath);
			if (file.exists()) {
				selectedPaths.put(cameraImagePath, cameraImagePath);
				ArrayList commonlyUsePhotoEntityArrayList = new ArrayList();
				Iterator iterator = selectedPaths.keySet().iterator();
				while (iterator.hasNext()) {
					String navPath = (String) iterator.next();
					if ((navPath != null) && (navPath.length() > 0)) {
						commonlyUsePhotoEntityArrayList.add(navPath);
					}
				}
				intent = new Intent();
				intent.putStringArrayListExtra("selectPicList", commonlyUsePhotoEntityArrayList);
				setResult(4, intent);
				finish();
			}
			if (pictureAdapter != null) {
				pictureAdapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	class PictureViewHolder {
		private ImageView imageView;
		private ImageButton selectButton;
	}

	class AlbumViewHolder {
		private RelativeLayout layout;
		private ImageView coverView;
		private TextView nameText;
		private TextView countText;
		private TextView selectedMark;
	}

	// 相册文件夹列表适配器
	class AlbumAdapter extends BaseAdapter {
		/**
		 * One shared listener serves all rows; it finds the album through the row layout's tag.
		 */
		private AlbumAdapter.AlbumItemClickListener itemClickListener = new AlbumAdapter.AlbumItemClickListener();

		public AlbumAdapter() {
		}

		@Override
		public int getCount() {
			return albums.size();
		}

		@Override
		public Object getItem(int position) {
			return albums.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			AlbumViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumChoosePictureActivity.this).inflate(R.layout.itemview_photoalbumpopw, null);
				holder = new AlbumViewHolder();
				holder.layout = convertView.findViewById(R.id.layout_photoalbumlayout);

				holder.coverView = convertView.findViewById(R.id.iv_imagefilefirstpic);
				holder.nameText = convertView.findViewById(R.id.tv_imagefilename);
				holder.countText = convertView.findViewById(R.id.tv_imagefilepicnum);
				holder.selectedMark = convertView.findViewById(R.id.tv_albumselect);
				convertView.setTag(holder);
			} else {
				holder = (AlbumViewHolder) convertView.getTag();
			}
			// Rows are recycled, so the mark is hidden first and shown only for the album whose
			// name equals currentAlbumName.
			holder.selectedMark.setVisibility(View.GONE);
			AlbumInfo albumInfo = (AlbumInfo) albums.get(position);
			if (albumInfo.getName().equals(currentAlbumName)) {
				holder.selectedMark.setVisibility(View.VISIBLE);
			}

			if ((albumInfo.getCoverPath() != null) && (albumInfo.getCoverPath().length() > 0)) {
				imageLoader.loadImage(albumInfo.getCoverPath(), holder.coverView);
			}
			holder.nameText.setText(albumInfo.getName());
			holder.countText.setText(albumInfo.getCount() + "张");
			// Stores the row position so AlbumItemClickListener can look up the tapped album.
			holder.layout.setTag(position);
			holder.layout.setOnClickListener(this.itemClickListener);
			return convertView;

		}

		class AlbumItemClickListener implements OnClickListener {

			@Override
			public void onClick(View view) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				int position = (Integer) view.getTag();
				// Picking the album already shown only closes the popup. Any other album is posted
				// as msgSwitchAlbum with its position in message.obj.
				if (!currentAlbumName.equals(((AlbumInfo) albums.get(position)).getName()) && (handler != null)) {
					Message message = handler.obtainMessage();
					message.what = msgSwitchAlbum;
					message.obj = position;
					handler.sendMessage(message);
				}
			}
		}
	}

	class PictureAdapter extends BaseAdapter {

		/**
		 * One listener instance for all select buttons and one for all thumbnails; each finds its
		 * path from the view tag.
		 */
		private SelectClickListener selectListener = new SelectClickListener();

		private PictureClickListener thumbClickListener = new PictureClickListener();

		public PictureAdapter() {

		}

		@Override
		public int getCount() {
			return picturePaths.size();

		}

		@Override
		public Object getItem(int position) {
			return picturePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PictureViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(PhotoAlbumChoosePictureActivity.this).inflate(R.layout.itemview_photoalbumchoosepicture, null);
				holder = new PictureViewHolder();
				holder.selectButton = convertView.findViewById(R.id.ibtn_selectbtn);
				holder.imageView = convertView.findViewById(R.id.iv_picture);
				convertView.setTag(holder);
			} else {
				holder = (PictureViewHolder) convertView.getTag();
			}

			// Each bind first resets scale, placeholder image and unselected icon, so a recycled
			// view shows nothing left over from an earlier position.
			holder.imageView.setScaleType(ScaleType.CENTER_CROP);
			holder.imageView.setImageResource(R.drawable.icon_picturealbum_mricon);
			holder.selectButton.setImageResource(R.drawable.sel_photoalbumchoose_unselect);

			// A null or empty path keeps the placeholder and gets no tag or click listener.
			if ((picturePaths.get(position) != null) && (((String) picturePaths.get(position)).length() > 0)) {
				// Position 0 is the camera tile: centered camera icon, select icon cleared, and no
				// select listener.
				if (position == 0) {
					holder.imageView.setScaleType(ScaleType.CENTER);
					holder.imageView.setImageResource(R.drawable.icon_photoalbumchoose_takepic);
					holder.selectButton.setImageResource(0);
				} else {
					imageLoader.loadImage((String) picturePaths.get(position), holder.imageView);
					// The path counts as selected when the map's value for it equals the path,
					// since keys and values are stored the same.
					if (((String) picturePaths.get(position)).equals(selectedPaths.get(picturePaths.get(position)))) {
						holder.selectButton.setImageResource(R.drawable.sel_photoalbumchoose_select);
					}
					holder.selectButton.setTag(picturePaths.get(position));
					holder.selectButton.setOnClickListener(selectListener);
				}
				// Both branches tag the thumbnail with its path, and PictureClickListener reads
				// that tag.
				holder.imageView.setTag(picturePaths.get(position));
				holder.imageView.setOnClickListener(thumbClickListener);

			}
			return convertView;

		}
	}

	class PictureClickListener implements OnClickListener {

		@Override
		public void onClick(View view) {
			String imagePath = (String) view.getTag();
			if (imagePath != null) {
				// 标记为 "1" 的条目是拍照入口
				if ("1".equals(imagePath)) {
					// The camera counts toward the same limit of 3 as album picks.
					if (selectedPaths.size() >= 3) {
						ToastUtil.showToast(PhotoAlbumChoosePictureActivity.this, "最多只能选择3张图片！");
					} else {
						// Any existing file at the new path is deleted first, so an existence
						// check in onActivityResult only sees the new shot.
						cameraImagePath = createImageFilePath();
						File vFile = new File(cameraImagePath);
						if (vFile.exists()) {
							vFile.delete();
						}
						// A non-mounted card only triggers a warning toast; the capture attempt
						// still goes ahead.
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							Toast.makeText(PhotoAlbumChoosePictureActivity.this, "SD卡异常", Toast.LENGTH_SHORT).show();
						}
						try {
							Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// The camera writes straight to cameraImagePath, the same path
							// onActivityResult checks under requestTakePicture.
							captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
							captureIntent.putExtra("savePath", cameraImagePath);
							fixExifOrientation(cameraImagePath);
							startActivityForResult(captureIntent, requestTakePicture);
						} catch (Exception ignored) {
							Toast.makeText(PhotoAlbumChoosePictureActivity.this, "无法打开相机", Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Any other path opens the full-size preview with its current selection state
					// and the selected count; the answer comes back under requestEnsemble.
					Intent intent = new Intent();
					intent.setClass(PhotoAlbumChoosePictureActivity.this, PhotoAlbumChooseSeeEnsembleActivity.class);
					if (selectedPaths.get(imagePath) != null) {
						intent.putExtra("isSelect", true);
					} else {
						intent.putExtra("isSelect", false);
					}
					intent.putExtra("picPath", imagePath);
					intent.putExtra("selectNum", selectedPaths.size());
					startActivityForResult(intent, requestEnsemble);
					overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
				}
			}
		}
	}

	class SelectClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			String picPath = (String) view.getTag();
			if (picPath != null) {
				// Tapping toggles the selection. When 3 are already selected, a new pick is
				// refused with a toast. Every change posts msgUpdateSelection.
				if (selectedPaths.get(picPath) != null) {
					selectedPaths.remove(picPath);
					((ImageView) view).setImageResource(R.drawable.sel_photoalbumchoose_unselect);
					if (handler != null) {
						handler.sendEmptyMessage(msgUpdateSelection);
					}
				} else {
					if (selectedPaths.size() < 3) {
						selectedPaths.put(picPath, picPath);
						((ImageView) view).setImageResource(R.drawable.sel_photoalbumchoose_select);
						if (handler != null) {
							handler.sendEmptyMessage(msgUpdateSelection);
						}
					} else {
						ToastUtil.showToast(PhotoAlbumChoosePictureActivity.this, "你已经选择了3张图片了！");
					}
				}
			}
		}
	}

	/**
	 * Builds the capture file name from unpadded local time fields under AppApplication.imagesDir.
	 * Calendar.MONTH is zero-based, so month 0, day 5, hour 9, minute 7, second 3 add "05973"
	 * after the year.
	 */
	public String createImageFilePath() {
		Calendar vCalendar = Calendar.getInstance();
		int year = vCalendar.get(Calendar.YEAR);
		int month = vCalendar.get(Calendar.MONTH);
		int day = vCalendar.get(Calendar.DAY_OF_MONTH);
		int hour = vCalendar.get(Calendar.HOUR_OF_DAY);
		int minute = vCalendar.get(Calendar.MINUTE);
		int second = vCalendar.get(Calendar.SECOND);
		String time = new StringBuilder().append(year).append(month).append(day).append(hour).append(minute)
				.append(second).toString();
		return new StringBuilder().append(AppApplication.imagesDir).append(time).append(".jpg").toString();
	}

	// 重写图片文件的 EXIF 方向属性
	private void fixExifOrientation(String imagePath) {
		try {
			// An IOException is only printed, so the caller continues whether or not the tag was
			// written.
			ExifInterface exifInterface = new ExifInterface(imagePath);
			exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, "no");
			exifInterface.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the loader and drops the reference when the screen is destroyed.
		if (imageLoader != null) {
			imageLoader.release();
			imageLoader = null;
		}
		super.onDestroy();
	}

}
