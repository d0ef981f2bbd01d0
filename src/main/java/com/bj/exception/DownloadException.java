package com.bj.exception;

/**
 * A failed HTTP request or download in CodeUtils.
 */
public class DownloadException extends Exception {

	/**
	 * A fixed id keeps serialized instances readable when the class changes.
	 */
	private static final long serialVersionUID = 1L;

	public DownloadException(String message) {
		super(message);
	}

	public DownloadException(Throwable cause) {
		super(cause);
	}
}
