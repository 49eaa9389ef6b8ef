/*
 * Base screen for choosing several voices from one list. A subclass calls setUpViews in onCreate
 * and fills the rows with setAudios. It decides through canPick which rows may be checked and
 * through actionName what the start button says. Row taps and the select-all button flip each
 * voice's checked flag and keep selectedCount in step. The start button collects the checked
 * voices in list order and passes them to startAction, which a subclass may override.
 */
package com.galvivan.activities.my;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.galvivan.application.AppApplication;
import com.galvivan.db.AudioCache;
import com.galvivan.entity.AudioItem;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.service.DownLoadAudioService;
import com.galvivan.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks several voices at once on albumdownloadselect_main: a row tap or "select all" checks the
 * voices canPick allows, and the start button (named by actionName) hands the checked ones to
 * startAction, which by default gives them to the download service.
 */
public abstract class AudioSelectActivity extends Activity implements OnClickListener {

    /**
     * Rows shown by the adapter and read by the click handlers; list view positions are indexes
     * into this list.
     */
    private ArrayList<AudioItem> audios = new ArrayList<AudioItem>();
    private SelectAdapter adapter;
    private Button selectAllButton, startButton;
    private TextView downloadNumText;
    /**
     * Kept equal to the number of checked voices in audios; every path that changes a checked flag
     * either adjusts it or recounts it.
     */
    private int selectedCount;
    /**
     * Tracks the select-all button only, not whether every row is checked; a single row toggle
     * leaves it unchanged.
     */
    private boolean allSelected;

    protected abstract boolean canPick(AudioItem audio);

    protected abstract String actionName();

    /**
     * Shows the empty list. With showDownloads the downloading count opens the download manager,
     * without it the count is hidden.
     */
    protected void setUpViews(boolean showDownloads) {
        // Must run before onResume, updateButtons or setAudios, which all use the views found
        // here.
        setContentView(R.layout.albumdownloadselect_main);

        Button backButton = findViewById(R.id.btn_albumselectback);
        selectAllButton = findViewById(R.id.btn_checkselectall);
        startButton = findViewById(R.id.btn_downloadstart);
        RelativeLayout downloadNumLayout = findViewById(R.id.layout_downloadnumhint);
        downloadNumText = findViewById(R.id.tv_downloadnum);
        ListView listView = findViewById(R.id.lv_downalbumaudioselectlv);

        backButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        startButton.setOnClickListener(this);
        // Only with showDownloads do the count views get click handling, so the download-manager
        // case in onClick can't fire otherwise.
        if (showDownloads) {
            downloadNumLayout.setOnClickListener(this);
            downloadNumText.setOnClickListener(this);
        } else {
            downloadNumLayout.setVisibility(View.GONE);
            downloadNumText.setVisibility(View.GONE);
        }

        adapter = new SelectAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(audios.get(position));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so returning from the download manager shows the current
        // count.
        downloadNumText.setText("下载中 " + DownLoadAudioService.downLoadingList.size());
    }

    /**
     * Replaces the rows; voices already cached are marked downloaded and nothing is checked.
     */
    protected void setAudios(List<AudioItem> list) {
        audios.clear();
        audios.addAll(list);
        AudioCache audioCache = new AudioCache(this);
        for (AudioItem audio : audios) {
            // Unchecks every row because selectedCount is reset to zero below.
            audio.setChecked(false);
            // Marks a voice downloaded when the audio cache has an entry for its id, cast to int.
            audio.setDownloaded(audioCache.queryById((int) audio.getId()) != null);
        }
        selectedCount = 0;
        allSelected = false;
        updateButtons();
        adapter.notifyDataSetChanged();
    }

    private void toggle(AudioItem audio) {
        // A voice that canPick refuses is neither checked nor counted, and the tap does nothing.
        if (!canPick(audio)) {
            return;
        }
        audio.setChecked(!audio.isChecked());
        // Counts after the flip: checking adds one and unchecking subtracts one.
        selectedCount += audio.isChecked() ? 1 : -1;
        updateButtons();
        adapter.notifyDataSetChanged();
    }

