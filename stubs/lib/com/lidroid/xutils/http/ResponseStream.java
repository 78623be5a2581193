// Stand-in for xUtils 2's ResponseStream: the status and body text of a finished request.
package com.lidroid.xutils.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class ResponseStream {

	private final HttpResponse response;
	private final String charset;

	public ResponseStream(HttpResponse response, String charset) {
		this.response = response;
		this.charset = charset;
	}

	public int getStatusCode() {
		return response.getStatusLine().getStatusCode();
	}

	public String readString() throws IOException {
		return EntityUtils.toString(response.getEntity(), charset);
	}
}
