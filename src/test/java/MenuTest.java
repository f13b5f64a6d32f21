/*
 * Checks the menus from start-up through the language menu, the sound question, the main menu,
 * help, about and high scores, pressing keys through Play and reading the game's texts, menu items
 * and indices. The chosen language is checked to come back from RMS after the MIDlet restarts.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest
{
	@Test
	public void theChosenLanguageIsLoadedStoredAndSkipsTheLanguageMenuNextTime() throws Exception
	{
		// Two DOWNs in the language menu pick French, whose text 0 is Jouer.
		Play play = Play.start().await(4, 20000).keys(Play.DOWN, 2).key(Play.FIRE).await(5);
		assertEquals("Jouer", play.game.view.texts[0]);
		assertEquals("Activer le son ?", play.game.menuItems[0]);
		String idiom = Play.stored("RBIdiom");
		// The record starts with the language name and a #, so later fields can follow it.
		assertEquals("FRENCH#", idiom.substring(0, 7));
		play.stop();

		Play next = Play.start();
		// The record is written before state 3 is awaited, and the game then goes straight to
		// state 5, past the language menu in state 4.
		Play.store("RBIdiom", idiom);
		next.await(3);
		next.await(5);
		assertEquals("Jouer", next.game.view.texts[0]);
		next.stop();
	}

	@Test
	public void theSoundQuestionAndTheMainMenuItemSwitchTheSound()
	{
		// RIGHT_SOFT answers the sound question with no, so the main menu opens with the sound
		// OFF.
		Play play = Play.start().await(4, 20000).key(Play.FIRE).await(5).key(Play.RIGHT_SOFT).await(6);
		assertEquals("OFF", play.game.soundOption);
		// Main menu item 1 shows text 14 while the sound is off and text 13 while it is on.
		assertEquals(play.game.view.texts[14], play.game.menuItems[1]);
		play.key(Play.RIGHT).key(Play.FIRE);
		assertEquals("ON", play.game.soundOption);
		assertEquals(play.game.view.texts[13], play.game.menuItems[1]);
		play.key(Play.FIRE);
		assertEquals("OFF", play.game.soundOption);
		play.stop();

		play = Play.mainMenu();
		assertEquals("ON", play.game.soundOption);
		play.stop();
	}

	@Test
	public void theMainMenuCyclesItsSevenItemsAndLanguageGoesBackToTheLanguageMenu()
	{
		Play play = Play.mainMenu();
		String[] texts = play.game.view.texts;
		// The main menu's items in order, as indices into texts; RIGHT wraps from the last to the
		// first and LEFT from the first to index 6.
		int[] order = {0, 13, 7, 8, 1, 2, 3};
		for (int i = 0; i < 7; i++)
		{
			assertEquals(texts[order[i]], play.game.menuItems[play.game.menuIndex]);
			play.key(Play.RIGHT);
		}
		assertEquals(0, play.game.menuIndex);
		play.key(Play.LEFT);
		assertEquals(6, play.game.menuIndex);
		// Three RIGHTs from index 6 wrap to index 2, text 7, whose FIRE leads back to the language
		// menu.
		play.keys(Play.RIGHT, 3).key(Play.FIRE).await(4);
		assertEquals(texts[9], play.game.menuItems[0]);
		play.stop();
	}

	@Test
	public void helpAndAboutScrollToTheirLastLineAndBack()
	{
		// Four RIGHTs reach index 4, text 1, which opens help in state 9.
		Play play = Play.mainMenu().keys(Play.RIGHT, 4).key(Play.FIRE).await(9);
		assertTrue(play.game.helpLength > 6);
		scroll(play, Play.DOWN);
		// Six lines fit on a page, so scrolling stops at the text's length minus six.
		assertEquals(play.game.helpLength - 6, play.game.helpScroll);
		assertTrue(play.game.scrollStep * play.game.helpScroll / 10 <= 58);
		scroll(play, Play.UP);
		assertEquals(0, play.game.helpScroll);
		play.key(Play.FIRE).await(6);

		play.key(Play.RIGHT).key(Play.FIRE).await(10);
		// Text 24's $SRL$ placeholder is replaced before display, so the marker is gone and its
		// substitute is present.
		assertTrue(play.game.view.texts[24].indexOf("LQSES7001") >= 0);
		assertFalse(play.game.view.texts[24].indexOf("$SRL$") >= 0);
		assertTrue(play.game.aboutLength > 6);
		scroll(play, Play.DOWN);
		assertEquals(play.game.aboutLength - 6, play.game.aboutScroll);
		scroll(play, Play.UP);
		assertEquals(0, play.game.aboutScroll);
		play.key(Play.RIGHT_SOFT).await(6);
		play.stop();
	}

	//holds the key long enough to scroll the whole text
	private static void scroll(Play play, int key)
	{
		// The key stays pressed, as the canvas sees it, for three seconds, long enough to scroll
		// the whole text.
		play.game.view.keyPressed(key);
		Play.sleep(3000);
		play.game.view.keyReleased(key);
		Play.sleep(200);
	}

	@Test
	public void highScoresShowTheStoredRowsOrBlankOnes() throws Exception
	{
		// With no RBHighscores record yet, all five rows are empty strings.
		Play play = Play.mainMenu().keys(Play.RIGHT, 3).key(Play.FIRE).await(12);
		for (int i = 0; i < 5; i++)
		{
			assertEquals("", play.game.menuItems[i]);
		}
		play.key(Play.FIRE).await(6);
		// Written between two visits, so the second visit shows that the table is read again each
		// time it opens.
		Play.store("RBHighscores", "ABC#900#4#DEF#800#3#GHI#700#3#JKL#600#2#MNO#500#1#");
		play.key(Play.FIRE).await(12);
		assertEquals("ABC  900  4", play.game.menuItems[0]);
		assertEquals("MNO  500  1", play.game.menuItems[4]);
		play.stop();
	}
}
