/*
 * Runs KrollScriptRunner.run with compiled module classes and temporary app files, asserting its
 * exit status. Each app file begins with a check function that throws, so a failed check shows up
 * as status 1 instead of 0, and the script checks themselves state the expected global evaluation,
 * module caching and error messages.
 */
package org.appcelerator.kroll.runtime.rhino;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.appcelerator.kroll.runtime.rhino.js.tab;
import org.appcelerator.kroll.runtime.rhino.js.vm;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The compiled modules as the runner starts them; each app file throws when a check fails. */
public class KrollScriptRunnerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String app(String source) throws IOException
	{
		File file = folder.newFile();
		Files.writeString(file.toPath(), "function check(ok, what) { if (!ok) throw new Error(what); }\n" + source);
		return file.getPath();
	}

	@Test
	public void vmRunsCodeInTheGlobalScope() throws IOException
	{
		// The checks expect runInThisContext to evaluate in the global scope, so 'var x = 1'
		// creates a global x, and syntax and runtime errors to arrive as exceptions the script
		// catches, the latter named TypeError.
		assertEquals(0, KrollScriptRunner.run(new vm(), new String[] { app("var vm = require('vm');\n"
				+ "check(vm.runInThisContext('6*7') === 42, '6*7');\n"
				+ "vm.runInThisContext('var x = 1'); check(vm.runInThisContext('x') === 1 && x === 1, 'global');\n"
				+ "check(new vm.Script('x + 1', 'f.js').runInThisContext() === 2, 'Script');\n"
				+ "var caught = [];\n"
				+ "try { vm.runInThisContext('1 +'); } catch (e) { caught.push('syntax'); }\n"
				+ "try { new vm.Script('null.y', 'f.js').runInThisContext(); } catch (e) { caught.push(e.name); }\n"
				+ "check(caught.join() == 'syntax,TypeError', caught.join());") }));
	}

	@Test
	public void runnerLoadsModulesOnceAndReportsErrors() throws IOException
	{
		// The same module object comes back from both requires, and the missing-module and
		// missing-binding messages both contain the requested name, as in "No such binding: nope".
		assertEquals(0, KrollScriptRunner.run(new vm(), new String[] { app("check(require('vm') === require('vm'), 'once');\n"
				+ "try { require('nope'); } catch (e) { var missing = e.message; }\n"
				+ "check(/nope/.test(missing), 'module error: ' + missing);\n"
				+ "try { kroll.binding('nope'); } catch (e) { var binding = e.message; }\n"
				+ "check(/nope/.test(binding), 'binding error: ' + binding);\n"
				+ "check(global === this && typeof Titanium == 'object', 'globals');") }));
		// No files gives the usage status 2; a file that throws gives 1.
		assertEquals(2, KrollScriptRunner.run(new vm(), new String[0]));
		assertEquals(1, KrollScriptRunner.run(new vm(), new String[] { app("throw new Error('boom');") }));
	}

	@Test
	public void tabOpensAndClosesItsWindow() throws IOException
	{
		// stubs/tab.js, resolved from the working directory, runs first, so what it defines is in
		// scope for the app file; the expected log has open adding tabOpen: true to its options,
		// while open(null) and the second close record nothing.
		assertEquals(0, KrollScriptRunner.run(new tab(), new String[] { "stubs/tab.js", app("require('tab').bootstrap(Titanium);\n"
				+ "var calls = [], tab = new Titanium[''].Tab();\n"
				+ "var win = { open: function (o) { calls.push('open ' + JSON.stringify(o)); },\n"
				+ "  close: function (o) { calls.push('close ' + JSON.stringify(o)); } };\n"
				+ "tab.open(win, { title: 'a' }); check(tab.getWindow() === win, 'window set');\n"
				+ "tab.open(win); tab.open(null);\n"
				+ "tab.close({ animated: false }); check(tab.getWindow() === null, 'window left');\n"
				+ "tab.close();\n"
				+ "check(calls.join('|') == 'open {\"title\":\"a\",\"tabOpen\":true}|open {\"tabOpen\":true}|close {\"animated\":false}',"
				+ " calls.join('|'));") }));
	}
}
