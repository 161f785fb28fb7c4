/*
 * Shows a short toast for a failed network connection, with the text translated through
 * Utils.getLanguage.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;

/**
 * 网络异常提示
 */
public class ExceptionUtil {

    public static void unknownHostExceptionMethod(Context context) {
        ToastUtil.showShortToast(context, Utils.getLanguage("网络连接失败，请检查网络"));
    }
}
