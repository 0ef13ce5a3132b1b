/*
 * Builds OkHttp clients with 15-second timeouts and an optional interceptor. Static helpers turn a
 * URL plus a map of values into a GET, a form POST or DELETE, a multipart upload, or the token
 * request. Every request goes through enqueue, which runs on OkHttp's threads, reads the whole
 * body, and then hands the result to a single static main-looper Handler. The helpers keep no
 * state apart from that Handler, so they can be called in any order from any thread.
 */
package com.quarero.chamahushi.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends the app's requests. The body of a 2xx answer goes to onSucess; any other status goes to
 * onFail with the "message" of the JSON body (or the body itself), and a network error to
 * onFail(-1, "网络连接失败"). Both are delivered on the main thread.
 */
public class OKHttpHelper {

	/**
	 * Bound to the main looper when the class loads. Every success and failure callback is posted
	 * through it.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Unlike the helpers, this is an instance method, and each call builds a new client. A null
	 * interceptor is simply skipped.
	 */
	public OkHttpClient build(Interceptor interceptor) {
		OkHttpClient.Builder builder = new OkHttpClient.Builder()
				.connectTimeout(15, TimeUnit.SECONDS)
				.readTimeout(15, TimeUnit.SECONDS)
				.writeTimeout(15, TimeUnit.SECONDS);
		if (interceptor != null) {
			builder.addInterceptor(interceptor);
		}
		return builder.build();
	}

	/**
	 * Sends no body, so any query has to be in the url already.
	 */
	public static void get(OkHttpClient client, String url, OKHttpCallBack callBack) {
		Request request = new Request.Builder().url(url).get().build();
		enqueue(client, request, callBack);
	}

	/**
	 * Sends the map as a url-encoded form. A null map gives an empty form.
	 */
	public static void post(OkHttpClient client, String url, HashMap<String, Object> params, OKHttpCallBack callBack) {
		Request request = new Request.Builder().url(url).post(formBody(params)).build();
		enqueue(client, request, callBack);
	}

	/**
	 * Sends the same kind of form body as post, using the DELETE method.
	 */
	public static void delete(OkHttpClient client, String url, HashMap<String, Object> params, OKHttpCallBack callBack) {
		Request request = new Request.Builder().url(url).delete(formBody(params)).build();
		enqueue(client, request, callBack);
	}

	public static void post_file(OkHttpClient client, String url, HashMap<String, Object> params, File file, OKHttpCallBack callBack) {
		// The other values become text parts, and the file goes last under the part name "file",
		// typed by its extension.
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		builder.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse(contentType(file)), file));
		Request request = new Request.Builder().url(url).post(builder.build()).build();
		enqueue(client, request, callBack);
	}

	/**
	 * Asks the server for the user's IM token; the app key and secret go in the headers.
	 */
	public static void getToken(OkHttpClient client, String appKey, String appSecret, HashMap<String, String> params, OKHttpCallBack callBack) {
		// Posts to HttpRequestHelper.URL + "user/getToken" with the key and secret as headers. The
		// String map is copied into an Object map so formBody can reuse it, and null params give
		// an empty form.
		Request request = new Request.Builder().url(HttpRequestHelper.URL + "user/getToken")
				.header("App-Key", appKey)
				.header("App-Secret", appSecret)
				.post(formBody(params == null ? null : new HashMap<String, Object>(params)))
				.build();
		enqueue(client, request, callBack);
	}

	/**
	 * Each value becomes String.valueOf(value), so a null value is sent as the text "null" and a
	 * number like 12 as "12".
	 */
	private static FormBody formBody(HashMap<String, Object> params) {
		FormBody.Builder builder = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				builder.add(entry.getKey(), String.valueOf(entry.getValue()));
			}
		}
		return builder.build();
	}

	/**
	 * The match ignores case, so "Photo.PNG" gives image/png. Anything other than .png or .gif,
	 * such as "a.webp", is sent as image/jpeg.
	 */
	private static String contentType(File file) {
		String name = file.getName().toLowerCase();
		if (name.endsWith(".png")) {
			return "image/png";
		} else if (name.endsWith(".gif")) {
			return "image/gif";
		}
		return "image/jpeg";
	}

	private static void enqueue(OkHttpClient client, Request request, final OKHttpCallBack callBack) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Timeouts and lost connections arrive here and are reported with code -1 and a
				// fixed message.
				fail(callBack, -1, "网络连接失败");
			}

			@Override
			public void onResponse(Call call, Response response) {
				final int code = response.code();
				final String body;
				try {
					// The body can be read only once, so it is read here on the background thread.
					// A missing body counts as an empty string.
					body = response.body() == null ? "" : response.body().string();
				} catch (IOException e) {
					fail(callBack, -1, "网络连接失败");
					return;
				} finally {
					// Closes the response even when reading fails. code was taken beforehand, and
					// isSuccessful below still works after closing.
					response.close();
				}
				// isSuccessful covers status codes 200 to 299. The raw body, JSON or not, goes to
				// onSucess.
				if (response.isSuccessful()) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSucess(body);
						}
					});
				} else {
					// Any other status passes its real code with the extracted message, for
					// example 401 together with the server's text.
					fail(callBack, code, message(body));
				}
			}
		});
	}

	/**
	 * A body of {"message":"x"} yields "x". A body of {"message":""}, or a non-JSON body such as
	 * "oops", is returned whole.
	 */
	private static String message(String body) {
		try {
			String message = new JSONObject(body).optString("message");
			if (!TextUtils.isEmpty(message)) {
				return message;
			}
		} catch (Exception e) {
			// not JSON: the body itself is the message
		}
		return body;
	}

	/**
	 * Posts to the main thread so the callback can touch views. The code and message are captured
	 * as final values for the Runnable.
	 */
	private static void fail(final OKHttpCallBack callBack, final int code, final String message) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBack.onFail(code, message);
			}
		});
	}
}
