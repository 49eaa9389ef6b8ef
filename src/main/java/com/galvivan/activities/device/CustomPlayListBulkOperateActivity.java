/*
 * Lets the user check, delete and, for custom lists, drag-reorder an audio list passed in through
 * the Intent, then hands the edited list back to the caller as the activity result. The "dataFrom"
 * extra picks the list kind, which decides whether dragging is allowed, which presenter gets the
 * delete request and what is returned. Deletion takes two steps: a confirm dialog sends the
 * request, and the local lists are trimmed and the DAO updated only when a result callback reports
 * code 200. Every exit, by button or back key, goes through showArrayDialog, which chooses between
 * the reordered list and the original order.
 */
package com.galvivan.activities.device;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.AudioItem;
import com.galvivan.adapter.DeviceCustomPlayEditAdapter;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.VoiceDao;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.draglistview.DragSortListView;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.models.device.ArrayCustomPlayModel;
import com.galvivan.presenters.device.BulkoperateInterface;
import com.galvivan.presenters.device.ControlCustomListPresenter;
import com.galvivan.presenters.device.DownDeviceAudioInterface;
import com.galvivan.presenters.device.DownloadAudioPresenter;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

public class CustomPlayListBulkOperateActivity extends Activity implements View.OnClickListener, ArrayCustomPlayModel.ArrayCustomPlayListener, BulkoperateInterface, DownDeviceAudioInterface {
    private DragSortListView listView;
    private TextView tv_select_count , tv_remove_selected;
    private Button btn_back;
    private TextView pv_common_player;
    /**
     * The list shown by the adapter; drags, check marks and confirmed deletions all change this
     * same object in place.
     */
    private ArrayList<AudioItem> audioList;
    private ArrayList<AudioItem> audioAll;
    /**
     * Items that were checked when the remove button was last confirmed; the result callbacks
     * remove exactly these from both lists.
     */
    private ArrayList<AudioItem> selectAudioList;
    /**
     * Follows confirmed deletions but not drags, and is returned when the user declines to keep a
     * new order. For example, incoming [A,B,C], C dragged to the front, then B deleted: audioList
     * is [C,A] and this list is [A,C].
     */
    private ArrayList<AudioItem> removeAudioList;
    private DeviceCustomPlayEditAdapter adapter;
    private VoiceDao hwGroupVoiceDao;
    /**
     * Flipped on every press of the select-all view, whatever the individual check marks are at
     * that moment.
     */
    private boolean isAllSelect=false;
    /**
     * Read once when the activity object is created, so delete requests use the serial number as
     * it was then.
     */
    private String serialNum = HomePageActivity.serialNum;
    private List<AudioItem> voiceIdList;
    /**
     * Set as soon as a removal is confirmed, before any server answer, and reported on exit only
     * to non-custom callers.
     */
    private boolean isDelete;
    /**
     * Turns true after any drag that moves an item, and from then on leaving the screen asks
     * whether to keep the new order.
     */
    private boolean isArray;
    private int dataFrom;
    /**
     * Values of the "dataFrom" extra; CUSTOM is the default when the extra is absent.
     */
    public final int CUSTOM = 0;
    public final int DOWNLOAD = 1;
    public final int SDAUDIO = 2;
    private DownloadAudioPresenter downloadAudioPresenter;
    private ControlCustomListPresenter deleteListVoicePresenter;
    private ArrayCustomPlayModel arrayCustomPlayModel;
    private AudioItem playAudio;
    /**
     * True when the last confirmed removal included playAudio with the source type checked for the
     * current list kind; it is sent back as the "isContains" extra.
     */
    private boolean isContains;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_custom_play_list_bulk_operate);
        dataFrom=getIntent().getIntExtra("dataFrom",CUSTOM);
        audioList=(ArrayList<AudioItem>) getIntent().getSerializableExtra("audioList");
        playAudio=(AudioItem) getIntent().getSerializableExtra("playAudio");
        audioAll = (ArrayList<AudioItem>) getIntent().getSerializableExtra("addAll");
        hwGroupVoiceDao = VoiceDao.getInstance(this);
        selectAudioList = new ArrayList<>();
        removeAudioList = new ArrayList<>();
        voiceIdList = new ArrayList<>();
        // Starts with the same items in the same order as audioList, so both lists begin equal.
        removeAudioList.addAll(audioList);
        initViews();
        downloadAudioPresenter = new DownloadAudioPresenter(this, this);
        deleteListVoicePresenter = new ControlCustomListPresenter(this, this);
        arrayCustomPlayModel = new ArrayCustomPlayModel(this, this);
        initListener();
    }

    private void initViews() {
        listView = findViewById(R.id.lv_audio_list);
        if(dataFrom==CUSTOM) {
            // Only custom lists can be reordered; downloaded and SD card lists show in fixed
            // order.
            listView.setDragEnabled(true);
        }else{
            listView.setDragEnabled(false);
        }

        btn_back = findViewById(R.id.btn_back);
        pv_common_player = findViewById(R.id.pv_common_player);
        tv_select_count =findViewById(R.id.tv_select_count);
        tv_remove_selected =findViewById(R.id.tv_remove_selected);
    }

    private void initListener() {
        adapter= new DeviceCustomPlayEditAdapter(CustomPlayListBulkOperateActivity.this,audioList,dataFrom);
        listView.setAdapter(adapter);
        adapter.setCountView(tv_select_count);
        listView.setDropListener(mDropListener);

        btn_back.setOnClickListener(this);
        pv_common_player.setOnClickListener(this);
        tv_remove_selected.setOnClickListener(this);

    }

    DragSortListView.DropListener mDropListener = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            // A drop onto the same slot leaves isArray unchanged, so it does not trigger the save
            // prompt.
            if (from != to) {
                isArray=true;
            }
            // Moves the item by removing it and inserting at the target index: [A,B,C,D] with
            // drop(0,2) gives [B,C,D] and then [B,C,A,D].
            AudioItem item = audioList.get(from);
            audioList.remove(from);
            audioList.add(to, item);
            adapter.notifyDataSetChanged();
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                showArrayDialog();
                break;
            case R.id.pv_common_player:
                // Marks or clears every item according to the new toggle state and sets the count
                // to the list size or 0; with an empty list the loop does not run and the count
                // text is left as it was.
                isAllSelect = !isAllSelect;
                for(int i=0;i<audioList.size();i++) {
                    if (isAllSelect){
                        adapter.getAudio(i).setSelected(true);
                        tv_select_count.setText("" + audioList.size());
                    }else{
                        tv_select_count.setText("" + 0);
                        adapter.getAudio(i).setSelected(false);
                    }
                }
                adapter.notifyDataSetChanged();
                break;
            case R.id.tv_remove_selected:
                // Rebuilt on each press from the current check marks, so a second removal never
                // carries items from the first.
                selectAudioList.clear();
                for(AudioItem audio : audioList) {
                    if(audio.isSelected()){
                        selectAudioList.add(audio);

                    }
                }
                if (selectAudioList.isEmpty()) {
                    // Nothing is checked, so a short notice is shown and no dialog opens.
                    Toast.makeText(this,"你还没有勾选哦",Toast.LENGTH_SHORT).show();
                } else {
                    LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(this);
                    dialog.setButtonColors(R.color.swipe_green, R.color.swipe_green);
                    dialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClickRight() {
                            // The lists are not changed here; they are only trimmed once a result
                            // callback reports code 200.
                            isDelete = true;
                            voiceIdList.clear();
                            for (AudioItem a : selectAudioList) {
                                voiceIdList.add(a);
                            }

                            if (dataFrom == CUSTOM) {
                                deleteListVoicePresenter.setDeleteListVoiceModel(AppApplication.sp.getUserId(), serialNum, voiceIdList);
                                if (selectAudioList.contains(playAudio) && playAudio.getSourceType() == 1) {
                                    // The global playing flag is cleared when the item now playing
                                    // is among those removed.
                                    AppConfig.isPlaying = false;
                                    isContains = true;
                                } else {
                                    isContains = false;
                                }
                            } else if (dataFrom == DOWNLOAD) {

                                downloadAudioPresenter.deleteDeviceDownAudio(serialNum, AppApplication.sp.getUserId(), voiceIdList);
                                if (selectAudioList.contains(playAudio) && playAudio.getSourceType() == 2) {
                                    AppConfig.isPlaying = false;
                                    isContains = true;
                                } else {
                                    isContains = false;
                                }

                            } else if (dataFrom == SDAUDIO) {

                                // The SD card request takes the voice ids as a list of Long values
                                // rather than the items themselves.
                                List<Long> list = new ArrayList<>();
                                if (voiceIdList != null) {
                                    for (int i = 0; i < voiceIdList.size(); i++) {
                                        list.add(voiceIdList.get(i).getVoiceId());

                                    }
                                    downloadAudioPresenter.deleteSDDeviceAudio(serialNum, AppApplication.sp.getUserId(), list);
                                    if (selectAudioList.contains(playAudio) && playAudio.getSourceType() == 7) {
                                        AppConfig.isPlaying = false;
                                        isContains = true;
                                    } else {
                                        isContains = false;
                                    }
                                }
                            }
                            // The count drops to 0 as soon as the request is sent, before its
                            // result arrives.
                            tv_select_count.setText("" + 0);

                        }

                    });
                    dialog.showDialog("确定移除所选声音");
                }
                break;

        }
    }

    @Override
    public void onBackPressed() {
        showArrayDialog();
    }

    private void showArrayDialog() {
        if(isArray) {
            LeftRightConfirmDialog dialog = new LeftRightConfirmDialog(CustomPlayListBulkOperateActivity.this);
            dialog.setButtonColors(R.color.swipe_green, R.color.swipe_green);
            dialog.setConfirmDialogListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                @Override
                public void onClickRight() {
                    // append the items beyond the edited list so the full list is returned
                    // audioAll holds the list's items that were not received (not yet loaded), in
                    // order; deleted items were received, so they are not among them.
                    audioList.addAll(audioAll);
                    // For CUSTOM the joined list is also sent to arrayCustomPlayModel to store the
                    // new order before the screen closes.
                    Intent intent;
                    if(dataFrom==CUSTOM) {
                        intent = new Intent(CustomPlayListBulkOperateActivity.this, CustomPlayActivity.class);
                        arrayCustomPlayModel.setArrayCustomPlayListener(AppApplication.sp.getUserId(), HomePageActivity.serialNum, audioList, 1L, "");
                    }
                    else
                        intent=new Intent(CustomPlayListBulkOperateActivity.this,SDCardAudioListDetailActivity.class);
                    // setResult goes back to whichever activity started this one for a result; the
                    // class named in the Intent does not change where it goes.
                    intent.putExtra("audioList", audioList);
                    intent.putExtra("isContains",isContains);
                    setResult(RESULT_OK, intent);
                    clearCount();
                    finish();
                }
            });
            dialog.setLeftClickListener(new LeftRightConfirmDialog.LeftClickListener() {
                @Override
                public void onClickLeft() {
                    Intent intent;
                    if(dataFrom==CUSTOM) {
                        intent = new Intent(CustomPlayListBulkOperateActivity.this, CustomPlayActivity.class);
                    }
                    else
                        intent=new Intent(CustomPlayListBulkOperateActivity.this,SDCardAudioListDetailActivity.class);
                    // Declining returns the original order minus the confirmed deletions, without
                    // the items from audioAll.
                    intent.putExtra("audioList", removeAudioList);
                    intent.putExtra("isContains",isContains);
                    setResult(RESULT_OK, intent);
                    clearCount();
                    finish();
                }
            });
            dialog.showDialog("排序已修改，确定保存？");
        }
        else{
            // With no reordering, a custom list returns audioList as it now stands, deletions
            // included.
            if(dataFrom==CUSTOM) {
                Intent intent = new Intent(CustomPlayListBulkOperateActivity.this, CustomPlayActivity.class);
                intent.putExtra("audioList", audioList);
                intent.putExtra("isContains",isContains);
                setResult(RESULT_OK, intent);
                clearCount();
                finish();
            }else{
                // Other list kinds send a result only after a confirmed removal; otherwise no
                // result is set and the caller receives RESULT_CANCELED.
                if(isDelete){
                    Intent intent=new Intent(CustomPlayListBulkOperateActivity.this,SDCardAudioListDetailActivity.class);
                    intent.putExtra("isDelete",isDelete);
                    setResult(RESULT_OK, intent);
                }
                clearCount();
                finish();
            }

        }
    }

    /**
     * Clears the check mark of every item still in audioList before the screen closes.
     */
    public void clearCount(){
        for(int i=0;i<audioList.size();i++){
            audioList.get(i).setSelected(false);
        }
    }

    @Override
    public void getDeleteVoiceState(String msg, Long resultCode) {
        // Only code 200 removes the selected items; any other code leaves both lists unchanged.
        if(resultCode==200l) {
            for (int i = 0; i < selectAudioList.size(); i++) {
                audioList.remove(selectAudioList.get(i));
                removeAudioList.remove(selectAudioList.get(i));
            }
           adapter.notifyDataSetChanged();
            for(AudioItem a:voiceIdList) {
                // Each removed voice has its local "isCustom" field set to "0" for the current
                // serial number and user.
                hwGroupVoiceDao.updateVoice(new String[]{"isCustom"},new String[]{"0"},a.getVoiceId(), HomePageActivity.serialNum, AppApplication.sp.getUserId());
            }

        }

    }

    /**
     * This callback and the other empty ones below take no action; only the two delete results and
     * bulkOperateFail change anything on this screen.
     */
    @Override
    public void getAddVoiceState(String message, Long result, ArrayList<AudioItem> list) {

    }

    @Override
    public void requestFail(int what) {

    }

    @Override
    public void requestSuccess(Long result, String message) {

    }

    @Override
    public void arrayRequestFail(int what) {

    }

    @Override
    public void getDownloadAudioState(String message, Long result) {

    }

    @Override
    public void getDeleteDwonloadAudioState(String message, Long result) {
        // Counterpart of getDeleteVoiceState for downloaded audio: same removal from both lists,
        // but the local field cleared is "downloadStatus".
        if(result==200l) {
            for (int i = 0; i < selectAudioList.size(); i++) {
                audioList.remove(selectAudioList.get(i));
                removeAudioList.remove(selectAudioList.get(i));

            }
            adapter.notifyDataSetChanged();
            for (AudioItem a : voiceIdList) {
                hwGroupVoiceDao.updateVoice(new String[]{"downloadStatus"}, new String[]{"0"}, a.getVoiceId(), HomePageActivity.serialNum, AppApplication.sp.getUserId());
            }
        }
    }

    @Override
    public void bulkOperateFail(int resultCode) {
        // Only a notice is shown; check marks and lists stay as they were, so the user can try the
        // removal again.
        ToastUtil.show(this, "网络请求错误");
    }
}
