/*
 * Static helpers shared across the game: a quarter-wave sine table folded by quadrant to give sine
 * and cosine of any whole degree scaled by 10000, one-record RMS stores read and written as record
 * 1, and line splitting and substitution for language text. Each record helper opens and closes
 * its store within the call, so no store stays open between calls.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

/**
 * Sine and cosine lookups, RMS records and language text helpers.
 */
public final class TrigTable
{
	//sine values scaled by 10000 for 0..90 degrees
	private static final int[] sineTable = {0, 175, 349, 523, 698, 872, 1045, 1219, 1392, 1564, 1736, 1908, 2079, 2250, 2419, 2588, 2756, 2924,
		3090, 3256, 3420, 3584, 3746, 3907, 4067, 4226, 4384, 4540, 4695, 4848, 5000, 5150, 5299, 5446, 5592,
		5736, 5878, 6018, 6157, 6293, 6428, 6561, 6691, 6820, 6947, 7071, 7193, 7314, 7431, 7547, 7660, 7771,
		7880, 7986, 8090, 8192, 8290, 8387, 8480, 8572, 8660, 8746, 8829, 8910, 8988, 9063, 9135, 9205, 9272,
		9336, 9397, 9455, 9511, 9563, 9613, 9659, 9703, 9744, 9781, 9816, 9848, 9877, 9903, 9925, 9945, 9962,
		9976, 9986, 9994, 9998, 10000};

	//sine of any angle in degrees, scaled by 10000
	public static int sine(int deg)
	{
		// Java's % keeps the dividend's sign, so -30 stays -30 here and the next step lifts it to
		// 330.
		deg %= 360;
		if (deg < 0)
		{
			deg += 360;
		}
		if (deg <= 90)
		{
			return sineTable[deg];
		}
		if (deg <= 180)
		{
			// Mirrors the second quadrant: 120 degrees reads sineTable[60], 8660.
			return sineTable[180 - deg];
		}
		if (deg <= 270)
		{
			return -sineTable[deg - 180];
		}
		// Fourth quadrant: 300 degrees reads -sineTable[60], -8660.
		return -sineTable[360 - deg];
	}

	//cosine of any angle in degrees, scaled by 10000
	public static int cosine(int deg)
	{
		// Uses cos(x) = sin(x + 90): cosine(0) reads sine(90), 10000.
		return sine(deg + 90);
	}

	//record 1 of the named record store, or null when there is none
	public static DataInputStream readRecord(String name)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore(name, false);
			// A store that exists but holds no record gives null, as a missing store does through
			// the catch.
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			if (data != null)
			{
				return new DataInputStream(new ByteArrayInputStream(data));
			}
		}
		catch (Exception ex)
		{
		}
		return null;
	}

	//stores the bytes as record 1 of the named record store
	public static void writeRecord(String name, ByteArrayOutputStream bytes) throws Exception
	{
		byte[] data = bytes.toByteArray();
		RecordStore store = RecordStore.openRecordStore(name, true);
		// In a newly created store the first added record gets ID 1, which is the ID readRecord
		// and the else branch use.
		if (store.getNumRecords() == 0)
		{
			store.addRecord(data, 0, data.length);
		}
		else
		{
			store.setRecord(1, data, 0, data.length);
		}
		store.closeRecordStore();
	}

	public static void deleteRecord(String name)
	{
		try
		{
			RecordStore.deleteRecordStore(name);
		}
		catch (Exception ex)
		{
		}
	}

	//the lines of a UTF-8 language file, index = line
	public static String[] readTexts(InputStream in)
	{
		Vector lines = new Vector();
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			int b;
			while ((b = in.read()) != -1)
			{
				bytes.write(b);
			}
			in.close();
			String text = new String(bytes.toByteArray(), "UTF-8");
			int start = 0;
			while (start < text.length())
			{
				// A final newline adds no empty last line, since start then equals the length; a
				// \r before \n stays part of its line.
				int end = text.indexOf('\n', start);
				if (end == -1)
				{
					end = text.length();
				}
				lines.addElement(text.substring(start, end));
				start = end + 1;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		String[] texts = new String[lines.size()];
		lines.copyInto(texts);
		return texts;
	}

	public static String replaceText(String text, String from, String to)
	{
		StringBuffer result = new StringBuffer();
		int start = 0;
		int found;
		while ((found = text.indexOf(from, start)) != -1)
		{
			result.append(text.substring(start, found));
			result.append(to);
			start = found + from.length();
		}
		result.append(text.substring(start));
		return result.toString();
	}
}
