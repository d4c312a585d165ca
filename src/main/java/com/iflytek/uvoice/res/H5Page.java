/*
 * Hosts a web page inside a BaseUiController screen, with a thin horizontal progress bar above it.
 * The constructor normalises the URL. createView inflates the layout, builds the progress bar,
 * then creates and configures the WebView and loads the URL. The WebViewClient's page-start,
 * page-finish and error callbacks show or hide the bar, and the WebChromeClient feeds it the load
 * percentage. Link clicks are routed by scheme, and the back key walks the page history before
 * leaving the page.
 */
package com.iflytek.uvoice.res;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.The.voice.of.God.R;
import com.iflytek.common.util.ScreenUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.BaseUiController;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.controlview.dialog.LoadingDialog;

import java.lang.reflect.Field;

public class H5Page extends BaseUiController {
    /**
     * Absolute URL to load, or null when the constructor got an empty value.
     */
    private String url;
    private RelativeLayout containerLayout;
    private WebView webView;
    private ProgressBar progressBar;
    private RelativeLayout webLayout;
    private String title;

    public H5Page(Context context, Application application, AnimationActivity activity, String title, String url) {
        super(context, application, activity);
        this.title = title;
        if (StringUtils.isNotEmpty(url)) {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                this.url = url;
            } else {
                this.url = "http://" + url;
            }
        }
    }

    @Override
    public CharSequence getLoadingText() {
        // Falls back to the app_name string when no title was passed.
        return StringUtils.isEmpty(this.title) ? context.getResources().getString(R.string.app_name) : this.title;
    }

    @Override
    protected View createView() {
        View mainView = View.inflate(context, R.layout.common_h5_layout, null);
        webLayout = (RelativeLayout) mainView.findViewById(R.id.web_layout);
        // The order matters. webLayout must be found before initProgressBar adds the bar to it,
        // and the bar must exist before setupWebView, whose client callbacks call showProgress and
        // hideProgress.
        initProgressBar();
        containerLayout = (RelativeLayout) mainView.findViewById(R.id.h5_container);
        setupWebView(containerLayout);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl(this.url);
        return mainView;
    }

    @Override
    public void onTimeout(LoadingDialog loadingDialog, int requestUUID) {

    }

    @Override
    public void onActivityResult2(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onCancel(DialogInterface dialog) {

    }

    @SuppressLint("AddJavascriptInterface")
    private void setupWebView(RelativeLayout viewGroup) {
        // Built from the activity rather than the plain context, and sized to fill the container.
        this.webView = new WebView(this.activity);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        viewGroup.addView(this.webView, lp);
        this.webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Taking focus on each touch fires the focus listener below. Returning false
                // leaves the touch for the WebView itself to handle.
                webView.requestFocus();
                return false;
            }
        });
        this.webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean flag = false;
                // Only a back-key press with page history behind it is consumed and turned into
                // goBack; otherwise returning false lets the back key reach the activity.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
                    webView.goBack();
                    flag = true;
                }
                return flag;
            }
        });
        this.webView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On gaining focus, this sets the WebView's private mDefaultScale field by
                    // reflection to display width divided by 480, e.g. 1.5 on a 720-pixel-wide
                    // display. Any failure is printed and ignored.
                    try {
                        Field mDefaultScale = WebView.class.getDeclaredField("mDefaultScale");
                        mDefaultScale.setAccessible(true);
                        float defaultScale = activity.getWindowManager().getDefaultDisplay().getWidth() / 480.0f;
                        mDefaultScale.setFloat(webView, defaultScale);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (NoSuchFieldException e) {
                        e.printStackTrace();
                        // When WebView has no such field, the same scale is written into the
                        // mDefaultScale field of the object held in its mZoomManager field
                        // instead.
                        try {
                            Field mZoomManager = WebView.class.getDeclaredField("mZoomManager");
                            mZoomManager.setAccessible(true);
                            Object mZoomInstance = mZoomManager.get(webView);
                            Field mDefaultScale = mZoomManager.getType().getDeclaredField("mDefaultScale");
                            mDefaultScale.setAccessible(true);
                            float defaultScale = activity.getWindowManager().getDefaultDisplay().getWidth() / 480.0f;
                            mDefaultScale.setFloat(mZoomInstance, defaultScale);
                        } catch (SecurityException se) {
                            se.printStackTrace();
                        } catch (IllegalArgumentException ie) {
                            e.printStackTrace();
                        } catch (IllegalAccessException ie) {
                            e.printStackTrace();
                        } catch (NoSuchFieldException nse) {
                            nse.printStackTrace();
                        }
                    }
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        //设置WEB视图使用此应用程序的缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.requestFocus(View.FOCUS_DOWN);

        //支持js Javascript Extension
        webSettings.setJavaScriptEnabled(true);
        //是否可以访问文件
        webSettings.setAllowFileAccess(false);
        //设置是否启用了数据库存储API
        webSettings.setDatabaseEnabled(true);
        //在继续之前，存储API将使用提供的路径
        String path = this.activity.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();

        // Database storage goes in the app's private "database" directory.
        webSettings.setDatabasePath(path);
        //设置是否启用Geolocation API
        webSettings.setGeolocationEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                hideProgress();
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
                // The bar is shown when a page starts loading and hidden again when it finishes or
                // fails.
                showProgress();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s2) {
                super.onReceivedError(webView, i, s, s2);
                hideProgress();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView arg0, String arg1) {
                // Always returns true, so the WebView never follows a link on its own. tel: links
                // go to an ACTION_VIEW activity, uvoice: links go out as an intent limited to this
                // app's package, and http and https links are loaded explicitly into the same
                // WebView. Every other scheme is dropped, and a failed activity start is
                // swallowed.
                if (arg1.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(arg1));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        return true;
                    }
                } else if (arg1.startsWith("uvoice:")) {
                    //启动app
                    try {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse(arg1));
                        intent.setPackage(context.getPackageName());

                        context.startActivity(intent);
                    } catch (Exception e) {
                        return true;
                    }
                } else if (arg1.startsWith("http:") || arg1.startsWith("https:")) {
                    arg0.loadUrl(arg1);
                } else {
                    return true;
                }

                return true;
            }
        });

        this.webView.setWebChromeClient(chromeClient);
        // Initial scale is a percentage based on a 480-pixel width: a 1080-pixel-wide screen gives
        // 1080 / 480 * 100 = 225.
        int per = (int) (ScreenUtils.getScreenSize(this.activity).width / 480.0f * 100);
        this.webView.setInitialScale(per);
    }


    /**
     * Created as a field initializer, so it already exists when createView calls setupWebView. It
     * forwards the load percentage (0 to 100) to the bar.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {

        }
    };


    private void updateProgress(int progress) {
        // Called from the chrome client on each progress change, so it relies on the bar created
        // in initProgressBar.
        this.progressBar.setProgress(progress);
    }


    private void showProgress() {
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        this.progressBar.setVisibility(View.GONE);
    }

    private void initProgressBar() {
        this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The maximum of 100 matches the percentage range passed to onProgressChanged.
        progressBar.setMax(100);
        Resources resources = context.getResources();
        Drawable d = resources.getDrawable(R.drawable.h5_progress);
        progressBar.setProgressDrawable(d);
        // The bar is 3 dp tall, converted to pixels, spans the full width and is added to
        // webLayout.
        int height = DensityUtils.dip2px(3.0f, context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        webLayout.addView(progressBar, lp);
    }
}
