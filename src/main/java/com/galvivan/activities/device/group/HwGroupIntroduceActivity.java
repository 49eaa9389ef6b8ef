/*
 * Shows a group's profile (picture, name, description, and two rows of member avatars with add and
 * remove tiles) and opens the screens that change them. The group comes from the "group" extra and
 * its members from MemberDao. A fresh copy is requested from HwGroupIntroducePresenter in initView
 * and again in every onStart; the reply arrives in success(GroupInfo), which replaces the group
 * and redraws through initDate and bindMembersPic. Child screens are started with the FROM_*
 * request codes, and onActivityResult patches the local group and redraws. Picture changes run
 * through ImagePickerPresenter with request codes 1 to 3, and the chosen image is sent with
 * RecordDeletePresenter.updateGroup.
 */
package com.galvivan.activities.device.group;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.bean.GroupMember;
import com.galvivan.entity.UserInfo;
import com.galvivan.activities.my.UserHomePageActivity;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.MemberDao;
import com.galvivan.customview.CircleImageView;
import com.galvivan.customview.dialog.LeftRightConfirmDialog;
import com.galvivan.customview.dialog.ItemDialog;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.customview.dialog.listener.ItemDialogListener;
import com.galvivan.universalimageloader.core.ImageLoader;
import com.galvivan.library.util.DensityUtil;
import com.galvivan.presenters.callback.SimpleLoadCallback;
import com.galvivan.presenters.voice.callback.ResultCallback;
import com.galvivan.presenters.callback.VoiceCallback;
import com.galvivan.presenters.voice.RecordDeletePresenter;
import com.galvivan.presenters.device.HwGroupIntroducePresenter;
import com.galvivan.presenters.BitmapCallback;
import com.galvivan.presenters.ImagePickerPresenter;
import com.galvivan.util.AppConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements VoiceCallback because getGroupIntroduce is passed this activity, so loading,
 * success(GroupInfo) and failed below receive the group fetch results.
 */
