/*
 * Drives WeChat sign-in and sharing. login stores the callback and sends an auth request; WeChat's
 * answer returns through WXCallbackActivity to authComplete. getToken and getWeChatUserMsg make
 * the follow-up network calls, and all of these report through that one static callback. share
 * checks that WeChat is installed, builds a text or webpage message, and sends it through the
 * shared API object. A webpage share may first download, shrink and compress a thumbnail on a
 * worker thread while the caller waits.
 */
package com.daltedex.gamesdk.sso.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.daltedex.gamesdk.WJGameSDK;
import com.daltedex.gamesdk.bean.ConfigInfo;
import com.daltedex.gamesdk.verify.UserProxy;
import com.daltedex.network.bean.JsonMsg;
import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.error.ResultCode;
import com.daltedex.network.utils.CommUtil;
import com.daltedex.network.utils.JsonUtil;
import com.daltedex.network.utils.ToastUtils;
import com.daltedex.network.utils.DalteDexSDkLoger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信sso登录代理
 * <p/>
 */

public class WeChatSSOProxy {

  private static final String TAG = "WeChatSSOProxy";

  /**
   * Assigned only in login and read by every result path, so each report goes to the callback from
   * the most recent login; a second login before the first finishes also receives the first one's
   * results.
   */
  private static IWXCallback callback;

  // 分享到好友
  public static final int SHARE_TO_SESSION = SendMessageToWX.Req.WXSceneSession;
  // 分享到朋友圈
  public static final int SHARE_TO_TIMELINE = SendMessageToWX.Req.WXSceneTimeline;

  // 分享类型：文本
  public static final int SHARE_TYPE_TEXT = 1;
  // 分享类型：网页
  public static final int SHARE_TYPE_WEBPAGE = 2;

  /**
   * Only the scope is filled in on the auth request, and it goes through the process-wide API
   * object, so the appid here takes effect only if that object does not exist yet.
   */
  public static void login(Context context, IWXCallback cb, ConfigInfo configInfo) {
    callback = cb;

    SendAuth.Req req = new SendAuth.Req();
    req.scope = configInfo.getWeChatScope();
    WeChat.getIWXAPIInstance(context, configInfo.getWechatAppId()).sendReq(req);
  }

  // called by WXCallbackActivity
  public static void authComplete(SendAuth.Resp resp) {
    // OK, user cancel and auth denied are mapped. Any other errCode is reported as a failure.
    switch (resp.errCode) {
    case BaseResp.ErrCode.ERR_OK:
      // 成功
      callback.onGetCodeSuccess(resp.code);
      break;
    case BaseResp.ErrCode.ERR_USER_CANCEL:
      // 用户取消授权
      callback.onCancel();
      break;
    // Denial reports a fixed message rather than resp.errStr, unlike the default branch.
    case BaseResp.ErrCode.ERR_AUTH_DENIED:
      // 用户拒绝授权
      callback.onFailure(resp.errCode, "authComplete:BaseResp.ErrCode.ERR_AUTH_DENIED");
      break;
    default:
      // If errStr is null, string concatenation makes the message read authComplete:null.
      callback.onFailure(resp.errCode, "authComplete:" + resp.errStr);
      break;
    }
  }

  public static void getToken(String code, String url) {
    // url must be a format string with one placeholder for the code. For example, a template
    // ending in code=%s with code abc123 gives a URL ending in code=abc123. A template with no
    // placeholder is sent unchanged, and one with two placeholders throws.
    String requestUrl = String.format(url, code);
    UserProxy.doWeChatAccessToken(requestUrl, new HandleResultListener() {
      @Override
      public void onStart() {

      }

      @Override
      public void onSuccess(String result) {
        try {
          JSONObject json = new JSONObject(result);
          // optString returns an empty string for a missing key, so a reply without openid or
          // access_token still reaches onGetTokenSuccess, with empty values; only text that is not
          // a JSON object reaches the catch.
          String openId = json.optString("openid");
          String accessToken = json.optString("access_token");

          callback.onGetTokenSuccess(accessToken, openId);
        } catch (JSONException e) {
          e.printStackTrace();

          // Reports the generic failure code with the parse error appended to its message.
          callback.onFailure(ResultCode.FAILED_8999.getCode(), ResultCode.FAILED_8999.getMessage() +
                "doWeChatAccessToken===>>onSuccess===>>JSONException:" + e.getMessage());
        }
      }

      @Override
      public void onFailure(int errorCode, Object msg) {
        // Shows the failure text to the user before reporting it; the user-info request's failure
        // path only reports.
        ToastUtils.showHint(WJGameSDK.getInstance().getContext(), msg.toString());
        callback.onFailure(errorCode, "doWeChatAccessToken===>>onFailure:" + msg.toString());
      }

      @Override
      public void onFinish() {

      }
    });
  }

