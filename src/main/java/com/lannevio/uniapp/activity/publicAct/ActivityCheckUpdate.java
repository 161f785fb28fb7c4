/*
 * Decides whether the server-announced version is newer than the installed one, then either shows
 * an upgrade screen or falls back to a Play in-app update check. On the upgrade path, the confirm
 * button asks for storage permissions, then checkAppUpdate repeats the version test, opens a
 * non-cancelable progress dialog and downloads the APK from StaticData.UPDATE_URL. The download
 * callback streams the body to the APK cache directory on a worker thread and reports to mHandler
 * with 101 (progress), 100 (done, which triggers installAPK) and -100 (failure with a retry
 * button). The fileName field carries the saved file's name from the download thread to the
 * install step, and a startup thread empties the APK cache directory.
 */
package com.lannevio.uniapp.activity.publicAct;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.base.ActivityBase;
import com.lannevio.uniapp.common.dialog.DialogCheckUpdateApp;
import com.lannevio.uniapp.common.dialog.HelpContentDialog;
import com.lannevio.uniapp.common.utils.APKUtil;
import com.lannevio.uniapp.common.utils.AppManager;
import com.lannevio.uniapp.common.utils.FileCachePathManager;
import com.lannevio.uniapp.common.utils.LogerHelp;
import com.lannevio.uniapp.common.utils.PermissionsUtils;
import com.lannevio.uniapp.common.utils.StaticData;
import com.lannevio.uniapp.common.utils.ToastUtil;
import com.lannevio.uniapp.common.utils.Utils;
import com.lannevio.uniapp.common.utils.http.service.BaseService;
import com.lannevio.uniapp.common.utils.http.service.ParSrviceObject;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.AppUpdateType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.regex.Pattern;

import okhttp3.Response;

/**
 * 检查更新的页面
 */
public class ActivityCheckUpdate extends ActivityBase{
	private  Context context=this;
	private Button cancel_button,delete_button;
	private TextView show_title_tv,tv_version_code;
	private HelpContentDialog dialog;
	/**
	 * Set by the download thread from the last URL segment and read by the 100 handler case to
	 * locate the file to install; empty until a download has written a file.
	 */
	private String fileName="";
	private DialogCheckUpdateApp dialogCheckUpdateApp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		// True when the server version is newer than the installed one; if any parse below throws,
		// the catch leaves it false and the page takes the store-check branch.
		boolean isOld=false;

		try {
			if (!TextUtils.isEmpty(StaticData.androidVirsion)&&StaticData.androidVirsion.length()>0){
				if (StaticData.androidVirsion.contains(".")){
					LogerHelp.i("新版本逻辑");
					// Dotted versions are compared part by part, at most three parts and only on
					// strictly greater values: server 2.3.1 against installed 2.2.9 has equal
					// first parts and 3 > 2 in the second, so isOld becomes true; identical
					// versions leave it false.
					String[] versionNew = Pattern.compile("\\.").split(APKUtil.getVersionName(baseContext));
					String[] versionOld = Pattern.compile("\\.").split(StaticData.androidVirsion);
					if (versionOld.length>0 && Integer.parseInt(versionOld[0]) > Integer.parseInt(versionNew[0])&&StaticData.androidVirsion.contains(".")){
						isOld=true;
					}else if (versionOld.length>1 && Integer.parseInt(versionOld[0]) == Integer.parseInt(versionNew[0]) && Integer.parseInt(versionOld[1]) > Integer.parseInt(versionNew[1])&&StaticData.androidVirsion.contains(".")){
						isOld=true;
					}else if (versionOld.length>2 && Integer.parseInt(versionOld[0]) == Integer.parseInt(versionNew[0]) && Integer.parseInt(versionOld[1]) == Integer.parseInt(versionNew[1]) && Integer.parseInt(versionOld[2]) > Integer.parseInt(versionNew[2])&&StaticData.androidVirsion.contains(".")){
						isOld=true;
					}
				}else {
					LogerHelp.i("老版本逻辑");
					// A version without dots goes to Utils.compareVersion, whose result is used as
					// is.
					isOld= Utils.compareVersion(baseContext, StaticData.androidVirsion);
				}

			}else {
				//已经是新版本了
				isOld=false;
			}

		}catch (Exception e){
			e.printStackTrace();
		}


