/*
 * A WebView that turns on JavaScript in its settings as soon as it is inflated from layout
 * attributes.
 */
package com.lannevio.uniapp.common.utils.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 网页控件，默认开启 JavaScript
 */
public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }
}