  public static void getWeChatUserMsg(String accessToken, String openId) {
    UserProxy.doWeChatLogin(WJGameSDK.getInstance().getContext(), accessToken, openId, new HandleResultListener() {

      @Override
      public void onStart() {

      }

      @Override
      public void onSuccess(String result) {

        // Success depends on the state field of the server reply, not on the transport succeeding.
        // On success, the raw reply text is passed on together with the captured openId.
        JsonMsg jsonMsg = JsonUtil.getJson(result);
        DalteDexSDkLoger.d(TAG, jsonMsg.getMsg());
        if(jsonMsg.getState()==ResultCode.SUCCESS.getCode()){
          callback.onGetDalteDexTokenSuccess(result,openId);
        }else{
          callback.onFailure(jsonMsg.getState(),  jsonMsg.getError());
        }
      }

      @Override
      public void onFailure(int errorCode, Object msg) {

        callback.onFailure(errorCode, "getWeChatUserMsg===>>onFailure:" + msg.toString());
      }

      @Override
      public void onFinish() {

      }
    });
  }

  /**
   * 微信分享
   * @param context 上下文
   * @param appId 微信AppID
   * @param shareType 分享类型：1=文本，2=网页
   * @param scene 分享场景：0=好友，1=朋友圈
   * @param title 标题
   * @param text 描述
   * @param webpageUrl 网页链接（网页分享）或分享文本（文本分享）
   * @param thumbImage 缩略图URL（用于网页分享）
   * @return 是否成功发起分享
   */
  public static boolean share(Context context, String appId, int shareType, int scene,
                              String title, String text, String webpageUrl, String thumbImage) {
    // 检查微信是否已安装
    if (!CommUtil.isWXAppInstalled(context)) {
      DalteDexSDkLoger.e(TAG, "WeChat share failed: WeChat is not installed");
      ToastUtils.showHint(context, "您还未安装微信客户端");
      return false;
    }

    switch (shareType) {
      case SHARE_TYPE_TEXT:
        // 文本分享
        return shareText(context, appId, scene, webpageUrl);
      case SHARE_TYPE_WEBPAGE:
        // 网页分享
        return shareWebpage(context, appId, scene, title, text, webpageUrl, thumbImage);
      // Any type other than 1 or 2 is logged and returns false without showing the user anything.
      default:
        DalteDexSDkLoger.e(TAG, "Unsupported share type: " + shareType);
        return false;
    }
  }

  /**
   * 文本分享
   * @param context 上下文
   * @param appId 微信AppID
   * @param scene 分享场景：0=好友，1=朋友圈
   * @param text 分享文本内容
   * @return 是否成功发起分享
   */
  private static boolean shareText(Context context, String appId, int scene, String text) {
    try {
      // 初始化一个WXTextObject对象，填写分享的文本内容
      WXTextObject textObj = new WXTextObject();
      textObj.text = text;

      // 用WXTextObject对象初始化一个WXMediaMessage对象，填写description
      WXMediaMessage msg = new WXMediaMessage();
      msg.mediaObject = textObj;
      msg.description = text;

      // 构造一个Req
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = buildTransaction("text");
      req.message = msg;
      req.scene = scene;

      // The return value is sendReq's result, so true means the request was sent, not that the
      // user finished the share. Share responses do reach WXCallbackActivity, which ignores them.
      boolean result = WeChat.getIWXAPIInstance(context, appId).sendReq(req);
      if (!result) {
        // 调用失败
        DalteDexSDkLoger.e(TAG, "shareText failed: sendReq returned false");
        ToastUtils.showHint(context, "分享失败，请检查微信是否已安装");
      } else {
        DalteDexSDkLoger.d(TAG, "shareText success: sendReq returned true");
      }
      return result;
    } catch (Exception e) {
      // Exceptions from building or sending become false plus a toast and are not passed to the
      // caller.
      DalteDexSDkLoger.e(TAG, "shareText error: " + e.getMessage() + ", exception: " + e.toString());
      ToastUtils.showHint(context, "分享失败：" + e.getMessage());
      return false;
    }
  }

