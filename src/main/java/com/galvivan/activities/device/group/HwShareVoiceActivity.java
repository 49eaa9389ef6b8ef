/*
 * Lets the user share one audio item to a group, with an optional note. initView reads the group
 * and the voice from the launching intent, then fills in the uploader, the title, the cover and,
 * for live items, a live-state label. Tapping the right bar hands the trimmed note to the
 * presenter. The presenter reports back through loading, success and failed, which drive the
 * waiting dialog. On success the screen returns RESULT_OK and closes.
 */
package com.galvivan.activities.device.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.entity.AudioItem;
import com.galvivan.application.AppApplication;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.DeleteEmojiTextView;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.presenters.callback.StatusCallback;
import com.galvivan.presenters.device.HwShareVoicePresenter;
import com.galvivan.util.AppConfig;

/**
 * 分享声音到群组
 */

public class HwShareVoiceActivity extends Activity implements View.OnClickListener,StatusCallback
{

	private Button btnBack;
	private TextView tvRightBar,tvTextCount;
	private DeleteEmojiTextView tvFeel;
	private AudioItem voice;
	private GroupInfo group;
	private HwShareVoicePresenter presenter;
	private LoadingDialog waitDialog;
	private TextView tvLiveState,tvStateBg;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_share_voice);
		initView();
		initListener();
	}

	private void initListener()
	{
		btnBack.setOnClickListener(this);
		tvRightBar.setOnClickListener(this);
		tvFeel.addTextChangedListener(new TextWatcher()
				{

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count)
					{
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after)
					{
					}
					
					@Override
					public void afterTextChanged(Editable s)
					{
						// The counter shows the current length out of 140; for example, 12
						// characters shows "12/140". It does not limit the input itself.
						tvTextCount.setText(s.length()+"/140");
					}
				});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_group_share_back:
			finish();
			break;

		case R.id.tv_group_share_right:
			// The group id comes from the group's detail object, and the note is trimmed before it
			// is sent.
			presenter.shareVoiceToGroup(group.getDetail().getGroupId(), AppApplication.loginUser.getUserId(), voice, 
					tvFeel.getText().toString().trim(), HwShareVoiceActivity.this);
			break;

		default:
			break;
		}
	}

	private void initView()
	{
		btnBack = findViewById(R.id.btn_group_share_back);
		tvRightBar = findViewById(R.id.tv_group_share_right);
		tvFeel=findViewById(R.id.det_group_share);
		tvTextCount=findViewById(R.id.tv_group_share_count);
		ImageView ivAudioPhoto=findViewById(R.id.iv_group_share_audioPhoto);
		CircleImageView ivUserHead=findViewById(R.id.iv_group_share_userHead);
		TextView tvUserName=findViewById(R.id.tv_group_share_userName);
		TextView tvVoiceName=findViewById(R.id.tv_group_share_voiceName);
		waitDialog=new LoadingDialog(HwShareVoiceActivity.this);
		tvLiveState=findViewById(R.id.tv_live_state);
		tvStateBg=findViewById(R.id.tv_state_bg);
		// Both objects come from intent extras that the launching screen must supply under these
		// keys.
		group=(GroupInfo) getIntent().getSerializableExtra("group");
		voice=(AudioItem) getIntent().getSerializableExtra("voice");
		presenter=new HwShareVoicePresenter(this);

		ImageLoader.getInstance().displayImage(
			AppConfig.getImageUrl(voice.getUserHead()),
			ivUserHead);
		
		if(voice!=null){
			// Any VIP level above zero adds a badge to the corner of the avatar.
			if(voice.getVipLevel()>0)ivUserHead.setDrawableBottom_right(R.drawable.main_pic_vip_sidebar);
			tvUserName.setText(voice.getUserName());
			tvVoiceName.setText(voice.getVoiceName());
		}
		// The first entry of the photo list is used as the cover when the list is non-empty;
		// otherwise the item's audio photo is used.
		if(voice!=null&&voice.getPhotos()!=null&&voice.getPhotos().size()>0){
			ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(voice.getPhotos().get(0)), ivAudioPhoto);
		}else{
			ImageLoader.getInstance().displayImage(AppConfig.getImageUrl(voice.getAudioPhoto()), ivAudioPhoto);
		}
		// 直播状态
		if(voice.getType()==2){
			tvStateBg.setVisibility(View.VISIBLE);
			tvLiveState.setVisibility(View.VISIBLE);
			if(voice.getLiveState()==1){
				tvLiveState.setText("直播中");
				Drawable drawable=getResources().getDrawable(R.drawable.icon_yellowdot);
				// SetCompoundDrawables draws nothing unless bounds are set, so the bounds are
				// sized to the drawable's minimum size.
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tvLiveState.setCompoundDrawables(drawable, null, null, null);
			}else if(voice.getLiveState()==2){
				tvLiveState.setText("直播回放");
				tvLiveState.setCompoundDrawables(null, null, null, null);
			}else if(voice.getLiveState()==3){
				tvLiveState.setText("直播未开始");
				tvLiveState.setCompoundDrawables(null, null, null, null);
			}
		}
	}

	@Override
	public void loading()
	{
		waitDialog.setMessage("正分享到群组...");
		waitDialog.show();
	}

	@Override
	public void success()
	{
		waitDialog.cancel();
		// The caller gets RESULT_OK with an empty intent, which tells it that the share succeeded.
		setResult(RESULT_OK, new Intent());
		finish();
	}

	@Override
	public void failed(String error)
	{
		waitDialog.cancel();
		// On failure the screen stays open, so the user can tap share again.
		Toast.makeText(HwShareVoiceActivity.this, error, Toast.LENGTH_SHORT).show();
	}

	
}
