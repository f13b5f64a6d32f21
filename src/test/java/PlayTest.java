/*
 * Drives the game through the Play harness, which sends key codes, sleeps and waits, then asserts
 * on the game, canvas and board fields. Each test starts from the main menu or a new game, acts
 * through key presses or by writing board cells directly, and calls stop at the end. The board
 * grid is 11 rows of 8 cells, and level files hold the same 88 bytes in row order, so loaded
 * levels are compared byte for byte with level and grid.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class PlayTest
{
	private static byte[] level(int n) throws Exception
	{
		InputStream in = PlayTest.class.getResourceAsStream("/nivel" + n + ".txt");
		byte[] data = new byte[88];
		// The whole level must arrive in one read, or the assertion fails.
		assertEquals(88, in.read(data));
		return data;
	}

	private static byte[] grid(BoardData board)
	{
		byte[] data = new byte[88];
		for (int r = 0; r < 11; r++)
		{
			// Row r fills bytes r*8 to r*8+7, so row 2, column 5 lands at index 21, matching the
			// order of the level file.
			System.arraycopy(board.grid[r], 0, data, r * 8, 8);
		}
		return data;
	}

	@Test
	public void aNewGameGoesThroughTheIntroAndLoadsLevelOne() throws Exception
	{
		// After the intro the first menu entry must be text 31, and UP must leave difficulty at 0.
		Play play = Play.mainMenu().key(Play.FIRE).await(21);
		assertEquals(play.game.view.texts[31], play.game.menuItems[0]);
		play.key(Play.UP);
		assertEquals(0, play.game.difficulty);
		play.key(Play.FIRE).await(11);
		assertTrue(play.game.dialogA);
		play.key(Play.FIRE);
		assertTrue(play.game.dialogB);
		play.key(Play.FIRE);
		assertTrue(play.game.confirming);
		play.key(Play.FIRE);
		assertTrue(play.game.gameOver);
		play.key(Play.FIRE).await(0);
		assertTrue(play.game.view.board.transition);
		play.whilePlaying();
		assertFalse(play.game.assetsLoaded);
		// Once assets are loaded, the ceiling drops every 10 shots and the grid equals the first
		// level file.
		assertEquals(10, play.game.view.shotsPerDrop);
		assertEquals(1, play.game.level);
		assertArrayEquals(level(1), grid(play.game.view.board));
		play.stop();
	}

	@Test
	public void theArrowTurnsBetweenItsLimitsStepsAndComesBackUp()
	{
		Play play = Play.mainMenu().newGame();
		GameCanvas view = play.game.view;
		view.keyPressed(Play.RIGHT);
		Play.sleep(300);
		// The angle moves in steps of 3, so after 300 ms of RIGHT it is past 90 but still a
		// multiple of 3.
		assertTrue(view.angle > 90 && view.angle % 3 == 0);
		Play.sleep(2500);
		view.keyReleased(Play.RIGHT);
		// Holding RIGHT stops at 168 and holding LEFT stops at 12, which is 78 either side of 90;
		// keys '3' and '1' then step by 3.
		assertEquals(168, view.angle);
		view.keyPressed(Play.LEFT);
		Play.sleep(5000);
		view.keyReleased(Play.LEFT);
		assertEquals(12, view.angle);
		play.key('3');
		assertEquals(15, view.angle);
		play.key('1');
		assertEquals(12, view.angle);
		view.keyPressed(Play.UP);
		Play.sleep(2500);
		view.keyReleased(Play.UP);
		assertEquals(90, view.angle);
		play.stop();
	}

	@Test
	public void aStraightShotClearsLevelOneAndTheNextLevelFollows() throws Exception
	{
		Play play = Play.mainMenu().newGame();
		BoardData board = play.game.view.board;
		play.shoot();
		// The straight shot scores 80 and leaves no active balls.
		assertEquals(80, play.game.view.score);
		assertEquals(0, board.activeBalls());
		play.await(16);
		// Polls for the exiting flag for up to 20 s, then allows 300 ms for the 1000-point level
		// bonus to be added.
		long end = System.currentTimeMillis() + 20000;
		while (!play.game.exiting && System.currentTimeMillis() < end)
		{
			Play.sleep(20);
		}
		Play.sleep(300);
		assertEquals(80 + 1000, play.game.view.score);
		play.key(Play.FIRE).await(0);
		assertEquals(2, play.game.level);
		assertTrue(board.transition);
		play.whilePlaying();
		assertArrayEquals(level(2), grid(board));
		play.stop();
	}

	//a board holding only the given balls and a dark anchor at the top right, and the ball in hand
	private static void layout(Play play, int[][] balls, int inHand)
	{
		BoardData board = play.game.view.board;
		BoardData.clear(board.grid);
		board.grid[0][7] = 9;
		for (int i = 0; i < balls.length; i++)
		{
			board.grid[balls[i][0]][balls[i][1]] = (byte)balls[i][2];
		}
		board.currentBall = (byte)inHand;
	}

	//the x at which the canvas draws the kick's frame strip
	private static int kickFrameX(GameCanvas view) throws Exception
	{
		final int[] x = new int[1];
		// drawShootAnimation is private, so it is reached through reflection.
		Method draw = GameCanvas.class.getDeclaredMethod("drawShootAnimation", Graphics.class);
		draw.setAccessible(true);
		// The stub ignores clipping and keeps the left x of the last drawImage call, so 0 is
		// returned if nothing is drawn.
		draw.invoke(view, new Graphics()
		{
			public void setClip(int left, int top, int width, int height)
			{
			}

			public void drawImage(Image image, int left, int top, int anchor)
			{
				x[0] = left;
			}
		});
		return x[0];
	}

	@Test
	public void theBallSticksBesideTheBallItTouchesOrAtTheTopAfterAWallBounce() throws Exception
	{
		Play play = Play.mainMenu().newGame();
		BoardData board = play.game.view.board;
		layout(play, new int[0][], 3);
		// A straight shot onto an empty board sticks at row 0, column 4, and the waiting next ball
		// becomes the ball in hand.
		byte next = board.nextBall;
		play.shoot();
		assertEquals(3, board.grid[0][4]);
		assertEquals(next, board.currentBall);

		layout(play, new int[][] {{0, 4, 2}}, 3);
		play.shoot();
		assertEquals(3, board.grid[1][3]);

		//aimed at 60 degrees the ball meets the left wall and comes back to the right
		layout(play, new int[0][], 5);
		GameCanvas view = play.game.view;
		view.angle = 60;
		long lastShot = view.shootStartTime;
		view.keyPressed(Play.FIRE);
		// A change in shootStartTime shows the shot has begun, so the kick frame can be checked at
		// once.
		while (view.shootStartTime == lastShot)
		{
			Play.sleep(2);
		}
		//the mirrored kick (frames 4 to 7 of a strip of 20 px frames) plays from its first frame
		assertEquals(65 - 10 - 4 * 20, kickFrameX(view));
		Play.sleep(400);
		// 400 ms later the strip sits at frame 7: 65 - 10 - 140 = -85, against -25 at frame 4.
		assertEquals(65 - 10 - 7 * 20, kickFrameX(view));
		view.keyReleased(Play.FIRE);
		play.landed();
		assertEquals(5, board.grid[0][2]);
		assertEquals(60, board.ballX);
		assertEquals(112, board.ballY);
		play.stop();
	}

	@Test
	public void threeOfAColourClearAndTheBallsTheyHeldFall()
	{
		Play play = Play.mainMenu().newGame();
		BoardData board = play.game.view.board;
		layout(play, new int[][] {{0, 3, 1}, {0, 4, 1}, {1, 4, 2}}, 2);
		play.shoot();
		// Colour 2 at (1,3) touches only one other colour-2 ball, so nothing clears and the score
		// stays 0.
		assertEquals(2, board.grid[1][3]);
		assertEquals(0, play.game.view.score);

		layout(play, new int[][] {{0, 3, 1}, {0, 4, 1}, {1, 4, 2}}, 1);
		play.shoot();
		// Colour 1 at (1,3) makes three with (0,3) and (0,4); they clear and the colour-2 ball at
		// (1,4) loses its hold and falls, while the anchor stays.
		assertEquals(0, board.grid[0][3] + board.grid[0][4] + board.grid[1][3] + board.grid[1][4]);
		assertEquals(9, board.grid[0][7]);
		assertEquals(3 * 10 + 2 * 10, play.game.view.score);
		play.stop();
	}

	@Test
	public void theCeilingComesDownEveryTenthShotAndTheBoardJittersTheShotBefore()
	{
		Play play = Play.mainMenu().newGame();
		for (int shot = 1; shot <= 10; shot++)
		{
			// Colours run 2 to 8, then 1, 2, 3. Each ball lands alone on an empty board, so no
			// shot clears anything.
			layout(play, new int[0][], shot % 8 + 1);
			play.shoot();
			//while jitterTicks counts, the canvas is told to jitter the board
			assertEquals(shot == 9, play.game.jitterTicks > 0);
			// The board top moves down 8 pixels, from 20 to 28, only on the tenth shot.
			assertEquals(shot < 10 ? 20 : 28, GameCanvas.boardTop);
		}
		play.stop();
	}

	@Test
	public void aBallInTheBottomRowEndsTheGame()
	{
		Play play = Play.mainMenu().newGame();
		play.game.view.board.grid[10][0] = 3;
		// The test passes once await(1) returns after a ball is put in the bottom row, row 10.
		play.await(1);
		play.stop();
	}

	@Test
	public void theBallIsShotByItselfAfterEightIdleSeconds()
	{
		Play play = Play.mainMenu().newGame();
		Play.sleep(6000);
		// After 6 idle seconds the cooldown reads 6. It must then drop within 5 s as the idle shot
		// fires.
		assertEquals(6, play.game.ballCooldown);
		long end = System.currentTimeMillis() + 5000;
		while (play.game.ballCooldown == 6 && System.currentTimeMillis() < end)
		{
			Play.sleep(20);
		}
		assertTrue(play.game.ballCooldown < 6);
		play.stop();
	}

	@Test
	public void theCheatInThePauseMenuLoadsTheNextLevel() throws Exception
	{
		// RIGHT_SOFT opens the pause menu and DOWN moves the selection, before the nine-key cheat
		// is typed.
		Play play = Play.mainMenu().newGame().key(Play.RIGHT_SOFT).await(15).key(Play.DOWN);
		int[] cheat = {'1', '3', '7', '9', '7', '9', '1', '3', '5'};
		for (int i = 0; i < cheat.length; i++)
		{
			play.key(cheat[i]);
		}
		play.await(0).whilePlaying();
		assertEquals(2, play.game.level);
		assertArrayEquals(level(2), grid(play.game.view.board));
		play.stop();
	}
}
