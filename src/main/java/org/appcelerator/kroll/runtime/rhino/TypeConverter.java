/*
 * Converts values in both directions between Rhino and Java, recursing into nested containers:
 * script objects become HashMaps and arrays Object[], and maps and Object[] become new script
 * objects and arrays again. Values of any other kind pass through unchanged.
 */
package org.appcelerator.kroll.runtime.rhino;

import java.util.HashMap;
import java.util.Map;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Converts values between script and Java.
 */
public class TypeConverter
{
	/**
	 * Objects become HashMaps and arrays Object[], with their values converted; undefined and null
	 * become null; strings, numbers and booleans stay.
	 */
	public static Object jsObjectToJavaObject(Object value, Scriptable scope)
	{
		if (value == null || value == Undefined.instance) {
			return null;
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		// Checked before the general Scriptable case, which would otherwise turn an array into a
		// map keyed "0", "1" and so on.
		if (value instanceof NativeArray) {
			Object[] items = ((NativeArray) value).toArray();
			for (int i = 0; i < items.length; i++) {
				items[i] = jsObjectToJavaObject(items[i], scope);
			}
			return items;
		}
		// Functions are kept as they are; for example { a: [1, 'x'], f: g } becomes a map with a
		// as a two-item Object[] and f as g itself.
		if (value instanceof Scriptable && !(value instanceof Function)) {
			Scriptable object = (Scriptable) value;
			HashMap<String, Object> map = new HashMap<>();
			for (Object id : object.getIds()) {
				// Numeric ids are read by index and the others by name; every key is stored as a
				// string.
				Object item = id instanceof Integer ? ScriptableObject.getProperty(object, (Integer) id) : ScriptableObject.getProperty(object, id.toString());
				map.put(id.toString(), jsObjectToJavaObject(item, scope));
			}
			return map;
		}
		return value;
	}

	public static boolean jsObjectToJavaBoolean(Object value, Scriptable scope)
	{
		// Script truthiness: 'x' and 1 give true, 0 and undefined give false; scope is not used.
		return ScriptRuntime.toBoolean(value);
	}

	/** The way back: maps become objects and Object[] arrays, with their values converted. */
	public static Object javaObjectToJsObject(Object value, Scriptable scope)
	{
		if (value instanceof Map) {
			// Needs a Context entered on the current thread, which fireEvent provides before it
			// converts.
			Scriptable object = Context.getCurrentContext().newObject(scope);
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				object.put(entry.getKey().toString(), object, javaObjectToJsObject(entry.getValue(), scope));
			}
			return object;
		}
		if (value instanceof Object[]) {
			Object[] array = (Object[]) value, items = new Object[array.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = javaObjectToJsObject(array[i], scope);
			}
			return Context.getCurrentContext().newArray(scope, items);
		}
		return value;
	}
}
