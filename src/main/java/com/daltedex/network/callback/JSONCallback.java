/*
 * Adapts OkHttp's background-thread Callback to a HandleResultListener whose result methods run on
 * the main thread. The caller invokes onStart synchronously before enqueueing; each outcome then
 * posts one Runnable that calls onFailure or onSuccess followed by onFinish. Transport errors map
 * to FAILED_100000, an HTTP 200 with a blank body to FAILED_100001, and any other status passes
 * the status code and raw body text as the failure.
 */
package com.daltedex.network.callback;

import android.os.Handler;
import android.os.Looper;

import com.daltedex.network.error.ResultCode;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class JSONCallback implements Callback {

	private HandleResultListener mListener;
	private Handler mUITransHandler;
	private final String TAG = "JSONCallback";

	public JSONCallback(HandleResultListener listener) {
		mListener = listener;

		// Bound to the main looper so listener calls run on the UI thread, whichever OkHttp thread
		// delivers the result.
		mUITransHandler = new Handler(Looper.getMainLooper());
	}

	public void onStart() {
		mListener.onStart();
	}

	@Override
	public void onFailure(Call call, final IOException e) {
		runOnMainThread(new Runnable() {
			@Override
			public void run() {
				mListener.onFailure(ResultCode.FAILED_100000.getCode(),
						ResultCode.FAILED_100000.getMessage() + e.getMessage());
				mListener.onFinish();
			}
		});
	}

	@Override
	public void onResponse(Call call, Response response) throws IOException {
		// Code and body are copied into finals here because the posted Runnable runs later, after
		// the body has been closed.
		final int code = response.code();
		final String result = response.body().string();
		if (response.body() != null) {
			response.body().close();
		}
		if (code == HttpURLConnection.HTTP_OK) {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					if (result == null || "".equals(result.trim())) {
						mListener.onFailure(ResultCode.FAILED_100001.getCode(),
								ResultCode.FAILED_100001.getMessage());
						mListener.onFinish();
					} else {
						mListener.onSuccess(result);
						mListener.onFinish();
					}
				}
			});

		} else {
			runOnMainThread(new Runnable() {
				@Override
				public void run() {
					mListener.onFailure(code, result);
					mListener.onFinish();
				}
			});
		}
	}

	private void runOnMainThread(Runnable runnable) {

		if (mUITransHandler != null) {
			mUITransHandler.post(runnable);
		}
	}

}
