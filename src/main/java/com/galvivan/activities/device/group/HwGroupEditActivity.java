/*
 * Lets the user change either a group's name or its description, chosen by the "editType" extra,
 * and returns the new text to the caller. One TextWatcher watches both boxes. It enables the
 * right-bar save control only while the trimmed text differs from the stored value and the raw
 * length is within the limit. Tapping save writes the text into the GroupInfo from the "group"
 * extra and sends it through HwGroupEditPresenter. On success the text goes back under the
 * "editType" key with RESULT_OK.
 */
package com.galvivan.activities.device.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrorio.galvivan.R;
import com.galvivan.entity.GroupInfo;
import com.galvivan.application.AppApplication;
import com.galvivan.dao.GroupDao;
import com.galvivan.customview.ClearEditText;
import com.galvivan.customview.dialog.LoadingDialog;
import com.galvivan.library.util.ToastUtil;
import com.galvivan.presenters.callback.ResultCallback;
import com.galvivan.presenters.device.HwGroupEditPresenter;

/**
 * 修改群组名称或者描述的类
 */
public class HwGroupEditActivity extends Activity implements View.OnClickListener {
    /**
     * 返回键和标题右边的根布局
     */
    private Button btnBack;
    /**
     * Save control; only the watcher changes its enabled state and alpha (1 when enabled, 0.4 when
     * disabled), so before the first edit it keeps whatever state it starts with.
     */
    private TextView tvRightBar;
    /**
     * 该类型是根据Intent传值进来的，判断当前是修改名称还是描述
     */
    private String editType;
    /**
     * 群组名称和群组描述的编辑框
     */
    private ClearEditText edtName;
    /**
     * Only one of edtName and the description block is made visible, but both boxes carry the same
     * watcher.
     */
    private EditText edtDesc;
    /**
     * Shows the description count as "length/60"; it is only updated in description mode.
     */
    private TextView tvNumber;
    /**
     * 修改时的加载对话框
     */
    private LoadingDialog waitDialog;
    /**
     * 传递进来的群组
     */
    private GroupInfo group;
    /**
     * p层
     */
    private HwGroupEditPresenter presenter;
    /**
     * 记录输入描述字数的变量
     */
    private int textLength;
    /**
     * Shared by both boxes; it picks its rules from editType, not from which box fired, and uses
     * its own local limit rather than the textLength field.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int textLength = 12;
            // The counter is refreshed on every change; for example, 61 characters shows "61/60"
            // and the check below disables save. In name mode a name longer than 12 characters
            // only triggers a toast, and the text is not cut.
            if (editType.equals("群组描述")) {
                textLength = 60;
                tvNumber.setText(s.length() + "/" + textLength);
            } else if (s.length() > 12) {
                ToastUtil.showToast(HwGroupEditActivity.this, "群组名称不能超过12个字哦");
            }
            if (editType.equals("群组描述")) {
                // Save is enabled only if the trimmed text differs from the stored description and
                // the raw length is at most 60; for example, stored "abc" and typed "abc " trim to
                // the same text, so save stays disabled.
                if (!group.getDetail().getDesc()
                        .equals(edtDesc.getText().toString().trim())
                        && s.length() <= textLength) {
                    tvRightBar.setEnabled(true);
                    tvRightBar.setAlpha(1);
                } else {
                    tvRightBar.setEnabled(false);
                    tvRightBar.setAlpha((float) 0.4);
                }
            } else {
                // The name is compared with group.getName(), not with the detail's copy of the
                // name.
                if (!group.getName().equals(
                        edtName.getText().toString().trim())
                        && s.length() <= textLength) {
                    tvRightBar.setEnabled(true);
                    tvRightBar.setAlpha(1);
                } else {
                    tvRightBar.setEnabled(false);
                    tvRightBar.setAlpha((float) 0.4);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);
        // initView fills the boxes before initListener attaches the watcher, so the prefilled text
        // does not fire it; that is why initView sets the counter itself.
        initView();
        initListener();
    }

    /**
     * 为控件添加事件监听的方法
     */
    private void initListener() {
        btnBack.setOnClickListener(this);
        tvRightBar.setOnClickListener(this);
        edtName.addTextChangedListener(textWatcher);
        edtDesc.addTextChangedListener(textWatcher);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_group_edit_back:
                finish();
                break;
            case R.id.tv_group_edit_right:
                if (editType.equals("群组名称")) {
                    // Both the top-level and detail copies are written before the request, so the
                    // presenter receives the edited group.
                    group.setName(edtName.getText().toString().trim());
                    group.getDetail().setName(
                            edtName.getText().toString().trim());
                } else {
                    group.setDesc(edtDesc.getText().toString().trim());
                    group.getDetail().setDesc(
                            edtDesc.getText().toString().trim());
                }
                presenter.EditGroupInfo(group, null, new ResultCallback() {

                    public void loading() {
                        waitDialog.show();
                    }

                    @Override
                    public void success() {
                        waitDialog.cancel();
                        Intent intent = new Intent();
                        String editType1 = editType.equals("群组名称") ? edtName.getText().toString().trim() : edtDesc.getText().toString().trim();
                        // Only a description edit also updates the app-wide groups entry for this
                        // group id and the "groupDesc" column through GroupDao for the current
                        // user; a name edit only reaches the caller.
                        if (!editType.equals("群组名称")) {
                            AppApplication.groups.get(group.getDetail().getGroupId()).setDesc(editType1);
                            GroupDao.getInstance(HwGroupEditActivity.this).update(new String[]{"groupDesc"},
                                    new String[]{editType1}, group.getDetail().getGroupId(), AppApplication.currentUser.getUserId());
                        }
                        // HwGroupIntroduceActivity reads this extra as the new name or
                        // description.
                        intent.putExtra("editType", editType1);
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void failed(String errorMsg) {
                        // On failure the screen stays open with the edited text, so the user can
                        // tap save again.
                        waitDialog.cancel();
                        Toast.makeText(HwGroupEditActivity.this, errorMsg,
                                Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    /**
     * 初始化各个控件的方法
     */
    private void initView() {
        btnBack = findViewById(R.id.btn_group_edit_back);
        TextView tvTitle = findViewById(R.id.tv_group_edit_title);
        tvRightBar = findViewById(R.id.tv_group_edit_right);
        TextView tvDesc = findViewById(R.id.tv_group_edit_desc);
        edtName = findViewById(R.id.edt_group_edit_title);
        LinearLayout linearEdt = findViewById(R.id.linear_group_edit);
        edtDesc = findViewById(R.id.edt_group_edit_desc);
        tvNumber = findViewById(R.id.tv_group_edit_number);
        presenter = new HwGroupEditPresenter(this);
        // Both extras are required, since editType and group are dereferenced without null checks.
        // Any editType other than "群组名称" gets the description layout here, but the watcher applies
        // the 60 limit only for exactly "群组描述".
        editType = getIntent().getStringExtra("editType");
        waitDialog = new LoadingDialog(this, false);
        waitDialog.setMessage("正在修改...");
        group = (GroupInfo) getIntent().getSerializableExtra("group");
        tvTitle.setText(editType);
        tvDesc.setText(editType);
        if (editType.equals("群组名称")) {
            edtName.setVisibility(View.VISIBLE);
            linearEdt.setVisibility(View.GONE);
            edtName.setText(group.getName());
        } else {
            edtName.setVisibility(View.GONE);
            linearEdt.setVisibility(View.VISIBLE);
            // The placeholder used for a group with no description is not put into the box, so the
            // box starts empty; the introduce screen stores this placeholder when a description
            // comes back empty.
            if (!group.getDetail().getDesc().equals("该群暂无描述")) {
                edtDesc.setText(group.getDetail().getDesc());
            }
            if (!TextUtils.isEmpty(group.getDetail().getDesc())
                    && !group.getDetail().getDesc().equals("该群暂无描述")) {//默认展示群描述个数
                // The counter starts from the existing length; for example, "hello" shows "5/60",
                // and an empty or placeholder description shows "0/60".
                textLength = group.getDetail().getDesc().length();
                tvNumber.setText(textLength + "/60");
            } else {
                tvNumber.setText("0/60");
            }
        }
    }

}
