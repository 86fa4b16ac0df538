package com.selnotor.other;

/**
 * A failed web-service result: its non-zero code and what went wrong.
 */
public class ResultException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int code;

	public ResultException(int code, String message) {
		super(message);
		// WebServiceTask creates this only for a non-zero code.
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
