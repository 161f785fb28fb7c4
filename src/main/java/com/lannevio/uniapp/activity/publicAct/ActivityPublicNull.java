/*
 * Serves as a short-lived helper activity whose launch intent picks one task: a WeChat
 * authorization request, a system share, a microphone or notification permission request or, when
 * no option is given, a document picker once media or storage permission is held. onCreate
 * dispatches on the intent extras. Results come back through onRequestPermissionsResult,
 * onActivityResult or, for login, onResume once the static code field is non-empty. Outcomes are
 * reported as JSON through the application's dcUniMPJSCallback, and the waitingResult flag tells
 * onResume whether to close at once or leave closing to a result callback.
 */
package com.lannevio.uniapp.activity.publicAct;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import com.lannevio.uniapp.applcation.CustomApplcation;
import com.lannevio.uniapp.base.ActivityBase;
import com.lannevio.uniapp.common.utils.ExceptionUtil;
import com.lannevio.uniapp.common.utils.FileCachePathManager;
import com.lannevio.uniapp.common.utils.FileUtil;
import com.lannevio.uniapp.common.utils.LogerHelp;
import com.lannevio.uniapp.common.utils.ShareUtils;
import com.lannevio.uniapp.common.utils.SpeechRecorderUtils;
import com.lannevio.uniapp.common.utils.ToastUtil;
import com.lannevio.uniapp.common.utils.http.service.BaseService;
import com.lannevio.uniapp.common.utils.http.service.ParSrviceObject;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.SendReqCallback;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityPublicNull extends ActivityBase {
    /**
     * Read by onResume, which runs the token exchange only while it is non-empty and clears it
     * right after building the request, so one code triggers at most one exchange; nothing in this
     * class sets it to a non-empty value.
     */
    public static String code = "";
    /**
     * Selects the onCreate branch; any value other than the four handled ones matches no branch
     * and leaves the activity open until onResume closes it.
     */
    private String optionType = "";
    private static final int REQUEST_CODE_PICK_DOCUMENT = 1; // 自定义请求码
    // 已打开选择器或发起要等结果的权限请求：onResume 不关闭页面，由结果回调关闭
    private boolean waitingResult = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();

        // getStringExtra gives null when the extra is absent, and TextUtils.isEmpty treats null
        // like an empty string, so both lead to the document-picker branch below.
        optionType = getIntent().getStringExtra("optionType");
        LogerHelp.i("optionType=="+optionType);
        // The login flag is checked before optionType, so a login launch ignores any option that
        // is also set.
        boolean isWeixinLogin = getIntent().getBooleanExtra("isWeixinLogin",false);
        if(isWeixinLogin){
                loginWeixin();
        }else{
            if(!TextUtils.isEmpty(optionType)){
                if("shareToOther".equals(optionType)){
                    LogerHelp.i("222");
                    String imageUrl = getIntent().getStringExtra("imageUrl");
                    String title = getIntent().getStringExtra("title");
                    String shareUrl = getIntent().getStringExtra("shareUrl");
                    LogerHelp.i("imageUrl:"+imageUrl);
                    LogerHelp.i("title:"+title);
                    LogerHelp.i("shareUrl:"+shareUrl);
                    // The image URL string is parsed as given, and the activity finishes straight
                    // after handing the share off, without waiting for the chooser.
                    Uri shareImageUri = Uri.parse(imageUrl);
                    ShareUtils.shareLinkWithImage(baseContext,shareUrl, shareImageUri, title);
                    finish();
                }else if ("RECORD_AUDIO".equals(optionType)) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Request code 4 has no branch of its own in onRequestPermissionsResult,
                        // and waitingResult stays false, so the activity closes right away in both
                        // cases.
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                4);
                        finish();
                    }else{
                        finish();
                    }
                }else if ("REQUEST_RECORD_AUDIO_FOR_RECORDING".equals(optionType)) {
                    // Code 101 is the only request code that onRequestPermissionsResult acts on.
                    // If the permission is already granted, recording starts at once.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                            != PackageManager.PERMISSION_GRANTED) {
                        // Set before the request so the onResume that follows onCreate does not
                        // close the activity before onRequestPermissionsResult can start the
                        // recording or report the denial.
                        waitingResult = true;
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.RECORD_AUDIO},
                                101);
                    }else{
                        startRecordingAfterPermissionGranted();
                    }
                }else if ("POST_NOTIFICATIONS".equals(optionType)) {
                    // Android 13+ 请求通知权限
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                      if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                                != PackageManager.PERMISSION_GRANTED) {
                            // Code 120 falls into the else branch of onRequestPermissionsResult,
                            // which only finishes, so the caller gets no JSON reply for this
                            // option.
                            waitingResult = true;
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                                    120);
                        } else {
                            finish();
                        }
                    } else {
                        finish();
                    }
                }
            }else{
                // With no option, API 33+ asks only for READ_MEDIA_IMAGES and older versions need
                // both read and write external storage; a missing permission means request and
                // finish, so the picker opens only when the permissions are already held at
                // launch.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{
                                        Manifest.permission.READ_MEDIA_IMAGES
                                },
                                4);
                        finish();
                    }else{
                        //清除目录下残留的文件
                        try {
                            // Clears the FILE_LS_PATH directory before picking; any exception is
                            // only printed, and pickDocument still runs.
                            FileCachePathManager.cleanFile(FileCachePathManager.FILE_LS_PATH);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pickDocument();
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED
                            || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                },
                                4);
                        finish();
                    }else{
                        //清除目录下残留的文件
                        try {
                            // Same cleanup as the API 33+ path, for the storage-permission branch.
                            FileCachePathManager.cleanFile(FileCachePathManager.FILE_LS_PATH);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pickDocument();
                    }
                }
            }
        }
    }

    /**
     * Sends a WeChat SendAuth request for the snsapi_userinfo scope and closes the activity once
     * the SDK reports that the send finished; the authorization code is not returned here, and
     * onResume exchanges it only after the static code field becomes non-empty.
     */
    private void loginWeixin(){
        IWXAPI api = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
        try {
            api.unregisterApp();
            // 检查微信是否安装
            if (!api.isWXAppInstalled()) {
                ToastUtil.showShortToast(getApplicationContext(), "您还没有安装微信");
                finish();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req, new SendReqCallback() {
            @Override
            public void onSendFinish(boolean result) {
                LogerHelp.i("onSendFinish=="+result);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void pickDocument() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeTypes = {
                "application/pdf",              // PDF
                "application/vnd.ms-excel",       // Excel 97-2003
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // Excel 2007+
                "application/msword",             // Word 97-2003
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // Word 2007+
                "audio/mpeg",                     // MP3
                "audio/mp4",                      // M4A
                "audio/x-m4a",                    // M4A
                "audio/wav",                       // WAV
                "audio/x-wav",                     // WAV（备用MIME）
                "audio/*"
        };

        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Set before launching so that onResume, which runs after onCreate and again when the
        // picker returns, does not close the activity while the pick result is pending.
        waitingResult = true;
        startActivityForResult(intent, REQUEST_CODE_PICK_DOCUMENT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogerHelp.i("1onResume=");
        // The exchange runs only for a login launch with a code present; every other resume closes
        // the activity, unless a picker or permission result is still to come.
        if(!(TextUtils.isEmpty(code)) && getIntent().getBooleanExtra("isWeixinLogin",false)){
            showProgressDialog("");
            // The code goes straight into the query string of the OAuth2 access_token endpoint
            // with grant_type authorization_code; the reply is expected as JSON.
            String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+code+"&grant_type=authorization_code";
            // 授权码只能换一次，用过即清空
            code = "";
            BaseService.getNetWorkUtil().get(baseContext, url, new ParSrviceObject() {
                @Override
                public void Error(Exception e) {
                    super.Error(e);
                    ExceptionUtil.unknownHostExceptionMethod(baseContext);
                    closeProgressDialog();
                    finish();
                }

                @Override
                public void Success(String Response) {
                    super.Success(Response);
                    // Only a non-empty unionid reaches the mini program, as {code: 1, unionId};
                    // optString gives an empty string when the key is absent, so a missing
                    // unionid, an empty reply or a missing callback just closes the activity.
                    if (!TextUtils.isEmpty(Response)) {
                        try {
                            JSONObject jsonObject = new JSONObject(Response);
                            String unionId = jsonObject.optString("unionid");
                            LogerHelp.i("unionId==="+unionId);
                            if(!TextUtils.isEmpty(unionId)){
                                if (CustomApplcation.getInstance().dcUniMPJSCallback != null) {
                                    JSONObject params = new JSONObject();
                                    params.put("code",1);
                                    params.put("unionId",unionId);
                                    CustomApplcation.getInstance().dcUniMPJSCallback.invoke(params);
                                    finish();
                                }else{
                                    finish();
                                }
                            }else{
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            closeProgressDialog();
                        }
                    }else{
                        finish();
                    }
                    // Reached on every Success path, including after the JSON catch, so the
                    // progress dialog is dismissed once the reply has been handled.
                    closeProgressDialog();
                }
            });
        }else if(!waitingResult){
            finish();
        }

    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 101 (microphone for recording) is acted on; codes 4, 120 and any other
        // land in the else branch and just finish. An empty grantResults, as when the request is
        // interrupted, counts as a denial.
        if (requestCode == 101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission has been granted. Start Recording
                startRecordingAfterPermissionGranted();
            } else {
                // Permission request was denied.
                JSONObject data = new JSONObject();
                try {
                    // The denial reply uses the same success, filePath and message keys as
                    // startRecordingAfterPermissionGranted, so the caller parses one format for
                    // both outcomes.
                    data.put("success", false);
                    data.put("filePath", "");
                    data.put("message", "录音权限被拒绝");
                    if(CustomApplcation.getInstance().dcUniMPJSCallback!=null){
                        CustomApplcation.getInstance().dcUniMPJSCallback.invoke(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }else{
            finish();
        }
    }

    private void startRecordingAfterPermissionGranted() {
        // This method is called once RECORD_AUDIO is granted, at once or after the request.
        // Proceed with the recording operation here.
        String filePath = SpeechRecorderUtils.getInstance().startRecording(getApplicationContext());
        JSONObject data = new JSONObject();
        try {
            // The path returned by startRecording is the only success signal: a non-empty path
            // gives success true with that path, while null or empty gives success false with an
            // empty path.
            if (! TextUtils.isEmpty(filePath)) {
                data.put("success", true);
                data.put("filePath", filePath);
                data.put("message", "开始录音");
            } else {
                data.put("success", false);
                data.put("filePath", "");
                data.put("message", "录音开始失败");
            }
            if(CustomApplcation.getInstance().dcUniMPJSCallback!=null){
                CustomApplcation.getInstance().dcUniMPJSCallback.invoke(data);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If a put throws, a fresh object is built so the caller still gets a failure reply
            // with the same three keys.
            try {
                data = new JSONObject();
                data.put("success", false);
                data.put("filePath", "");
                data.put("message", "录音开始异常");
                if(CustomApplcation.getInstance().dcUniMPJSCallback!=null){
                    CustomApplcation.getInstance().dcUniMPJSCallback.invoke(data);
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
        // Reached on every path, so the activity closes once the recording start has been
        // attempted, whatever the outcome.
        finish();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick of this request code with a non-null Intent is processed; a
        // cancel, another code or null data just closes the activity.
        if (requestCode == REQUEST_CODE_PICK_DOCUMENT && resultCode == RESULT_OK && data != null) {
            Uri contentUri = data.getData();
            // 复制文件到应用私有目录
            String originalFileName = "";
            try {
                // 使用DocumentFile获取文件信息
                DocumentFile documentFile = DocumentFile.fromSingleUri(this, contentUri);
                // Builds the destination name as a yyyyMMdd_hhmmss timestamp, then
                // FileCachePathManager.random(20), then the document's display name; if anything
                // here throws, originalFileName stays empty and the copy is still attempted with
                // that empty name.
                originalFileName = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + FileCachePathManager.random(20)+documentFile.getName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            String filePath = null;
            try {
                // An exception from the copy leaves filePath null, which the isEmpty check below
                // treats like an empty path and answers with a toast.
                filePath = FileUtil.copyFileFromUriToPrivateStorage(this, contentUri,originalFileName);
                LogerHelp.i("filePath==========="+filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(filePath)) {
                //选择文件回调
                if(CustomApplcation.getInstance().dcUniMPJSCallback!=null){
                    JSONObject object = new JSONObject();
                    try {
                        LogerHelp.i("filePath========"+filePath);
                        object.put("path",filePath);
                        CustomApplcation.getInstance().dcUniMPJSCallback.invoke(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                try {
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(this, "Failed to get file path. Try using content URI directly.", Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            finish();
        }
    }
}
