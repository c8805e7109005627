/*
 * Logs each call to standard output; nextFrame waits 100 ms, then decodes the next file, throwing
 * IOException if the folder holds no files or that file isn't an image.
 */
package camera;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Stand-in for the device's camera and its scanner screen, which this project does not hold. It
 * prints one line for each thing it is told, and serves its preview frames from the image files in
 * the folder that the system property camera.frames names, in name order, starting over after the
 * last.
 */
public class Camera
{
	/** The time between two preview frames. */
	private static final long FRAME_MILLIS = 100;

	private final File folder = new File(System.getProperty("camera.frames", ""));
	private final File[] frames = folder.listFiles(File::isFile);
	private int next;

	private Camera(boolean front)
	{
		if (frames != null) {
			Arrays.sort(frames);
		}
		say("open " + (front ? "front" : "back") + " camera");
	}

	public static Camera open(boolean front)
	{
		return new Camera(front);
	}

	public void setTorch(boolean on)
	{
		say("torch " + (on ? "on" : "off"));
	}

	public void showScanner(String message, boolean allowRotation)
	{
		say("scanner screen, message '" + message + "', rotation " + (allowRotation ? "allowed" : "locked"));
	}

	public BufferedImage nextFrame() throws IOException
	{
		if (frames == null || frames.length == 0) {
			throw new IOException("No frames in '" + folder + "' (camera.frames)");
		}
		File frame = frames[next++ % frames.length];
		try {
			Thread.sleep(FRAME_MILLIS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		say("frame " + frame.getName());
		BufferedImage image = ImageIO.read(frame);
		if (image == null) {
			throw new IOException("Not an image: " + frame);
		}
		return image;
	}

	public void close()
	{
		say("close");
	}

	private static void say(String line)
	{
		System.out.println("camera: " + line);
	}
}
