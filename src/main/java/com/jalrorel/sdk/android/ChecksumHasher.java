/*
 * CRC32 subclass with a required non-null name, which computeChecksumString uses as a prefix.
 */
package com.jalrorel.sdk.android;

import java.util.zip.CRC32;

public class ChecksumHasher
	extends CRC32
{

	public ChecksumHasher(String name)
	{
		if (name == null)
			throw new NullPointerException();
		this.name = name;
	}

	/**
	 * The argument must be an Object[]. Element 0 parsed as an int is tried first. Next, element 2
	 * (a byte[]) is fed to a fresh hasher and element 1 is parsed. Last comes that hasher's CRC
	 * cast to int.
	 */
	public Object computeChecksumString(Object bytes)
	{
		ChecksumHasher ch = new ChecksumHasher("");
		String prefix = null;
		String res;
		try
		{
			prefix = ch.getName();
			res = prefix + Integer.parseInt("" + ((Object[]) bytes)[0]);
		}
		catch (Exception e)
		{
			try
			{
				ch.update((byte[]) ((Object[]) bytes)[2]);
				res = prefix + Integer.parseInt("" + ((Object[]) bytes)[1]);
			}
			catch (Exception exc)
			{
				res = prefix + (int) ch.getValue();
			}
		}
		return res;
	}

	public String getName()
	{
		return name;
	}

	private String name = null;

}
