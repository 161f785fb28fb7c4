/*
 * Shows a web page whose address and title come from the launching intent, and loads that address
 * exactly as given. onCreate shows a progress dialog, then setWeb puts the intent title in the
 * header and hands the address to loadURL. loadURL starts the load and installs a WebViewClient
 * that dismisses the dialog once a page finishes. The "noCache" extra clears the cache, history
 * and form data and turns caching off before anything loads. Both the header back button and the
 * hardware back key step back through the WebView history and close the screen when there is none
 * left.
 */
package com.lannevio.uniapp.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.base.ActivityBase;
import com.lannevio.uniapp.common.dialog.CustomProgressDialog;
import com.lannevio.uniapp.common.utils.Utils;
import com.lannevio.uniapp.common.utils.view.X5WebView;

/**
 * 通用的WEBVIEW显示页，直接加载传入的url
 */
public class ActivityNotAppendUrlVebView extends ActivityBase{
    private X5WebView mWebView;//WEBVIEW
    private TextView web_title_name_tv;
    private CustomProgressDialog progressDialog;
    private ImageView web_CustomerAdd_back_btn;
    private Context context = baseContext;
    String oldUrl = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_not_append_url_webview);
        progressDialog = new CustomProgressDialog(context);
        progressDialog.show();
        init();
        // setWeb dereferences mWebView and the title view, so both must already be assigned when
        // it runs.
        setWeb();
    }

    @Override
    protected void initViews() {
        mWebView = findViewById(R.id.webview);
        // 是否禁用缓存
        boolean noCache = getIntent().getBooleanExtra("noCache",false);
        if (noCache){
            // 清除缓存
            mWebView.clearCache(true);
            // 清除历史记录
            mWebView.clearHistory();
            // 清除表单数据
            mWebView.clearFormData();
            // 禁止多窗口
            mWebView.getSettings().setSupportMultipleWindows(false);
            // 禁用缓存
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        web_title_name_tv =  findViewById(R.id.web_title_name_tv);
        // This default header text is replaced by the intent's "title" extra in setWeb.
        web_title_name_tv.setText(Utils.getLanguage("用户中心"));
        web_CustomerAdd_back_btn = findViewById(R.id.web_CustomerAdd_back_btn);
    }

    @Override
    protected void setListener() {
        //返回按钮
        web_CustomerAdd_back_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();// 返回前一个页面
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 不是返回键退出
        if (!(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0)) {
            return super.onKeyDown(keyCode, event);
        }
        if(mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
            return true;
        }else{
            finish();
        }
        return true;
    }

    public void loadURL(String url) {
        mWebView.loadUrl(url);
        // The client is attached right after loadUrl returns, so it also receives the callbacks of
        // this first load.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                oldUrl = url;
                // Navigation to any URL containing the text "null" is swallowed: returning true
                // cancels it, nothing else is loaded, and the current page stays.
                if(!url.contains("null")) {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }
    public void setWeb(){
        String title =   getIntent().getStringExtra("title");
        String linkUrl = getIntent().getStringExtra("url");
        web_title_name_tv.setText(title);
        loadURL(linkUrl);
    }
}
