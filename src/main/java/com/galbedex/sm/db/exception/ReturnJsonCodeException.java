/*
 * Checked exception that holds only a message and adds no fields.
 */
package com.galbedex.sm.db.exception;

public class ReturnJsonCodeException extends Exception {

	public ReturnJsonCodeException(String message)
	{
		super(message);
	}
}
