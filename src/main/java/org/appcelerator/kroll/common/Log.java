/*
 * Prints to standard error, prefixed with D/ or E/ and the tag, as in "E/tag: msg".
 */
package org.appcelerator.kroll.common;

/**
 * Log lines on the standard error stream, marked with their level and tag.
 */
public class Log
{
	public static void d(String tag, String msg)
	{
		System.err.println("D/" + tag + ": " + msg);
	}

	public static void e(String tag, String msg)
	{
		System.err.println("E/" + tag + ": " + msg);
	}
}
