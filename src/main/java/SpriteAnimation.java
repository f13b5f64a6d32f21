import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A frame animation. Its .lqa data gives the frame size, the frame time and each
 * sequence's frames; the frame art is missing, so the frame strip is blank.
 */
public final class SpriteAnimation
{
	private int frameWidth;
	private int frameHeight;
	private int frameTime = 100;
	private byte[][] sequences = new byte[0][];
	private Image strip;
	private final long created = System.currentTimeMillis();

	public SpriteAnimation(byte[] data)
	{
		int frames = 1;
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			frames = in.readByte();
			frameWidth = in.readByte();
			frameHeight = in.readByte();
			frameTime = in.readShort();
			sequences = new byte[in.readByte()][];
			for (int i = 0; i < sequences.length; i++)
			{
				sequences[i] = new byte[in.readByte()];
				in.readFully(sequences[i]);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		//a blank (transparent) strip of the frames side by side
		strip = Image.createRGBImage(new int[Math.max(1, frames * frameWidth * frameHeight)], Math.max(1, frames * frameWidth), Math.max(1, frameHeight), true);
	}

	//draws, centred on x, y, the frame of the sequence that the time since this animation
	//was made, plus time (ms), falls on
	public void draw(Graphics g, int sequence, long time, int x, int y, boolean loop)
	{
		byte[] frames = sequences[sequence];
		int index = (int)((System.currentTimeMillis() - created + time) / frameTime);
		if (loop)
		{
			index %= frames.length;
		}
		if (index < 0)
		{
			index = loop ? index + frames.length : 0;
		}
		if (index >= frames.length)
		{
			index = frames.length - 1;
		}
		x -= frameWidth / 2;
		y -= frameHeight / 2;
		g.setClip(x, y, frameWidth, frameHeight);
		g.drawImage(strip, x - frames[index] * frameWidth, y, Graphics.TOP | Graphics.LEFT);
	}
}
