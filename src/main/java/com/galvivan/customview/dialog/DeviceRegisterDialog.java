package com.galvivan.customview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melrorio.galvivan.R;

public class DeviceRegisterDialog extends Dialog {

	private Context context;
	private String deviceName;

	public DeviceRegisterDialog(Context context, String deviceName) {
		// Uses the RegisterDialog style rather than dialog_public_style.
		super(context, R.style.RegisterDialog);
		this.context = context;
		this.deviceName = deviceName;
		init();
	}

	/**
	 * Both texts are built once here from deviceName, when there is one (the theme constructor
	 * has none). Changing the field later would not update the shown text.
	 */
	private void init() {

		View view = View.inflate(context, R.layout.dialog_registersuccess, null);
		TextView tv_registersuccess_name = view
				.findViewById(R.id.tv_registersuccess_name);
		TextView tv1 = view.findViewById(R.id.tv1);

		if (deviceName != null) {
			tv_registersuccess_name.setText("爸爸妈妈，我以后就叫" + deviceName + "了,");
			tv1.setText("可以到群组" + deviceName + "和我互动哦！");
		}

		setContentView(view);

	}

	public DeviceRegisterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
		init();
	}

}
