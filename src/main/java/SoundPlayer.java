import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays the game's sounds through MMAPI players. A sound the device has no player for
 * (MicroEmulator plays no AMR) stays silent.
 */
public final class SoundPlayer
{
	private final Vector players = new Vector();

	//kind 1 is an AMR effect, 0 a MIDI track; returns the sound's id
	public int loadSound(InputStream in, int kind)
	{
		Player player = null;
		try
		{
			player = Manager.createPlayer(in, kind == 1 ? "audio/amr" : "audio/midi");
			player.prefetch();
		}
		catch (Throwable ex)
		{
			player = null;
		}
		players.addElement(player);
		return players.size() - 1;
	}

	//plays the sound from its start
	public void play(int id)
	{
		Player player = player(id);
		try
		{
			if (player != null)
			{
				player.stop();
				player.setMediaTime(0);
				player.start();
			}
		}
		catch (Throwable ex)
		{
		}
	}

	public void stop(int id)
	{
		Player player = player(id);
		try
		{
			if (player != null)
			{
				player.stop();
			}
		}
		catch (Throwable ex)
		{
		}
	}

	public boolean isPlaying(int id)
	{
		Player player = player(id);
		return player != null && player.getState() == Player.STARTED;
	}

	private Player player(int id)
	{
		return id >= 0 && id < players.size() ? (Player)players.elementAt(id) : null;
	}
}
