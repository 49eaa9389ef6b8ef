/*
 * Shows the page at the "url" extra in an in-app WebView and puts each page's title in the title
 * bar. Both the back button and the back key go through leave. The back key first steps back
 * through the WebView's history. leave opens MainPagerActivity first when toMainPage is set.
 */
package com.galvivan.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.melrorio.galvivan.R;

/**
 * 网页
 */
public class ToWebViewActivity extends Activity implements View.OnClickListener {

    private WebView webView;
    private TextView titleText;
    /**
     * Push links (jpushInto) and the splash ad (type 1) open this page with the splash already
     * finished, so leaving it opens the main page.
     */
    private boolean toMainPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_towebview);
        String url = getIntent().getStringExtra("url");
        // Either flag is enough. A missing "type" extra defaults to 0, which does not count.
        toMainPage = getIntent().getBooleanExtra("jpushInto", false)
                || getIntent().getIntExtra("type", 0) == 1;

        Button backButton = findViewById(R.id.btn_back);
        titleText = findViewById(R.id.tv_titlename);
        webView = findViewById(R.id.wv_towebview);
        backButton.setOnClickListener(this);

        // JavaScript is turned on for every page loaded here.
        webView.getSettings().setJavaScriptEnabled(true);//支持javascript
        // With a WebViewClient set, links open inside this WebView instead of handing off to
        // another app.
        webView.setWebViewClient(new WebViewClient());//链接在当前WebView中打开
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The title bar follows each page that loads, not just the first one.
                titleText.setText(title);
            }
        });
        // A missing "url" extra gives null here.
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                leave();
                break;
            default:
                break;
        }
    }

    //返回键先回退网页
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The back key steps back one page while there is history. Only when none is left does
            // the page close.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                leave();
            }
            // Returning true consumes the key, so the default back handling does not also close
            // the page.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void leave() {
        // The main page is started before finish, so leaving never ends on an empty task.
        if (toMainPage) {
            startActivity(new Intent(this, MainPagerActivity.class));
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed here, before the activity is torn down.
        webView.destroy();
        super.onDestroy();
    }
}
