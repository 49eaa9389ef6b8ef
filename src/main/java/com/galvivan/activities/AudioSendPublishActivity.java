package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melrorio.galvivan.R;
import com.galvivan.bean.Square;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.BitmapCallback;
import com.galvivan.presenters.ImagePickerPresenter;

import java.io.File;
import java.util.ArrayList;

/**
 * Names a voice, describes it and adds up to three pictures before publishing it. The upload runs
 * on the main page: this screen hands it the voice (audioPath, audioName, audioLength in seconds,
 * audioDesc, picList, and for a synced voice publishSyncedVoice and voiceId) through onNewIntent.
 * Callers: the recorder (audioPath, audioTime in ms, pcmResult), drafts and synced voices
 * (audioTitle, audioPath, audioTime in seconds, voiceId) and the local-file picker (audioPath,
 * audio_length in seconds).
 */
public class AudioSendPublishActivity extends Activity implements View.OnClickListener {

	private static final int MAX_PICTURES = 3;
	private static final int REQUEST_GALLERY = 1;
	private static final int REQUEST_CROP = 3;

	private EditText titleEdit;
	private EditText descEdit;
	private ImageView[] pictureViews = new ImageView[MAX_PICTURES];
	private ArrayList<String> pictures = new ArrayList<String>();
	private ImagePickerPresenter photoPicker;

	private String audioPath;
	private int audioLength;
	private boolean publishSyncedVoice;
	private long voiceId;
	private boolean completeDeleteVoiceSource;
	private boolean galvivanRecord;
	private Square square;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_send_publish);

		Intent intent = getIntent();
		audioPath = intent.getStringExtra("audioPath");
		publishSyncedVoice = intent.getBooleanExtra("publishSyncedVoice", false);
		voiceId = intent.getLongExtra("voiceId", 0L);
		completeDeleteVoiceSource = intent.getBooleanExtra("completeDeleteVoiceSource", false);
		square = (Square) intent.getSerializableExtra("square");
		// The recorder sends its pcm file along and its length in milliseconds; it is an in-app
		// recording.
		Object time = intent.getExtras() == null ? null : intent.getExtras().get("audioTime");
		if (intent.hasExtra("pcmPath")) {
			audioLength = (int) (((Number) time).longValue() / 1000);
			galvivanRecord = true;
		} else if (time != null) {
			audioLength = ((Number) time).intValue();
			galvivanRecord = intent.getBooleanExtra("galvivanRecord", false);
		} else {
			audioLength = intent.getIntExtra("audio_length", 0);
		}

		titleEdit = findViewById(R.id.et_audio_title);
		descEdit = findViewById(R.id.et_audio_desc);
		if (intent.getStringExtra("audioTitle") != null) {
			titleEdit.setText(intent.getStringExtra("audioTitle"));
		}
		// Speech recognised while recording is offered as the description.
		if (intent.getStringExtra("pcmResult") != null) {
			descEdit.setText(intent.getStringExtra("pcmResult"));
		}
		pictureViews[0] = findViewById(R.id.iv_selectpic01);
		pictureViews[1] = findViewById(R.id.iv_selectpic02);
		pictureViews[2] = findViewById(R.id.iv_selectpic03);
		for (ImageView view : pictureViews) {
			view.setVisibility(View.GONE);
			view.setOnClickListener(this);
		}
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.ibtn_selectphotoalbum).setOnClickListener(this);
		findViewById(R.id.btn_publish).setOnClickListener(this);
		photoPicker = new ImagePickerPresenter(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.ibtn_selectphotoalbum:
			if (pictures.size() >= MAX_PICTURES) {
				ToastUtil.show(this, "最多只能添加3张图片");
			} else {
				photoPicker.startPicker(REQUEST_GALLERY);
			}
			break;
		case R.id.iv_selectpic01:
		case R.id.iv_selectpic02:
		case R.id.iv_selectpic03:
			// A tap on a picture takes it out again.
			for (int i = 0; i < MAX_PICTURES; i++) {
				if (pictureViews[i] == v) {
					pictures.remove(i);
				}
			}
			showPictures();
			break;
		case R.id.btn_publish:
			publish();
			break;
		default:
			break;
		}
	}

	private void publish() {
		String title = titleEdit.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			ToastUtil.show(this, "请输入声音标题");
			return;
		}
		if (TextUtils.isEmpty(audioPath) && !publishSyncedVoice) {
			ToastUtil.show(this, "抱歉,该音频文件不存在!");
			return;
		}
		Intent intent = new Intent(this, MainPagerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("publishSyncedVoice", publishSyncedVoice);
		intent.putExtra("voiceId", voiceId);
		intent.putExtra("audioPath", audioPath);
		intent.putExtra("audioName", title);
		intent.putExtra("audioLength", audioLength);
		intent.putExtra("audioDesc", descEdit.getText().toString().trim());
		intent.putExtra("picList", pictures);
		intent.putExtra("completeDeleteVoiceSource", completeDeleteVoiceSource);
		intent.putExtra("galvivanRecord", galvivanRecord);
		if (square != null) {
			intent.putExtra("square", square);
		}
		startActivity(intent);
		setResult(RESULT_OK);
		finish();
	}

	private void showPictures() {
		for (int i = 0; i < MAX_PICTURES; i++) {
			if (i < pictures.size()) {
				pictureViews[i].setVisibility(View.VISIBLE);
				pictureViews[i].setImageURI(Uri.fromFile(new File(pictures.get(i))));
			} else {
				pictureViews[i].setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_GALLERY:
			photoPicker.onActivityResult(REQUEST_GALLERY, data);
			break;
		case REQUEST_CROP:
			// The crop result: its file becomes the next picture.
			photoPicker.loadBitmap(new BitmapCallback() {
				@Override
				public void getBitmap(Bitmap bitmap, String path) {
					if (bitmap != null && pictures.size() < MAX_PICTURES) {
						pictures.add(path);
						showPictures();
					}
				}
			});
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
