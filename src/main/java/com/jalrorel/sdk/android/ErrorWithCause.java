/*
 * Checked exception holding a message and a Host, stored apart from getCause().
 */
package com.jalrorel.sdk.android;

class ErrorWithCause
	extends Exception
{

	public ErrorWithCause(Host cause, String msg)
	{
		super(msg);
		this.cause = cause;
	}

	final Host cause;

}
