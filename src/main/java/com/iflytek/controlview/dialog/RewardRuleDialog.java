/*
 * Dialog that shows a web page, such as reward rules, in a WebView added at runtime to a container
 * in its layout. The constructor normalizes the address. onCreate inflates the layout, wires the
 * close button, builds and configures the WebView, and then loads the address. Links stay inside
 * the same view, and the initial zoom is derived from the device screen density.
 */
package com.iflytek.controlview.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.iflytek.lib.system.DeviceInfo;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.ResourceIds;

/**
 * 积分规则对话框
 */
public class RewardRuleDialog extends BaseDialog implements OnClickListener
{

    private WebView webView;

    private String url;

    private View closeButton;

    /**
     * The WebView is built with this activity, not with the dialog's context.
     */
    private Activity activity;

    private RelativeLayout container;

    /**
     * The empty onShowCustomView means requests to show a custom view, such as fullscreen video,
     * are ignored.
     */
    private WebChromeClient chromeClient =new WebChromeClient() {  
        
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }


    };  
    
    public RewardRuleDialog(Context context, Activity activity, String url)
    {
        super(context);
        this.activity = activity;
        if (StringUtils.isNotEmpty(url))
        {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                this.url = "http://" + url;
            else
                this.url = url;
        }

    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(RelativeLayout container)
    {

        webView = new WebView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        container.addView(webView, params);
        
        // Requesting focus on every touch keeps input focus in the page, and returning false lets
        // the WebView still handle the touch itself.
        webView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View view, MotionEvent event)
            {
                webView.requestFocus();
                return false;
            }
        });
        /** 基本设置 **/
        WebSettings settings = webView.getSettings();
        // Pages are always fetched from the network, never from the cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus(View.FOCUS_DOWN);
        // 支持javascript脚本
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setDatabaseEnabled(false);
        settings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // Returning true cancels the WebView's own navigation. http and https links are
                // loaded again in this view, and links with any other scheme are dropped.
                if (url.startsWith("http:") || url.startsWith("https:"))
                {
                    view.loadUrl(url);
                }

                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                    String failingUrl)
            {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

        });

        webView.setWebChromeClient(chromeClient);
        
        /** Dpi适配 */
        int dpi = DeviceInfo.getInstance(activity).densityDpi;
        // The scale is a percentage relative to 480 dpi: a 320 dpi screen gives 320/480*100 =
        // 66.6, truncated to 66, and a 480 dpi screen gives 100.
        int scale = (int) ((float) dpi / 480f * 100);
        webView.setInitialScale(scale);
    }


    @Override
    public void onClick(View v)
    {
        if (v == closeButton)
        {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.Layout.reward_rule_dlg);
        closeButton = findViewById(ResourceIds.Id.iv_dlg_close);
        closeButton.setOnClickListener(this);
        // The container must be found before initWebView is called, because initWebView adds the
        // WebView to it.
        container = (RelativeLayout)findViewById(ResourceIds.Id.rl_container);
        initWebView(container);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(url);
    }

}
