/*
 * Shows a web page in a WebView, with the URL, header title and share-popup data all taken from
 * intent extras. onCreate reads the URL, and initView sets up the share popup and header buttons.
 * initWebView then enables JavaScript, zoom and a wide viewport and loads the page. A loading
 * dialog opened by loadUrl stays in the dialog field until onPageFinished dismisses it.
 */
package com.dalrifen.eschool.ui.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.dalrifen.eschool.R;
import com.dalrifen.eschool.dialog.AlertProDialog;
import com.dalrifen.eschool.myview.SharePopWindow;
import com.dalrifen.eschool.ui.activity.base.BaseActivity;
import com.dalrifen.eschool.util.L;

/**
 * 显示内容页面
 */
public class ShowWebActivity extends BaseActivity {
    /**
     * Intent extra keys a caller uses to pass the page title, URL, share image, share title and
     * share text.
     */
    public static final String TITLE_EXTRA_TAG = "TITLE";
    public static final String URL_EXTRA_TAG = "URL";
    public static final String IMAGE_EXTRA_TAG = "IMAGE_EXTRA_TAG";
    public static final String SHARE_TITLE_EXTRA_TAG = "SHARE_TITLE_EXTRA_TAG";
    public static final String CONTENT_EXTRA_TAG = "content";
    private WebView mWebView;
    private TextView titleView;
    private View back;
    private String mUrl;
    private View share;
    private SharePopWindow mShare;
    private AlertProDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_web);

        // Read before initView because both the share data and the WebView load use it.
        mUrl = getIntent().getStringExtra(URL_EXTRA_TAG);
        initView();
    }

    private void initView() {
        String image = getIntent().getStringExtra(IMAGE_EXTRA_TAG);
        String content = getIntent().getStringExtra(CONTENT_EXTRA_TAG);
        String shareTitle = getIntent().getStringExtra(SHARE_TITLE_EXTRA_TAG);

        mShare = new SharePopWindow(this);
        // Share data is set once here from the extras, so later changes to mUrl do not reach the
        // popup.
        mShare.setShareData(4, shareTitle, content, mUrl, image);

        String title = getIntent().getStringExtra(TITLE_EXTRA_TAG);
        titleView = (TextView) findViewById(R.id.show_web_title);
        titleView.setText(title);
        back = findViewById(R.id.show_web_back);
        back.setOnClickListener(mOnClickListener);

        share = findViewById(R.id.show_web_share);
        share.setOnClickListener(mOnClickListener);

        initWebView();
    }

    private void initWebView() {
        mWebView = (WebView) findViewById(R.id.show_web_webcontent);

        // 设置WebView属性，能够执行Javascript脚本
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.d("shouldOverrideUrlLoading   ");
                // Defers to the default client, which lets this WebView load the link itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses the loading dialog and clears the field, so the next loadUrl builds a
                // new one.
                if (dialog != null) {
                    dialog.dissmiss();
                    dialog = null;
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load.
                handler.cancel();
            }
        });
        loadUrl(mUrl);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.show_web_back == v.getId()) {
                finish();
            } else if (R.id.show_web_share == v.getId()) {

                mShare.showPopUpWindow();

            }
        }
    };

    private void loadUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
            // A dialog is created only when none is open, so repeated loads before a page finishes
            // share one dialog.
            if (null == dialog) {
                dialog = new AlertProDialog(this);
                dialog.builder().show();
            }
        }
    }
}
