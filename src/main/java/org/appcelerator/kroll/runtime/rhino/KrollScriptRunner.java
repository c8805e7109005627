/*
 * Boots a runtime for a compiled module: the constructor builds the global scope with require,
 * Titanium, global and kroll; run loads the given Script as the first module, then evaluates each
 * command-line file in order in that same scope. require and load share the modules cache, so each
 * id's module function runs once, and kroll.binding offers only the evals object that carries
 * EvalsScript's Script constructor.
 */
package org.appcelerator.kroll.runtime.rhino;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.LambdaFunction;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

/**
 * Starts a program whose module is a compiled script: makes the runtime's globals, loads the
 * module, then runs each file named on the command line in the global scope.
 */
public class KrollScriptRunner
{
	/** The package of the compiled modules; a module's id is its class's simple name. */
	private static final String MODULE_PACKAGE = "org.appcelerator.kroll.runtime.rhino.js.";

	private final Context cx;
	private final ScriptableObject scope;
	private final Scriptable titanium;
	private final Scriptable kroll;
	private final Scriptable evals;
	private final Function require;
	private final HashMap<String, Object> modules = new HashMap<>();

	private KrollScriptRunner(Context cx) throws ReflectiveOperationException
	{
		this.cx = cx;
		scope = cx.initStandardObjects();
		titanium = cx.newObject(scope);
		kroll = cx.newObject(scope);
		evals = cx.newObject(scope);
		// defineClass puts the Script constructor, with its static runInThisContext, on the evals
		// object.
		ScriptableObject.defineClass(evals, EvalsScript.class);
		ScriptableObject.putProperty(kroll, "binding", new LambdaFunction(scope, "binding", 1,
				(c, s, thisObj, args) -> binding(ScriptRuntime.toString(args, 0))));
		require = new LambdaFunction(scope, "require", 1, (c, s, thisObj, args) -> require(ScriptRuntime.toString(args, 0)));
		ScriptableObject.putProperty(scope, "require", require);
		ScriptableObject.putProperty(scope, "Titanium", titanium);
		ScriptableObject.putProperty(scope, "global", scope);
		ScriptableObject.putProperty(scope, "kroll", kroll);
	}

	public static void main(Script script, String[] args)
	{
		System.exit(run(script, args));
	}

	/** Runs the program and returns its exit status. */
	static int run(Script script, String[] args)
	{
		if (args.length == 0) {
			System.err.println("usage: java " + script.getClass().getName() + " file.js...");
			return 2;
		}
		Context cx = Context.enter();
		try {
			KrollScriptRunner runner = new KrollScriptRunner(cx);
			// The main module's id is its class's simple name, so for
			// org.appcelerator.kroll.runtime.rhino.js.tab the id is "tab", and a later
			// require('tab') returns this cached result.
			runner.load(script.getClass().getSimpleName(), script);
			for (String file : args) {
				// Files run in order and share globals; the first that throws stops the rest and
				// makes the status 1.
				try (Reader reader = new FileReader(file)) {
					cx.evaluateReader(runner.scope, reader, file, 1, null);
				}
			}
			return 0;
		} catch (RhinoException | IOException | ReflectiveOperationException e) {
			System.err.println(e.getMessage());
			return 1;
		} finally {
			Context.exit();
		}
	}

	/** The runtime's native binding of that name. */
	private Object binding(String name)
	{
		if (!name.equals("evals")) {
			throw ScriptRuntime.constructError("Error", "No such binding: " + name);
		}
		return evals;
	}

	/** The exports of the module id, loaded once. */
	private Object require(String id)
	{
		if (modules.containsKey(id)) {
			return modules.get(id);
		}
		Script script;
		try {
			// For example require('nope') looks up org.appcelerator.kroll.runtime.rhino.js.nope; a
			// missing class and one that is not a Script both become the script Error "Cannot find
			// module 'nope'".
			script = (Script) Class.forName(MODULE_PACKAGE + id).getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException | ClassCastException e) {
			throw ScriptRuntime.constructError("Error", "Cannot find module '" + id + "'");
		}
		return load(id, script);
	}

	/** Runs a module's script and calls the module function that it returns. */
	private Object load(String id, Script script)
	{
		// The script's value must be the module function; it is called with exports as this and
		// the arguments exports, require, module, filename, dirname ".", Titanium, undefined,
		// global and kroll, in that order.
		Function module = (Function) script.exec(cx, scope);
		Scriptable exports = cx.newObject(scope);
		Scriptable moduleObject = cx.newObject(scope);
		ScriptableObject.putProperty(moduleObject, "id", id);
		ScriptableObject.putProperty(moduleObject, "exports", exports);
		Object result = module.call(cx, scope, exports,
				new Object[] { exports, require, moduleObject, id + ".js", ".", titanium, Undefined.instance, scope, kroll });
		// What is cached is the function's result, not module.exports, and only once the call has
		// returned.
		modules.put(id, result);
		return result;
	}
}
