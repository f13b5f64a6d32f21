import java.util.Vector;

/**
 * Queue of key events from the canvas, read by the game thread.
 */
public final class KeyInput
{
	//true while keys are queued
	public volatile boolean hasKey;
	//event of the last key taken: 0 pressed, 1 released
	public int event;
	//chars of the last 17 events taken, newest last
	public char[] recent = new char[17];

	private final Vector queue = new Vector();

	public void press(int keyCode)
	{
		queue(keyCode, 0);
	}

	public void release(int keyCode)
	{
		queue(keyCode, 1);
	}

	private synchronized void queue(int keyCode, int type)
	{
		char key;
		switch (keyCode)
		{
			case -6:
				key = '\0';
				break;
			case -5:
				key = '\u0002';
				break;
			case -7:
				key = '\u0001';
				break;
			case -3:
				key = '\u0003';
				break;
			case -4:
				key = '\u0004';
				break;
			case -1:
				key = '\u0005';
				break;
			case -2:
				key = '\u0006';
				break;
			default:
				if (keyCode < '0' || keyCode > '9')
				{
					return;
				}
				key = (char)keyCode;
		}
		queue.addElement(new int[] {key, type});
		hasKey = true;
	}

	//takes the oldest key, sets event and returns its char
	public synchronized char nextKey()
	{
		if (queue.isEmpty())
		{
			return '\0';
		}
		int[] key = (int[])queue.elementAt(0);
		queue.removeElementAt(0);
		hasKey = !queue.isEmpty();
		event = key[1];
		System.arraycopy(recent, 1, recent, 0, recent.length - 1);
		recent[recent.length - 1] = (char)key[0];
		return (char)key[0];
	}

	//drops what is queued
	public synchronized void skip()
	{
		queue.removeAllElements();
		hasKey = false;
	}
}
