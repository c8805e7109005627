/*
 * Builds a vm module that exposes script evaluation from the evals binding. Running the script (id
 * 0) returns a module wrapper (id 1). Calling the wrapper looks up kroll.binding("evals"), copies
 * its Script and Script.runInThisContext onto exports, and returns exports. Each instance's id
 * chooses the body that call runs and the metadata that the getters report.
 */
package org.appcelerator.kroll.runtime.rhino.js;

import org.appcelerator.kroll.runtime.rhino.KrollScriptRunner;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.optimizer.OptRuntime;

/**
 * Compiled Rhino script for the vm module.
 */
public class vm extends NativeFunction implements Script{
	/**
	 * The script body sets dcp on the wrapper to the instance that ran the script.
	 */
	private vm dcp;

	// selects which function of the script this instance stands for (0 is the script itself)
	private int id;
	
    /**
     * Module wrapper body: it reads its nine positional arguments directly instead of building an
     * activation scope.
     */
    private static Object _c_anonymous_1(vm fn,Context cx,Scriptable _scope,Scriptable _thisObj,Object[] args)
    {
        Scriptable parentScope = fn.getParentScope();
        Object[] paddedArgs;
        // Padding fills missing positions with undefined. For example, a call with three arguments
        // still yields index 8, where kroll then reads as undefined.
        if (args.length < 9) {
            paddedArgs = ScriptRuntime.padArguments(args, 9);
        } else {
            paddedArgs = args;
        }

        Object exports  = paddedArgs[0];
        // Only exports (index 0) and kroll (index 8) are used. The other parameters are named in
        // getParamOrVarName.
        Object kroll  = paddedArgs[8];

        // The result is the tenth slot, the local binding, which explains why getParamAndVarCount
        // returns 10 for id 1.
        Object binding = OptRuntime.call1(ScriptRuntime.getPropFunctionAndThis(kroll, "binding", cx, parentScope),
                ScriptRuntime.lastStoredScriptable(cx), "evals", cx, parentScope);

        ScriptRuntime.setObjectProp(exports, "Script", ScriptRuntime.getObjectProp(binding, "Script", cx, parentScope), cx);

        // runInThisContext is read from the Script value and stored flat on exports, next to
        // Script itself.
        ScriptRuntime.setObjectProp(exports, "runInThisContext", ScriptRuntime.getObjectProp(ScriptRuntime.getObjectProp(binding, "Script", cx, parentScope), "runInThisContext", cx, parentScope), cx);

        return exports;
    }
    

    private static Object _c_script_0(vm fn,Context cx,Scriptable _scope,Scriptable _thisObj,Object[] args)
    {
        ScriptRuntime.initScript(fn, _thisObj, cx, _scope, false);
        
        vm module = new vm(_scope, cx, 1);
        module.dcp = fn;
        
        return module;
        
    }
    

    public vm()
    {
        id = 0;
    }
    

    /**
     * Every serial number goes through the same init1 call. Only id decides what call runs later.
     */
    public vm(Scriptable scope, Context cx, int serialNumber)
    {
        id = serialNumber;
        init1(cx, scope);
    }
    

    private final void init1(Context cx,Scriptable _thisObj)
    {
        initScriptFunction(cx, _thisObj);
    }
    

	public static void main(String args[])
	{
	    vm script = new vm();
	    KrollScriptRunner.main(script, args);
	}
	
    public final Object call(Context cx,    Scriptable scope,    Scriptable _thisObj,    Object[] args)
    {
	Object result;
	// Without an active top-level call, doTopCall establishes one and then comes back into this
	// method, which then reaches the switch.
	if (!ScriptRuntime.hasTopCall(cx)) {
		result = ScriptRuntime.doTopCall(this, cx, scope, _thisObj, args);
	} else {
        switch (id) {
            case 1: result = _c_anonymous_1(this, cx, scope, _thisObj, args);    break;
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
			.substring(2, 253);
            break;
	    default:
	    	result = ""
			.substring(0, 257);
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
     * For id 1 the count is 9 parameters plus the binding local, giving 10.
     */
    public int getParamAndVarCount()
    {
        switch (id) {
        case 0:    { return 0; }
        case 1:    { return 10; }

        }
        return 0;
    }
    public int getParamCount()
    {
        switch (id) {
        case 0:    { return 0; }
        case 1:    { return 9; }

        }
        return 0;
    }
    public boolean getParamOrVarConst(int paramOrVarIndex)
    {
        switch (id) {
        case 0:    { switch (paramOrVarIndex) {
default: return false;        }
 }
        case 1:    { switch (paramOrVarIndex) {
default: return false;        }
 }

        }
        return false;
    }
    /**
     * Index 0 and any index past 9 return the default name, exports.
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
case 8: return "kroll";
case 9: return "binding";        }
 }

        }
        return null;
    }
}
