/*
 * 桩（stubs/）：代替 DCloud uniMP SDK 交给原生方法的 JS 回调。真实 SDK 把数据送回小程序的 JS，
 * 这里没有小程序运行时，只把数据写入日志。
 */
package io.dcloud.feature.unimp;

import android.util.Log;

public class DCUniMPJSCallback {
    private static final String TAG = "DCUniMPJSCallback";

    /** 回传数据，回调随后失效 */
    public void invoke(Object data) {
        Log.i(TAG, "invoke " + data);
    }

    /** 回传数据并保持回调可继续使用 */
    public void invokeAndKeepAlive(Object data) {
        Log.i(TAG, "invokeAndKeepAlive " + data);
    }
}
