/*
 * Runs the script file named by the first command-line argument in a Rhino scope where scripts can
 * call new BarcodeModule(); scope builds that scope, and BarcodeModuleTest reuses it.
 */
package ti.barcode;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

/**
 * Example host: does the host app's part for the barcode module. It offers the module's
 * constructor, BarcodeModule, in a Rhino scope, and runs there the script file named on the
 * command line.
 */
public class BarcodeHost
{
	public static void main(String[] args) throws IOException
	{
		Context cx = Context.enter();
		try (Reader reader = new FileReader(args[0])) {
			cx.evaluateReader(scope(cx), reader, args[0], 1, null);
		} catch (RhinoException e) {
			// A script error prints only its message and exits with status 1, while an IOException
			// from opening the file is not caught and leaves main.
			System.err.println(e.getMessage());
			System.exit(1);
		} finally {
			Context.exit();
		}
	}

	/** A global scope in which scripts can create the module. */
	static ScriptableObject scope(Context cx)
	{
		ScriptableObject scope = cx.initStandardObjects();
		BarcodeModulePrototype.dispose();
		new BarcodeModulePrototype().exportAsJSClass(BarcodeModulePrototype.MAX_PROTOTYPE_ID, scope, false);
		return scope;
	}
}
