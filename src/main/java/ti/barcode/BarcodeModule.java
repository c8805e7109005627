/*
 * Implements the barcode module on top of KrollProxy's property map and events. parse decodes one
 * image file at once on the caller's thread; capture opens a camera and starts a thread that
 * decodes its frames. Success, error and cancel all end a capture through finish, whose check on
 * the shared camera field lets only the first of them close the camera and fire.
 */
package ti.barcode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.appcelerator.kroll.KrollProxy;
import org.mozilla.javascript.ScriptableObject;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.common.HybridBinarizer;

import camera.Camera;

/**
 * The barcode module: reads codes from an image file (parse) or from the camera (capture), and
 * reports them with success, error and cancel events.
 */
public class BarcodeModule
	extends KrollProxy
{
	/** The camera while a capture runs. */
	private volatile Camera camera;

	public boolean useFrontCamera()
	{
		// Only a stored Boolean true counts, so an unset property gives false.
		return Boolean.TRUE.equals(getProperty("useFrontCamera"));
	}

	public void setUseFrontCamera(boolean value)
	{
		setProperty("useFrontCamera", value);
	}

	/** Stores useLED, and switches the torch of a running capture. */
	public synchronized void setUseLED(boolean value)
	{
		setProperty("useLED", value);
		// Shares the monitor with finish, so a camera that finish has closed and cleared is never
		// switched.
		if (camera != null) {
			camera.setTorch(value);
		}
	}

	/**
	 * Opens the camera, its torch and its scanner screen as the properties say, then decodes its
	 * preview frames on a background thread until a code is found or the capture is cancelled.
	 */
	public synchronized void capture(HashMap options)
	{
		Camera opened = Camera.open(useFrontCamera());
		opened.setTorch(Boolean.TRUE.equals(getProperty("useLED")));
		opened.showScanner(Objects.toString(getProperty("displayedMessage"), ""), Boolean.TRUE.equals(getProperty("allowRotation")));
		// Stored before the thread starts, so the scan loop's first camera == opened check holds.
		camera = opened;
		new Thread(() -> scan(opened), "barcode-capture").start();
	}

	private void scan(Camera opened)
	{
		try {
			HashMap<String, Object> found = null;
			// Stops on a code or once camera is no longer opened, as after a cancel, and then
			// fires nothing itself.
			while (found == null && camera == opened) {
				found = decode(opened.nextFrame());
			}
			if (found != null) {
				finish(opened, "success", found);
			}
		} catch (IOException e) {
			finish(opened, "error", error(e.getMessage()));
		}
	}

	public void cancel()
	{
		// Read once into a local, so a finish that clears camera meanwhile cannot make this call
		// use null; with no capture running nothing fires.
		Camera opened = camera;
		if (opened != null) {
			finish(opened, "cancel", new HashMap<>());
		}
	}

	/** Ends the capture on opened, unless it has ended already: closes the camera and fires event. */
	private synchronized void finish(Camera opened, String event, HashMap<String, Object> data)
	{
		// Whichever of success, error or cancel comes first clears camera and fires; later calls
		// for the same camera do nothing. The event fires under the monitor, on the scan thread
		// for success and error.
		if (camera == opened) {
			camera = null;
			opened.close();
			fireEvent(event, data);
		}
	}

	/** Decodes the image file at options.image. */
	public void parse(HashMap options)
	{
		Object image = options == null ? null : options.get("image");
		try {
			if (image == null) {
				// Missing options or image, an unreadable file and a picture without a code all
				// become error events; ImageIO.read gives null for a format it cannot read.
				throw new IOException("No image given");
			}
			BufferedImage read = ImageIO.read(new File(image.toString()));
			if (read == null) {
				throw new IOException("Not an image: " + image);
			}
			HashMap<String, Object> found = decode(read);
			if (found == null) {
				throw new IOException("No barcode in " + image);
			}
			fireEvent("success", found);
		} catch (IOException e) {
			fireEvent("error", error(e.getMessage()));
		}
	}

	/** The code in image as the fields of a success event, or null when it holds none. */
	private HashMap<String, Object> decode(BufferedImage image)
	{
		int width = image.getWidth(), height = image.getHeight();
		// getRGB fills a row-major array of packed pixels with scanline length width, the layout
		// RGBLuminanceSource reads.
		RGBLuminanceSource source = new RGBLuminanceSource(width, height, image.getRGB(0, 0, width, height, null, 0, width));
		Result result;
		try {
			result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (NotFoundException e) {
			return null;
		}
		HashMap<String, Object> found = new HashMap<>();
		found.put("result", result.getText());
		// For example QR_CODE looks up FORMAT_QR_CODE; a format with no numeric constant gets
		// FORMAT_NONE's number.
		found.put("format", constant("FORMAT_" + result.getBarcodeFormat().name(), "FORMAT_NONE"));
		found.put("contentType", constant(contentType(ResultParser.parseResult(result)), "UNKNOWN"));
		return found;
	}

	/** The name of the content-type constant for ZXing's parsed result. */
	private static String contentType(ParsedResult parsed)
	{
		switch (parsed.getType()) {
			case URI:
				return ((URIParsedResult) parsed).getTitle() == null ? "URL" : "BOOKMARK";
			case TEL:
				return "TELEPHONE";
			case GEO:
				return "GEOLOCATION";
			case EMAIL_ADDRESS:
				return "EMAIL";
			case ADDRESSBOOK:
				return "CONTACT";
			default:
				// SMS, TEXT, CALENDAR and WIFI share their names; the others have no constant
				return parsed.getType().name();
		}
	}

	/** The number that the module's constant of that name holds, or else fallback's. */
	private Object constant(String name, String fallback)
	{
		Object value = ScriptableObject.getProperty(rhinoObject, name);
		// Read through rhinoObject, so constants from the module's prototype chain are found.
		return value instanceof Number ? value : ScriptableObject.getProperty(rhinoObject, fallback);
	}

	private static HashMap<String, Object> error(String message)
	{
		HashMap<String, Object> data = new HashMap<>();
		data.put("message", message);
		return data;
	}
}
