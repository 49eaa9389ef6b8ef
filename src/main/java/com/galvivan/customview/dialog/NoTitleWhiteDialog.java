/*
 * Builds a white panel in code rather than from a layout: a centred message, a thin divider and a
 * full-width confirm button. The one-argument constructor stores the context and runs initView.
 * show(String) then fills the message and shows the dialog. The confirm button has no listener
 * until setOnSureClickListener installs either the caller's listener or one that cancels the
 * dialog.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.library.utils.ScreenUtil;

/**
 * 无标题的白色提示对话框,带有提示消息和一个确认按钮
 */
public class NoTitleWhiteDialog extends Dialog {
    private Button button;
    private TextView textView;
    private Context context;

    public NoTitleWhiteDialog(Context context) {
        this(context, R.style.dialog_public_style);
        this.context=context;
        initView();
    }

    public NoTitleWhiteDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnSureClickListener(View.OnClickListener onSureClickListener) {
        // Passing null makes the button close the dialog through cancel(), which also fires any
        // cancel listener before dismissing, unlike dismiss().
        if (onSureClickListener != null) {
            button.setOnClickListener(onSureClickListener);
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
        }

    }

    public void show(String msg){
        textView.setText(msg);
        show();
    }

    private void initView(){
        LinearLayout linearLayout = new LinearLayout(context);
        // The panel is 300dp wide, converted to pixels, and its height grows to fit its children.
        LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(ScreenUtil.dpToPxInt(context, 300f),ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.setBackgroundResource(R.drawable.bg_white_seven_radius_normal);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linearParam);

        textView = new TextView(context);
        // The text spans the panel width minus the 20dp side margins.
        LinearLayout.LayoutParams textParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        textParam.topMargin = ScreenUtil.dpToPxInt(context, 40f);
        textParam.bottomMargin = ScreenUtil.dpToPxInt(context, 35f);
        textParam.leftMargin = ScreenUtil.dpToPxInt(context, 20f);
        textParam.rightMargin = ScreenUtil.dpToPxInt(context, 20f);
        textView.setLayoutParams(textParam);
        // Both text sizes of 15 here are in sp, the default unit of setTextSize(float).
        textView.setTextSize(15f);
        textView.setTextColor(context.getResources().getColor(R.color.text_mblack_666666));
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);
        linearLayout.addView(textView);

        View view = new View(context);
        // The divider is 0.5dp high and inset 10dp from each side; it separates the message from
        // the button.
        LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPxInt(context, 0.5f));
        viewParam.leftMargin = ScreenUtil.dpToPxInt(context, 10f);
        viewParam.rightMargin = ScreenUtil.dpToPxInt(context, 10f);
        view.setLayoutParams(viewParam);
        view.setBackgroundResource(R.color.sep_smblack_cccccc);
        linearLayout.addView(view);

        button = new Button(context);
        // The button spans the full panel width at a fixed 45dp height, and its label is set in
        // code rather than from a string resource.
        LinearLayout.LayoutParams buttonParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPxInt(context, 45f));
        button.setLayoutParams(buttonParam);
        button.setText("确认");
        button.setTextColor(context.getResources().getColor(R.color.text_mgreen_5dc215));
        button.setTextSize(15f);
        button.setBackgroundResource(R.drawable.btn_dialog_bottom_sevenradius);
        linearLayout.addView(button);

        super.setContentView(linearLayout);
    }
}