  /**
   * 网页分享
   * @param context 上下文
   * @param appId 微信AppID
   * @param scene 分享场景：0=好友，1=朋友圈
   * @param title 标题
   * @param text 描述
   * @param webpageUrl 网页链接
   * @param thumbUrl 缩略图URL
   * @return 是否成功发起分享
   */
  private static boolean shareWebpage(Context context, String appId, int scene,
                                      String title, String text, String webpageUrl, String thumbUrl) {
    try {
      // 初始化一个WXWebpageObject对象
      WXWebpageObject webpageObj = new WXWebpageObject();
      webpageObj.webpageUrl = webpageUrl;

      // 用WXWebpageObject对象初始化一个WXMediaMessage对象
      WXMediaMessage msg = new WXMediaMessage(webpageObj);
      msg.title = title;
      msg.description = text;

      // 如果提供了缩略图，设置缩略图
      if (!TextUtils.isEmpty(thumbUrl)) {
        DalteDexSDkLoger.d(TAG, "shareWebpage: 开始加载缩略图, thumbUrl=" + thumbUrl);
        // 在后台线程中下载缩略图
        try {
          // Android does not allow network I/O on the main thread, so the download runs on a new
          // thread. This thread blocks on the latch meanwhile, which stalls a main-thread caller
          // for up to five seconds.
          final CountDownLatch latch = new CountDownLatch(1);
          // The atomic references carry the bitmap or the exception back from the worker, and the
          // latch's countDown and await pair makes their values visible here.
          final AtomicReference<Bitmap> bitmapRef = new AtomicReference<>();
          final AtomicReference<Exception> errorRef = new AtomicReference<>();
          
          new Thread(() -> {
            try {
              DalteDexSDkLoger.d(TAG, "shareWebpage: 后台线程开始下载缩略图");
              Bitmap bitmap = getBitmapFromUrl(thumbUrl);
              bitmapRef.set(bitmap);
              DalteDexSDkLoger.d(TAG, "shareWebpage: 后台线程下载完成, thumbBitmap=" + (bitmap != null ? "not null" : "null"));
            } catch (Exception e) {
              DalteDexSDkLoger.e(TAG, "shareWebpage: 后台线程下载缩略图失败: " + e.getMessage());
              errorRef.set(e);
            } finally {
              // countDown runs in finally, so the waiting thread is released whether the download
              // succeeded, returned null or threw.
              latch.countDown();
            }
          }).start();
          
          // 等待最多5秒钟
          boolean completed = latch.await(5, TimeUnit.SECONDS);
          // The worker allows 10 seconds each for connect and read, so it can outlast this
          // 5-second wait. If both references are still empty, the final branch logs a null
          // thumbnail and the share proceeds without one while the worker keeps running.
          if (!completed) {
            DalteDexSDkLoger.w(TAG, "shareWebpage: 缩略图下载超时（5秒）");
          }
          
          Bitmap thumbBitmap = bitmapRef.get();
          Exception error = errorRef.get();
          
          // A recorded download error wins, and the share continues without a thumbnail.
          if (error != null) {
            DalteDexSDkLoger.e(TAG, "Failed to load thumb image: " + error.getMessage() + ", exception: " + error.toString());
            error.printStackTrace();
          } else if (thumbBitmap != null) {
            DalteDexSDkLoger.d(TAG, "shareWebpage: 缩略图加载成功, 原始尺寸=" + thumbBitmap.getWidth() + "x" + thumbBitmap.getHeight());
            // 缩放到固定大小150x150，然后压缩
            int targetSize = 150;
            // Scales to exactly 150x150 whatever the source aspect ratio, so non-square images are
            // stretched.
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(thumbBitmap, targetSize, targetSize, true);
            
            // 转换为JPG格式并压缩
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            int quality = 85; // 初始质量
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            byte[] thumbData = baos.toByteArray();
            DalteDexSDkLoger.d(TAG, "shareWebpage: 缩略图压缩后大小=" + thumbData.length + " bytes");
            
            // 如果大小超过32KB，降低质量重新压缩
            while (thumbData.length > 32 * 1024 && quality > 20) {
              baos.reset();
              quality -= 10;
              scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
              thumbData = baos.toByteArray();
              DalteDexSDkLoger.d(TAG, "shareWebpage: 缩略图重新压缩, quality=" + quality + ", size=" + thumbData.length + " bytes");
            }
            
            // 从压缩后的字节数组重新创建Bitmap
            Bitmap compressedThumb = BitmapFactory.decodeByteArray(thumbData, 0, thumbData.length);
            msg.setThumbImage(compressedThumb);
            DalteDexSDkLoger.d(TAG, "shareWebpage: 缩略图设置成功");
            
            thumbBitmap.recycle();
            scaledBitmap.recycle();
            if (compressedThumb != scaledBitmap) {
              compressedThumb.recycle();
            }
            baos.close();
          } else {
            DalteDexSDkLoger.w(TAG, "shareWebpage: 缩略图加载失败，返回 null");
          }
        } catch (Exception e) {
          DalteDexSDkLoger.e(TAG, "Failed to load thumb image: " + e.getMessage() + ", exception: " + e.toString());
          e.printStackTrace();
        }
      } else {
        DalteDexSDkLoger.d(TAG, "shareWebpage: thumbUrl 为空，跳过缩略图设置");
      }

      // 构造一个Req
      SendMessageToWX.Req req = new SendMessageToWX.Req();
      req.transaction = buildTransaction("webpage");
      req.message = msg;
      req.scene = scene;

      boolean result = WeChat.getIWXAPIInstance(context, appId).sendReq(req);
      if (!result) {
        // 调用失败
        DalteDexSDkLoger.e(TAG, "shareWebpage failed: sendReq returned false");
        ToastUtils.showHint(context, "分享失败，请检查微信是否已安装");
      } else {
        DalteDexSDkLoger.d(TAG, "shareWebpage success: sendReq returned true");
      }
      return result;
    } catch (Exception e) {
      DalteDexSDkLoger.e(TAG, "shareWebpage error: " + e.getMessage() + ", exception: " + e.toString());
      ToastUtils.showHint(context, "分享失败：" + e.getMessage());
      return false;
    }
  }