		try {
			// Deletes every entry in the APK cache directory off the main thread so installers
			// from earlier downloads do not pile up; File.delete fails on non-empty
			// subdirectories, so those remain.
			backgroundThread = new Thread(new Runnable() {  // 子线程
				@Override
				public void run() {
					String filePath = FileCachePathManager.FILE_APK_PATH;
					File dataPath = new File(filePath);
					if (!dataPath.exists() || !dataPath.isDirectory()) {

					} else {
						File[] childFiles = dataPath.listFiles();
						if (childFiles != null && childFiles.length != 0) {
							LogerHelp.i("开始删除文件");
							for (int i = 0; i < childFiles.length; i++) {
								LogerHelp.i("====childFiles=" + childFiles[i].getName());
								childFiles[i].delete(); // delete
								LogerHelp.i("文件删除成功");
							}
						}
					}
				}
			});
			backgroundThread.start();
		}catch (Exception e){
			e.printStackTrace();
		}


		if (isOld) {
			//有新版本
			LogerHelp.i("有新版本");
			// The layout and view fields are only set up on this branch; the other branch relies
			// on the update dialog instead.
			setContentView(R.layout.activity_check_update);
			delete_button = findViewById(R.id.delete_button);
			cancel_button = findViewById(R.id.cancel_button);
			cancel_button.setText("取消");
			show_title_tv=findViewById(R.id.show_title_tv);
			tv_version_code=findViewById(R.id.tv_version_code);
			tv_version_code.setText("新版本升级！ (V."+StaticData.androidVirsion+")");
			// Falls back to a default release note when the server sent no remark.
			show_title_tv.setText(!TextUtils.isEmpty(StaticData.uniandroidRemark)?StaticData.uniandroidRemark:"优化了一些性能问题，提升用户体验");
			// Confirm requests both storage permissions; when they are granted,
			// permissionsResult.passPermissons starts checkAppUpdate.
			delete_button.setOnClickListener(view -> {
				//检查更新
				getPermis(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE});
			});
			cancel_button.setOnClickListener(view -> {
				//取消-直接退出
				if (StaticData.paramForceUp==1){
					//强制更新
					System.exit(0);
				}else {
					finish();
				}

			});
			//强制更新
			LogerHelp.i("StaticData.paramForceUp======"+StaticData.paramForceUp);

