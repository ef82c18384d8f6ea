/*
 * Checked exception that carries only a detail message describing a failed request.
 */
package com.quavovo.hsing.error;

public class RequestException extends Exception {
	private static final long serialVersionUID = 1L;

	public RequestException(String detailMsg) {
		super(detailMsg);
	}
}
