package com.jalrorel.sdk.android;

/**
 * A toolkit item with a name, to find it by (ComponentHelper.findByName).
 */
public class NamedItem {

	/**
	 * Not final and not set here, so it starts null until assigned.
	 */
	public String name;
}
