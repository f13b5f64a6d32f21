/*
 * Checks the start of the MIDlet: the logos, the language menu in Spanish, and that choosing exit
 * in the main menu ends the MIDlet.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class StartTest
{
	@Test
	public void startShowsTheLogosThenTheLanguageMenuInSpanish()
	{
		Play play = Play.start();
		assertEquals(2, play.game.state);
		// State 2 comes first, then the harness waits for 3 and then 4, when the Spanish texts and
		// the four language names are shown.
		play.await(3).await(4);
		assertEquals("Jugar", play.game.view.texts[0]);
		assertArrayEquals(new String[] {"English", "Español", "Français", "Deutsch"},
				new String[] {play.game.menuItems[0], play.game.menuItems[1], play.game.menuItems[2], play.game.menuItems[3]});
		play.stop();
	}

	@Test
	public void exitInTheMainMenuDestroysTheMidlet()
	{
		Play play = Play.mainMenu();
		play.key(Play.LEFT);
		// LEFT moves the main-menu selection to text 3, and FIRE on it ends the game loop.
		assertEquals(play.game.view.texts[3], play.game.menuItems[play.game.menuIndex]);
		play.key(Play.FIRE);
		Play.sleep(500);
		assertFalse(play.game.running);
		// MicroEmulator's bridge must no longer report this test's MIDlet as the current one.
		assertNotSame(play.midlet, MIDletBridge.getCurrentMIDlet());
	}
}
