/*
 * Helpers that hand content to other apps through Android share and SMS intents and through WeChat
 * Open SDK requests for web pages, text, images and mini programs. Each WeChat method starts its
 * own thread, creates an IWXAPI for the same fixed app id, stops with a toast when WeChat is not
 * installed, then builds a request and passes it to sendReq. The web page and mini program shares
 * use bmpToByteArray to turn either the caller's image bytes or the bundled logo into a small JPEG
 * thumbnail. Only shortMessageShare needs an instance, because it uses the stored Context.
 */
package com.lannevio.uniapp.common.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lannevio.uniapp.R;
import com.lannevio.uniapp.common.AppConfig;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class ShareUtils {
	// 缩略图最大尺寸
	private static final int THUMB_SIZE = 150;
	// 小程序缩略图最大字节数限制（80KB）
	private static final int MINI_PROGRAM_THUMB_MAX_BYTES = 80 * 1024;

	/**
	 * Read only by shortMessageShare; the static methods take their Context as a parameter
	 * instead.
	 */
	private Context context;

	public ShareUtils(Context context) {
		this.context = context;
	}

	public static void shareOut(String shareTitle, String base64File, String shareText, String shareImage  ){
	}
	// 分享链接和图片
	public static void shareLinkWithImage(Context context, String fileUrl, Uri imageUri,String title) {
		LogerHelp.i("shareLinkWithImage:");
		try {
			Intent sendIntent = new Intent(Intent.ACTION_SEND);
			sendIntent.setType("image/*");
			sendIntent.putExtra(Intent.EXTRA_TEXT, fileUrl);
			sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (imageUri != null) {
				sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
				// Grants the receiving app read access to the content Uri for this share.
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
			Intent shareIntent = Intent.createChooser(sendIntent, title);
			if (sendIntent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(shareIntent);
			} else {
				Toast.makeText(context, "no application", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogerHelp.i(""+e.getMessage());
			Toast.makeText(context, "share file: " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Builds a query string with no leading ? or &, so callers must add the separator themselves.
	 * The values are concatenated as they are: token abc and data source x give
	 * source=APP&token=abc&dataCenter=x.
	 */
	public static String getAppNeedDefaultUrl(){
		String  token = "&token="+ Utils.getErpTokenStr();
		String  dataCenter = "&dataCenter="+ StaticData.DATASOURCE;
		String  source = "source=APP";
		return  source+token+dataCenter;
	}

    // 小程序跳转
    public static void openMiniProgram(String path, String username, Context context){
        new Thread() {
            @Override
            public void run() {
                super.run();
                final IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showShortToast(context, "您还没有安装微信");
                    return;
                }
                try {
                    // Unregisters this app id from the SDK before the auth request; any failure
                    // here is only printed and does not stop the launch.
                    api.unregisterApp();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The mini program launch is sent only from the completion callback of this
                // SendAuth request, whatever result it reports, so the two requests always go out
                // in that order.
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                api.sendReq(req, result -> {
                    LogerHelp.i("onSendFinish=="+result);
                    WXLaunchMiniProgram.Req launchReq = new WXLaunchMiniProgram.Req();
                    launchReq.userName = username; // 填小程序原始id
                    launchReq.path = path;         // 拉起小程序页面的路径
                    launchReq.miniprogramType = AppConfig.MiniProgramType;
                    api.sendReq(launchReq);
                });

            }
        }.start();

    }

    // 分享小程序
    public static void shareMiniProgram(String path, String username, byte[] bytes, String title, Context context){
        new Thread() {
            @Override
            public void run() {
                super.run();
                final IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showShortToast(context, "您还没有安装微信");
                    return;
                }
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = "https://www.vendor-site.example";
                miniProgramObj.miniprogramType = AppConfig.MiniProgramType;
                miniProgramObj.userName = username;
                miniProgramObj.path = path;

                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = title;
                // The logo is decoded on every call, even when downloaded bytes supply the
                // thumbnail, and is recycled once the request has been sent.
                Bitmap logoBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);

                if (bytes == null) {
                    // 没有下载的图时用应用 LOGO 作缩略图
                    LogerHelp.i("没有下载的图，用自己的 LOGO");
                    msg.thumbData = ShareUtils.bmpToByteArray(logoBmp);
                } else {
                    LogerHelp.i("有下载的图，用下载图做 LOGO");
                    // When the bytes are not a decodable image, decodeByteArray returns null,
                    // bmpToByteArray then returns null too, and the message goes out with no
                    // thumbnail.
                    Bitmap downloadedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    msg.thumbData = ShareUtils.bmpToByteArray(downloadedBitmap);
                    // bmpToByteArray recycles its input on success, so this check matters only
                    // when it failed before reaching its cleanup.
                    if (downloadedBitmap != null && !downloadedBitmap.isRecycled()) {
                        downloadedBitmap.recycle();
                    }
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("miniProgram");
                // Mini programs always go to a chat session; unlike shareweixin, the scene cannot
                // be chosen here.
                req.scene = SendMessageToWX.Req.WXSceneSession;
                req.message = msg;
                api.sendReq(req, b -> LogerHelp.i("b="+b));
                logoBmp.recycle();
            }
        }.start();
    }


	/**
	 * scene is passed to the SDK unchanged, so callers must supply a SendMessageToWX.Req scene
	 * constant such as WXSceneSession or WXSceneTimeline.
	 */
	public static void shareweixin(int scene, byte[] bytes, String content, String shareurl, String title, Context context){
		new Thread() {
			@Override
			public void run() {
				super.run();

				final IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
				if (!api.isWXAppInstalled()) {
					ToastUtil.showShortToast(context, "您还没有安装微信");
					return;
				}

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = shareurl;

				WXMediaMessage msg = new WXMediaMessage(webpage);
				msg.title = title;
				msg.description = content;
				// Same thumbnail flow as shareMiniProgram: use the caller's bytes when given,
				// otherwise fall back to the logo.
				Bitmap logoBmp = BitmapFactory.decodeResource(context.getResources(), R.mipmap.logo);

				if (bytes == null) {
					// 没有下载的图时用应用 LOGO 作缩略图
					msg.thumbData = ShareUtils.bmpToByteArray(logoBmp);
				} else {
					Bitmap downloadedBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
					msg.thumbData = ShareUtils.bmpToByteArray(downloadedBitmap);
					if (downloadedBitmap != null && !downloadedBitmap.isRecycled()) {
						downloadedBitmap.recycle();
					}
				}


				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = buildTransaction("webpage");
				req.message = msg;
				req.scene = scene;
				api.sendReq(req);

				//回收图标
				logoBmp.recycle();
			}
		}.start();
    }
    // 分享文本到微信
    public static void shareTextWeChat(boolean scene, String content, Context context){
        new Thread() {
            @Override
            public void run() {
                super.run();

                final IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showShortToast(context, "您还没有安装微信");
                    return;
                }

                // 初始化一个 WXTextObject 对象
                WXTextObject textObj = new WXTextObject();
                textObj.text = content;

                // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = textObj;
                // The text is also used as the description.
                msg.description = content;

                // 构造一个Req
                SendMessageToWX.Req req = new SendMessageToWX.Req();

                req.message = msg;
                // true sends to a chat session and false to the timeline.
                req.scene = scene ?
                        SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                // 调用api接口
                api.sendReq(req);
            }
        }.start();
    }

    // 分享图片到微信
    public static void shareImageWeChat(boolean scene, String imagePath, Context context){
        // 创建线程分享
        new Thread() {
            @Override
            public void run() {
                super.run();

                final IWXAPI api = WXAPIFactory.createWXAPI(context, "WECHAT_APP_ID_PLACEHOLDER");
                if (!api.isWXAppInstalled()) {
                    ToastUtil.showShortToast(context, "您还没有安装微信");
                    return;
                }

                // 初始化一个 WXImageObject 对象，填写一张图片的本地路径
                WXImageObject imgObj = new WXImageObject();
                // 设置本地图片路径
                imgObj.imagePath = imagePath;

                // 用 WXImageObject 初始化一个 WXMediaMessage 对象
                WXMediaMessage msg = new WXMediaMessage();
                // Only a local file path is set, so WeChat reads the file itself, and no thumbnail
                // is attached.
                msg.mediaObject = imgObj;
                // 构造一个请求
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // true sends to a chat session and false to the timeline, the same as in
                // shareTextWeChat.
                req.scene = scene ?
                        SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

                api.sendReq(req);
            }
        }.start();

    }

	/**
	 * 跳转到短信分享
	 * @param title
	 * @param text
	 */
	public void shortMessageShare(String title, String text) {
		// smsto: with no number opens the SMS app with the recipient left empty and the text
		// prefilled through sms_body.
		Uri messageUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_VIEW, messageUri);
		intent.putExtra("android.intent.extra.SUBJECT",title);
		intent.putExtra("sms_body", text);

		context.startActivity(intent);
	}

	public static String buildTransaction(final String type) {
		// Appends the current time in milliseconds to the type, so "img" becomes "img" followed by
		// the millisecond digits, and a null type gives the digits alone. Two calls in the same
		// millisecond get the same id.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Scales to 120x120, then encodes as JPEG, starting at quality 100 and dropping by 10 until the
	 * result is at most 120 KB (122880 bytes) or quality reaches 10. The input bitmap is recycled,
	 * so callers must not draw it afterwards. Returns null for null input or on any failure.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp) {
		// Callers store this result directly as thumbData, so null means the message is sent with
		// no thumbnail.
		if (bmp == null) return null;

		try {
			Log.d("ShareUtils", "原始图片：" + bmp.getWidth() + "x" + bmp.getHeight() +
					", 大小：" + (bmp.getByteCount() / 1024) + "KB");

			// Scaling ignores aspect ratio, so a 300x150 bitmap is stretched to 120x120.
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
			Log.d("ShareUtils", "缩放后图片：120x120, 大小：" + (thumbBmp.getByteCount() / 1024) + "KB");

			// 压缩质量直到 <= 120 * 1024 bytes
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int quality = 100;
			thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);

			// There are at most nine recompressions, at quality 90, 80 and down to 10. At quality
			// 10 the loop stops even if the output is still over the limit. toByteArray copies the
			// buffer on each check.
			while (baos.toByteArray().length > 120 * 1024 && quality > 10) {
				// reset discards the previous attempt so that each pass measures one encoding
				// only.
				baos.reset();
				quality -= 10;
				thumbBmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				Log.d("ShareUtils", "压缩质量调整：" + quality + "%, 当前大小：" + (baos.toByteArray().length / 1024) + "KB");
			}

			byte[] finalBytes = baos.toByteArray();
			Log.d("ShareUtils", "最终缩略图：质量=" + quality + "%, 大小=" +
					(finalBytes.length / 1024) + "KB, 限制=120KB");

			// 清理资源：回收缩略图和原始 bmp
			thumbBmp.recycle();
			if (bmp != null && !bmp.isRecycled()) {
				bmp.recycle();
			}
			baos.close();
			return finalBytes;
		}catch (Exception e){
			// Any exception returns null, which leaves the shared message with no thumbnail.
			Log.e("ShareUtils", "bmpToByteArray 失败：" + e.getMessage());
			e.printStackTrace();
			return null;
		}
	}
}
