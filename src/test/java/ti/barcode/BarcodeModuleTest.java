/*
 * Drives the barcode module through script code in a scope from BarcodeHost.scope, where a
 * listener on each event appends one line of its non-null fields to events and counts down the
 * fired latch. Barcode images are written into a temporary folder, which the capture tests also
 * name in the camera.frames property, and System.out is redirected so they can compare what the
 * camera prints.
 */
package ti.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.ScriptableObject;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/** The barcode module in a scope that the example host makes; listeners record each event. */
public class BarcodeModuleTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private final CountDownLatch fired = new CountDownLatch(1);
	private Context cx;
	private ScriptableObject scope;

	@Before
	public void setUp()
	{
		// Redirected before any module code runs; tearDown restores the stream.
		System.setOut(new PrintStream(printed, true));
		cx = Context.enter();
		scope = BarcodeHost.scope(cx);
		// Wrapped so listeners can call fired.countDown(); capture tests await it because their
		// events come from another thread.
		ScriptableObject.putProperty(scope, "fired", Context.javaToJS(fired, scope));
		eval("var events = [], barcode = new BarcodeModule();\n"
				+ "['success', 'error', 'cancel'].forEach(function (name) {\n"
				+ "  barcode.addEventListener(name, function (e) {\n"
				+ "    events.push([name, e.result, e.format, e.contentType, e.message].filter(function (v) { return v != null; }).join(' ')); fired.countDown(); }); });");
	}

	@After
	public void tearDown()
	{
		Context.exit();
		System.setOut(stdout);
	}

	private String eval(String source)
	{
		return Context.toString(cx.evaluateString(scope, source, "test", 1, null));
	}

	/** A PNG file holding text in that format, or a blank one for null. */
	private String image(String text, BarcodeFormat format) throws Exception
	{
		// A null text makes a 100x100 matrix with no bits set, which gives an all-white image with
		// no code.
		BitMatrix matrix = text == null ? new BitMatrix(100) : new MultiFormatWriter().encode(text, format, 200, 100);
		BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				image.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
			}
		}
		// Files are named by how many the folder already holds, so successive calls make 0.png,
		// 1.png and so on; the capture test relies on that order.
		File file = new File(folder.getRoot(), folder.getRoot().list().length + ".png");
		ImageIO.write(image, "png", file);
		return file.getPath();
	}

	@Test
	public void propertiesAndConstants()
	{
		// Pins the numbers the module's constants hold, which later tests compare event fields
		// with, such as 1 for FORMAT_QR_CODE and 9 for BOOKMARK.
		assertEquals("1,6,0,3,3,9", eval("[barcode.FORMAT_QR_CODE, barcode.FORMAT_EAN_13, barcode.FORMAT_NONE,"
				+ " barcode.FORMAT_UPC_E, barcode.TELEPHONE, barcode.BOOKMARK].join()"));
		eval("barcode.setDisplayedMessage('m'); barcode.allowRotation = true; barcode.setUseLED(true); barcode.useFrontCamera = true;");
		assertEquals("m,m,true,true,true,true", eval("[barcode.displayedMessage, barcode.getDisplayedMessage(),"
				+ " barcode.allowRotation, barcode.getAllowRotation(), barcode.useLED, barcode.useFrontCamera].join()"));
		eval("barcode.useLED = false; barcode.setAllowRotation(false);");
		assertEquals("false,false", eval("[barcode.useLED, barcode.allowRotation].join()"));
		// A creation dictionary fills displayedMessage, while the unset useFrontCamera reads
		// false.
		assertEquals("d,false", eval("var other = new BarcodeModule({ displayedMessage: 'd' }); [other.displayedMessage, other.useFrontCamera].join()"));
		assertThrows(RhinoException.class, () -> eval("barcode.setUseLED()"));
		assertThrows(RhinoException.class, () -> eval("barcode.setUseLED('x')"));
	}

	@Test
	public void parseFiresSuccessOrError() throws Exception
	{
		String blank = image(null, null);
		eval("barcode.parse({ image: '" + image("http://example.com/a", BarcodeFormat.QR_CODE) + "' });"
				+ "barcode.parse({ image: '" + image("5901234123457", BarcodeFormat.EAN_13) + "' });"
				+ "barcode.parse({ image: '" + blank + "' }); barcode.parse({});");
		// Each success line ends with the format and content-type numbers, such as 1 for the QR
		// code's format; the blank image and the empty options object each fire one error.
		assertEquals("success http://example.com/a 1 1|success 5901234123457 6 0|error No barcode in " + blank + "|error No image given",
				eval("events.join('|')"));
	}

	@Test
	public void parseNamesTheContentType() throws Exception
	{
		for (String text : new String[] { "MEBKM:TITLE:Home;URL:http://example.com;;", "tel:+15551234", "hello" }) {
			eval("barcode.parse({ image: '" + image(text, BarcodeFormat.QR_CODE) + "' })");
		}
		// The last field is the content type: the titled bookmark gives 9 (BOOKMARK), tel: gives 3
		// (TELEPHONE) and plain text gives 4.
		assertEquals("9,3,4", eval("events.map(function (e) { return e.split(' ').pop(); }).join()"));
	}

	@Test
	public void captureReadsFramesUntilACode() throws Exception
	{
		image(null, null);
		// 0.png is blank and 1.png holds the code, so the scan thread reads frame 0 without a
		// result, decodes frame 1, then finish closes the camera.
		image("http://example.com/c", BarcodeFormat.QR_CODE);
		System.setProperty("camera.frames", folder.getRoot().getPath());
		eval("barcode.useFrontCamera = true; barcode.useLED = true; barcode.displayedMessage = 'aim'; barcode.capture();");
		assertTrue(fired.await(10, TimeUnit.SECONDS));
		assertEquals("success http://example.com/c 1 1", eval("events.join('|')"));
		assertEquals("camera: open front camera|camera: torch on|camera: scanner screen, message 'aim', rotation locked"
				+ "|camera: frame 0.png|camera: frame 1.png|camera: close|", printed.toString().replace(System.lineSeparator(), "|"));
	}

	@Test
	public void cancelEndsACapture() throws Exception
	{
		image(null, null);
		System.setProperty("camera.frames", folder.getRoot().getPath());
		// The first cancel finds no capture and fires nothing; setUseLED during the capture
		// switches the running camera's torch, off at open since useLED was unset, which the regex
		// checks in order.
		eval("barcode.cancel(); barcode.capture(); barcode.setUseLED(true); barcode.cancel();");
		assertEquals("cancel", eval("events.join('|')"));
		// Each capture thread must stop within five seconds, since its loop exits once camera is
		// no longer the one it scans.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals("barcode-capture")) {
				thread.join(5000);
				assertTrue(!thread.isAlive());
			}
		}
		assertTrue(printed.toString().matches("(?s).*torch off.*torch on.*close.*"));
	}

	@Test
	public void captureWithoutFramesFiresError() throws Exception
	{
		System.setProperty("camera.frames", folder.getRoot().getPath());
		eval("barcode.capture();");
		assertTrue(fired.await(10, TimeUnit.SECONDS));
		// capture cannot throw a checked IOException, so this error comes from the scan thread's
		// frame read, whose message becomes the event's message.
		assertEquals("error No frames in '" + folder.getRoot().getPath() + "' (camera.frames)", eval("events.join('|')"));
	}
}
