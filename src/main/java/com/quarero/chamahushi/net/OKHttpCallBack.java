/*
 * Callback pair for a request's outcome: response text on success, or a code with text on failure.
 */
package com.quarero.chamahushi.net;

public interface OKHttpCallBack {
	void onSucess(String response);
	void onFail(int code, String response);
}
