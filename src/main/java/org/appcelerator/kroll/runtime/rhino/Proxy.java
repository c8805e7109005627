/*
 * Backs a Rhino object with a KrollProxySupport: jsConstructor makes a fresh instance of the
 * runtime subclass and has it create its proxy, and getProperty, setProperty and onPropertyChanged
 * convert values with TypeConverter on the way to and from that proxy. Subclasses that declare
 * instance ids override the three-argument getInstanceIdValue and setInstanceIdValue, which
 * receive the object the lookup started from rather than this.
 */
package org.appcelerator.kroll.runtime.rhino;

import org.appcelerator.kroll.KrollProxySupport;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdScriptableObject;
import org.mozilla.javascript.Scriptable;

/**
 * The Rhino side of a script object backed by a Java proxy. Reads and writes of its instance
 * properties go through getInstanceIdValue and setInstanceIdValue, with the object that the lookup
 * started from.
 */
public abstract class Proxy
	extends IdScriptableObject
{
	protected boolean isModule;
	private KrollProxySupport proxy;

	/** The Java proxy behind this object. */
	public KrollProxySupport getProxy()
	{
		return proxy;
	}

	public Scriptable getRhinoObject()
	{
		return this;
	}

	/** The prototype class that this one chains to. */
	protected Class<? extends Proxy> getParent()
	{
		return null;
	}

	protected abstract KrollProxySupport createProxy(String creationUrl, Object[] creationArgs);

	/** The size of the prototype map that makes the shared prototype's methods reachable. */
	protected abstract int getMaxPrototypeId();

	/** What new calls: a new object of this class, its Java proxy made by createProxy. */
	protected Scriptable jsConstructor(Scriptable scope, Object[] args)
	{
		Proxy object;
		try {
			// Every subclass needs a no-argument constructor; a reflection failure is rethrown as
			// a script runtime exception.
			object = getClass().getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw Context.throwAsScriptRuntimeEx(e);
		}
		// The creation URL is always null here; args are the arguments the script passed to new.
		object.proxy = object.createProxy(null, args);
		return object;
	}

	/** A stored property of the Java proxy, as a script value. */
	public Object getProperty(String name)
	{
		return TypeConverter.javaObjectToJsObject(proxy.getProperty(name), this);
	}

	public void setProperty(String name, Object value)
	{
		proxy.setProperty(name, TypeConverter.jsObjectToJavaObject(value, this));
	}

	public void onPropertyChanged(String name, Object value)
	{
		proxy.onPropertyChanged(name, TypeConverter.jsObjectToJavaObject(value, this));
	}

	protected Object getInstanceIdValue(int id, Scriptable withScriptable)
	{
		// A subclass that declares instance ids must override this, since the base throws for any
		// id.
		throw new IllegalArgumentException(String.valueOf(id));
	}

	protected void setInstanceIdValue(int id, Scriptable withScriptable, Object value)
	{
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	protected Object getInstanceIdValue(int id)
	{
		return getInstanceIdValue(id, this);
	}

	@Override
	protected void setInstanceIdValue(int id, Object value)
	{
		setInstanceIdValue(id, this, value);
	}

	@Override
	public Object get(String name, Scriptable start)
	{
		int info = findInstanceIdInfo(name);
		// findInstanceIdInfo packs the attributes above the id, so the low 16 bits give the id; 0
		// means no instance id, and the normal slot lookup runs.
		return info == 0 ? super.get(name, start) : getInstanceIdValue(info & 0xFFFF, start);
	}

	@Override
	public void put(String name, Scriptable start, Object value)
	{
		int info = findInstanceIdInfo(name);
		if (info == 0) {
			super.put(name, start, value);
		} else {
			setInstanceIdValue(info & 0xFFFF, start, value);
		}
	}
}
