/*
 * Opens a full-screen WebView on the URL in the intent's address extra, falls back to the
 * configured site address, and then starts NotifcationService every time the activity is created.
 */
package com.pelbelor.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.pelbelor.web.service.NotifcationService;
import com.pelbelor.web.utils.PublicTools;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        String address = getIntent().getStringExtra("address");
        // Without the extra, the page comes from the netAdress system property or its local
        // default.
        webView.loadUrl(address != null ? address : PublicTools.getNetAdress());
        startService(new Intent(this, NotifcationService.class));
    }
}
