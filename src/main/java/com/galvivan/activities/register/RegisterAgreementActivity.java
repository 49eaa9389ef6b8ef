/*
 * Shows the user agreement. loadAgreementText reads agreement.txt from assets into a byte buffer,
 * the text is parsed as HTML into the TextView, and the back button gets a listener given this
 * activity.
 */
package com.galvivan.activities.register;

import android.app.Activity;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * @ClassName: RegisterAgreementActivity
 * @Description:注册登录用户协议条款
 * 
 */
public class RegisterAgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 注册登录用户协议条款
		setContentView(R.layout.registeragreement_main);
		((TextView) findViewById(R.id.tv_greementtext)).setText(Html
				.fromHtml(loadAgreementText()));
		((Button)findViewById(R.id.btn_agreementback)).setOnClickListener(new RegisterAgreementBackClickListener(RegisterAgreementActivity.this));
		super.onCreate(savedInstanceState);
	}
	

	/**
	* @Title: loadAgreementText
	* @Description: 从assets读取条款文件内容
	* @return 条款文本
	 */
	private String loadAgreementText() {
		AssetManager am = getResources().getAssets();
        StringBuffer text = new StringBuffer();
        // The buffer holds at most 30000 bytes per read; a longer file is read over several loop
        // passes.
        byte[] temp = new byte[30000];
        InputStream in = null;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        try {
            in = am.open("agreement.txt");
            int len = 0;

            while ((len = in.read(temp)) != -1) {
                // Chunks are collected and decoded together with the platform default charset.
                bytes.write(temp, 0, len);
            }

            in.close();
        } catch (Exception e) {
            
        }
        
        // If opening or reading throws, the exception is swallowed and the bytes collected so far
        // are returned, so the agreement may be partial or empty.
        text.append(bytes.toString());
        return text.toString();
	}
}
