/*
 * Shows the name and intro of the album passed under "album", and the back button closes the
 * screen.
 */
package com.galvivan.activities.album;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.Album;

/**
 * 创作故事：显示专辑的创作介绍
 */
public class CreateStoryActivity extends Activity implements OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createstory_main);

        Album album = (Album) getIntent().getSerializableExtra("album");
        Button backButton = findViewById(R.id.btn_back);
        TextView titleView = findViewById(R.id.tv_story_title);
        TextView storyView = findViewById(R.id.tv_story_content);
        backButton.setOnClickListener(this);
        // Without the extra, both text views keep whatever the layout gives them.
        if (album != null) {
            titleView.setText(album.getName());
            storyView.setText(album.getIntro());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }
}
