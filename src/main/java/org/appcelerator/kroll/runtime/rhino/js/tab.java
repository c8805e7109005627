/*
 * Defines a module that patches Tab.prototype so that opening a tab links a window to it and
 * closing the tab unlinks it. Running the script (id 0) returns a module wrapper (id 1). Calling
 * that wrapper puts a bootstrap function (id 2) on exports. Calling bootstrap with Titanium
 * replaces Tab.prototype.open and close with the functions of id 3 and id 4. Each instance is a
 * tab object whose id picks the body that call runs and the metadata that the getters return.
 */
package org.appcelerator.kroll.runtime.rhino.js;

import org.appcelerator.kroll.runtime.rhino.KrollScriptRunner;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Compiled Rhino script for the tab module.
 */

public class tab extends NativeFunction implements Script{

	/**
	 * Every nested function copies dcp from the function that creates it, so the wrapper,
	 * bootstrap, open and close all point back to the instance that ran the script.
	 */
	private tab dcp;

	// selects which function of the script this instance stands for (0 is the script itself)
	private int id;
	    
	    /**
	     * Module wrapper body: it creates bootstrap and attaches it to exports, then returns
	     * exports.
	     */
	    private static Object _c_anonymous_1(tab fn,Context cx,Scriptable _scope,Scriptable _thisObj,Object[] args)
	    {
	        // An activation scope is built from the wrapper's declared parameters so that names
	        // such as exports resolve by lookup. The finally block leaves this scope even if a
	        // step throws.
	        Scriptable scope = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args);
	        ScriptRuntime.enterActivationFunction(cx, scope);
	        try{
	    Object exports = ScriptRuntime.name(cx, scope, "exports");

	    // bootstrap is created in this activation scope, so its own name lookups fall back to the
	    // wrapper's parameters.
	    tab bootstrap = new tab(scope, cx, 2);
	    bootstrap.dcp = fn.dcp;
	    ScriptRuntime.setObjectProp(exports, "bootstrap", bootstrap, cx);

	    return ScriptRuntime.name(cx, scope, "exports");
	    	        } finally {
	    ScriptRuntime.exitActivationFunction(cx);
	          }
	    }
    

    /**
     * Bootstrap body: it takes Titanium as its single parameter and rewrites the open and close
     * methods of the Tab prototype.
     */
    private static Object _c_anonymous_2(tab fn,Context cx,Scriptable _scope,Scriptable _thisObj,Object[] args)
    {
        Scriptable scope = ScriptRuntime.createFunctionActivation(fn, fn.getParentScope(), args);
        ScriptRuntime.enterActivationFunction(cx, scope);
        try{
	    // Binds the local Tab to the Tab property of an object read from Titanium. Every later
	    // step reaches the prototype through this binding.
	    ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "Tab"), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Titanium"), "", cx, scope), "Tab", cx, scope), cx, scope, "Tab");
	    ScriptRuntime.setName(ScriptRuntime.bind(cx, scope, "tabOpen"), ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Tab"), "prototype", cx, scope), "open", cx, scope), cx, scope, "tabOpen");

	    Object openPrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Tab"), "prototype", cx, scope);
	    tab open = new tab(scope, cx, 3);
	    open.dcp = fn.dcp;
	    ScriptRuntime.setObjectProp(openPrototype, "open", open, cx);

	    Object closePrototype = ScriptRuntime.getObjectProp(ScriptRuntime.name(cx, scope, "Tab"), "prototype", cx, scope);
	    tab close = new tab(scope, cx, 4);
	    close.dcp = fn.dcp;
	    ScriptRuntime.setObjectProp(closePrototype, "close", close, cx);

	    return Undefined.instance;
	        } finally {
	    ScriptRuntime.exitActivationFunction(cx);
	          }
	    }
    

    /**
     * Replacement open(window, options). It runs without its own activation scope and reads
     * arguments by position.
     */
    private static Object _c_anonymous_3(tab fn,Context cx,Scriptable _scope,Scriptable _thisObj,Object[] args)
    {
	    Scriptable parentScope = fn.getParentScope();
	    Object[] paddedArgs;
	    // Missing arguments are padded with undefined. For example, open(w) gives window = w and
	    // options = undefined.
	    if (args.length < 2) {
	              paddedArgs = ScriptRuntime.padArguments(args, 2);
	        } else {
	              paddedArgs = args;
	        }
	    Object window = paddedArgs[0];
	    Object options = paddedArgs[1];

	    // A falsy window (undefined, null, 0 or false) returns at once, leaving the tab and
	    // options untouched.
	    if (!ScriptRuntime.toBoolean(window)) {
	    return Undefined.instance;
	        }

	    // A falsy options becomes a fresh empty object, so the property set below always has a
	    // target.
	    if (!ScriptRuntime.toBoolean(options)) {
	    	options = ScriptRuntime.newObjectLiteral(ScriptRuntime.emptyArgs, ScriptRuntime.emptyArgs, new int[0], cx, parentScope);
	        }

	    // The tab records the window before window.open runs.
	    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(_thisObj, "setWindow", cx, parentScope),
	    		ScriptRuntime.lastStoredScriptable(cx), window, cx, parentScope);

	    // This writes tabOpen = true onto the caller's own options object, not onto a copy.
	    ScriptRuntime.setObjectProp(options, "tabOpen", Boolean.TRUE, cx);

	    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(window, "open", cx, parentScope),
	    		ScriptRuntime.lastStoredScriptable(cx), options, cx, parentScope);

	    return Undefined.instance;
	    }
    

    /**
     * Replacement close(options). Missing options is passed on as undefined.
     */
    private static Object _c_anonymous_4(tab fn,Context cx,Scriptable _scope,Scriptable _thisObj,Object[] args)
    {
	    Scriptable parentScope = fn.getParentScope();
	    Object options = (args.length < 1 ? ScriptRuntime.padArguments(args, 1) : args)[0];

	    // The window comes from the tab itself, not from the arguments.
	    Object window = OptRuntime.callProp0(_thisObj, "getWindow", cx, parentScope);

	    // If the tab has no window, close does nothing.
	    if (ScriptRuntime.toBoolean(window)) {
	    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(window, "close", cx, parentScope),
	    		ScriptRuntime.lastStoredScriptable(cx), options, cx, parentScope);

	    // Clearing the link means a second close finds no window and returns without calling
	    // window.close again.
	    OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(_thisObj, "setWindow", cx, parentScope),
	    		ScriptRuntime.lastStoredScriptable(cx), null, cx, parentScope);
	        }

	    return Undefined.instance;
	    }
    

    /**
     * Top-level script body: it initialises the script in the given scope and returns the module
     * wrapper instead of running it.
     */
    private static Object _c_script_0(tab fn,Context cx,Scriptable _scope,Scriptable _thisObj,Object[] args)
    {
	            ScriptRuntime.initScript(fn, _thisObj, cx, _scope, false);

	    tab module = new tab(_scope, cx, 1);
	    module.dcp = fn;

	    return module;
    }
    

    /**
     * The no-argument constructor yields id 0, the script itself, which main and exec rely on.
     */
    public tab()
    {
        id = 0;
    }
    

    /**
     * Every init method makes the same initScriptFunction call. Any id other than 2, 3 or 4,
     * including 1, takes the default branch.
     */
    public tab(Scriptable scope, Context cx, int serialNumber)
    {
        id = serialNumber;
        switch (id) {
        case 2:
            init2(cx, scope);
            break;
        case 3:
            init3(cx, scope);
            break;
        case 4:
            init4(cx, scope);
            break;
        default:
            init1(cx, scope);
            break;
        }
    }
    

    private final void init1(Context cx,Scriptable _thisObj)
    {
    	initScriptFunction(cx, _thisObj);
    }
    

    private final void init2(Context cx,Scriptable _thisObj)
    {
    	initScriptFunction(cx, _thisObj);
    }
    

    private final void init3(Context cx,Scriptable _thisObj)
    {
    	initScriptFunction(cx, _thisObj);
    }
    

    private final void init4(Context cx,Scriptable _thisObj)
    {
    	initScriptFunction(cx, _thisObj);
    }
    
	public static void main(String args[])
	{
	    tab script = new tab();
	    KrollScriptRunner.main(script, args);
	}
    
    /**
     * Dispatches to the body selected by id. Ids outside 1 to 4 run the script body.
     */
    public final Object call(Context cx,    Scriptable scope,    Scriptable _thisObj,    Object[] args)
    {
	Object result;
	// If no top-level call is active, Rhino's doTopCall sets one up and then calls this function
	// again, so the switch runs on that second pass.
	if (!ScriptRuntime.hasTopCall(cx)) {
		result = ScriptRuntime.doTopCall(this, cx, scope, _thisObj, args);
	} else {
        switch (id) {
            case 1: result = _c_anonymous_1(this, cx, scope, _thisObj, args);    break;
            case 2: result = _c_anonymous_2(this, cx, scope, _thisObj, args);    break;
            case 3: result = _c_anonymous_3(this, cx, scope, _thisObj, args);    break;
            case 4: result = _c_anonymous_4(this, cx, scope, _thisObj, args);    break;
	    default:
	    	result = _c_script_0(this, cx, scope, _thisObj, args);    break;
        }
	}
	return result;
    }
    
	public final Object exec(Context cx, Scriptable scope)
	{
	return call(cx, scope, scope, null);
	}
    
    public String getEncodedSource()
    {
        String result;
        switch (id) {
            case 1: result = ""
			.substring(2, 529);
            break;
            case 2: result = ""
			.substring(116, 513);
            break;
            case 3: result = ""
			.substring(224, 375);
            break;
            case 4: result = ""
			.substring(404, 509);
            break;
	    default:
	    	result = ""
			.substring(0, 533);
            break;
        }
        return result;
    }
    
    public String getFunctionName()
    {
        switch (id) {
        default:    { return ""; }
        }
    }
    public int getLanguageVersion()
    {
        return Context.VERSION_DEFAULT;
    }
    /**
     * For example, id 4 has one parameter (options) plus one local (window), for a total of 2,
     * while getParamCount gives 1.
     */
    public int getParamAndVarCount()
    {
        switch (id) {
        case 0:    { return 0; }
        case 1:    { return 9; }
        case 2:    { return 3; }
        case 3:    { return 2; }
        case 4:    { return 2; }

        }
        return 0;
    }
    public int getParamCount()
    {
        switch (id) {
        case 0:    { return 0; }
        case 1:    { return 9; }
        case 2:    { return 1; }
        case 3:    { return 2; }
        case 4:    { return 1; }

        }
        return 0;
    }
    /**
     * Every id and every index returns false, so no parameter or local is marked constant.
     */
    public boolean getParamOrVarConst(int paramOrVarIndex)
    {
        switch (id) {
        case 0:    { switch (paramOrVarIndex) {
default: return false;        }
 }
        case 1:    { switch (paramOrVarIndex) {
default: return false;        }
 }
        case 2:    { switch (paramOrVarIndex) {
default: return false;        }
 }
        case 3:    { switch (paramOrVarIndex) {
default: return false;        }
 }
        case 4:    { switch (paramOrVarIndex) {
default: return false;        }
 }

        }
        return false;
    }
    /**
     * Index 0 is served by the default branch of each switch. An index beyond the list also
     * returns that default name.
     */
    public String getParamOrVarName(int paramOrVarIndex)
    {
        switch (id) {
        case 0:    { switch (paramOrVarIndex) {
default: return null;        }
 }
        case 1:    { switch (paramOrVarIndex) {
default: return "exports";
case 1: return "require";
case 2: return "module";
case 3: return "__filename";
case 4: return "__dirname";
case 5: return "Titanium";
case 6: return "";
case 7: return "global";
case 8: return "kroll";        }
 }
        case 2:    { switch (paramOrVarIndex) {
default: return "Titanium";
case 1: return "Tab";
case 2: return "tabOpen";        }
 }
        case 3:    { switch (paramOrVarIndex) {
default: return "window";
case 1: return "options";        }
 }
        case 4:    { switch (paramOrVarIndex) {
default: return "options";
case 1: return "window";        }
 }

        }
        return null;
    }
}