			// In a forced update the cancel button is hidden and onKeyDown swallows Back, so the
			// only way on is the upgrade button.
			if (StaticData.paramForceUp==1){
				//强制更新
				cancel_button.setVisibility(View.GONE);
			}else {
				cancel_button.setVisibility(View.VISIBLE);
			}
		} else {
			//已经是新版本了
			LogerHelp.i("已经是最新版本="+StaticData.androidVirsion);
			//再向应用商店查询更新，没有更新或查询失败时关闭页面
			dialogCheckUpdateApp = new DialogCheckUpdateApp(context);
			checkApp();
		}
	}

	/**
	 * The callback is registered before checkAppUpdate runs so the dialog has somewhere to report.
	 * On success a flexible Play update flow is started with StaticData.UPDATE_REQUEST_CODE, and a
	 * send failure is rethrown unchecked; dismiss closes this page.
	 */
	private void checkApp() {
		dialogCheckUpdateApp.setUpdateCallback(new DialogCheckUpdateApp.UpdateCallback() {
			@Override
			public void success(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
				try {
					appUpdateManager.startUpdateFlowForResult(appUpdateInfo,AppUpdateType.FLEXIBLE,ActivityCheckUpdate.this, StaticData.UPDATE_REQUEST_CODE);
				} catch (IntentSender.SendIntentException e) {
					throw new RuntimeException(e);
				}
			}

			@Override
			public void dismiss() {
				finish();
			}
		});
		dialogCheckUpdateApp.checkAppUpdate();
	}

	/**
	 * Receives download results: 101 carries an integer percent, 100 means the file is complete,
	 * -100 carries an error text.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 101:
					// For example a progress of 50 shows the download message followed by 50%.
					dialog.setContentText("新版本下载中" + " "+ msg.obj+"%");
					break;
				case 100:
					// Installation only starts while the dialog is still showing, and the dialog
					// is dismissed first.
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						installAPK(FileCachePathManager.FILE_APK_PATH,fileName);
					}
					break;
				case -100:
					if (dialog != null && dialog.isShowing()) {
						dialog.setViewVisible(R.id.iv_loding, View.GONE);
						dialog.setContentText("下载失败"+msg.obj);
						dialog.setButtonText("点击重新下载");
						dialog.setViewVisible(R.id.btn_ensure, View.VISIBLE);
						// The retry button reruns checkAppUpdate, which re-checks version and
						// permissions and opens a fresh dialog.
						dialog.setOptionContentCallback(() -> checkAppUpdate());
					}
					break;
			}
		}

	};


	private void getPermis(String[]permissisons){
		PermissionsUtils.getInstance().chekPermissions(this,permissisons,permissionsResult);
	}


	/**
	 * Granted permissions start the download path, a refusal shows a toast, and the third callback
	 * does nothing.
	 */
	PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
		@Override
		public void passPermissons() {
			checkAppUpdate();
		}

		@Override
		public void forbitPermissons() {
			ToastUtil.showShortToast(context,"授权失败");
		}

		@Override
		public void disnablePermissons() {

		}
	};
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards results so PermissionsUtils can finish the request started in getPermis and
		// call back into permissionsResult.
		PermissionsUtils.getInstance().onRequestPermissionsResult(this,requestCode,permissions,grantResults);
	}


	/***
	 * 检查更新
	 *
	 */
	private void checkAppUpdate() {


		// The comparison is repeated here because this method is also reached from the retry
		// button; without a newer version it does nothing.
		boolean isOld=false;

		try {
			if (!TextUtils.isEmpty(StaticData.androidVirsion)&&StaticData.androidVirsion.length()>0){
				if (StaticData.androidVirsion.contains(".")){
					LogerHelp.i("新版本逻辑");
					String[] versionNew = Pattern.compile("\\.").split(APKUtil.getVersionName(baseContext));
					String[] versionOld = Pattern.compile("\\.").split(StaticData.androidVirsion);
					if (versionOld.length>0 && Integer.parseInt(versionOld[0]) > Integer.parseInt(versionNew[0])&&StaticData.androidVirsion.contains(".")){
						isOld=true;
					}else if (versionOld.length>1 && Integer.parseInt(versionOld[0]) == Integer.parseInt(versionNew[0]) && Integer.parseInt(versionOld[1]) > Integer.parseInt(versionNew[1])&&StaticData.androidVirsion.contains(".")){
						isOld=true;
					}else if (versionOld.length>2 && Integer.parseInt(versionOld[0]) == Integer.parseInt(versionNew[0]) && Integer.parseInt(versionOld[1]) == Integer.parseInt(versionNew[1]) && Integer.parseInt(versionOld[2]) > Integer.parseInt(versionNew[2])&&StaticData.androidVirsion.contains(".")){
						isOld=true;
					}
				}else {
					LogerHelp.i("老版本逻辑");
					isOld= Utils.compareVersion(baseContext, StaticData.androidVirsion);
				}
			}else {
				//已经是新版本了
				isOld=false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		if (isOld){
			//新版本
			if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				//自己实现应用内更新
				if (!TextUtils.isEmpty( StaticData.UPDATE_URL)&& StaticData.UPDATE_URL.length()>0){
					// The dialog cannot be cancelled, so the user stays on it until the download
					// ends in installation or in the failure state with its retry button.
					dialog=new HelpContentDialog(context);
					dialog.setContentText("新版本下载中,请稍后");
					dialog.setViewVisible(R.id.iv_loding, View.VISIBLE);
					dialog.setViewVisible(R.id.btn_ensure, View.GONE);
					dialog.setCanceledOnTouchOutside(false);
					dialog.setCancelable(false);
					dialog.show();
					dowLoadFile(context,dialog);
				}else {
					ToastUtil.showShortToast(context,"请维护应用下载地址");
				}
			} else {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4);
			}
		}

	}

	/**
	 * 安装应用(不作为公用方法暴露)
	 *
	 * @param filePath 要安装的文件所在目录
	 * @param fileName 要安装的文件名
	 */
	protected void installAPK(String filePath,String fileName) {
		// Builds the installer intent for the file in filePath named fileName, then closes this
		// page once the installer has been launched.
		File file = new File(filePath, fileName);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri data;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//表示由于防止FileUriExposedException而存在的
			data = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE,true);//此处不为false
		} else {
			data = Uri.fromFile(file);
		}
		intent.setDataAndType(data, "application/vnd.android.package-archive");
		// NEW_TASK lets the installer run in its own task, independent of this page being finished
		// right after.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}


	private Thread backgroundThread;


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Interrupts the cleanup thread if it is still alive when the page is destroyed.
		if (backgroundThread != null && backgroundThread.isAlive()) {
			backgroundThread.interrupt();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every case, so the page is left only through its buttons or the
		// update callbacks.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// 屏蔽返回键
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}


	//下载文件
	private void dowLoadFile(final Context context,HelpContentDialog dialog){
		// Guards the case where the URL became empty between checkAppUpdate and this call.
		if(TextUtils.isEmpty(StaticData.UPDATE_URL)){
			ToastUtil.showShortToast(context,"链接不能为空。");
			return;
		}
		final String baseUrl = StaticData.UPDATE_URL;

		BaseService.getNetWorkUtil().downLoadFile(context,baseUrl,new ParSrviceObject(){

			@Override
			public void Error(Exception e) {
				super.Error(e);
				// A network failure is reported as -100 with the exception message, which switches
				// the dialog to its retry state.
				mHandler.handleMessage(mHandler.obtainMessage(-100,  "Error-"+e.getMessage()));
			}

			@Override
			public void Success(Response response) {
				super.Success(response);
				InputStream inputStream = response.body().byteStream();
				// OkHttp reports -1 when the length is unknown; progress messages are then skipped
				// because of the total > 0 check.
				final long total = response.body().contentLength();
				if (inputStream != null) {
					new Thread(() -> {
						FileOutputStream fos = null;
						File saveFile = null;
						try{
							// mkdir creates only the last directory level, so the parent of the
							// APK cache path must already exist.
							File file = new File(FileCachePathManager.FILE_APK_PATH);

							if (!file.exists()) {
								file.mkdir();
							}
							String url = StaticData.UPDATE_URL;
							// The saved name is the part after the last slash, e.g. a/b/app.apk
							// gives app.apk; a URL without a slash gives the whole URL as name.
							fileName=url.substring(url.lastIndexOf("/")+1);
							saveFile = new File(file, fileName);
							fos = new FileOutputStream(saveFile);
							// 将Response中的字节流输出到本地文件中
							byte[] b = new byte[1024];
							int len;
							long current = 0;
							while ((len = inputStream.read(b)) != -1) {
								fos.write(b, 0, len);
								current += len;
								//发送进度条
								int progress=(int) (current * 1.0f / total *100);
								if (total > 0) {
									mHandler.sendMessage(mHandler.obtainMessage(101, progress));
								}
							}
							fos.flush();
							fos.close();
							inputStream.close();
							// Completion is signalled only after the stream is flushed and closed,
							// so the installer reads a complete file.
							mHandler.sendEmptyMessage(100);
						}catch (Exception e){
							//关闭并删掉下载了一半的安装包
							if (fos != null) {
								try {
									fos.close();
								} catch (Exception ignored) {
								}
								// A half-written file is removed so it cannot be installed or
								// reused as if it were complete.
								saveFile.delete();
							}
							mHandler.sendMessage(mHandler.obtainMessage(-100,  "Error-"+e.getMessage()));
						}
					}).start();
					// Clears the dialog text while the worker thread starts copying.
					dialog.setContentText("");
				} else {
					mHandler.handleMessage(mHandler.obtainMessage(-100,  "Error-inputStream不能为空"));
				}
			}
		});
	}
	public static void openYYBMarket(Context context) {
		try {
			String packageName = context.getPackageName(); // 获取应用包名
			PackageManager pm = context.getPackageManager();

			// 构造应用宝的Intent，使用market://协议
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String url = "market://details?id=" + packageName;
			intent.setData(Uri.parse(url));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 确保在新任务栈中启动

			// 检查应用宝是否安装
			try {
				// getPackageInfo throws NameNotFoundException when that store app is absent, which
				// moves control to the fallbacks in the catch.
				pm.getPackageInfo("com.tencent.android.qqdownloader", PackageManager.GET_ACTIVITIES);
				intent.setPackage("com.tencent.android.qqdownloader"); // 指定应用宝
				context.startActivity(intent);
				LogerHelp.i("跳转到应用宝: " + packageName);
			} catch (PackageManager.NameNotFoundException e) {
				// 应用宝未安装，尝试其他应用市场
				LogerHelp.i("应用宝未安装，尝试使用其他应用市场");
				ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
				if (resolveInfo != null) {
					ToastUtil.showShortToast(context,"应用宝未安装，尝试使用其他应用市场");
					context.startActivity(intent);
				} else {
					// 以任何应用市场都未安装，跳转到应用宝网页版（备用）
					String webUrl = "https://sj.qq.com/myapp/detail.htm?apkName=" + packageName;
					Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
					webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					if (webIntent.resolveActivity(pm) != null) {
						context.startActivity(webIntent);
						LogerHelp.i("跳转到应用宝网页版: " + webUrl);
					} else {
						ToastUtil.showShortToast(context,"无法打开应用市场，请手动前往应用宝更新");
						LogerHelp.i("无法打开应用市场");
					}
				}
			}
		} catch (Exception e) {
			// Any other failure, such as starting an activity that cannot be found, ends in a log
			// entry and a toast rather than a crash.
			LogerHelp.i("跳转应用宝异常: " + e.getMessage());
			e.printStackTrace();
			ToastUtil.showShortToast(context,"跳转失败，请手动前往应用宝更新");
		}
	}
}
