/*
 * Stand-in for the afinal library's FinalHttp (net.tsz.afinal), written for this project: only the
 * members the app calls. Requests go over java.net.HttpURLConnection (which honours the
 * http.proxyHost/http.proxyPort settings), each on its own thread; the AjaxCallBack calls are posted
 * to the main thread (see HttpHandler).
 */
package net.tsz.afinal;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import net.tsz.afinal.http.HttpHandler;

public class FinalHttp {
	private String charset = "utf-8";
	private int timeout = 15 * 1000;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	/** Charset of the posted params and of the answer's body. */
	public void configCharset(String charSet) {
		charset = charSet;
	}

	/** Connect and read timeout, in milliseconds. */
	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void addHeader(String header, String value) {
		headers.put(header, value);
	}

	/** POSTs the params (form-urlencoded, or multipart/form-data when a File is put); onSuccess gets the body as a String. */
	@SuppressWarnings("unchecked")
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		new HttpHandler<Object>(url, params, null, (AjaxCallBack<Object>) callBack, charset, timeout, headers).start();
	}

	/** GETs url into the file target, with onLoading(total, done) as bytes arrive; onSuccess gets the File. */
	public HttpHandler<File> download(String url, String target, AjaxCallBack<File> callBack) {
		HttpHandler<File> handler = new HttpHandler<File>(url, null, target, callBack, charset, timeout, headers);
		handler.start();
		return handler;
	}
}
