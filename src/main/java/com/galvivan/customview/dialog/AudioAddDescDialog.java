/*
 * Lets the user type a description for an audio item, with a live character counter against a 300
 * limit. Confirm hands the trimmed text to an AudioDescInterface callback. setAudioDesc can
 * preload text and disables the field when that text is longer than the limit. show() requests
 * focus and the soft keyboard before the dialog appears, and confirm hides the keyboard again.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * <p>
 * Title:语音描述对话框类
 * </p>
 */
public class AudioAddDescDialog extends Dialog implements TextWatcher {

    private Button btn_audiodesc_cancel;
    private Button btn_audiodesc_confirm;
    private EditText et_audio_desc;
    private TextView tv_audiodesc_number;
    private String audioDesc;
    /**
     * Receives the confirmed text; only the public constructor assigns it.
     */
    private AudioDescInterface impl;
    /**
     * Upper bound shown in the counter; preloaded text longer than this disables editing.
     */
    private static final int MAX_DESC = 300;
    private String topicString;


    public interface AudioDescInterface {
        void audioDesc(String desc);
    }

    public AudioAddDescDialog(Context context, AudioDescInterface impl) {
        this(context, R.style.dialog_public_style);
        // The chained constructor has already called setCustomView; this second call rebuilds the
        // view, and impl is assigned only afterwards.
        setCustomView();
        this.impl = impl;
    }

    protected AudioAddDescDialog(Context context, boolean cancelable) {
        this(context, R.style.dialog_public_style);
        setCancelable(cancelable);
    }

    protected AudioAddDescDialog(Context context, int theme) {
        super(context, theme);

        setCustomView();
    }

    public void setAudioDesc(String audioDesc) {
        this.audioDesc = audioDesc;
        // Null or empty text leaves the field and counter untouched.
        if (this.audioDesc != null && this.audioDesc.length() > 0) {
            // setText fires afterTextChanged, which writes the compact counter, and the lines
            // below overwrite it; for example 12 characters show 12 / 300, while 350 characters
            // show 300 / 300 and disable the field.
            et_audio_desc.setText(this.audioDesc);
            // Putting the cursor at the end lets typing continue after the preloaded text.
            et_audio_desc.setSelection(audioDesc.length());
            tv_audiodesc_number.setText(audioDesc.length() + " / " + MAX_DESC);
            if (audioDesc.length() > MAX_DESC) {
                et_audio_desc.setEnabled(false);
                tv_audiodesc_number.setText(MAX_DESC + " / " + MAX_DESC);
            } else {
                et_audio_desc.setEnabled(true);
            }
        }
    }

    public void setCustomView() {
        final View view = getLayoutInflater().inflate(
                R.layout.dialog_publishaudio_adddesc, null);
        // 描述编辑框
        et_audio_desc = view.findViewById(R.id.et_audio_desc);
        // The watcher is attached before any preload, so every text change, including one from
        // setAudioDesc, updates the counter.
        et_audio_desc.addTextChangedListener(this);
        // 描述个数
        tv_audiodesc_number = view
                .findViewById(R.id.tv_audiodesc_number);
        // 取消按钮
        btn_audiodesc_cancel = view
                .findViewById(R.id.btn_audiodesc_cancel);
        btn_audiodesc_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // 确认按钮
        btn_audiodesc_confirm = view
                .findViewById(R.id.btn_audiodesc_confirm);
        btn_audiodesc_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
                showKeyboard(false);
                // The text is trimmed before it is stored and passed on, so leading and trailing
                // spaces never reach the callback.
                audioDesc = et_audio_desc.getText().toString().trim();
                impl.audioDesc(audioDesc);

            }
        });
        // At construction audioDesc is still null, so this call leaves the field empty and the
        // counter as the layout defines it.
        setAudioDesc(audioDesc);
        this.setCanceledOnTouchOutside(true);// 设置窗口外可点击取消

        super.setContentView(view);
    }

    /**
     * 描述:显示或隐藏软键盘.
     *
     * @param isShowKeyboard true 显示并使输入框获取焦点，false 隐藏
     */
    private void showKeyboard(boolean isShowKeyboard) {
        if (et_audio_desc != null) {
            InputMethodManager m = (InputMethodManager) et_audio_desc
                    .getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            if (isShowKeyboard) {
                et_audio_desc.setFocusable(true);
                et_audio_desc.setFocusableInTouchMode(true);
                et_audio_desc.requestFocus();
                // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which the
                // confirm button does.
                m.showSoftInput(et_audio_desc,
                        InputMethodManager.SHOW_FORCED);
            } else {
                m.hideSoftInputFromWindow(et_audio_desc.getWindowToken(), 0);
            }
        }
    }

    @Override
    public void show() {
        // Focus and keyboard are requested before super.show(), while the window is not yet
        // visible.
        showKeyboard(true);
        super.show();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {


    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Counts every character including spaces, unlike the trimmed text sent on confirm; typing
        // "ab " shows 3/300 but sends "ab".
        tv_audiodesc_number.setText(s.length() + "/" + MAX_DESC);
    }

}