    protected void updateButtons() {
        selectAllButton.setText(allSelected ? "取消全部" : "选择全部");
        String action = actionName();
        if (selectedCount > 0) {
            // With three voices checked, the button shows the action name followed by " (3)" in
            // one colour; with none checked, it shows just the name in another.
            startButton.setText(action + " (" + selectedCount + ")");
            startButton.setTextColor(getResources().getColor(R.color.text_mred_fa5826));
        } else {
            startButton.setText(action);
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
                // Recounts from scratch. With five rows, two of which canPick refuses, selecting
                // all checks three and sets selectedCount to 3; pressing again unchecks all.
                allSelected = !allSelected;
                selectedCount = 0;
                for (AudioItem audio : audios) {
                    audio.setChecked(allSelected && canPick(audio));
                    if (audio.isChecked()) {
                        selectedCount++;
                    }
                }
                updateButtons();
                adapter.notifyDataSetChanged();
                break;
            case R.id.btn_downloadstart:
                // With nothing checked, the start button does nothing.
                if (selectedCount > 0) {
                    ArrayList<AudioItem> selected = new ArrayList<AudioItem>();
                    for (AudioItem audio : audios) {
                        if (audio.isChecked()) {
                            selected.add(audio);
                        }
                    }
                    startAction(selected);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Gives the checked voices to the download service: onDownloadStart runs first, then the
     * voices are marked downloaded and the choices are cleared.
     */
    protected void startAction(ArrayList<AudioItem> selected) {
        // Without a running download service only a toast shows, and the choices stay as they
        // were.
        if (AppApplication.downloadService == null) {
            ToastUtil.show(this, "下载服务未启动");
            return;
        }
        // Hook for subclasses, run before the voices go to the service.
        onDownloadStart();
        AppApplication.downloadService.addAudioListDownload(selected);
        for (AudioItem audio : selected) {
            audio.setChecked(false);
            // Marked downloaded at once, so the row shows a fixed label instead of the size, and a
            // canPick that refuses downloaded voices stops offering them.
            audio.setDownloaded(true);
        }
        ToastUtil.show(this, "已加入下载");
        downloadNumText.setText("下载中 " + DownLoadAudioService.downLoadingList.size());
        selectedCount = 0;
        allSelected = false;
        updateButtons();
        adapter.notifyDataSetChanged();
    }

    protected void onDownloadStart() {
    }

    private class SelectAdapter extends BaseAdapter {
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
            // Ids are positions, so they change whenever setAudios replaces the rows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.itemview_downalbumaudioselect, null);
                holder.selectButton = convertView.findViewById(R.id.radio_audioselect);
                holder.nameView = convertView.findViewById(R.id.tv_downselectaudioname);
                holder.lengthView = convertView.findViewById(R.id.tv_audiolength);
                holder.listenerView = convertView.findViewById(R.id.tv_audiolistenernum);
                holder.sizeView = convertView.findViewById(R.id.tv_downselectaudiosize);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AudioItem audio = audios.get(position);
            holder.nameView.setText(audio.getName());
            holder.lengthView.setText(TimeUtil.formatDuration(audio.getDuration()));
            holder.listenerView.setText(audio.getPlayCount() + "");
            holder.sizeView.setText(audio.isDownloaded() ? "已下载" : audio.getAudioSize() / 1024 + "K");
            // The button only shows the choice; a tap on the row toggles it.
            holder.selectButton.setClickable(false);
            // Enabled and checked are set on every bind because a recycled row keeps the state of
            // the voice it showed before.
            holder.selectButton.setEnabled(canPick(audio));
            holder.selectButton.setChecked(audio.isChecked());
            return convertView;
        }

        class ViewHolder {
            private RadioButton selectButton;
            private TextView nameView, lengthView, listenerView, sizeView;
        }
    }
}
