package com.galvivan.activities.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.activities.my.DownLoadManageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.contract.ReviewContract;
import com.galvivan.db.AudioCache;
import com.galvivan.db.DownLoadAlbum;
import com.galvivan.db.DownLoadAlbumDao;
import com.galvivan.entity.Album;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.album.AlbumSubscribePresenter;
import com.galvivan.service.DownLoadAudioService;
import com.galvivan.util.ModelFactory;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑离线下载：勾选专辑里的声音加入下载队列。
 * 调用方没带声音列表(albumAudios)时，从服务端取专辑的声音。
 */
public class AlbumDownLoadActivity extends Activity implements OnClickListener, ReviewContract.View2 {

    private Album album;
    private ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
    private SelectAdapter adapter;
    private Button selectAllButton, startButton;
    private TextView downloadNumText;
    private int selectedCount;
    private boolean allSelected;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.albumdownloadselect_main);

        album = (Album) getIntent().getSerializableExtra("album");
        ArrayList<AudioItem> albumAudios = (ArrayList<AudioItem>) getIntent().getSerializableExtra("albumAudios");

        Button backButton = (Button) findViewById(R.id.btn_albumselectback);
        selectAllButton = (Button) findViewById(R.id.btn_checkselectall);
        startButton = (Button) findViewById(R.id.btn_downloadstart);
        RelativeLayout downloadNumLayout = (RelativeLayout) findViewById(R.id.layout_downloadnumhint);
        downloadNumText = (TextView) findViewById(R.id.tv_downloadnum);
        ListView listView = (ListView) findViewById(R.id.lv_downalbumaudioselectlv);

        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        downloadNumLayout.setOnClickListener(this);
        downloadNumText.setOnClickListener(this);

        adapter = new SelectAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(audios.get(position));
            }
        });

        if (albumAudios != null) {
            setAudios(albumAudios);
        } else {
            ReviewContract.Model presenter = new AlbumSubscribePresenter(this, ModelFactory.createAlbumRecommendModel(this));
            presenter.requestReviews(AppApplication.loginUser.getUserId(), album, 1, 200, 0, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        downloadNumText.setText("下载中 " + DownLoadAudioService.downLoadingList.size());
    }

    private void setAudios(List<AudioItem> list) {
        audios.clear();
        audios.addAll(list);
        markDownloaded();
        adapter.notifyDataSetChanged();
    }

    /**
     * 本地已缓存的声音标为已下载，全部取消勾选
     */
    private void markDownloaded() {
        AudioCache audioCache = new AudioCache(this);
        for (AudioItem audio : audios) {
            audio.setChecked(false);
            audio.setDownloaded(audioCache.queryById((int) audio.getId()) != null);
        }
        selectedCount = 0;
        allSelected = false;
        updateButtons();
    }

    /**
     * 付费专辑只能下载已购、试听或自己的声音
     */
    private boolean canDownload(AudioItem audio) {
        if (audio.isDownloaded()) {
            return false;
        }
        if (album == null || album.getPrice() == null || album.getOwnerId() == AppApplication.loginUser.getUserId()
                || album.isPurchased()) {
            return true;
        }
        return audio.isBought() || audio.isOrdered() || audio.isAudition() || audio.isFree();
    }

    private void toggle(AudioItem audio) {
        if (!canDownload(audio)) {
            return;
        }
        audio.setChecked(!audio.isChecked());
        selectedCount += audio.isChecked() ? 1 : -1;
        updateButtons();
        adapter.notifyDataSetChanged();
    }

    private void updateButtons() {
        selectAllButton.setText(allSelected ? "取消全部" : "选择全部");
        if (selectedCount > 0) {
            startButton.setText("开始下载 (" + selectedCount + ")");
            startButton.setTextColor(getResources().getColor(R.color.text_mred_fa5826));
        } else {
            startButton.setText("开始下载");
            startButton.setTextColor(getResources().getColor(R.color.text_lblack_999999));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_albumselectback:
                finish();
                break;
            case R.id.layout_downloadnumhint:
            case R.id.tv_downloadnum:
                startActivity(new Intent(this, DownLoadManageActivity.class));
                break;
            case R.id.btn_checkselectall:
                allSelected = !allSelected;
                selectedCount = 0;
                for (AudioItem audio : audios) {
                    audio.setChecked(allSelected && canDownload(audio));
                    if (audio.isChecked()) {
                        selectedCount++;
                    }
                }
                updateButtons();
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_downloadstart:
                if (selectedCount > 0) {
                    startDownload();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 专辑记入已下载专辑表，选中的声音交给下载服务
     */
    private void startDownload() {
        if (AppApplication.downloadService == null) {
            ToastUtil.show(this, "下载服务未启动");
            return;
        }
        ArrayList<AudioItem> selected = new ArrayList<AudioItem>();
        for (AudioItem audio : audios) {
            if (audio.isChecked()) {
                selected.add(audio);
            }
        }
        DownLoadAlbum downLoadAlbum = new DownLoadAlbum();
        downLoadAlbum.setAlbumId((int) album.getId());
        downLoadAlbum.setAlbum_name(album.getName());
        downLoadAlbum.setAlbum_cover(album.getCoverUrl());
        downLoadAlbum.setAlbum_state(0);
        new DownLoadAlbumDao(this).insert(downLoadAlbum);

        AppApplication.downloadService.addAudioListDownload(selected);
        for (AudioItem audio : selected) {
            audio.setChecked(false);
            audio.setDownloaded(true);
        }
        ToastUtil.show(this, "已加入下载");
        downloadNumText.setText("下载中 " + DownLoadAudioService.downLoadingList.size());
        selectedCount = 0;
        allSelected = false;
        updateButtons();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showReviewList(List<AudioItem> reviews, long count) {
        setAudios(reviews);
    }

    @Override
    public void attach() {
    }

    @Override
    public void showLoading() {
        ToastUtil.show(this, getString(R.string.noNetwork));
    }

    @Override
    public void hideLoading() {
    }

    @Override
    public void detach() {
        ToastUtil.show(this, "获取声音失败");
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.show(this, msg);
    }

    class SelectAdapter extends BaseAdapter {
        private Context context;

        SelectAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return audios.size();
        }

        @Override
        public Object getItem(int position) {
            return audios.get(position);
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
                convertView = LayoutInflater.from(context).inflate(R.layout.itemview_downalbumaudioselect, null);
                holder.selectButton = (RadioButton) convertView.findViewById(R.id.radio_audioselect);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_downselectaudioname);
                holder.lengthView = (TextView) convertView.findViewById(R.id.tv_audiolength);
                holder.listenerView = (TextView) convertView.findViewById(R.id.tv_audiolistenernum);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tv_downselectaudiosize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AudioItem audio = audios.get(position);
            holder.nameView.setText(audio.getName());
            holder.lengthView.setText(TimeUtil.formatDuration(audio.getDuration()));
            holder.listenerView.setText(audio.getPlayCount() + "");
            holder.sizeView.setText(audio.isDownloaded() ? "已下载" : audio.getAudioSize() / 1024 + "K");
            // 单选钮只作显示，点整行切换
            holder.selectButton.setClickable(false);
            holder.selectButton.setEnabled(canDownload(audio));
            holder.selectButton.setChecked(audio.isChecked());
            return convertView;
        }

        class ViewHolder {
            private RadioButton selectButton;
            private TextView nameView, lengthView, listenerView, sizeView;
        }
    }
}
