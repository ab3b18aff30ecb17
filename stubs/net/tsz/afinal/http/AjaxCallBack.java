/*
 * Stand-in for the afinal library's AjaxCallBack (net.tsz.afinal.http), written for this project: the
 * callbacks of a FinalHttp request, all called on the main thread; the app overrides what it needs.
 */
package net.tsz.afinal.http;

public abstract class AjaxCallBack<T> {
	/** Called first, before the request's other callbacks. */
	public void onStart() {
	}

	/** Download progress: count = total bytes (always > 0), current = bytes written so far. */
	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	/** errorNo is the HTTP status of a non-2xx answer, 0 when no answer came (I/O error). */
	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
