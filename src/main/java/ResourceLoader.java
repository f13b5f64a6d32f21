/*
 * Reads resources by name from the JAR root by adding a leading "/": images go through
 * Image.createImage, streams through getResourceAsStream, and animation data is copied byte by
 * byte from such a stream.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads images, streams and animation data from the root of the JAR.
 */
public final class ResourceLoader
{
	public Image loadImage(String name)
	{
		try
		{
			return Image.createImage("/" + name);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}

	public InputStream loadStream(String name)
	{
		return getClass().getResourceAsStream("/" + name);
	}

	public byte[] loadAnimationData(String name)
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try
		{
			// A missing resource yields a null stream, so read throws, the exception is caught and
			// an empty array is returned.
			InputStream in = loadStream(name);
			int b;
			while ((b = in.read()) != -1)
			{
				bytes.write(b);
			}
			in.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		return bytes.toByteArray();
	}
}
