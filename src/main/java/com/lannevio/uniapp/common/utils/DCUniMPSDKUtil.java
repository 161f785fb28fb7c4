/*
 * Launches and drives the embedded uni-app mini-program through the DCloud UniMP SDK, and also
 * fetches login-screen language strings and starts image pre-download threads. The main launch
 * path, openUniMPOptionNew, refuses to run outside the main process and starts a keep-alive
 * foreground service. It then reads a device id and saved login fields from the local database and
 * builds a redirect path that picks either the login page or the auto-login page. It releases the
 * mini-program package, from a sandbox file when one is present and otherwise from assets, and
 * only in the asynchronous success callback calls openUniapp, which opens the mini-program and
 * finishes the launching ActivityStart. getLoginElement writes shared state into StaticData and
 * the LANGUAGE_JSON preferences.
 */
package com.lannevio.uniapp.common.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.lannevio.uniapp.activity.start.ActivityStart;
import com.lannevio.uniapp.applcation.CustomApplcation;
import com.lannevio.uniapp.common.db.UniappDataHelper;
import com.lannevio.uniapp.common.utils.http.service.BaseService;
import com.lannevio.uniapp.common.utils.http.service.ParSrviceObject;
import com.lannevio.uniapp.service.UniMPKeepAliveService;

import io.dcloud.common.util.ReflectUtils;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.Interface.IUniMP;
import io.dcloud.feature.unimp.config.UniMPOpenConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class keeps no instance state, so every method can be called
 * without creating an object.
 */
public class DCUniMPSDKUtil {


