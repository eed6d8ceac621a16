/*
 * Shows the FAQ page in a JavaScript-enabled WebView, covered by a progress dialog that is
 * dismissed when the page finishes loading. Links followed from the page open in the same WebView.
 */
package com.telvarix.ui.activities;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvarix.util.ServerAddress;

public class FAQActivity extends ParentActivity {
    private WebView webview;
    /**
     * Resolved once through ServerAddress.of when the class is loaded.
     */
    private final static String FAQ_URL = ServerAddress.of("http://learning-site.example/faq-webview");
    private ProgressDialog progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        initActionBar(toolbar);
        inflateLayout(R.layout.activity_faq);
        TitleTextView.setText(getString(R.string.faq));
        webview = findViewById(R.id.webFaq);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished fires for every page load, so the check dismisses the dialog only
                // the first time. Later pages find it already gone.
                if (progressBar != null && progressBar.isShowing())
                    progressBar.dismiss();
            }
        };
        // The dialog is shown before the client is attached and loading starts, so the first
        // onPageFinished always finds it.
        progressBar = ProgressDialog.show(this, "", getString(R.string.loading));
        webview.setWebViewClient(webViewClient);
        if (webview != null)
            webview.loadUrl(FAQ_URL);
    }
}
