/*
 * Extends the http-request library's request with a loading-dialog flag, which starts out false.
 * It also adds a GET factory that returns this subclass, so callers can set the flag on what they
 * get back.
 */
package com.talvovex.travel.places.network;

import java.util.Map;

/**
 * An HTTP request of the http-request library that also says whether a loading dialog is shown
 * while it runs.
 */
public class HttpRequest extends com.github.kevinsawicki.http.HttpRequest {

	private boolean shouldShowProgressDialog;

	public HttpRequest(CharSequence url, String method) throws HttpRequestException {
		super(url, method);
	}

	/**
	 * A GET request to the URL with the parameters appended as its query, URL-encoded when encode
	 * is true.
	 */
	public static HttpRequest get(CharSequence baseUrl, Map<?, ?> params, boolean encode) {
		// The parameters are appended first, and encoding, when asked for, is applied to the whole
		// URL.
		String url = append(baseUrl, params);
		return new HttpRequest(encode ? encode(url) : url, METHOD_GET);
	}

	public boolean shouldShowProgressDialog() {
		return shouldShowProgressDialog;
	}

	public void setShouldShowProgressDialog(boolean shouldShowProgressDialog) {
		this.shouldShowProgressDialog = shouldShowProgressDialog;
	}
}
