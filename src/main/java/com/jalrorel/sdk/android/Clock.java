package com.jalrorel.sdk.android;

public interface Clock extends Source
{
	public long getTimestamp();
}
