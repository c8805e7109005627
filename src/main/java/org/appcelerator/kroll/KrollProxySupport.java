/*
 * The Java side of a script object that Proxy forwards to: stored properties, change notices and
 * script event listeners.
 */
package org.appcelerator.kroll;

import org.mozilla.javascript.Function;

/**
 * The Java side of a script object: its stored properties and its event listeners.
 */
public interface KrollProxySupport
{
	Object getProperty(String name);

	void setProperty(String name, Object value);

	void onPropertyChanged(String name, Object value);

	void addEventListener(String name, Function listener);
}
