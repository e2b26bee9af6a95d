/*
 * Holds one process-wide OkHttpClient and offers asynchronous GET and POST helpers that report
 * through HandleResultListener. Every helper runs the same preflight: an empty URL or no network
 * reports a failure straight on the calling thread and returns; otherwise a JSONCallback is
 * created, its onStart fires, and the call is enqueued so the remaining callbacks arrive later on
 * the main thread. The client resolves through ApiDns, takes its TLS setup from HttpsUtils and
 * replaces every request's User-Agent.
 */
package com.daltedex.network.http;

import android.content.Context;
import android.net.Uri;

import com.daltedex.network.callback.HandleResultListener;
import com.daltedex.network.callback.JSONCallback;
import com.daltedex.network.error.ResultCode;
import com.daltedex.network.utils.Utils;
import com.daltedex.network.utils.DalteDexSDkLoger;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class OkHttpUtil {

	/**
	 * Created lazily by getInstance; every helper shares its client and interceptors.
	 */
	private static OkHttpUtil okHttpUtil;
	private OkHttpClient okHttpClient;

	private OkHttpUtil() {
		LoggingInterceptor logging = new LoggingInterceptor();
		logging.setLevel(LoggingInterceptor.Level.HEADERS);
		// 连接超时时间并配置
		okHttpClient = new OkHttpClient().newBuilder()
		.dns(new ApiDns())
		.connectTimeout(HTTP_TIMEOUT, TimeUnit.SECONDS).readTimeout(HTTP_READ_TIMEOUT, TimeUnit.SECONDS)
		.writeTimeout(HTTP_WRITE_TIMEOUT, TimeUnit.SECONDS)
		.followRedirects(true)// 自动重定向
				.hostnameVerifier(new HostnameVerifier() {
					// Delegates to the platform's default HTTPS hostname check, so the certificate
					// must still match the requested host.
					@Override
					public boolean verify(String hostname, SSLSession session) {
						// 使用系统默认的主机名校验
						return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
					}
				})

				.sslSocketFactory(HttpsUtils.initSSLSocketFactory(), HttpsUtils.initTrustManager())
				.addInterceptor(new Interceptor() {
					// Because removeHeader runs first, a caller-supplied User-Agent never goes out
					// alongside the SDK's own.
					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						// 修改请求的header参数
						Request build = request.newBuilder().removeHeader("User-Agent") // 先把之前的删除掉
								.addHeader("User-Agent", HttpsUtils.getUserAgent()) // 把我们自定义的添加进去
								.build();
						return chain.proceed(build);
					}
				}).build();

	}

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner one stops two threads that both saw null from each building a client.
	 */
	public static OkHttpUtil getInstance() {

		if (okHttpUtil == null) {
			synchronized (OkHttpUtil.class) {
				if (okHttpUtil == null) {

					okHttpUtil = new OkHttpUtil();

				}
			}
		}

		return okHttpUtil;
	}

	private final String HTTP_METHOD_GET = "get";
	private final String HTTP_METHOD_POST = "post";

	/**
	 * Seconds, applied in the constructor; the same 5 covers connect, read and write.
	 */
	private final int HTTP_TIMEOUT = 5;
	private final int HTTP_READ_TIMEOUT = 5;
	private final int HTTP_WRITE_TIMEOUT = 5;

	/**
	 * get请求
	 *
	 * @param context
	 * @param url_
	 * @param params
	 *            不带headers
	 * @param listener
	 */
	public void doGet(Context context, String url_, Map<String, String> params, HandleResultListener listener) {

		String url = url_;
		// The failure paths below call onFailure synchronously on the caller's thread and skip
		// both onStart and onFinish, so onFinish does not follow every onStart-less failure.
		if (Utils.isStrEmpty(url)) {
			DalteDexSDkLoger.w("HttpUtils", "url is empty url_:" + url_);
			listener.onFailure(ResultCode.FAILED_100002.getCode(), ResultCode.FAILED_100002.getMessage());
			return;
		}
		DalteDexSDkLoger.w("HttpUtils", "url:" + url);
		// Checked before onStart, so an offline device gets FAILED_100003 without any request
		// being queued.
		if (!Utils.isNetworkAvailable(context)) {

			DalteDexSDkLoger.w("HttpUtils", "Network connection unavailable");
			listener.onFailure(ResultCode.FAILED_100003.getCode(), ResultCode.FAILED_100003.getMessage());
			return;
		}

		JSONCallback httpCallBack = new JSONCallback(listener);
		// onStart runs here on the calling thread before enqueue; the remaining callbacks come
		// through the main-looper handler.
		httpCallBack.onStart();

		// Parameters are URL-encoded and appended in keySet order, after & when the url already has
		// a query. For example, {a=1, b=2} gives url?a=1&b=2 once the trailing & is dropped.
		if (params != null && params.size() > 0) {
			StringBuffer param = new StringBuffer(url);
			param.append(url.contains("?") ? "&" : "?");
			for (String key : params.keySet()) {
				param.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
			}
			url = param.substring(0, param.length() - 1);
		}

		Request request;
		request = new Request.Builder().url(url).build();
		// enqueue returns at once; JSONCallback receives the outcome on an OkHttp worker thread.
		okHttpClient.newCall(request).enqueue(httpCallBack);
	}

	/**
	 * post请求
	 *
	 * @param context
	 * @param url
	 * @param bodyJSON
	 *            不带headers
	 * @param listener
	 */
	public void doPost(Context context, String url, JSONObject bodyJSON, HandleResultListener listener) {
		// Same preflight as doGet: an empty URL gives FAILED_100002 and no network gives
		// FAILED_100003, both without onStart or onFinish.
		if (Utils.isStrEmpty(url)) {
			DalteDexSDkLoger.w("HttpUtils", "url is empty url_:" + url);
			listener.onFailure(ResultCode.FAILED_100002.getCode(), ResultCode.FAILED_100002.getMessage());
			return;
		}
		DalteDexSDkLoger.w("HttpUtils", "url:" + url);
		if (!Utils.isNetworkAvailable(context)) {

			DalteDexSDkLoger.w("HttpUtils", "Network connection unavailable");
			listener.onFailure(ResultCode.FAILED_100003.getCode(), ResultCode.FAILED_100003.getMessage());
			return;
		}

		JSONCallback httpCallBack = new JSONCallback(listener);
		httpCallBack.onStart();

		// bodyJSON is sent as the JSON request body.
		RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), bodyJSON.toString());
		// No headers are added beyond the interceptor's User-Agent.
		Request request = new Request.Builder()
				.url(url)
				.post(body)
				.build();

		okHttpClient.newCall(request).enqueue(httpCallBack);
	}

	/**
	 * post请求
	 * 
	 * @param context
	 * @param url
	 * @param params
	 *            不带headers
	 * @param listener
	 */
	public void doPost(Context context, String url, Map<String, Object> params, HandleResultListener listener) {
		// Form-encoded variant of doPost, chosen by the Map argument type.
		if (Utils.isStrEmpty(url)) {
			DalteDexSDkLoger.w("HttpUtils", "url is empty url_:" + url);
			listener.onFailure(ResultCode.FAILED_100002.getCode(), ResultCode.FAILED_100002.getMessage());
			return;
		}
		DalteDexSDkLoger.w("HttpUtils", "url:" + url);
		if (!Utils.isNetworkAvailable(context)) {

			DalteDexSDkLoger.w("HttpUtils", "Network connection unavailable");
			listener.onFailure(ResultCode.FAILED_100003.getCode(), ResultCode.FAILED_100003.getMessage());
			return;
		}

		JSONCallback httpCallBack = new JSONCallback(listener);
		httpCallBack.onStart();
		FormBody.Builder builder = new FormBody.Builder();
		// Each entry becomes a form field; null and empty values are sent as empty strings and
		// others through toString, so {amount=6, note=null} posts amount=6&note=.
		for (String key : params.keySet()) {
			if (params.get(key) == null || "".equals(params.get(key))) {
				builder.add(key, "");
			} else {
				builder.add(key, params.get(key).toString());
			}
		}

		DalteDexSDkLoger.w("HttpUtils", "map:" + builder.toString());
		Request request;
		request = new Request.Builder().url(url).post(builder.build()).build();
		okHttpClient.newCall(request).enqueue(httpCallBack);

	}


	/**
	 * post请求
	 *
	 * @param context
	 * @param url
	 * @param bodyJSON
	 *            不带headers
	 * @param listener
	 */
	public void doPost(Context context, String url, String token,JSONObject bodyJSON, HandleResultListener listener) {
		// JSON variant that also authenticates: the token follows the literal prefix BEARER and a
		// space.
		if (Utils.isStrEmpty(url)) {
			DalteDexSDkLoger.w("HttpUtils", "url is empty url_:" + url);
			listener.onFailure(ResultCode.FAILED_100002.getCode(), ResultCode.FAILED_100002.getMessage());
			return;
		}
		DalteDexSDkLoger.w("HttpUtils", "url:" + url);
		if (!Utils.isNetworkAvailable(context)) {

			DalteDexSDkLoger.w("HttpUtils", "Network connection unavailable");
			listener.onFailure(ResultCode.FAILED_100003.getCode(), ResultCode.FAILED_100003.getMessage());
			return;
		}

		JSONCallback httpCallBack = new JSONCallback(listener);
		httpCallBack.onStart();

		RequestBody body = RequestBody.create( MediaType.parse("application/json; charset=utf-8"), bodyJSON.toString());

		Request request;
		// A null token still yields the header value BEARER null, since string concatenation turns
		// null into that text.
		request = new Request.Builder()
				.addHeader("Authorization","BEARER "+token)
				.url(url).post(body).build();
		// Enqueued like the other helpers; the outcome reaches the listener on the main thread
		// through JSONCallback.
		okHttpClient.newCall(request).enqueue(httpCallBack);

	}

}
