/*
 * Shares a web page link to QQ, Qzone or WeChat on behalf of one Activity. The constructor creates
 * the Tencent instance and registers the WeChat API, and every share method reuses those two
 * handles. The QQ and Qzone methods fill a Bundle with the link fields and report the outcome
 * through a BaseUiListener. The WeChat method builds a webpage message, then fetches its thumbnail
 * and sends it on a new thread, since opening a URL stream is network I/O.
 */
package vdcs.app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import vdcs.app.R;

public class AppShare {
	String APP_ID = "";
	Activity context;
	Tencent mTencent;
	String WX_APP_ID = "";
	IWXAPI wxApi;

	public AppShare(Activity context, String APP_ID, String WX_APP_ID) {
		this.context = context;
		this.APP_ID = APP_ID;
		this.WX_APP_ID = WX_APP_ID;

		// Both SDK handles are built once here, so every share call depends on the ids given to
		// the constructor.
		mTencent = Tencent.createInstance(APP_ID, this.context);
		wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID);
		wxApi.registerApp(WX_APP_ID);
	}

	public void QQShare(final String title, final String summary, final String url, final String imageurl,
			final String appname) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);// 标题
		params.putString("summary", summary);// 摘要
		params.putString("targetUrl", url);// 内容地址
		params.putString("imageUrl", imageurl); // 网络图片地址
		params.putString("appName", appname);// 应用名称

		// A fresh listener per call shows its result toasts on the same activity the share was
		// started from.
		mTencent.shareToQQ(context, params, new BaseUiListener(context));
	}

	public void QzoneShare(String title, String summary, String url, String imageurl) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);// 标题
		params.putString("summary", summary);// 摘要

		params.putString("targetUrl", url);// 内容地址
		// Qzone reads imageUrl as a list of addresses rather than one string, so the single
		// address is wrapped in a one-element list.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageurl);
		params.putStringArrayList("imageUrl", imageUrls);
		params.putInt("cflag", 1);
		mTencent.shareToQzone(context, params, new BaseUiListener(context));
	}

	/*
	 * Scene有效值如下：WXSceneSession = 0; WXSceneTimeline = 1;
	 */
	public void wechatShare(final int flag, final String title, final String summary, final String url,
			final String imageurl) {
		final WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		final WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = summary;

		// The message objects are final so this runnable can attach the thumbnail and send them;
		// sendReq is called from this worker thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final int WX_THUMB_SIZE = 120;
				URL theurl;
				Bitmap thumbBmp = null;
				try {
					// A null or malformed address throws MalformedURLException here, leaving
					// thumbBmp null so the icon fallback below is used.
					theurl = new URL(imageurl);
					try (InputStream in = theurl.openStream()) {
						// The image is forced into a 120x120 square whatever its aspect ratio,
						// with filtering on.
						thumbBmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(in),
								WX_THUMB_SIZE, WX_THUMB_SIZE, true);
					}
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (thumbBmp == null) {
					// If the address is malformed or the image cannot be fetched, the app icon is
					// scaled to the same 120x120 size and used as the thumbnail instead.
					Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
					thumbBmp = Bitmap.createScaledBitmap(thumb, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
				}
				msg.setThumbImage(thumbBmp);

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// A time-based tag identifies this request.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				// Only 0 selects the chat scene; any other flag, for example 2 or -1, posts to the
				// timeline.
				if (flag == 0) {
					req.scene = 0;
				} else {
					req.scene = 1;
				}
				wxApi.sendReq(req);
			}
		}).start();
	}
}
