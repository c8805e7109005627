/*
 * Holds a script object's Java-side state: a property map filled from its creation dictionary, and
 * per-event lists of script listener functions. createProxy binds each instance to its Rhino
 * object, which fireEvent uses as the listeners' this and as the source of their global scope.
 */
package org.appcelerator.kroll;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * The Java proxy behind a script object: its stored properties, and the events it fires to the
 * script's listeners.
 */
public class KrollProxy implements KrollProxySupport
{
	private final HashMap<String, Object> properties = new HashMap<>();
	private final HashMap<String, List<Function>> listeners = new HashMap<>();
	protected Scriptable rhinoObject;

	/**
	 * Makes an instance of cls bound to its Rhino object. A first creation argument that is a
	 * dictionary sets its properties.
	 */
	@SuppressWarnings("unchecked")
	public static KrollProxy createProxy(Class<? extends KrollProxy> cls, Scriptable rhinoObject, Object[] creationArgs, String creationUrl)
	{
		KrollProxy proxy;
		try {
			proxy = cls.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			// cls needs a reachable no-argument constructor; a failure becomes an
			// IllegalArgumentException naming the class.
			throw new IllegalArgumentException(cls.getName(), e);
		}
		proxy.rhinoObject = rhinoObject;
		Object dict = creationArgs.length > 0 ? TypeConverter.jsObjectToJavaObject(creationArgs[0], rhinoObject) : null;
		// Only a plain script object converts to a HashMap, so new BarcodeModule({
		// displayedMessage: 'd' }) stores displayedMessage as "d", while an array or string first
		// argument is ignored.
		if (dict instanceof HashMap) {
			proxy.properties.putAll((HashMap<String, Object>) dict);
		}
		return proxy;
	}

	public Object getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, Object value)
	{
		properties.put(name, value);
	}

	/** Told after a script sets a property; a proxy that acts on one at once overrides it. */
	public void onPropertyChanged(String name, Object value)
	{
	}

	public void addEventListener(String name, Function listener)
	{
		// Duplicates are kept and each is called; the copy-on-write list lets a listener register
		// more listeners while fireEvent iterates.
		listeners.computeIfAbsent(name, k -> new CopyOnWriteArrayList<>()).add(listener);
	}

	/** Calls the script's listeners for name with one event object made from data. */
	public void fireEvent(String name, Object data)
	{
		List<Function> called = listeners.get(name);
		if (called == null) {
			return;
		}
		// an event from another thread enters a Context of its own there
		Context cx = Context.enter();
		try {
			Scriptable scope = ScriptableObject.getTopLevelScope(rhinoObject);
			Object event = TypeConverter.javaObjectToJsObject(data, scope);
			// The event object is converted once and shared by all listeners, called in
			// registration order; one that throws skips the rest, and the finally still exits the
			// Context.
			for (Function listener : called) {
				listener.call(cx, scope, rhinoObject, new Object[] { event });
			}
		} finally {
			Context.exit();
		}
	}
}
