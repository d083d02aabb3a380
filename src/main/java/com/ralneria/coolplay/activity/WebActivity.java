package com.ralneria.coolplay.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralneria.coolplay.R;
import com.ralneria.easeui.widget.MyTitleBar;

/**
 * Shows a web page: extras "url" and "title".
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        MyTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getIntent().getStringExtra("title"));
        titleBar.setLeftLayoutClickListener(v -> finish());
        WebView webView = findViewById(R.id.web_view);
        // Links open in this screen rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
