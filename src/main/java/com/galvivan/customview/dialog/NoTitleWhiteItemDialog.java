/*
 * Builds an option-list dialog in code. setItems stores the labels and calls initView, which
 * creates a 300 dp wide vertical panel with one button per label, thin separators between them and
 * a separate cancel button, and installs the panel as the content view. The buttons are kept in
 * btnItems so that setOnDialogItemClickListener can later attach a listener that reports each
 * button's index. That method must be called after setItems, and again after any later setItems.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melrorio.galvivan.R;
import com.galvivan.customview.dialog.interfaces.OnDialogItemClickListener;
import com.galvivan.library.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表对话框。
 * 没有标题，白色列表项。
 * 
 */
public class NoTitleWhiteItemDialog extends Dialog {

	/**
	 * Used to build every view in initView; both constructors set it before setItems can run.
	 */
	private Context context;

	/**选项*/
	private String[] items;

	/**选项列表按钮*/
	private List<Button> btnItems;

	/**构造*/
	public NoTitleWhiteItemDialog(Context context) {
		this(context, R.style.dialog_public_style);
		this.context = context;
	}

	public NoTitleWhiteItemDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**设置选项列表*/
	public void setItems(String[] items){
		// A null array becomes an empty one, so initView loops zero times and the dialog shows
		// only the cancel button.
		if(items != null){
			this.items = items;
		}else{
			this.items = new String[0];
		}
		// Each call rebuilds every button, so listeners attached to the old buttons are lost.
		initView();
	}

	/**设置各个选项的点击事件*/
	public void setOnDialogItemClickListener(final OnDialogItemClickListener onDialogItemClickListener){

		// btnItems is null until setItems has run, so a call made earlier attaches nothing and
		// reports no error.
		if(btnItems != null){

			for(int i=0; i < btnItems.size();i++){

				// Copied into a final local so each anonymous listener captures its own index;
				// e.g. the third button reports 2, matching items[2].
				final int position = i;

				btnItems.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onDialogItemClickListener.onDialogItemClick(position);
					}
				});
			}
		}				
	}

	private void initView(){

		// 按钮面板
		LinearLayout ll_btnPanel = new LinearLayout(context);
		// 按钮面板相关设置
		LinearLayout.LayoutParams params_btnPanel = new LinearLayout.LayoutParams
				(ScreenUtil.dpToPxInt(context, 300), LinearLayout.LayoutParams.WRAP_CONTENT);
		// The panel itself is transparent, so only the rounded button backgrounds show, with a gap
		// above the cancel button.
		ll_btnPanel.setBackgroundColor(Color.TRANSPARENT);
		ll_btnPanel.setOrientation(LinearLayout.VERTICAL);
		ll_btnPanel.setLayoutParams(params_btnPanel);
		// 初始化按钮列表
		btnItems = new ArrayList<Button>();	


		// 一个一个地添加按钮
		LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPxInt(context, 50));
		// Backgrounds depend on position so the list reads as one rounded card: with 3 items,
		// index 0 gets the top-rounded drawable, 1 the middle one and 2 the bottom-rounded one,
		// while a single item gets the fully rounded background.
		for (int i = 0; i < items.length; i++) {

			// 按钮
			Button btnItem = new Button(context);
			// 按钮布局参数
			btnItem.setLayoutParams(params_item);
			// setValue for btnItem
			btnItem.setText(items[i]);
			// The single-argument setTextSize takes scaled pixels (sp).
			btnItem.setTextSize(15);
			btnItem.setTextColor(context.getResources().getColor(R.color.text_mblack_666666));
			// Long labels stay on one line and are cut with an ellipsis at the end, keeping each
			// row at its fixed 50 dp height.
			btnItem.setSingleLine(true);
			btnItem.setEllipsize(TextUtils.TruncateAt.END);

			// 按钮背景
			if(items.length == 1){// 只有一个按钮

				// setStyle
				btnItem.setBackgroundResource(R.drawable.bg_white_seven_radius);

			}else{// 有多个按钮

				// 按钮的角标
				int lastIndex = items.length - 1;

				if(i==0){// 第一个按钮

					// setStyle
					btnItem.setBackgroundResource(R.drawable.btn_dialog_top_sevenradius);

				}else if(i==lastIndex){// 最后一个按钮

					// setStyle
					btnItem.setBackgroundResource(R.drawable.btn_dialog_bottom_sevenradius);

				}else{// 中间的按钮

					// setStyle
					btnItem.setBackgroundResource(R.drawable.btn_publicdialog_centeronclickstyle);
				}
			}

			ll_btnPanel.addView(btnItem);

			// 将按钮放入按钮列表

			btnItems.add(btnItem);

			// 如果按钮不止一个，在按钮中间处加一条分割线
			if(items.length>1){
				// 如果不是最后一个按钮，都在其下面添加一分割线
				if(i < (items.length-1)){
					// 分割线实体
					View sepLine = new View(context);
					// 分割线布局参数
					LinearLayout.LayoutParams params_sepLine = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPxInt(context, 0.5f));
					// setPadding
					int padding = ScreenUtil.dpToPxInt(context, 10);
					sepLine.setPadding(padding, 0, padding, 0);

					// Separators follow only buttons whose index is below the last, so n items get
					// n-1 lines; e.g. 3 items give 2 lines, each 0.5 dp high.
					sepLine.setLayoutParams(params_sepLine);
					// setStyle
					sepLine.setBackgroundResource(R.color.sep_smblack_cccccc);
					// 添加分割线
					ll_btnPanel.addView(sepLine);
				}
			}
		}

		/** 最后添加取消按钮 */
		// 取消按钮
		Button btnCancel = new Button(context);
		// 布局相关设置
		LinearLayout.LayoutParams params_btnCancel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPxInt(context, 45));
		// The 10 dp top margin sets the cancel button apart from the list as its own rounded card.
		params_btnCancel.topMargin = ScreenUtil.dpToPxInt(context, 10);
		btnCancel.setLayoutParams(params_btnCancel);
		// btnCancel样式属性
		btnCancel.setPadding(0, 6, 0, 0);
		// btnCancel文字相关属性
		btnCancel.setText("取消");
		btnCancel.setTextColor(context.getResources().getColor(R.color.text_mgreen_5dc215));
		btnCancel.setTextSize(15);
		// btnCancel背景
		btnCancel.setBackgroundResource(R.drawable.bg_white_seven_radius);
		// 添加点击事件
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel() dismisses the dialog and fires any OnCancelListener; item buttons never
				// dismiss the dialog here, so the item listener must do that if needed.
				NoTitleWhiteItemDialog.this.cancel();

			}
		});
		// 将取消按钮加入面板
		ll_btnPanel.addView(btnCancel);

		// Replacing the whole content view lets setItems be called again without stacking old
		// panels.
		super.setContentView(ll_btnPanel);

	}


}
