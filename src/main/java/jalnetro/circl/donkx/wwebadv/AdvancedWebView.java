/*
 * Wraps WebView so that its own WebViewClient and WebChromeClient are installed once in init, and
 * any client a caller sets is kept only as a delegate; page start, finish, error and progress go
 * first to the Listener, if one is set, then to that delegate. A link to a host other than the
 * current page's is never loaded and goes to onExternalPageRequest. A file chooser is started on
 * the activity given to setListener, and that activity must pass its result to onActivityResult so
 * the page's callback is answered. Every loadUrl(String) sends the headers gathered by
 * addHttpHeader.
 */
package jalnetro.circl.donkx.wwebadv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that reports page events, downloads and links leaving the page's host to a listener,
 * sends extra headers with every load and hands file chooser results to the page.
 * Clients set from outside are kept and called as well.
 */
public class AdvancedWebView extends WebView {
    /** Request code of the file chooser started on the activity. */
    public static final int FILE_CHOOSER_REQUEST = 51426;

    /** Receives the view's events. */
    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        /** Loading progress, 0 to 100. */
        void onProgressChanged(int progress);
        void onPageError(int errorCode, String description, String failingUrl);
        void onDownloadRequested(String url, String suggestedFileName, String mimeType, long contentLength, String contentDisposition, String userAgent);
        /** A link to another host (not loaded). */
        void onExternalPageRequest(String url);
    }

    /**
     * Adding a header name twice keeps only its last value; no header can be removed.
     */
    private final Map<String, String> headers = new HashMap<String, String>();
    private Activity activity;
    private Listener listener;
    private WebViewClient viewClient = new WebViewClient();
    private WebChromeClient chromeClient = new WebChromeClient();
    /**
     * The page's pending file chooser callback; at most one is held, and it is cleared once
     * answered.
     */
    private ValueCallback<Uri[]> fileCallback;

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Called by both constructors; super's setters are used because this class overrides
     * setWebViewClient and setWebChromeClient to store delegates.
     */
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        super.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (listener != null) listener.onPageStarted(url, favicon);
                viewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (listener != null) listener.onPageFinished(url);
                viewClient.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if (listener != null) listener.onPageError(errorCode, description, failingUrl);
                viewClient.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String current = view.getUrl();
                String host = current == null ? null : Uri.parse(current).getHost();
                if (!TextUtils.equals(host, Uri.parse(url).getHost())) {
                    if (listener != null) listener.onExternalPageRequest(url);
                    return true;
                }
                return viewClient.shouldOverrideUrlLoading(view, url);
            }
        });
        super.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) listener.onProgressChanged(newProgress);
                chromeClient.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                chromeClient.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // When the delegate returns true it has taken the request, and this view leaves
                // the callback to it.
                if (chromeClient.onShowFileChooser(view, callback, params)) return true;
                // A callback still waiting from an earlier chooser is answered with null first, so
                // that page request is ended before the new one is held.
                if (fileCallback != null) fileCallback.onReceiveValue(null);
                fileCallback = callback;
                try {
                    activity.startActivityForResult(params.createIntent(), FILE_CHOOSER_REQUEST);
                } catch (ActivityNotFoundException e) {
                    // With no app to pick files, the callback is dropped, and false tells the
                    // WebView that the request was not handled.
                    fileCallback = null;
                    return false;
                }
                return true;
            }
        });
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                if (listener != null) {
                    // URLUtil.guessFileName uses the Content-Disposition header, else the url and
                    // mime type; with no listener the download is ignored.
                    listener.onDownloadRequested(url, URLUtil.guessFileName(url, contentDisposition, mimeType), mimeType,
                            contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /** Sets the listener; the activity starts file choosers. */
    public void setListener(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /** Keeps the client; it is called after the view's own handling. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        // The delegate's shouldOverrideUrlLoading is only asked about links to the current page's
        // host.
        viewClient = client;
    }

    /** Keeps the client; it is called after the view's own handling. */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // The delegate is asked first for file choosers and receives progress and titles; other
        // chrome events are not passed to it.
        chromeClient = client;
    }

    public void setGeolocationEnabled(boolean enabled) {
        getSettings().setGeolocationEnabled(enabled);
    }

    public void setMixedContentAllowed(boolean allowed) {
        getSettings().setMixedContentMode(allowed ? WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                : WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }

    public void setCookiesEnabled(boolean enabled) {
        // CookieManager is process-wide, so this setting reaches every WebView in the app, not
        // only this one.
        CookieManager.getInstance().setAcceptCookie(enabled);
    }

    public void setThirdPartyCookiesEnabled(boolean enabled) {
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, enabled);
    }

    /** Adds a header sent with every {@link #loadUrl(String)}. */
    public void addHttpHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url, headers);
    }

    /** Goes back in history when it can. */
    public void onBackPressed() {
        if (canGoBack()) goBack();
    }

    /** Hands a file chooser result to the page. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Other request codes are ignored, so the activity can forward every result here; a
        // cancelled result or an intent with no data answers the page with null.
        if (requestCode == FILE_CHOOSER_REQUEST && fileCallback != null) {
            // Read here: FileChooserParams.parseResult needs the WebView provider, which the host may lack.
            Uri data = resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
            // Only intent.getData() is read, so the page receives at most one file.
            fileCallback.onReceiveValue(data == null ? null : new Uri[] {data});
            fileCallback = null;
        }
    }
}
