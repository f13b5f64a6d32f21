import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts the game's MIDlet in MicroEmulator's headless mode with an empty
 * in-memory RMS, sends keys to its canvas and waits for its states.
 */
final class Play
{
	static final int FIRE = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int UP = -1;
	static final int DOWN = -2;

	final GameMidlet midlet;
	final GameState game;

	private Play(GameMidlet midlet)
	{
		this.midlet = midlet;
		this.game = midlet.game;
	}

	private static Play running;

	/** starts the MIDlet, ending the one a test before left running */
	static Play start()
	{
		if (running != null)
		{
			running.stop();
		}
		Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
		long end = System.currentTimeMillis() + 10000;
		while (!(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet) || ((GameMidlet)MIDletBridge.getCurrentMIDlet()).game == null)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("the MIDlet did not start");
			}
			sleep(20);
		}
		running = new Play((GameMidlet)MIDletBridge.getCurrentMIDlet());
		return running;
	}

	/** starts the game and takes the first menus: English, sound on, the main menu */
	static Play mainMenu()
	{
		return start().await(4, 20000).key(FIRE).await(5).key(FIRE).await(6);
	}

	/** from the main menu without a saved game: a normal game, the intro skipped, level 1 in play */
	Play newGame()
	{
		key(FIRE).await(21).key(FIRE).await(11).key(RIGHT_SOFT).key(FIRE).await(0);
		return whilePlaying();
	}

	/** waits for the level card to go */
	Play whilePlaying()
	{
		long end = System.currentTimeMillis() + 15000;
		while (game.state != 0 || game.view.board.transition || !game.view.board.ready)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("not in play: state " + game.state);
			}
			sleep(20);
		}
		return this;
	}

	/** fires the ball in hand and waits until it has landed */
	Play shoot()
	{
		key(FIRE);
		return landed();
	}

	Play landed()
	{
		long end = System.currentTimeMillis() + 10000;
		while (game.ballCooldown != 6 || game.view.board.flying || game.state == 20)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("the ball did not land");
			}
			sleep(20);
		}
		sleep(200);
		return this;
	}

	void stop()
	{
		running = null;
		game.running = false;
		sleep(300);
	}

	/** presses and releases a key, then lets the game take it */
	Play key(int code)
	{
		game.view.keyPressed(code);
		sleep(130);
		game.view.keyReleased(code);
		sleep(130);
		return this;
	}

	Play keys(int code, int times)
	{
		for (int i = 0; i < times; i++)
		{
			key(code);
		}
		return this;
	}

	/** waits until the game is in the state, failing after the timeout */
	Play await(int state, long timeout)
	{
		long end = System.currentTimeMillis() + timeout;
		while (game.state != state)
		{
			if (System.currentTimeMillis() > end)
			{
				throw new AssertionError("state " + game.state + ", expected " + state);
			}
			sleep(20);
		}
		//one more frame, for the state to set itself up
		sleep(150);
		return this;
	}

	Play await(int state)
	{
		return await(state, 15000);
	}

	/** writes the text as the game writes its records */
	static void store(String record, String text) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeUTF(text);
		//the game may be reading the same record store on its own thread: try again then
		for (int i = 0; ; i++)
		{
			try
			{
				TrigTable.writeRecord(record, bytes);
				return;
			}
			catch (Exception ex)
			{
				if (i == 5)
				{
					throw ex;
				}
				sleep(30);
			}
		}
	}

	/** the text of a record, null when there is none */
	static String stored(String record) throws Exception
	{
		DataInputStream in = TrigTable.readRecord(record);
		return in == null ? null : in.readUTF();
	}

	static void sleep(long ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (InterruptedException ex)
		{
			throw new RuntimeException(ex);
		}
	}
}
