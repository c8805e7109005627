package org.appcelerator.kroll.common;

/**
 * Runtime settings.
 */
public class TiConfig
{
	/** Whether debug logs are on: the system property ti.logd. */
	public static final boolean LOGD = Boolean.getBoolean("ti.logd");
}
