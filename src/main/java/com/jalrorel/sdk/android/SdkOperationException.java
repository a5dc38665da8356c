/*
 * Checked exception adding nothing beyond Exception's message constructors.
 */
package com.jalrorel.sdk.android;

public class SdkOperationException
	extends Exception
{

	public SdkOperationException()
	{
		super();
	}

	public SdkOperationException(String msg)
	{
		super(msg);
	}

}
