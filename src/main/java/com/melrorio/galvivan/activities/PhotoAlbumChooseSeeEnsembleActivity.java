/*
 * Shows one picture full-size for the picker and sends the user's choice back. Extras picPath,
 * selectNum and isSelect set the image, the "(n/3)" label and the initial check state. Back, the
 * image itself and submit all finish with result code 33, carrying picPath and isSelected. Submit
 * also sets isSubmit, so the picker finishes as well. The picker reads these results under its
 * requestEnsemble code.
 */
package com.melrorio.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.melrorio.galvivan.R;
import com.melrorio.galvivan.data.ImageLoader;

/**
 * 类名: PhotoAlbumChooseSeeEnsembleActivity
 * <p>
 * 描述: 相册图片选择大图查看浏览界面
 * <p>
 */
public class PhotoAlbumChooseSeeEnsembleActivity extends Activity implements OnClickListener {

	private ImageLoader imageLoader;
	private ImageView photoView;
	private String picPath;
	int selectNum;
	boolean isSelected;
	private Intent resultIntent;

	CheckBox selectCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoalbumchooseseeensemble_main);
		this.imageLoader = new ImageLoader(1, ImageLoader.LoadOrder.LIFO);
		Intent intent = this.getIntent();
		this.picPath = intent.getStringExtra("picPath");
		// If the extra is missing, the label shows 100 instead of a real count.
		this.selectNum = intent.getIntExtra("selectNum", 100);
		// isSelected is what goes back as isSelect; the check box listener gets this activity to
		// work with.
		this.isSelected = intent.getBooleanExtra("isSelect", false);
		this.photoView = this.findViewById(R.id.iv_ensemblephoto);
		this.photoView.setOnClickListener(this);
		((Button) this.findViewById(R.id.btn_photoalbumensembleback)).setOnClickListener(this);
		((Button) this.findViewById(R.id.btn_seeensemblesubmit)).setOnClickListener(this);
		this.selectCheckBox = this.findViewById(R.id.cb_select);
		this.selectCheckBox.setText("选择(" + this.selectNum + "/3)");
		if (this.isSelected) {
			this.selectCheckBox.setChecked(true);
		}
		this.selectCheckBox.setOnCheckedChangeListener(new SelectCheckedListener(this));
		if (this.picPath != null) {
			// The image is loaded only when a path was passed; with none the view stays empty, but
			// every exit still returns picPath.
			this.photoView.setTag(this.picPath);
			this.imageLoader.loadImage(this.picPath, this.photoView);
		}
	}

	@Override
	public void onClick(View view) {
		// Back and image tap return the same result. Only submit adds isSubmit=true, which makes
		// the picker return its whole selection.
		switch (view.getId()) {
			case R.id.btn_photoalbumensembleback:
				this.resultIntent = new Intent();
				this.resultIntent.putExtra("picPath", this.picPath);
				this.resultIntent.putExtra("isSelect", this.isSelected);
				this.setResult(33, this.resultIntent);
				this.finish();
				this.overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
				break;
			case R.id.btn_seeensemblesubmit:
				this.resultIntent = new Intent();
				this.resultIntent.putExtra("picPath", this.picPath);
				this.resultIntent.putExtra("isSelect", this.isSelected);
				this.resultIntent.putExtra("isSubmit", true);
				this.setResult(33, this.resultIntent);
				this.finish();
				this.overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
				break;
			case R.id.iv_ensemblephoto:
				this.resultIntent = new Intent();
				this.resultIntent.putExtra("picPath", this.picPath);
				this.resultIntent.putExtra("isSelect", this.isSelected);
				this.setResult(33, this.resultIntent);
				this.finish();
				this.overridePendingTransition(R.anim.activitychange_enter, R.anim.activitychange_exit);
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the loader when the screen is destroyed.
		if (this.imageLoader != null) {
			this.imageLoader.release();
			this.imageLoader = null;
		}
		super.onDestroy();
	}

}
