import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing for the game's fonts. The glyph art of the .ssf files is missing, so the
 * text is drawn in white with the device font; a .ssf file gives the font size (a MIDP
 * Font size constant) and the spacing between characters.
 */
public final class BitmapFont
{
	public int lineHeight;
	public int spacing;

	private Font font;

	public BitmapFont(InputStream in)
	{
		int size = Font.SIZE_SMALL;
		try
		{
			DataInputStream data = new DataInputStream(in);
			size = data.readByte();
			spacing = data.readByte();
			data.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, size);
		lineHeight = font.getHeight();
	}

	//draws one line; the anchor (TOP or VCENTER, LEFT or HCENTER) places the text box at x, y
	public void drawText(Graphics g, char[] text, int x, int y, int anchor)
	{
		int width = textWidth(text);
		if ((anchor & Graphics.HCENTER) != 0)
		{
			x -= width / 2;
		}
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y -= lineHeight / 2;
		}
		g.setClip(x, y, width, lineHeight);
		g.setFont(font);
		g.setColor(255, 255, 255);
		for (int i = 0; i < text.length; i++)
		{
			g.drawChar(text[i], x, y, Graphics.TOP | Graphics.LEFT);
			x += font.charWidth(text[i]) + spacing;
		}
	}

	public int textWidth(char[] text)
	{
		int width = 0;
		for (int i = 0; i < text.length; i++)
		{
			width += font.charWidth(text[i]) + spacing;
		}
		return width;
	}

	//splits the text into lines no wider than width, breaking at spaces
	public char[][] wrap(char[] text, int width)
	{
		Vector lines = new Vector();
		int start = 0;
		while (start < text.length)
		{
			int end = start;
			int lastSpace = -1;
			int lineWidth = 0;
			while (end < text.length)
			{
				lineWidth += font.charWidth(text[end]) + spacing;
				if (lineWidth > width && end > start)
				{
					break;
				}
				if (text[end] == ' ')
				{
					lastSpace = end;
				}
				end++;
			}
			if (end < text.length && lastSpace > start)
			{
				end = lastSpace;
			}
			char[] line = new char[end - start];
			System.arraycopy(text, start, line, 0, line.length);
			lines.addElement(line);
			start = end;
			while (start < text.length && text[start] == ' ')
			{
				start++;
			}
		}
		char[][] result = new char[lines.size()][];
		lines.copyInto(result);
		return result;
	}

	//draws up to lines wrapped lines from firstLine on, w wide, from x, y
	public void drawTextPage(Graphics g, char[] text, int x, int y, int w, int h, int anchor, int firstLine, int lines)
	{
		char[][] page = wrap(text, w);
		for (int i = firstLine; i < page.length && i < firstLine + lines; i++)
		{
			drawLine(g, page[i], x, y + (i - firstLine) * lineHeight, w, anchor);
		}
	}

	//draws the wrapped text in the box x, y, w, h, centred vertically when the anchor says so
	public void drawTextInBox(Graphics g, char[] text, int x, int y, int w, int h, int anchor)
	{
		char[][] page = wrap(text, w);
		if ((anchor & Graphics.VCENTER) != 0)
		{
			y += (h - page.length * lineHeight) / 2;
		}
		for (int i = 0; i < page.length; i++)
		{
			drawLine(g, page[i], x, y + i * lineHeight, w, anchor);
		}
	}

	private void drawLine(Graphics g, char[] line, int x, int y, int w, int anchor)
	{
		if ((anchor & Graphics.HCENTER) != 0)
		{
			drawText(g, line, x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
		}
		else
		{
			drawText(g, line, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}
}
