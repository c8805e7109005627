/*
 * Gives every script object whose prototype chain reaches a Kroll module the method
 * addEventListener(name, listener), which hands the listener to the Java proxy of the nearest
 * Proxy in that chain. One shared instance, made lazily by getProxyPrototype, serves as that
 * prototype; findPrototypeId, initPrototypeId and execIdCall are the Rhino id hooks that name,
 * create and run the method.
 */
package org.appcelerator.kroll;

import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Rhino prototype for Kroll modules, to which module prototypes chain. Its methods give scripts
 * addEventListener.
 */
public class KrollModulePrototype
	extends Proxy
{
	public static KrollModulePrototype getProxyPrototype()
	{
		if (krollModulePrototype == null) {
			krollModulePrototype = new KrollModulePrototype();
			// Made and activated on the first call only, then shared by every later caller.
			krollModulePrototype.activatePrototypeMap(krollModulePrototype.getMaxPrototypeId());
		}
		return krollModulePrototype;
	}

	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) {
		return KrollProxy.createProxy(KrollProxy.class, getRhinoObject(), creationArgs, creationUrl);
	}

	public static final int MAX_PROTOTYPE_ID = 1;
	private static final int Id_addEventListener = 1;

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}

	@Override
	protected int findPrototypeId(String s) {
		return "addEventListener".equals(s) ? Id_addEventListener : 0;
	}

	@Override
	protected void initPrototypeId(int id) {
		if (id != Id_addEventListener) {
			throw new IllegalArgumentException(String.valueOf(id));
		}
		initPrototypeMethod(CLASS_TAG, id, "addEventListener", 2);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		// The tag given to initPrototypeMethod marks this class's own functions; any other id call
		// goes to the superclass.
		if (!f.hasTag(CLASS_TAG)) {
			return super.execIdCall(f, cx, scope, thisObj, args);
		}
		// walk up to the nearest object backed by a Java proxy
		while (thisObj != null && !(thisObj instanceof Proxy)) {
			thisObj = thisObj.getPrototype();
		}
		((Proxy) thisObj).getProxy().addEventListener(ScriptRuntime.toString(args, 0), (Function) args[1]);
		return Undefined.instance;
	}

	private static KrollModulePrototype krollModulePrototype;

	private static final String CLASS_TAG = "KrollModule";

	@Override
	public String getClassName() {
		return "KrollModule";
	}
}
