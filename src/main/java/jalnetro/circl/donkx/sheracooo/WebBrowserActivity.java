package jalnetro.circl.donkx.sheracooo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import jalnetro.circl.donkx.R;
import jalnetro.circl.donkx.external.volley.PrefsStore;

/**
 * A plain browser screen: opens the custom url (`web_u`) when `web_custom` is set, and clears
 * the flag so that it serves only that page; else the web home (`webadvhome`).
 */
public class WebBrowserActivity extends Activity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_browser);
        webView = (WebView) findViewById(R.id.web_browser_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        String url;
        if (PrefsStore.readBoolean(this, "web_custom", false)) {
            url = PrefsStore.readString(this, "web_u", "");
            PrefsStore.saveBoolean(this, "web_custom", false);
        } else {
            url = PrefsStore.readString(this, "webadvhome", "file:///android_asset/myasindex.html");
        }
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
