// Stand-in for xUtils 2's HttpUtils: synchronous and background requests through Apache HttpClient.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;

import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpUtils {

	private final DefaultHttpClient client = new DefaultHttpClient();
	private String charset = "UTF-8";

	/** There is no cache: accepted and ignored. */
	public void configCurrentHttpCacheExpiry(long expiry) {
	}

	/** There is no cache: accepted and ignored. */
	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	/** There is no cache: accepted and ignored. */
	public void configHttpCacheSize(int size) {
	}

	public void configResponseTextCharset(String charset) {
		this.charset = charset;
	}

	public void configSoTimeout(int timeout) {
		HttpConnectionParams.setSoTimeout(client.getParams(), timeout);
	}

	public void configCookieStore(CookieStore cookieStore) {
		client.setCookieStore(cookieStore);
	}

	public HttpClient getHttpClient() {
		return client;
	}

	public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params) throws HttpException {
		try {
			// The method argument is ignored and a POST is always sent, whereas xUtils builds the
			// request for the method given.
			HttpPost request = new HttpPost(url);
			request.setEntity(params.getEntity());
			return new ResponseStream(client.execute(request), charset);
		} catch (IOException e) {
			throw new HttpException(e);
		}
	}

	/** Runs the request on a background thread; the callback runs on the main thread with the body text as result. */
	public <T> void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callBack) {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ResponseStream response = sendSync(method, url, params);
					final int code = response.getStatusCode();
					final String body = response.readString();
					handler.post(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							if (code < 300) {
								callBack.onSuccess(new ResponseInfo<T>((T) body));
							} else {
								callBack.onFailure(new HttpException("HTTP " + code), body);
							}
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e instanceof HttpException ? (HttpException) e : new HttpException(e), e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