  /**
   * 从URL获取Bitmap
   * @param urlString 图片URL
   * @return Bitmap
   */
  private static Bitmap getBitmapFromUrl(String urlString) throws IOException {
    DalteDexSDkLoger.d(TAG, "getBitmapFromUrl: 开始下载图片, url=" + urlString);
    // A malformed URL or network error throws, and the worker thread stores it in errorRef; a bad
    // status or undecodable image returns null instead.
    URL url = new URL(urlString);
    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
    connection.setDoInput(true);
    connection.setConnectTimeout(10000);
    connection.setReadTimeout(10000);
    connection.connect();
    int responseCode = connection.getResponseCode();
    DalteDexSDkLoger.d(TAG, "getBitmapFromUrl: HTTP响应码=" + responseCode);
    // Any status other than 200, including other 2xx codes, gives null without reading the body.
    if (responseCode != HttpURLConnection.HTTP_OK) {
      DalteDexSDkLoger.e(TAG, "getBitmapFromUrl: HTTP请求失败, responseCode=" + responseCode);
      connection.disconnect();
      return null;
    }
    InputStream input = connection.getInputStream();
    // decodeStream returns null when the bytes are not a decodable image.
    Bitmap bitmap = BitmapFactory.decodeStream(input);
    input.close();
    connection.disconnect();
    if (bitmap != null) {
      DalteDexSDkLoger.d(TAG, "getBitmapFromUrl: 图片下载成功, 尺寸=" + bitmap.getWidth() + "x" + bitmap.getHeight());
    } else {
      DalteDexSDkLoger.e(TAG, "getBitmapFromUrl: BitmapFactory.decodeStream 返回 null");
    }
    return bitmap;
  }

  /**
   * 构建事务ID
   * @param type 事务类型（用于区分文本和网页）
   * @return 事务ID
   */
  private static String buildTransaction(final String type) {
    // Appends the current time in milliseconds to the type, so type text at 1234 ms gives
    // text1234, and a null type gives only the number. Two calls with the same type in the same
    // millisecond produce the same id.
    return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
  }
}
