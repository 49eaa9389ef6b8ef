/*
 * Shows one text view from an inflated layout; its text, size, colours and click handler are all
 * set through this class. setMessage and setTitle both write to that same view. Every constructor
 * inflates the layout through init, so the setters can be used straight after construction.
 */
package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;
import com.galvivan.library.util.DensityUtil;

public class NoMasterDialog  extends Dialog{
	
	private Context context;
	private RelativeLayout rl_nomaster_size;
	private TextView tv_nomaster_dexc;
	public NoMasterDialog(Context context) {
		super(context,R.style.RegisterDialog);
		this.context=context;
		init();
	}
	private void init(){
		View view=View.inflate(context, R.layout.dialog_nomaster_alert, null);
		this.setContentView(view);
		tv_nomaster_dexc=view.findViewById(R.id.tv_nomaster_dexc);
		
	}
	public NoMasterDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context=context;
		init();
	}
	public void setMessage(String msg){
		tv_nomaster_dexc.setText(msg);
	}
	@Override
	public void setTitle(CharSequence title){
		// Overrides Dialog.setTitle so the title text goes into the single text view instead of a
		// window title.
		tv_nomaster_dexc.setText(title);
	}
	/**
	 * Width and height of the text button, in dp.
	 */
	public void setSize(int width, int height){
		tv_nomaster_dexc.setWidth(DensityUtil.dip2px(context, width));
		tv_nomaster_dexc.setHeight(DensityUtil.dip2px(context, height));
	}
	/**
	 * Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
	 * IllegalArgumentException for a string it cannot parse.
	 */
	public void setButtonBackgroundColor(String color){
		tv_nomaster_dexc.setBackgroundColor(Color.parseColor(color));
	}
	public void setButtonTextColor(String color){
		tv_nomaster_dexc.setTextColor(Color.parseColor(color));
	}
	public void setOnClickListener(View.OnClickListener listener){
		tv_nomaster_dexc.setOnClickListener(listener);
	}
	
	
}
