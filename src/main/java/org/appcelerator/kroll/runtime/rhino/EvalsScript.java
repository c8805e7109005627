/*
 * Evaluates script source in the global scope of the scope it is called from, either later through
 * an object made with new Script(code, filename) or at once through the static
 * Script.runInThisContext(code, filename). Syntax and runtime errors are not caught, so they reach
 * the calling script as exceptions it can catch.
 */
package org.appcelerator.kroll.runtime.rhino;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.annotations.JSConstructor;
import org.mozilla.javascript.annotations.JSFunction;
import org.mozilla.javascript.annotations.JSStaticFunction;

/**
 * Script, of the evals binding: code that runs in the runtime's global scope. Its errors reach the
 * caller as script exceptions.
 */
public class EvalsScript
	extends ScriptableObject
{
	private String code;
	private String filename;

	/**
	 * Rhino's defineClass builds the prototype through this no-argument constructor; new in
	 * scripts uses the annotated one.
	 */
	public EvalsScript()
	{
	}

	@JSConstructor
	public EvalsScript(String code, String filename)
	{
		this.code = code;
		this.filename = filename;
	}

	@JSFunction
	public Object runInThisContext()
	{
		return run(this, code, filename);
	}

	/** Script.runInThisContext(code, filename): runs the code at once. */
	@JSStaticFunction("runInThisContext")
	public static Object runNow(Context cx, Scriptable thisObj, Object[] args, Function funObj)
	{
		return run(funObj, ScriptRuntime.toString(args, 0), ScriptRuntime.toString(args, 1));
	}

	private static Object run(Scriptable scope, String code, String filename)
	{
		return Context.getCurrentContext().evaluateString(getTopLevelScope(scope), code, filename, 1, null);
	}

	@Override
	public String getClassName()
	{
		return "Script";
	}
}
