package com.daltedex.network.callback;

/**
 * Receives the stages of one network request: start, success or failure, and finish.
 */
public interface HandleResultListener {
	/** 开始操作 */
	void onStart();

	/** 操作成功 */
	void onSuccess(String target);

	/**
	 * 操作失败
	 * 
	 * @param err_code
	 *            错误码
	 * @param err_msg
	 *            解析msg
	 */
	void onFailure(int err_code, Object err_msg);

	/**
	 * 操作结束
	 */
	void onFinish();

}
