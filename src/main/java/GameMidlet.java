import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the device starts: creates the game once and pauses it when hidden.
 */
public final class GameMidlet extends MIDlet
{
	public GameState game;

	public void startApp()
	{
		if (game == null)
		{
			game = new GameState(this);
		}
	}

	//a game in play (state 0) goes into the pause menu (state 15)
	public void pauseApp()
	{
		if (game != null && game.state == 0)
		{
			game.menuItems[0] = null;
			game.state = 15;
		}
	}

	public void destroyApp(boolean unconditional)
	{
		if (game != null)
		{
			game.running = false;
		}
	}
}
