/*
 * Shows a list of audio items passed in through the launching Intent under the key "playList".
 * onCreate sets the layout, binds the back button, header and list, and sets the header title,
 * then reads the list and attaches an adapter. Each row of the adapter shows the item's name. Rows
 * are recycled through a holder kept in the view's tag.
 */
package com.galvivan.activities.device.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;

import java.util.ArrayList;

public class DevicePlayListActivity extends Activity {

    private Button btn_back;
    private ListView lv_deviceplaylist;
    private TextView tv_header_title;

    /**
     * Null until initData runs; the adapter reads it by position.
     */
    private ArrayList<AudioItem> playList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_playlist);
        // initView must run before initData, because initData attaches the adapter to the list
        // view that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // The extra is cast unchecked. If it is absent, the field stays null and getCount returns
        // zero, so the list is shown empty.
        playList = (ArrayList<AudioItem>) getIntent().getSerializableExtra("playList");
        lv_deviceplaylist.setAdapter(new PlayListAdapter());
    }

    private void initView() {
        btn_back = (Button) findViewById(R.id.btn_back);

        tv_header_title = (TextView) findViewById(R.id.tv_header_title);
        tv_header_title.setText("播放列表");

        lv_deviceplaylist = (ListView) findViewById(R.id.lv_deviceplaylist);

    }


    class ViewHolder {
        private ImageView btn_playbtn;
        private TextView tv_audioname;
        private ImageView iv_downlaod;
    }

    class PlayListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return playList != null ? playList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A new row is inflated and its child views are looked up once. The holder is stored
            // as the view's tag, so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(DevicePlayListActivity.this, R.layout.itemview_playaudiomoreaudio, null);
                holder.btn_playbtn = (ImageView) convertView.findViewById(R.id.btn_playbtn);
                holder.tv_audioname = (TextView) convertView.findViewById(R.id.tv_audioname);
                holder.iv_downlaod = (ImageView) convertView.findViewById(R.id.iv_downlaod);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only the name is bound; the play and download icons keep whatever the row layout
            // defines.
            holder.tv_audioname.setText(playList.get(position).getName());
            return convertView;
        }
    }


}
