/*
 * Shows the ended live's cover, title and counts from the "live" extra and shares it when asked.
 * Close finishes the screen with a zoom animation.
 */
package com.galvivan.activities.live;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.entity.LiveInfo;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.util.ShareHelper;

/**
 * Shown when a live has ended ("live": the summary the end request returned): its cover, name,
 * listeners, likes and heat, and the share panel for it.
 */
public class LiveShareActivity extends Activity implements View.OnClickListener {

    private LiveInfo live;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_share);

        // A LiveInfo under "live" is required; every view below reads from it.
        live = (LiveInfo) getIntent().getSerializableExtra("live");
        ImageView coverView = findViewById(R.id.iv_live_cover);
        // No image load is started when the cover URL is missing or empty.
        if (live.getCoverUrl() != null && live.getCoverUrl().length() > 0) {
            ImageLoader.getInstance().displayImage(live.getCoverUrl(), coverView);
        }
        ((TextView) findViewById(R.id.tv_live_title)).setText(live.getTitle());
        ((TextView) findViewById(R.id.tv_live_join)).setText(live.getJoinTimes() + "人收听");
        ((TextView) findViewById(R.id.tv_live_like)).setText(live.getLikeCount() + "人点赞");
        ((TextView) findViewById(R.id.tv_live_heat)).setText("热度超过" + live.getHeatPercent() + "%的直播");
        findViewById(R.id.iv_close).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                // Called right after finish so that the zoom pair replaces the default exit
                // animation.
                overridePendingTransition(R.anim.zoomin_share, R.anim.zoomout_share);
                break;
            case R.id.btn_share:
                // A live is shared as an audio of source type 2 (and voice type 2) keyed by its id.
                AudioItem audio = new AudioItem();
                audio.setId(live.getId());
                audio.setTitle(live.getTitle());
                audio.setCoverUrl(live.getCoverUrl());
                audio.setSourceType(2);
                audio.setVoiceType(2);
                // The share is built from these five fields alone.
                ShareHelper.shareAudio(audio, null, getResources(), this);
                break;
            default:
                break;
        }
    }
}
