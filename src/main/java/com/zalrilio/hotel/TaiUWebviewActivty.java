/*
 * Screen that loads the address passed in the starting Intent into a WebView, with JavaScript on,
 * and also shows that address as the title. Tapping the back icon closes the screen.
 */
package com.zalrilio.hotel;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the page of the extra INTENT_FOR_WEBVIEW_URL in a WebView; links open in the same view.
 */
public class TaiUWebviewActivty extends TaiUActivity implements View.OnClickListener {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_layout);
        ((ImageView) findViewById(R.id.iv_back)).setOnClickListener(this);
        String url = getIntent().getStringExtra("INTENT_FOR_WEBVIEW_URL");
        ((TextView) findViewById(R.id.tv_title)).setText(url);

        webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient makes the view handle link navigation itself instead of
        // passing it to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is registered with this listener, so other ids are ignored.
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }
}
