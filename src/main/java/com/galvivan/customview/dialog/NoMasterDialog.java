package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * Shows dialog_nomaster_alert in the RegisterDialog style. No click handlers are wired, so closing
 * relies on default dialog behaviour.
 */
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
		
		
	}
	public NoMasterDialog(Context context, int themeResId) {
		super(context, themeResId);
	}
	
	
}
