/*
 * Checked exception that carries a message, a cause, or both, plus an optional integer status code
 * that callers read back through getStatusCode.
 */
package com.galbedex.sm.db.exception;

/**
 * 报错异常类，可携带状态码
 */
public class BearException extends Exception {
	private static final long serialVersionUID = -2623309261327598087L;
	/**
	 * 状态码，未设置时为 -1
	 */
	private int statusCode = -1;

	 //////////////////////////////////////////////构造方法///////////////////////////////////////////////////////

	public BearException(Exception e) {
		// Only the two constructors that take a statusCode set it; this one and the message-only
		// and message-plus-cause forms leave it at -1.
		super(e);
	}

	public BearException(String msg) {
		super(msg);
	}

	public BearException(String msg, int statusCode) {
		super(msg);
		this.statusCode = statusCode;
	}

	public BearException(String msg, Exception cause) {
		super(msg, cause);
	}

	public BearException(String msg, Exception cause, int statusCode) {
		super(msg, cause);
		this.statusCode = statusCode;
	}
	
	 //////////////////////////////////////////////Getter///////////////////////////////////////////////////////
	public int getStatusCode() {
		return statusCode;
	}
}
