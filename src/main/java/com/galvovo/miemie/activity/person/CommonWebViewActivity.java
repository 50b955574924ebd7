/*
 * Shows a web page inside the shared title bar. The title comes from the msgTitle extra, and the
 * url extra is passed through ServerAddress.rewrite before loading. The back button finishes the
 * activity.
 */
package com.galvovo.miemie.activity.person;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galvovo.miemie.R;
import com.galvovo.miemie.activity.base.BaseActivity;
import com.galvovo.miemie.util.ServerAddress;

//网页：标题 msgTitle，地址 url
public class CommonWebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        setNavBtn(R.mipmap.iv_back, "");
        setTitle(getIntent().getStringExtra("msgTitle"));
        WebView webView = (WebView) findViewById(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an external browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ServerAddress.rewrite(getIntent().getStringExtra("url")));
    }

    @Override
    protected void HandleTitleBarEvent(TitleBar component, View v) {
        if (component.equals(TitleBar.LEFT)) {
            finish();
        }
    }
}
