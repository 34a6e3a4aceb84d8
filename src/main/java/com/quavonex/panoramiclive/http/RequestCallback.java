/*
 * Receives a request's stages from OKHttp: onBeforeRequest before sending, then onTimeout, onFail
 * or onSuccess, then onComplete.
 */
package com.quavonex.panoramiclive.http;

public interface RequestCallback {

	public final static int TIMEOUT = 30;

	// 请求前
	public void onBeforeRequest(Object data);

	// 超时
	public void onTimeout(Object data);

	// 请求成功
	public void onSuccess(Object data);

	// 请求失败
	public void onFail(Object data);

	// 请求完成
	public void onComplete(Object data);
}
