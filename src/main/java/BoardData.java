import java.util.Random;

/**
 * The hex board: the grid of balls, the ball in hand and in flight, and the flags the
 * game state and the canvas share.
 */
public final class BoardData
{
	//11 rows of 8 cells, 0 empty, 1..9 ball types; odd rows use their first 7 cells
	public byte[][] grid = new byte[11][8];
	public byte[][] falling = new byte[11][8];
	public boolean[][] shotCells = new boolean[11][8];
	public boolean[][] anchored = new boolean[11][8];
	public boolean[][] popping = new boolean[11][8];

	public byte currentBall;
	public byte nextBall;
	public int ballX = 60;
	public int ballY = 112;
	public int startX = 60;
	public int startY = 112;
	public int direction;
	public int matchCount;

	public boolean transition;
	public boolean dropping;
	public boolean flying;
	public boolean ready = true;
	public boolean refreshPending;
	public boolean matchFound;
	public boolean resetTimer;
	public boolean cleared;
	public boolean scoreDirty;
	public boolean jittering;
	public boolean warning;
	public boolean leftHeld;
	public boolean rightHeld;
	public boolean limited;

	private final Random random = new Random();

	//a random type among 1..8 present on the grid, any of 1..8 when none is
	public byte randomBall()
	{
		boolean[] present = new boolean[9];
		int count = 0;
		for (int r = 0; r < 11; r++)
		{
			for (int c = 0; c < 8; c++)
			{
				int type = grid[r][c];
				if (type >= 1 && type <= 8 && !present[type])
				{
					present[type] = true;
					count++;
				}
			}
		}
		int pick = (random.nextInt() >>> 1) % (count == 0 ? 8 : count);
		for (int type = 1; type <= 8; type++)
		{
			if (count == 0 || present[type])
			{
				if (pick == 0)
				{
					return (byte)type;
				}
				pick--;
			}
		}
		return 1;
	}

	public void resetShot()
	{
		clear(shotCells);
		matchCount = 0;
	}

	//counts (r,c) and spreads to the neighbours of that color not yet marked in shotCells
	public void setCell(int r, int c, int color)
	{
		matchCount++;
		int[] cells = neighbours(r, c);
		for (int i = 0; i < cells.length; i += 2)
		{
			int nr = cells[i];
			int nc = cells[i + 1];
			if (inside(nr, nc) && grid[nr][nc] == color && !shotCells[nr][nc])
			{
				shotCells[nr][nc] = true;
				setCell(nr, nc, color);
			}
		}
	}

	//spreads anchored = value through the non-empty neighbours, popping marks the cells visited
	public void markCell(int r, int c, boolean value)
	{
		popping[r][c] = true;
		int[] cells = neighbours(r, c);
		for (int i = 0; i < cells.length; i += 2)
		{
			int nr = cells[i];
			int nc = cells[i + 1];
			if (inside(nr, nc) && grid[nr][nc] != 0 && !popping[nr][nc])
			{
				anchored[nr][nc] = value;
				markCell(nr, nc, value);
			}
		}
	}

	public void refresh()
	{
		currentBall = nextBall;
		nextBall = randomBall();
	}

	public int activeBalls()
	{
		int count = 0;
		for (int r = 0; r < 11; r++)
		{
			for (int c = 0; c < 8; c++)
			{
				if (grid[r][c] != 0)
				{
					count++;
				}
			}
		}
		return count;
	}

	public static void clear(boolean[][] cells)
	{
		for (int r = 0; r < cells.length; r++)
		{
			for (int c = 0; c < cells[r].length; c++)
			{
				cells[r][c] = false;
			}
		}
	}

	public static void clear(byte[][] cells)
	{
		for (int r = 0; r < cells.length; r++)
		{
			for (int c = 0; c < cells[r].length; c++)
			{
				cells[r][c] = 0;
			}
		}
	}

	private static int[] neighbours(int r, int c)
	{
		int shift = (r % 2 == 0) ? -1 : 0;
		return new int[] {r, c - 1, r, c + 1, r - 1, c + shift, r - 1, c + shift + 1, r + 1, c + shift, r + 1, c + shift + 1};
	}

	private static boolean inside(int r, int c)
	{
		return r >= 0 && r < 11 && c >= 0 && c < ((r % 2 == 0) ? 8 : 7);
	}
}
