/*
 * Drives whole games through Play to check how a game ends: the save being removed, initials
 * entry, the high score table, finishing level 28, and the difficult mode's ceiling drop. Saved
 * games and tables are written straight into the RMS records the game reads, and states are
 * reached by key presses and awaited by number.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class EndTest
{
	//a saved game at the given level whose top row holds two balls of colour 1, with 1 in hand
	static String save(int level, long score)
	{
		// Fields are joined by #: level, score, three zeros, boardTop, the ball in hand, the next
		// ball, then one field per cell of the 11 by 8 grid, row by row.
		StringBuffer text = new StringBuffer(level + "#" + score + "#0#0#0#20#1#1#");
		for (int cell = 0; cell < 88; cell++)
		{
			// Counting eight cells per row, cells 3 and 4 are the fourth and fifth of row 0.
			text.append(cell == 3 || cell == 4 ? "1#" : "0#");
		}
		return text.toString();
	}

	@Test
	public void gameOverRemovesTheSaveAndGoesToTheMainMenuOrToTheInitials() throws Exception
	{
		Play play = Play.mainMenu().newGame();
		Play.store("RBGame", save(3, 0));
		// A ball in the bottom row, row 10, is how these tests bring on the end of a game through
		// states 1 and 18.
		play.game.view.board.grid[10][0] = 3;
		play.await(1).await(18);
		assertNull(Play.stored("RBGame"));
		play.await(6, 20000);
		assertTrue(play.game.assetsLoaded);

		play.newGame();
		// With a score of 150 the game goes on to state 13, where the zero score before it went to
		// the main menu, state 6.
		play.game.view.score = 150;
		play.game.view.board.grid[10][0] = 3;
		play.await(1).await(18).await(13, 20000);
		play.stop();
	}

	@Test
	public void theInitialsAreEnteredAndStoredInTheirPlace() throws Exception
	{
		Play play = Play.mainMenu().newGame();
		play.game.view.score = 400;
		play.game.view.board.grid[10][0] = 3;
		play.await(13, 30000);
		play.key(Play.UP).key(Play.RIGHT).keys(Play.DOWN, 14);
		assertEquals("9\u00d1A", new String(play.game.initials));
		// The initial index wraps: two RIGHTs from the second initial lead to the first, where
		// DOWN turns 9 back into A, and LEFT from the first reaches the third, where UP turns A
		// into 9.
		play.keys(Play.RIGHT, 2).key(Play.DOWN).key(Play.LEFT).key(Play.UP);
		assertEquals(2, play.game.initialIndex);
		assertEquals("A\u00d19", new String(play.game.initials));
		play.key(Play.FIRE).await(12);
		// Rows join initials, score and level with two spaces; the new 400 row sits above the 300
		// and 200 rows.
		assertEquals("A\u00d19  400  1", play.game.menuItems[2]);
		assertEquals("CCC  300  3", play.game.menuItems[3]);
		assertEquals("DDD  200  2", play.game.menuItems[4]);
		play.stop();
	}

	@Test
	public void aNewScoreTakesItsPlaceInTheTable() throws Exception
	{
		Play play = Play.mainMenu();
		// Both methods are private, so they are reached by reflection.
		Method isHighscore = GameState.class.getDeclaredMethod("isHighscore");
		Method saveHighscore = GameState.class.getDeclaredMethod("saveHighscore");
		isHighscore.setAccessible(true);
		saveHighscore.setAccessible(true);
		long[] scores = {50, 150, 400, 2000};
		// 50 is no high score and writes nothing; 150 takes fifth place, 400 takes third and
		// pushes 150 out, and 2000 takes first and pushes 200 out.
		String[] tables = {null, "1000#500#300#200#150#", "1000#500#400#300#200#", "2000#1000#500#400#300#"};
		for (int i = 0; i < scores.length; i++)
		{
			play.game.view.score = scores[i];
			assertEquals(tables[i] != null, isHighscore.invoke(play.game));
			if (tables[i] != null)
			{
				saveHighscore.invoke(play.game);
				String[] stored = Play.stored("RBHighscores").split("#");
				// Records are name#score#level triples, so fields 1, 4, 7, 10 and 13 are the five
				// scores.
				assertEquals(tables[i], stored[1] + "#" + stored[4] + "#" + stored[7] + "#" + stored[10] + "#" + stored[13] + "#");
			}
		}
		play.stop();
	}

	@Test
	public void completingLevelTwentyEightEndsTheGameAndOpensTheDifficultMode() throws Exception
	{
		Play play = Play.mainMenu();
		// The saved board holds only two balls of colour 1 with colour 1 in hand, so one shot
		// finishes the level.
		Play.store("RBGame", save(28, 0));
		play.key(Play.FIRE).await(7).key(Play.FIRE).await(19).key(Play.FIRE).await(0);
		assertEquals(28, play.game.level);
		play.shoot().await(17);
		assertTrue(play.game.introPhase);
		long end = System.currentTimeMillis() + 20000;
		while (!(play.game.showingTitle && play.game.view.fillIndex > 0) && System.currentTimeMillis() < end)
		{
			Play.sleep(5);
		}
		//the cells fill one a frame from the bottom row's first on
		int offset = play.game.view.fillIndex;
		// Only a lower bound is checked, since both counters keep moving on the game thread while
		// the test reads them.
		assertTrue(play.game.view.cellsCleared >= offset);
		while (!play.game.dialogA && System.currentTimeMillis() < end)
		{
			Play.sleep(20);
		}
		// The RBIdiom record gains DIFICULT as its last field; the next test writes that record by
		// hand to reach the difficult mode.
		assertTrue(Play.stored("RBIdiom").endsWith("#DIFICULT#"));
		Play.sleep(200);
		// The saved score was 0, so the whole 1030 comes from the shot and the end of the last
		// level.
		assertEquals(30 + 1000, play.game.view.score);
		play.key(Play.FIRE);
		assertTrue(play.game.dialogB);
		play.key(Play.FIRE);
		assertTrue(play.game.gameOver);
		Play.sleep(200);
		assertNull(Play.stored("RBGame"));
		play.key(Play.FIRE).await(13, 20000);
		play.stop();
	}

	@Test
	public void theDifficultModeDropsTheCeilingEverySixthShot() throws Exception
	{
		Play play = Play.start();
		Play.store("RBIdiom", "ENGLISH#DIFICULT#");
		// With DIFICULT stored, DOWN in state 21 selects difficulty 1.
		play.await(5, 20000).key(Play.FIRE).await(6).key(Play.FIRE).await(21).key(Play.DOWN);
		assertEquals(1, play.game.difficulty);
		play.key(Play.FIRE).await(11).key(Play.RIGHT_SOFT).key(Play.FIRE).await(0).whilePlaying();
		assertEquals(6, play.game.view.shotsPerDrop);
		for (int shot = 1; shot <= 6; shot++)
		{
			// Each shot starts from an empty grid with a single 9 at row 0's last cell and a
			// different colour in hand, so no shot can match; boardTop stays 20 for five shots and
			// moves by 8 to 28 on the sixth.
			BoardData.clear(play.game.view.board.grid);
			play.game.view.board.grid[0][7] = 9;
			play.game.view.board.currentBall = (byte)shot;
			play.shoot();
			assertEquals(shot < 6 ? 20 : 28, GameCanvas.boardTop);
		}
		play.stop();
	}
}
