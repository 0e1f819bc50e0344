/*
 * Cache error typed as an IOException, so IOException handlers also catch it.
 */
package com.galbedex.sm.db.exception;

import java.io.IOException;

/**
 * 缓存异常类
 */
public class SmCacheException extends IOException {

	public SmCacheException(String msg) {
		super(msg);
	}
}
