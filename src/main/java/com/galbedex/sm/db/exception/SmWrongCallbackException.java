/*
 * Plain checked exception that carries only a message string.
 */
package com.galbedex.sm.db.exception;

public class SmWrongCallbackException extends Exception
{
	public SmWrongCallbackException(String message)
	{
		super(message);
	}
}