public class HwGroupIntroduceActivity extends Activity implements
        View.OnClickListener, ItemDialogListener, VoiceCallback {
    /**
     * 跳至该页面的请求码
     */
    public static final int FROM_ADD = 101;
    /**
     * Request codes for child screens; they must stay distinct from the picker codes 1 to 3
     * because all of them arrive in the same onActivityResult switch.
     */
    public static final int FROM_REDUCE = 102;
    public static final int FROM_MEMBER = 103;
    public static final int FROM_GROUP_NAME = 201;
    public static final int FROM_GROUP_DESC = 202;
    /**
     * 选择图片时显示的对话框
     */
    private ItemDialog itemDialog;
    /**
     * 解散或退出群组时的询问弹窗
     */
    private LeftRightConfirmDialog dialog;
    /**
     * 处理时的加载对话框
     */
    private LoadingDialog waitDialog;
    /**
     * 返回按钮、标题栏、查看成员的文本布局
     */
    private Button btnBack;
    private TextView tvTitle;
    private TextView tvMoreMembers;
    /**
     * 头像展示布局
     */
    private ImageView ivPicture;
    /**
     * 群组名称布局
     */
    private TextView tvGroupName;
    /**
     * 群组介绍布局
     */
    private TextView tvGroupIntroduce;
    /**
     * 成员头像
     */
    private LinearLayout linearFirstRaw;
    private LinearLayout linearSecondRaw;
    /**
     * 解散或退出群组的布局
     */
    private Button btnCancel;
    /**
     * 目标群组
     */
    private GroupInfo group;
    /**
     * P层
     */
    private HwGroupIntroducePresenter presenter;
    /**
     * editPresenter uploads a newly picked picture, and bitmapPresenter runs the picker and
     * carries its state across recreation through saveState and restoreState.
     */
    private RecordDeletePresenter editPresenter;
    private ImagePickerPresenter bitmapPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_introduce);
        // initView must run first because it creates bitmapPresenter, which restoreState needs; it
        // also starts the first group fetch.
        initView();
        // Restored when the screen was recreated while the camera was in front; its result reads it.
        bitmapPresenter.restoreState(savedInstanceState);
        initListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        bitmapPresenter.saveState(outState);
    }

    /**
     * 为控件添加事件监听的方法
     */
    private void initListener() {
        // The description view is not registered here; initDate registers it only for the group
        // owner.
        btnCancel.setOnClickListener(this);
        btnBack.setOnClickListener(this);
        tvMoreMembers.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_group_introduce_back:
                finish();
                break;
            case R.id.tv_group_introduce_member:
                // The member list screen returns the complete list, which replaces the local one
                // in onActivityResult.
                intent.setClass(this, HwGroupMembersActivity.class);
                intent.putExtra("group", group);
                startActivityForResult(intent, FROM_MEMBER);
                break;
            case R.id.tv_group_introduce:
                // This branch can only fire for the owner, because only initDate attaches this
                // listener and only in that case.
                intent.setClass(this, HwGroupEditActivity.class);
                intent.putExtra("editType", "群组描述");
                intent.putExtra("group", group);
                startActivityForResult(intent, FROM_GROUP_DESC);
                break;
            case R.id.btn_group_introduce_cancel:
                // The creator sees a dissolve prompt and everyone else sees a quit prompt; the
                // same delOrOutGroup call runs for both.
                if (group.getCreatorId() == AppApplication.currentUser
                        .getUserId()) {
                    dialog.setMessage("确定解散该群?");
                } else {
                    dialog.setMessage("确定退出该群?");
                }

                // The listener is replaced on every tap, so only the latest confirm action is
                // bound to the dialog.
                dialog.setListener(new LeftRightConfirmDialog.ConfirmDialogListener() {
                    @Override
                    public void onClickRight() {
                        dialog.cancel();
                        presenter.delOrOutGroup(group, new SimpleLoadCallback() {

                            @Override
                            public void loading() {
                                // Each callback checks isFinishing, so nothing is shown on a
                                // screen that is already closing.
                                if (!isFinishing()) {
                                    waitDialog.setMessage("正在处理...");
                                    waitDialog.show();
                                }
                            }

                            @Override
                            public void success() {
                                if (!isFinishing()) {
                                    waitDialog.cancel();
                                    Intent intent = new Intent();
                                    intent.putExtra("isFinish", true);
                                    // Result code 104 with isFinish=true is how the caller learns
                                    // of a completed dissolve or quit.
                                    setResult(104, intent);
                                    finish();
                                }
                            }

                            @Override
                            public void failed(String errorMsg) {
                                if (!isFinishing()) {
                                    waitDialog.cancel();
                                    Toast.makeText(HwGroupIntroduceActivity.this, errorMsg, Toast.LENGTH_SHORT)
                                            .show();
                                }
                            }
                        });
                    }
                });
                break;
            default:
                break;

        }
    }

    /**
     * The group fetch runs without any progress indicator.
     */
    @Override
    public void loading() {

    }

    @Override
    public void success(GroupInfo groupInfo) {
        // A null reply is ignored, and the group loaded from the extra and the local cache stays
        // on screen.
        if (groupInfo != null) {
            group = groupInfo;
            initDate();
        }
    }

    @Override
    public void failed(String errorMsg) {
        // Only these two messages reach the user, and errorMsg must be non-null. The second one
        // also closes the screen; any other error is dropped and the cached data stays shown.
        if (errorMsg.equals(getString(R.string.noNetwork))) {
            Toast.makeText(HwGroupIntroduceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
        } else if (errorMsg.equals("你不在该硬件群中")) {
            Toast.makeText(HwGroupIntroduceActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void onDialogItemClick(int position) {
        itemDialog.cancel();
        switch (position) {
            case 0:
                bitmapPresenter.startPicker(2);
                break;
            case 1:
                bitmapPresenter.startPicker(1);
                break;

            default:
                break;
        }
    }

    /**
     * 初始化各个控件的方法
     */
    private void initView() {
        btnBack = findViewById(R.id.btn_group_introduce_back);
        tvTitle = findViewById(R.id.tv_group_introduce_title);
        tvMoreMembers = findViewById(R.id.tv_group_introduce_member);
        ivPicture = findViewById(R.id.iv_group_introduce);
        tvGroupName = findViewById(R.id.tv_group_introduce_name);
        tvGroupIntroduce = findViewById(R.id.tv_group_introduce);
        btnCancel = findViewById(R.id.btn_group_introduce_cancel);
        linearFirstRaw = findViewById(R.id.linear_group_introduce_one);
        linearSecondRaw = findViewById(R.id.linear_group_introduce_two);
        dialog = new LeftRightConfirmDialog(this);
        waitDialog = new LoadingDialog(this);
        dialog.setButtonColor(R.color.text_mgreen_5dc215,
                R.color.text_mgreen_5dc215);
        // The group may be null. The fetch is still requested with it, but the cached member load,
        // the first render and the button label happen only when it is non-null.
        group = (GroupInfo) getIntent().getSerializableExtra("group");
        editPresenter = new RecordDeletePresenter(this);
        bitmapPresenter = new ImagePickerPresenter(this);
        presenter = new HwGroupIntroducePresenter(this);
        presenter.getGroupIntroduce(AppApplication.currentUser.getUserId(),
                group, this);
        if (group != null) {
            // Members come from the local cache for the current user, so avatars appear before the
            // remote reply arrives.
            group.setMembers(MemberDao.getInstance(this).queryMembers(group.getDetail()
                    .getGroupId(), AppApplication.currentUser.getUserId()));
            initDate();
            btnCancel
                    .setText(group.getCreatorId() == AppApplication.currentUser
                            .getUserId() ? "解散该群" : "退出该群");
        }
    }

    /**
     * 初始化数据的方法
     */
    private void initDate() {
        bindMembersPic();
        // Runs on first load and again after each successful fetch, which redraws the avatars from
        // whatever members the group holds.
        tvTitle.setText(group.getDetail().getName());
        String pic = group.getDetail().getPicUrl();
        ImageLoader.getInstance().display(AppConfig.getImageUrl(pic), ivPicture, R.drawable.icon_public_voice_album);
        tvGroupName.setText(group.getDetail().getName());
        tvMoreMembers.setText("查看群成员(" + group.getMemberCount() + ")");
        String desc = group.getDetail().getDesc();
        // An empty description is shown as the placeholder text; the group itself is not changed
        // here.
        desc = TextUtils.isEmpty(desc) ? "该群暂无描述" : desc;
        // The owner check uses the detail's owner id, while the dissolve and avatar logic compare
        // against the creator id.
        if (AppApplication.currentUser.getUserId() == group.getDetail()
                .getOwnerId()) {
            tvGroupIntroduce.setOnClickListener(this);
        }
        tvGroupIntroduce.setText(desc);
    }

    /**
     * 将头像加到头像展示布局中的方法
     */
    private void bindMembersPic() {
        // Both rows are cleared first because this method runs again after every fetch and every
        // member change.
        linearFirstRaw.removeAllViews();
        linearSecondRaw.removeAllViews();
        final List<GroupMember> pic = new ArrayList<>();
        List<GroupMember> memberTemp = new ArrayList<>();
        if (group.getMembers() != null) {
            int length = group.getMembers().size();
            //如果是群主，将群主放到第一个位置
            for (int i = 0; i < length; i++) {
                // The creator is moved to the front and everyone else keeps their order; for
                // example, [A, B, C(creator)] becomes [C, A, B].
                if (group.getMembers().get(i).getUserId() == group.getCreatorId()) {
                    memberTemp.add(0, group.getMembers().get(i));
                } else {
                    memberTemp.add(group.getMembers().get(i));
                }
            }
            // The grid has 8 cells, so at most 7 avatars are taken; length above 6 guarantees that
            // subList(0, 7) is in range.
            if (length > 6) {
                pic.addAll(memberTemp.subList(0, 7));
            } else {
                pic.addAll(memberTemp);
            }
            // Four square cells share the screen width minus 95dp; for example, if dp2px(95) gives
            // 285 on a 1080 px wide screen, each cell is (1080 - 285) / 4 = 198 px.
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth()
                    - DensityUtil.dp2px(this, 95);
            width = width / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
            int size = pic.size();
            // A creator needs a cell for the remove tile, so 7 avatars become 6; 6 avatars plus
            // remove plus add fill the 8 cells.
            if (AppApplication.currentUser.getUserId() == group.getCreatorId() && size > 6) {
                size--;
            }
            for (int i = 0; i < size; i++) {
                CircleImageView image = new CircleImageView(this);
                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(width, width);
                // Index 3 and index 7 are the last cells of each row, so they get no right margin.
                if (i != 3 && i != 7) {
                    itemParams.rightMargin = DensityUtil.dp2px(this, 25);
                }
                image.setLayoutParams(itemParams);
                if (i < 4) {
                        if (pic.get(i).getUserId() == AppApplication.currentUser.getUserId()) {
                            // The current user's avatar is loaded straight from
                            // currentUser.getAvatar(), while other avatars go through
                            // AppConfig.getImageUrl.
                            ImageLoader.getInstance().display(AppApplication.currentUser.getAvatar(), image, R.drawable.ic_public_mr_headpicture);
                        } else {
                            ImageLoader.getInstance().display(AppConfig.getImageUrl(pic.get(i).getAvatar()), image, R.drawable.ic_public_mr_headpicture);
                        }
                        linearFirstRaw.addView(image);
                } else {
                    if (pic.get(i).getUserId() == AppApplication.currentUser.getUserId()) {
                        ImageLoader.getInstance().display(AppApplication.currentUser.getAvatar(), image, R.drawable.ic_public_mr_headpicture);
                    } else {
                    ImageLoader.getInstance().display(AppConfig.getImageUrl(pic.get(i).getAvatar()), image, R.drawable.ic_public_mr_headpicture);
                    }
                    linearSecondRaw.addView(image);
                }
                //跳转到Ta的主页
                final int finalI = i;
                // finalI captures the index for the click; the profile screen receives a UserInfo
                // that holds only the user id.
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(HwGroupIntroduceActivity.this, UserHomePageActivity.class);
                        UserInfo userInfo = new UserInfo();
                        userInfo.setUserId(pic.get(finalI).getUserId());
                        intent.putExtra("user", userInfo);
                        startActivity(intent);
                    }
                });
            }
            // The remove tile is for the creator only. It lands at index pic.size(), so it stays
            // in row one while there are at most 3 avatars, and it has no margin exactly when it
            // is the fourth cell (3 avatars).
            if (AppApplication.currentUser.getUserId() == group
                    .getCreatorId()) {
                ImageView reduce = new ImageView(this);
                LinearLayout.LayoutParams reduceParams = new LinearLayout.LayoutParams(width, width);
                if (pic.size() != 3) {
                    reduceParams.rightMargin = DensityUtil.dp2px(this, 25);
                }
                reduce.setLayoutParams(reduceParams);
                reduce.setImageResource(R.drawable.icon_group_introduce_reduce);
                //从哪跳到删除或者添加成员页面
                reduce.setTag(0);
                reduce.setOnClickListener(onAddOrDelClickListener);
                if (pic.size() <= 3) {
                    linearFirstRaw.addView(reduce);
                } else {
                    linearSecondRaw.addView(reduce);
                }
            }
            // The add tile uses params without a margin because it is always the last cell.
            ImageView add = new ImageView(this);
            add.setLayoutParams(params);
            add.setImageResource(R.drawable.icon_group_introduce_add);
            add.setTag(1);
            add.setOnClickListener(onAddOrDelClickListener);
            // Placement trace: a non-creator with 3 avatars gets add as the fourth cell of row
            // one; a creator with 3 avatars already has remove there, so add moves to row two;
            // with fewer than 3 avatars both tiles fit in row one.
            if (pic.size() == 3
                    && AppApplication.currentUser.getUserId() != group
                    .getCreatorId()) {
                linearFirstRaw.addView(add);
            } else if (pic.size() < 3) {
                linearFirstRaw.addView(add);
            } else {
                linearSecondRaw.addView(add);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This refetch runs every time the screen becomes visible, including on return from a
        // child screen. On first launch it follows the request made in initView, so two requests
        // go out.
        presenter.getGroupIntroduce(AppApplication.currentUser.getUserId(),
                group, this);
    }

    /**
     * 群主页添加成员或减少成员时的点击监听事件
     */
    private View.OnClickListener onAddOrDelClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(HwGroupIntroduceActivity.this, HwAddOrDeleteMembersActivity.class);
            intent.putExtra("group", group);
            // The tag set in bindMembersPic picks the mode: 0 opens the member screen with status
            // 0 under FROM_REDUCE, and 1 opens it with status 1 under FROM_ADD.
            switch (Integer.parseInt(v.getTag().toString())) {
                case 0:
                    intent.putExtra("status", 0);
                    startActivityForResult(intent, FROM_REDUCE);
                    break;
                case 1:
                    intent.putExtra("status", 1);
                    startActivityForResult(intent, FROM_ADD);
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is never checked; only the request code and the presence of data decide what
        // happens.
        super.onActivityResult(requestCode, resultCode, data);
        // 图片选择结果的请求码为 1、2、3
        if (requestCode == 2 && data == null) {
            // A request-2 result is passed to the picker even without data; the null-data return
            // below then ends handling, so no upload follows.
            bitmapPresenter.onActivityResult(2, data);
        }
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case 1:
                // Request 1 only hands its data to the picker; no upload starts from this branch.
                bitmapPresenter.onActivityResult(1, data);
                break;
            case 2:
                bitmapPresenter.onActivityResult(2, data);
                // falls through
            case 3:
                // For requests 2 and 3 the picked image is loaded and uploaded; the preview
                // changes only after the upload succeeds and the bitmap is non-null.
                bitmapPresenter.loadBitmap(new BitmapCallback() {

                    @Override
                    public void getBitmap(final Bitmap bitmap, String imagePath) {

                        editPresenter.updateGroup(group, imagePath,
                                1, new ResultCallback() {

                                    public void loading() {

                                    }

                                    @Override
                                    public void success() {
                                        if (bitmap != null) {
                                            ivPicture.setImageBitmap(bitmap);
                                        }
                                    }

                                    @Override
                                    public void failed(String errorMsg) {
                                        Toast.makeText(HwGroupIntroduceActivity.this, errorMsg,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                });

                    }
                });
                break;
            case FROM_ADD:
                // The success toast is shown before the returned list is checked for null.
                Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
                List<GroupMember> members = (List) data.getSerializableExtra("members");
                if (members != null) {
                    // The count grows by every added member, but the local list is only filled up
                    // to the 7 the grid can show. For example, 5 cached plus 4 added gives min(4,
                    // 2) = 2 appended and a redraw; with 7 already cached, only the count text
                    // changes.
                    group.setMemberCount(group.getMemberCount() + members.size());
                    tvMoreMembers.setText("查看群成员(" + group.getMemberCount()
                            + ")");
                    if (group.getMembers().size() < 7) {
                        int length = members.size() > 7 - group.getMembers().size() ? 7 - group.getMembers().size() : members.size();
                        for (int i = 0; i < length; i++) {
                            group.getMembers().add(members.get(i));
                        }
                        bindMembersPic();
                    }
                }
                break;
            case FROM_MEMBER:
                // The whole member list is replaced and the count is recounted from it.
                members = (List) data.getSerializableExtra("members");
                group.setMembers(members);
                group.setMemberCount(members.size());
                tvMoreMembers.setText("查看群成员(" + group.getMemberCount()
                        + ")");
                bindMembersPic();
                break;
            case FROM_REDUCE:
                members = (List) data.getSerializableExtra("members");
                List<GroupMember> mbsTemp = new ArrayList<GroupMember>();
                if (members != null) {
                    // Local entries are matched by user id and collected first, then removed in
                    // one removeAll call, so the list is not changed while it is being iterated.
                    group.setMemberCount(group.getMemberCount() - members.size());
                    tvMoreMembers.setText("查看群成员(" + group.getMemberCount()
                            + ")");
                    for (GroupMember m1 : members) {
                        for (GroupMember m2 : group.getMembers()) {
                            if (m2.getUserId() == m1.getUserId()) {
                                mbsTemp.add(m2);
                            }
                        }
                    }
                    group.getMembers().removeAll(mbsTemp);
                    bindMembersPic();
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case FROM_GROUP_NAME:
                // HwGroupEditActivity returns the new value under the "editType" key.
                String name = data.getStringExtra("editType");
                group.setName(name);
                tvGroupName.setText(name);
                break;
            case FROM_GROUP_DESC:
                String desc = data.getStringExtra("editType");
                // An empty description is stored as the placeholder in both copies; this is why
                // HwGroupEditActivity leaves its box empty when it sees this text.
                if (TextUtils.isEmpty(desc)) {
                    desc = "该群暂无描述";
                }
                tvGroupIntroduce.setText(desc);
                group.setDesc(desc);
                group.getDetail().setDesc(desc);
                break;
            default:
                break;
        }

    }

}
