package com.jalrorel.sdk.android;

public class SdkException3 extends Exception
{
	public SdkException3()
	{
		
	}
	
    public SdkException3(final String s) {
        super(s);
    }
}
