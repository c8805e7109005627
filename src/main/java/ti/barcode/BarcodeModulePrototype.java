/*
 * Exposes the barcode module to Rhino JavaScript: script calls and property accesses on the module
 * object are mapped to numeric ids and forwarded to the BarcodeModule proxy. Name lookups
 * (findPrototypeId, findInstanceIdInfo) turn a string into an id, initPrototypeId registers
 * function objects for those ids, and execIdCall or get/setInstanceIdValue dispatch on them. The
 * first instance of this exact class is kept in a static field and shared as the prototype of
 * later instances until dispose clears it. Methods, fields and instance properties use separate id
 * spaces, each starting at 1.
 */
package ti.barcode;

import java.util.HashMap;

import org.appcelerator.kroll.KrollModulePrototype;
import org.appcelerator.kroll.KrollProxy;
import org.appcelerator.kroll.KrollProxySupport;
import org.appcelerator.kroll.common.Log;
import org.appcelerator.kroll.common.TiConfig;
import org.appcelerator.kroll.runtime.rhino.Proxy;
import org.appcelerator.kroll.runtime.rhino.TypeConverter;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.IdFunctionObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;

/**
 * Rhino prototype for BarcodeModule.
 */
public class BarcodeModulePrototype
	extends KrollModulePrototype
{

	
	public static BarcodeModulePrototype getProxyPrototype()
	{
		return barcodeModulePrototype;
	}
	/**
	 * Clearing the shared instance lets the next constructed BarcodeModulePrototype register
	 * itself again.
	 */
	public static void dispose()
	{
		barcodeModulePrototype = null;
	}
	public BarcodeModulePrototype()
	{
		// The getClass check keeps a subclass instance from becoming the shared prototype, and
		// only the first exact instance is stored.
		if (barcodeModulePrototype == null && getClass().equals(BarcodeModulePrototype.class)) {
			barcodeModulePrototype = this;
		}
		isModule = true;
		// Format constants and content-type constants share overlapping values (FORMAT_UPC_E and
		// TELEPHONE are both 3), so a number alone does not say which group it came from.
		putConst("GEOLOCATION", this, 6);
		putConst("FORMAT_UPC_A", this, 4);
		putConst("FORMAT_UPC_E", this, 3);
		putConst("UNKNOWN", this, 0);
		putConst("FORMAT_QR_CODE", this, 1);
		putConst("TELEPHONE", this, 3);
		putConst("BOOKMARK", this, 9);
		putConst("CONTACT", this, 8);
		putConst("FORMAT_CODE_39", this, 8);
		putConst("WIFI", this, 10);
		putConst("FORMAT_ITF", this, 9);
		putConst("FORMAT_CODE_128", this, 7);
		putConst("CALENDAR", this, 5);
		putConst("FORMAT_EAN_8", this, 5);
		putConst("FORMAT_NONE", this, 0);
		putConst("FORMAT_EAN_13", this, 6);
		putConst("TEXT", this, 4);
		putConst("FORMAT_DATA_MATRIX", this, 2);
		putConst("EMAIL", this, 7);
		putConst("URL", this, 1);
		putConst("SMS", this, 2);
	}
	
	@Override
	public Scriptable getPrototype()
	{
		// Builds the chain instance → shared BarcodeModulePrototype → KrollModulePrototype's
		// prototype, so the shared object never points at itself.
		return this == barcodeModulePrototype ? KrollModulePrototype.getProxyPrototype() : barcodeModulePrototype;
	}
	
	@Override
	protected Class<? extends Proxy> getParent() {
		return KrollModulePrototype.class;
	}
	
	@Override
	protected KrollProxySupport createProxy(String creationUrl, Object[] creationArgs) {
		
		return KrollProxy.createProxy(BarcodeModule.class, getRhinoObject(), creationArgs, creationUrl);
	}

	/**
	 * The options map is optional: with no arguments capture receives null instead of failing.
	 */
	public void capture(Context cx, Scriptable scope, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "capture()");
		}
		// Any Java exception, including a failed cast or conversion, is rethrown by Rhino as a
		// script runtime error so JavaScript callers can catch it.
		try {
			BarcodeModule proxy = (BarcodeModule) ((Proxy) scope).getProxy();
			
			HashMap a0 = (args.length < 1) ? null : (HashMap) TypeConverter.jsObjectToJavaObject(args[0], scope);
			proxy.capture(a0 );
			
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}
	public void setUseLED(Context cx, Scriptable scope, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "setUseLED()");
		}
		try {
			BarcodeModule proxy = (BarcodeModule) ((Proxy) scope).getProxy();
			
			// Unlike capture, a missing argument is rejected here before any conversion.
			if ((args.length < 1)) {
				throw new IllegalArgumentException("setUseLED: Invalid number of arguments. Expected "+1+" but got "+args.length);
			}
			boolean a0;
			// Only a real Boolean is accepted, so a truthy value such as 1 or "true" throws
			// instead of being coerced.
			if ((args.length > 0) && !(args[0] instanceof Boolean)) {
				String errorMsg = "Invalid value, expected type Boolean, got: " + args[0];
				Log.e(TAG, errorMsg);
				throw new IllegalArgumentException(errorMsg);
			}
			a0 = TypeConverter.jsObjectToJavaBoolean(args[0], scope);
			proxy.setUseLED(a0 );
			
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}
	public void cancel(Context cx, Scriptable scope, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "cancel()");
		}
		try {
			BarcodeModule proxy = (BarcodeModule) ((Proxy) scope).getProxy();
			
			proxy.cancel();
			
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}
	public void parse(Context cx, Scriptable scope, Object[] args)
	{
		if (DBG) {
			Log.d(TAG, "parse()");
		}
		try {
			BarcodeModule proxy = (BarcodeModule) ((Proxy) scope).getProxy();
			
			if ((args.length < 1)) {
				throw new IllegalArgumentException("parse: Invalid number of arguments. Expected "+1+" but got "+args.length);
			}
			// parse requires one argument, and a non-map value fails the HashMap cast and surfaces
			// through the catch below.
			HashMap a0 = (HashMap) TypeConverter.jsObjectToJavaObject(args[0], scope);
			proxy.parse(a0 );
			
		} catch (Throwable t) {
			Context.throwAsScriptRuntimeEx(t);
		}
	}
	/**
	 * Reads the live value from the BarcodeModule through its method, while the other instance
	 * properties are read from stored properties.
	 */
	public Boolean getter_useFrontCamera() {
		if (DBG) {
			Log.d(TAG, "get useFrontCamera");
		}
		BarcodeModule proxy = (BarcodeModule) getProxy();

		boolean javaObj = proxy.useFrontCamera();

		return javaObj;
	}

	public void setter_useFrontCamera(Object value) {
		if (DBG) {
			Log.d(TAG, "set useFrontCamera");
		}
		BarcodeModule proxy = (BarcodeModule) getProxy();

		if (!(value instanceof Boolean)) {
			String errorMsg = "Invalid value, expected type Boolean, got: " + value;
			Log.e(TAG, errorMsg);
		}
		boolean javaValue = TypeConverter.jsObjectToJavaBoolean(value, this);

		proxy.setUseFrontCamera(javaValue);
	}
	public void setter_useLED(Object value) {
		if (DBG) {
			Log.d(TAG, "set useLED");
		}
		BarcodeModule proxy = (BarcodeModule) getProxy();

		if (!(value instanceof Boolean)) {
			String errorMsg = "Invalid value, expected type Boolean, got: " + value;
			Log.e(TAG, errorMsg);
		}
		boolean javaValue = TypeConverter.jsObjectToJavaBoolean(value, this);

		proxy.setUseLED(javaValue);
	}
	
	

	
	/**
	 * Must equal the highest prototype id below (Id_parse = 9), since Rhino sizes its method table
	 * from it.
	 */
	public static final int MAX_PROTOTYPE_ID = 9;
	private static final int
		ISTART  = 0,
		Id_constructor  = ISTART + 1,
		Id_getDisplayedMessage  = ISTART + 2,
		Id_setDisplayedMessage  = ISTART + 3,
		Id_getAllowRotation  = ISTART + 4,
		Id_setAllowRotation  = ISTART + 5,
		Id_capture  = ISTART + 6,
		Id_setUseLED  = ISTART + 7,
		Id_cancel  = ISTART + 8,
		Id_parse  = ISTART + 9;

	@Override
	protected int getMaxPrototypeId() {
		return MAX_PROTOTYPE_ID;
	}
	
	/**
	 * Picks a single candidate by name length, and by first letter for lengths 16 and 19, then
	 * confirms with a full comparison. For example "cancel" (length 6) yields 8, while "cancal"
	 * gets the same candidate, fails equals, and returns 0, which means not found.
	 */
	@Override
	protected int findPrototypeId(String s) {
		int c = 0;
		String X= null;
		switch (s.length()) {
			case 5:
				X="parse";
				c = ISTART + Id_parse;
				break;
			case 6:
				X="cancel";
				c = ISTART + Id_cancel;
				break;
			case 7:
				X="capture";
				c = ISTART + Id_capture;
				break;
			case 9:
				X="setUseLED";
				c = ISTART + Id_setUseLED;
				break;
			case 11:
				X="constructor";
				c = ISTART + Id_constructor;
				break;
			case 16:
		// This local is declared in the case 16 branch and reused by case 19, which is legal
		// because a switch body shares one scope.
		int charAt0 = s.charAt(0);
				if (charAt0 == 'g') { 
			X="getAllowRotation";
			c=ISTART + Id_getAllowRotation;
		}
				else if (charAt0 == 's') { 
			X="setAllowRotation";
			c=ISTART + Id_setAllowRotation;
		}
				break;
			case 19:
		charAt0 = s.charAt(0);
				if (charAt0 == 'g') { 
			X="getDisplayedMessage";
			c=ISTART + Id_getDisplayedMessage;
		}
				else if (charAt0 == 's') { 
			X="setDisplayedMessage";
			c=ISTART + Id_setDisplayedMessage;
		}
				break;

		}
		// X!=s is a fast identity check, and equals handles strings that are equal but are
		// different objects.
		if (X!=null && X!=s && !X.equals(s)) c = 0;
	
		return c;
	}
	@Override
	protected void initPrototypeId(int id) {
		// Each id is paired with its script-visible name and declared arity. Ids not handled here
		// go to the superclass so the inherited prototype methods stay registered.
		String s;
		int arity;
		switch (id) {
			case ISTART + Id_capture:
				arity = 1;
				s = "capture";
				break;
			case ISTART + Id_setUseLED:
				arity = 1;
				s = "setUseLED";
				break;
			case ISTART + Id_cancel:
				arity = 0;
				s = "cancel";
				break;
			case ISTART + Id_parse:
				arity = 1;
				s = "parse";
				break;

			case ISTART + Id_constructor: {
				arity=0;
				s="constructor";
				break;
			}
			case ISTART + Id_getDisplayedMessage:
				arity=0;
				s="getDisplayedMessage";
				break;				
			case ISTART + Id_setDisplayedMessage:
				arity=1;
				s="setDisplayedMessage";
				break;				
			case ISTART + Id_getAllowRotation:
				arity=0;
				s="getAllowRotation";
				break;				
			case ISTART + Id_setAllowRotation:
				arity=1;
				s="setAllowRotation";
				break;								
			default:
				super.initPrototypeId(id);
				return;
		}
		initPrototypeMethod(CLASS_TAG, id, s, arity);
	}

	@Override
	public Object execIdCall(IdFunctionObject f, Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		
		Object result = null;
		// Calls whose function was registered under another class tag belong to the superclass and
		// are passed up unchanged.
		if (!f.hasTag(CLASS_TAG)) {
			result = super.execIdCall(f, cx, scope, thisObj, args);
		} else {
			// walk up to the nearest BarcodeModulePrototype
			while (thisObj != null && !(thisObj instanceof BarcodeModulePrototype)) {
				thisObj = thisObj.getPrototype();
			}
			BarcodeModulePrototype proxy = (BarcodeModulePrototype)thisObj;

			int id = f.methodId();

			switch(id) {
				case ISTART + Id_constructor: {
					
					result = jsConstructor(scope, args);
					break;
				}
				case ISTART + Id_capture:
				{
					capture(cx, thisObj, args);
					result = Undefined.instance;
					break;
				}
				case ISTART + Id_setUseLED:
				{
					setUseLED(cx, thisObj, args);
					result = Undefined.instance;
					break;
				}
				case ISTART + Id_cancel:
				{
					cancel(cx, thisObj, args);
					result = Undefined.instance;
					break;
				}
				case ISTART + Id_parse:
				{
					parse(cx, thisObj, args);
					result = Undefined.instance;
					break;
				}

				// The displayedMessage and allowRotation accessors work only on stored properties
				// and do not call into BarcodeModule, and each setter also fires
				// onPropertyChanged.
				case ISTART + Id_getDisplayedMessage: {
					result = proxy.getProperty("displayedMessage");
					break;
				}
				case ISTART + Id_setDisplayedMessage: {
					proxy.setProperty("displayedMessage", args[0]);
					proxy.onPropertyChanged("displayedMessage", args[0]);
					result = Undefined.instance;
					break;
				}
				case ISTART + Id_getAllowRotation: {
					result = proxy.getProperty("allowRotation");
					break;
				}
				case ISTART + Id_setAllowRotation: {
					proxy.setProperty("allowRotation", args[0]);
					proxy.onPropertyChanged("allowRotation", args[0]);
					result = Undefined.instance;
					break;
				}
				default:
					// Reached only for an id with this class tag that no case handles.
					throw new IllegalArgumentException(String.valueOf(id));
			}
		}

		return result;
	}
	
	private static BarcodeModulePrototype barcodeModulePrototype;

	private static final String CLASS_TAG = "BarcodeModule";
	private static final boolean DBG = TiConfig.LOGD;
	private static final String TAG = "BarcodeModulePrototype";
	
	/**
	 * Instance property ids 1–4 are a separate numbering from the prototype method ids, so
	 * useFrontCamera and constructor both use 1 without clashing.
	 */
	public static final int
		MAX_INSTANCE_ID = 4;
	private static final int
		Id_useFrontCamera  = ISTART + 1,
		Id_useLED  = ISTART + 2,
		Id_displayedMessage  = ISTART + 3,
		Id_allowRotation  = ISTART + 4;

	@Override
	protected int getMaxInstanceId() {
		return MAX_INSTANCE_ID;
	}
	@Override
	protected int findInstanceIdInfo(String s) {
		int c = 0;
		String X= null;
		switch (s.length()) {
			case 6:
				X="useLED";
				c = ISTART + Id_useLED;
				break;
			case 13:
				X="allowRotation";
				c = ISTART + Id_allowRotation;
				break;
			case 14:
				X="useFrontCamera";
				c = ISTART + Id_useFrontCamera;
				break;
			case 16:
				X="displayedMessage";
				c = ISTART + Id_displayedMessage;
				break;

		}
		// Same length-then-equals check as findPrototypeId: "useLED" gives 2, while "useLEX"
		// resets to 0 and returns early.
		if (X!=null && X!=s && !X.equals(s)) c = 0;
		if (c==0) return c;
		// Attaches the PERMANENT attribute to the id, so scripts cannot delete these properties.
		return instanceIdInfo(PERMANENT, c);
	}
	@Override
	protected String getInstanceIdName(int id) {
		// ISTART is 0, so id - ISTART is the same as id.
		switch (id - ISTART) {
			case 	Id_useFrontCamera: return "useFrontCamera";
			case 	Id_useLED: return "useLED";
			case 	Id_displayedMessage: return "displayedMessage";
			case 	Id_allowRotation: return "allowRotation";
		}
		throw new IllegalArgumentException(String.valueOf(id));
	}

	@Override
	protected Object getInstanceIdValue(int id, Scriptable withScriptable) {
		// Defaults to this prototype when no BarcodeModulePrototype is found up the chain of
		// withScriptable.
		BarcodeModulePrototype proxy = this;
		while (withScriptable != null && !(withScriptable instanceof BarcodeModulePrototype)) {
			withScriptable = withScriptable.getPrototype();
		}
		if (withScriptable instanceof BarcodeModulePrototype) {
			proxy = (BarcodeModulePrototype)withScriptable;
		}

		switch(id) {
			case ISTART + Id_useFrontCamera: {
				return proxy.getter_useFrontCamera();
			}
			case ISTART + Id_useLED: {
				return proxy.getProperty("useLED");
			}
			case ISTART + Id_displayedMessage: {
				return proxy.getProperty("displayedMessage");
			}
			case ISTART + Id_allowRotation: {
				return proxy.getProperty("allowRotation");
			}
			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
	}

	@Override
	protected void setInstanceIdValue(int id, Scriptable withScriptable, Object value) {
		BarcodeModulePrototype proxy = this;
		while (withScriptable != null && !(withScriptable instanceof BarcodeModulePrototype)) {
			withScriptable = withScriptable.getPrototype();
		}
		if (withScriptable instanceof BarcodeModulePrototype) {
			proxy = (BarcodeModulePrototype)withScriptable;
		}

		// useFrontCamera and useLED go through setters that convert the value to boolean and pass
		// it to BarcodeModule. The other two are stored as given and reported to
		// onPropertyChanged.
		switch(id) {
			case ISTART + Id_useFrontCamera: {
				proxy.setter_useFrontCamera(value);
				break;
			}
			case ISTART + Id_useLED: {
				proxy.setter_useLED(value);
				break;
			}
			case ISTART + Id_displayedMessage: {
				proxy.setProperty("displayedMessage", value);
				proxy.onPropertyChanged("displayedMessage", value);
				break;
			}
			case ISTART + Id_allowRotation: {
				proxy.setProperty("allowRotation", value);
				proxy.onPropertyChanged("allowRotation", value);
				break;
			}

			default:
				throw new IllegalArgumentException(String.valueOf(id));
		}
	}
	
	@Override
	public String getClassName() {
		// Matches CLASS_TAG, the tag that execIdCall checks.
		return "BarcodeModule";
	}
}
