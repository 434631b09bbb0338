/*
 * Carries a result code out of HttpTransfer: 3 for a cancel, or the failing HTTP status.
 */
package com.melrelix.android.net;

class HttpResponseException extends Exception {
	final HttpTransfer transfer;
	private int code = 200;

	public HttpResponseException(HttpTransfer transfer, int code) {
		super();
		this.transfer = transfer;
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
