/*
 * Exercises pausing: the pause menu in state 15, reached by RIGHT_SOFT or by hiding the canvas,
 * saving a game and restoring it from the RBGame record, and the question asked before a new game
 * replaces a save. The board is edited directly so the saved and restored values can be compared
 * field by field.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

public class PauseTest
{
	@Test
	public void thePauseMenuGoesBackIntoPlaySwitchesTheSoundAndOpensHelp()
	{
		Play play = Play.mainMenu().newGame().key(Play.RIGHT_SOFT).await(15);
		String[] texts = play.game.view.texts;
		// The pause menu lists texts 22, 23, 13 and 1, the last two being the sound-on label and
		// help.
		assertArrayEquals(new String[] {texts[22], texts[23], texts[13], texts[1]},
				new String[] {play.game.menuItems[0], play.game.menuItems[1], play.game.menuItems[2], play.game.menuItems[3]});
		// UP from the first option wraps to the last, index 3.
		play.key(Play.UP);
		assertEquals(3, play.game.optionIndex);
		// Two DOWNs from index 3 wrap to index 1, text 23, whose FIRE goes back into play.
		play.key(Play.DOWN).key(Play.DOWN).key(Play.FIRE).await(0);
		play.key(Play.RIGHT_SOFT).await(15).key(Play.RIGHT_SOFT).await(0);
		play.key(Play.RIGHT_SOFT).await(15).key(Play.DOWN).key(Play.FIRE);
		assertEquals("OFF", play.game.soundOption);
		assertEquals(texts[14], play.game.menuItems[2]);
		play.key(Play.DOWN).key(Play.FIRE).await(9).key(Play.FIRE).await(0);
		play.stop();
	}

	@Test
	public void aSavedGameComesBackAsItWasLeft() throws Exception
	{
		Play play = Play.mainMenu().newGame();
		BoardData board = play.game.view.board;
		byte[][] grid = new byte[11][8];
		// Row 1 is odd and uses only seven cells, so its eighth value is 0.
		grid[0] = new byte[] {1, 2, 3, 4, 5, 6, 7, 8};
		grid[1] = new byte[] {8, 7, 6, 0, 4, 3, 2, 0};
		grid[2][5] = 4;
		for (int r = 0; r < 11; r++)
		{
			System.arraycopy(grid[r], 0, board.grid[r], 0, 8);
		}
		play.game.view.score = 1230;
		board.currentBall = 2;
		board.nextBall = 3;
		GameCanvas.boardTop = 28;
		// FIRE on the first pause option, text 22, saves the game and opens state 19.
		play.key(Play.RIGHT_SOFT).await(15).key(Play.FIRE).await(19);
		assertTrue(play.game.dialogB);
		play.await(6, 20000);
		assertTrue(play.game.assetsLoaded);
		// Level, score, three zeros, boardTop, ball in hand and next ball come first, then the
		// cells eight per row.
		assertTrue(Play.stored("RBGame").startsWith("1#1230#0#0#0#28#2#3#1#2#3#4#5#6#7#8#8#7#6#0#4#3#2#0#"));

		// The board, score and boardTop are changed before loading, so the assertions below show
		// the values came back from the record.
		BoardData.clear(board.grid);
		play.game.view.score = 0;
		GameCanvas.boardTop = 20;
		play.key(Play.FIRE).await(7);
		assertEquals(play.game.view.texts[4], play.game.menuItems[0]);
		play.key(Play.FIRE).await(19);
		assertTrue(play.game.dialogA);
		play.key(Play.FIRE).await(0);
		assertEquals(1230, play.game.view.score);
		assertEquals(28, GameCanvas.boardTop);
		assertEquals(2, board.currentBall);
		assertEquals(3, board.nextBall);
		for (int r = 0; r < 11; r++)
		{
			assertArrayEquals(grid[r], board.grid[r]);
		}
		play.stop();
	}

	@Test
	public void aNewGameOverASavedGameAsksFirst() throws Exception
	{
		Play play = Play.mainMenu();
		Play.store("RBGame", EndTest.save(5, 100));
		// RIGHT then FIRE picks a new game over the save, which goes through state 21 to the
		// question in state 14; RIGHT_SOFT there backs out to state 7, and FIRE goes on to state
		// 11.
		play.key(Play.FIRE).await(7).key(Play.RIGHT).key(Play.FIRE).await(21).key(Play.FIRE).await(14);
		play.key(Play.RIGHT_SOFT).await(7);
		play.key(Play.FIRE).await(21).key(Play.FIRE).await(14).key(Play.FIRE).await(11);
		play.stop();
	}

	@Test
	public void hidingTheCanvasDuringPlayPausesTheGame()
	{
		Play play = Play.mainMenu().newGame();
		// Putting another screen on the display hides the game's canvas, after which the game is
		// expected in pause state 15.
		Display.getDisplay(play.midlet).setCurrent(new Form("other"));
		play.await(15);
		play.stop();
	}
}