    /**
     * 获取当前进程名称
     */
    private static String getCurrentProcessName(Context context) {
        // Finds the entry in the running-process list whose pid equals this process's pid. It
        // returns null when the list is null, when no entry matches, or when any exception is
        // thrown.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            
            List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
            if (runningApps == null) return null;
            
            for (ActivityManager.RunningAppProcessInfo app : runningApps) {
                if (app.pid == android.os.Process.myPid() && app.processName != null) {
                    return app.processName;
                }
            }
        } catch (Exception e) {
            LogerHelp.i("getCurrentProcessName error: " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 检查是否在主进程
     */
    private static boolean isMainProcess(Context context) {
        String currentProcessName = getCurrentProcessName(context);
        String mainProcessName = context.getPackageName();
        // A null name, meaning the lookup failed, counts as not main. The launch in
        // openUniMPOptionNew then aborts rather than running in a process it cannot identify. The
        // main process is recognised only by having exactly the package name.
        boolean isMain = currentProcessName != null && currentProcessName.equals(mainProcessName);
        LogerHelp.i("当前进程：" + currentProcessName + ", 是否主进程：" + isMain);
        return isMain;
    }


    /***
     * 重启app或者打开app
     */
    public static void openUniMPOptionNew(Context pContext) {
        // Cleared at the start of every launch attempt, before any early return, so even a
        // rejected attempt resets it.
        CustomApplcation.userRequestedAppQuit = false;
        // Every launch value starts as an empty string and stays empty if its database read fails,
        // so the URL below is still built, just with blank values.
        String deviceToken = "";

        String u_phone = "";
        String userPhone = "";
        String u_unionId = "";
        String u_openId = "";
        String loginSuccessUrl = "";// 这个是返回的跳转URL

        LogerHelp.i("========================intoMiniPro START=======================");

        // 诊断信息：检查当前进程和线程
        LogerHelp.i("当前进程名：" + getCurrentProcessName(pContext));
        LogerHelp.i("当前线程 ID: " + Thread.currentThread().getId() + ", 名称：" + Thread.currentThread().getName());

        // 检查当前进程是否为主进程，防止在其他进程中调用
        if (!isMainProcess(pContext)) {
            // The user only sees a short toast here; nothing is started in a non-main process,
            // including the keep-alive service.
            LogerHelp.e("ERROR: 不在主进程，禁止调用 openUniMPOptionNew！");
            ToastUtil.showShortToast(pContext, "初始化异常，请重试");
            return;
        }

        // Android 14+ 检查前台服务权限，缺少时仅记录日志
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // On API 34 and later, a missing data-sync foreground-service permission is only
            // logged. The service start below is still attempted, and any exception it raises
            // lands in the outermost catch, which ends the launch.
            if (pContext.checkSelfPermission(android.Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC)
                    != android.content.pm.PackageManager.PERMISSION_GRANTED) {
                LogerHelp.e("缺少 FOREGROUND_SERVICE_DATA_SYNC 权限，但继续尝试启动 Service");
            }
        }
        try {
            // 启动前台服务保活，异常由外层的 try-catch 捕获
            UniMPKeepAliveService.start(pContext.getApplicationContext());

            // 从数据库中读取跳转需要的参数
            try {
                long t1 = System.currentTimeMillis();
                // Each database read has its own try, so a failure in one leaves only that value
                // empty and does not stop the other read or the launch.
                deviceToken = UniappDataHelper.getInstance(ReflectUtils.getApplicationContext()).getAliyunDeviceId();
                LogerHelp.i("数据库查询 deviceId 耗时：" + (System.currentTimeMillis() - t1) + "ms, deviceId=" + deviceToken);
                if (!TextUtils.isEmpty(deviceToken)) {
                    LogerHelp.i("从数据库获取 deviceId 成功：" + deviceToken);
                } else {
                    LogerHelp.i("数据库中未找到 deviceId");
                }
            } catch (Exception e) {
                LogerHelp.i("从数据库查询 deviceId 失败：" + e.getMessage());
                e.printStackTrace();
            }
            try {
                long t2 = System.currentTimeMillis();
                JSONObject data = UniappDataHelper.getInstance(ReflectUtils.getApplicationContext()).getData();
                LogerHelp.i("数据库查询 getData 耗时：" + (System.currentTimeMillis() - t2) + "ms");
                // Each field falls back to an empty string when its key is absent; if getData
                // returns null, all of them stay empty.
                if (data != null) {
                    if (TextUtils.isEmpty(u_unionId)) {
                        u_unionId = data.optString("unionId", "");
                    }
                    if (TextUtils.isEmpty(u_openId)) {
                        u_openId = data.optString("openId", "");
                    }
                    if (TextUtils.isEmpty(u_phone)) {
                        u_phone = data.optString("phone", "");
                    }
                    if (TextUtils.isEmpty(userPhone)) {
                        userPhone = data.optString("userPhone", "");
                    }
                    if (TextUtils.isEmpty(loginSuccessUrl)) {
                        loginSuccessUrl = data.optString("loginSuccessUrl", "");
                    }
                }
                LogerHelp.i("跳转时的值-u_phone=" + u_phone);
                LogerHelp.i("跳转时的值-userPhone=" + userPhone);
                LogerHelp.i("跳转时的值-u_unionId=" + u_unionId);
                LogerHelp.i("跳转时的值-u_openId=" + u_openId);
                LogerHelp.i("跳转时的值-loginSuccessUrl=" + loginSuccessUrl);
            } catch (Exception e) {
                LogerHelp.i("getUniappStoredData error==" + e.getMessage());
                e.printStackTrace();
            }
            // 设置跳转URL
            String paramsUrl;
            // The manual login page opens only when both unionId and userPhone are empty; either
            // one alone selects the auto-login home page. Example: unionId "" with userPhone "x"
            // leads to practiceIndex.
            if (TextUtils.isEmpty(u_unionId) && TextUtils.isEmpty(userPhone)) {
                paramsUrl = "pages/login/login?launchMode=manual";
            } else {
                paramsUrl = "pages/freamwork/practiceIndex?launchMode=autoLogin";
            }
            // Values are appended without encoding. Example: deviceToken "abc" with empty unionId
            // and phones gives
            // "pages/login/login?launchMode=manual&systemType=Android&deviceToken=abc_android&unionId=&phone=&userPhone=".
            // A device id that was never read yields "deviceToken=_android".
            paramsUrl += "&systemType=Android&deviceToken=" + deviceToken + "_android&unionId=" + u_unionId + "&phone=" + u_phone + "&userPhone=" + userPhone;
            // The lambda below can capture only effectively final locals, and paramsUrl was
            // reassigned, so this copy is what the callback passes to openUniapp.
            String finalParamsUrl = paramsUrl; // 保存原始的 paramsUrl
            
            LogerHelp.i("intoUniappData 的跳转 URL 长度=" + paramsUrl.length());
            LogerHelp.i("intoUniappData 的跳转 URL=" + paramsUrl);
            
            // 使用 releaseWgtToRunPathFromePath API 释放资源包并打开小程序
            try {
                // 检查本地沙盒 filesPath/localWgt/ 目录下是否有 wgt 文件
                String fromPath = null;
                File localWgtDir = new File(ReflectUtils.getApplicationContext().getFilesDir(), "localWgt");
                File wgtFile = new File(localWgtDir, "__UNI__3A05A3E.wgt");
                
                // A package file in filesDir/localWgt takes priority over the copy bundled in
                // assets. Requiring both exists and isFile makes a directory with that name fall
                // through to assets.
                if (wgtFile.exists() && wgtFile.isFile()) {
                    fromPath = wgtFile.getAbsolutePath();
                    LogerHelp.i("使用本地沙盒中的 wgt 文件：" + fromPath);
                    LogerHelp.i("wgt 文件大小：" + wgtFile.length() + " bytes");
                } else {
                    // 使用 assets 中的资源包
                    fromPath = UniAppWgtManager.getWgtPathFromAssets(ReflectUtils.getApplicationContext(), "apps/__UNI__3A05A3E/www/__UNI__3A05A3E.wgt");
                    LogerHelp.i("使用 assets 中的 wgt 文件：" + fromPath);
                }
                
                LogerHelp.i("开始调用 releaseWgtToRunPathFromePath, appId=__UNI__3A05A3E");
                final long releaseStartTime = System.currentTimeMillis();
                // The release runs asynchronously and its callback may fire after this method has
                // returned. That is why all of the opening work sits inside the callback, and why
                // pContext is captured for later use.
                DCUniMPSDK.getInstance().releaseWgtToRunPathFromePath("__UNI__3A05A3E", fromPath, (retCode, pArgs) -> {
                    LogerHelp.i("releaseWgtToRunPathFromePath 回调，耗时：" + (System.currentTimeMillis() - releaseStartTime) + "ms");
                    LogerHelp.i("回调 code=" + retCode + ", pArgs=" + pArgs);
                    LogerHelp.i("回调线程 ID: " + Thread.currentThread().getId() + ", 名称：" + Thread.currentThread().getName());
                    // Only code 1 goes on to open the mini-program. Any other code is logged,
                    // nothing opens, and the start screen stays as it is.
                    if (retCode == 1) { // 释放成功，才能打开小程序
                        LogerHelp.i("释放 wgt 完成，准备调用 openUniapp");
                        try {
                            long startTime = System.currentTimeMillis();
                            openUniapp(finalParamsUrl, pContext);
                            LogerHelp.i("openUniapp 执行耗时：" + (System.currentTimeMillis() - startTime) + "ms");
                        } catch (Exception e) {
                            LogerHelp.e("openUniapp 异常：" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        LogerHelp.e("资源释放失败=code=" + retCode);
                    }
                    return null;
                });
                // Logged right after the release is scheduled, so this line and the END line can
                // appear before the callback's logs.
                LogerHelp.i("releaseWgtToRunPathFromePath 调用完成（异步执行中）");
            } catch (Exception e) {
                // catch 项目启动异常
                LogerHelp.i("打开小程序异常===" + e.getMessage());
                e.printStackTrace();
            }
        } catch (Exception e) {
            // Covers the keep-alive start and anything the inner blocks do not catch; the launch
            // then simply stops after logging.
            LogerHelp.e("openUniMPOptionNew 最外层异常：" + e.getMessage());
            e.printStackTrace();
        }
        LogerHelp.i("========================intoMiniPro END=======================");
    }

    /**
     * 打开 uniapp 的工具方法
     *
     * @param paramsUrl 跳转参数
     * @param pContext  上下文
     */
    static void openUniapp(String paramsUrl, Context pContext) {
        LogerHelp.i("========================openUniapp START=======================");
        LogerHelp.i("openUniapp 线程 ID: " + Thread.currentThread().getId() + ", 名称：" + Thread.currentThread().getName());
        LogerHelp.i("跳转参数长度：" + paramsUrl.length());
        LogerHelp.i("跳转参数：" + paramsUrl);
        try {
            LogerHelp.i("开始创建 UniMPOpenConfiguration");
            UniMPOpenConfiguration uniMPOpenConfiguration = new UniMPOpenConfiguration();
            // redirectPath carries the whole page path plus the query string built in
            // openUniMPOptionNew, so the SDK opens directly on the chosen page.
            uniMPOpenConfiguration.redirectPath = paramsUrl; // 设置跳转路径
            LogerHelp.i("开始调用 DCUniMPSDK.getInstance().openUniMP");
            long startTime = System.currentTimeMillis();
            IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(pContext, "__UNI__3A05A3E", uniMPOpenConfiguration);
            LogerHelp.i("openUniMP 执行耗时：" + (System.currentTimeMillis() - startTime) + "ms");
            // The start page is finished only when the handle is non-null and the caller is an
            // ActivityStart; any other context is left open.
            LogerHelp.i("uniMP 对象：" + (uniMP != null ? "not null" : "null"));
            // 关闭当前的启动页面
            if (uniMP != null && pContext instanceof ActivityStart) {
                ((ActivityStart) pContext).finish();
                LogerHelp.i("UniMP 已打开，关闭启动页 ActivityStart");
            }
            LogerHelp.i("========================openUniapp END=======================");
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so the caller, including the release callback,
            // gets no signal that opening failed.
            LogerHelp.e("openUniapp 异常：" + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 打开指定的uniapp页面
     *
     * @param pContext
     * @param pData    需要配置的参数
     * @param pUrl     跳转页面的URL
     */
    public static void openUniMpPage(Context pContext, JSONObject pData, String pUrl) {
        // The success flag from tryOpenUniMpPage is discarded here.
        tryOpenUniMpPage(pContext, pData, pUrl);
    }


    /**
     * 尝试打开指定的uniapp页面
     *
     * @param pContext
     * @param pData    需要配置的参数
     * @param pUrl     跳转页面的URL
     * @return 是否打开成功
     */
    public static boolean tryOpenUniMpPage(Context pContext, JSONObject pData, String pUrl) {
        boolean opened = false;
        try {
            LogerHelp.i("=openUniMpPage=>"+"点击跳转到指定页面:");

            // Opens the mini-program without a redirect configuration, then passes pUrl as the
            // event name and pData as its payload.
            IUniMP uniMP = DCUniMPSDK.getInstance().openUniMP(pContext, "__UNI__3A05A3E"); // 第二个参数是小程序 appid
            uniMP.sendUniMPEvent(pUrl, pData); // 向小程序发送事件并附带 data 参数
            // Set only when both calls return without throwing. A null handle throws
            // NullPointerException at sendUniMPEvent, which makes the method return false.
            opened = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return opened;
    }

    // 公共方法 切换语言的接口
    public static void getLoginElement(Context context) {
        // For Chinese, the cached translations are cleared both in memory and in the LANGUAGE_JSON
        // preferences, and no request is made.
        if ("Chinese".equals(StaticData.languageType)) {
            StaticData.languageMaps.clear();
            SharedpreferencesUtil languageSharedpreferencesUtil = new SharedpreferencesUtil(context, "LANGUAGE_JSON", Context.MODE_PRIVATE);
            languageSharedpreferencesUtil.clear().commit();
        } else {
            // Derives the endpoint from the host by text replacement of every "api?". Example: a
            // host ending in "/api?" becomes one ending in "/basedata/framework/getLoginElement?".
            String url = Const.host.replace("api?", "basedata/framework/getLoginElement?");

            Map<String, String> map = new HashMap<>();
            map.put("dataCenter", StaticData.DATASOURCE);
            map.put("menuUrl", "login,basedata/framework/workbench");
            map.put("language", StaticData.languageType);
            BaseService.getNetWorkUtil().post(context, url, map, new ParSrviceObject<String>() {
                @Override
                public void Error(Exception e) {
                    super.Error(e);
                    // On a network failure the error is handed to ExceptionUtil, and the existing
                    // language cache is left untouched.
                    ExceptionUtil.unknownHostExceptionMethod(context);
                }

                @Override
                public void Success(String result) {
                    super.Success(result);
                    try {

                        JSONObject json = new JSONObject(result);
                        String resultType = json.optString("resultType");

                        // Only resultType "1" replaces the cache. Otherwise the server's resultMsg
                        // is shown as a toast and the old cache is kept.
                        if ("1".equals(resultType)) {
                            JSONArray data = json.getJSONArray("data");
                            // The old cache is cleared before parsing, so a JSONException in the
                            // loop leaves both the in-memory map and the stored preferences empty.
                            StaticData.languageMaps.clear();
                            SharedpreferencesUtil languageSharedpreferencesUtil = new SharedpreferencesUtil(context, "LANGUAGE_JSON", Context.MODE_PRIVATE);
                            languageSharedpreferencesUtil.clear().commit();

                            String dataJson = "";
                            // Each iteration overwrites languageMaps and dataJson, so after the
                            // loop both hold only the last element's elements. An empty array
                            // stores "" under languageJson.
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jsonObject = data.getJSONObject(i);
                                JSONObject elements = jsonObject.getJSONObject("elements");
                                dataJson = elements.toString();
                                StaticData.languageMaps = (Map) JSON.parse(dataJson);
                            }
                            languageSharedpreferencesUtil.put("languageJson", dataJson).commit();
                            languageSharedpreferencesUtil.put("languageType", StaticData.languageType).commit();
                        } else {
                            String resultMsg = json.optString("resultMsg");
                            ToastUtil.showShortToast(context, resultMsg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    // 提前下载图片缓存在本地
    public static void dowloadImage(Context context, String url) {
        // Each call starts a new, unpooled thread running ThreadUtils' connectNet runnable and
        // returns immediately, without waiting for the download.
        new Thread(new ThreadUtils(context, url).connectNet).start();
    }

}
