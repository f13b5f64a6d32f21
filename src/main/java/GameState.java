import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;

public final class GameState implements Runnable
{

	public boolean running = true;
	public boolean loading;
	//state management
	public boolean assetsLoaded;
	public byte progress;
	public byte state = STATE_LOGO_WAIT;
	public byte nextState = STATE_LOGO_WAIT;
	public byte level ;
	public long now = 0;
	public long startTime = 0;
	public long elapsed = 0;
	private long resetTime = 0;

	//gameplay
	private long idleFrames = 0;
	public long fadeFrames = 0;
	public long stateFrames = 0;
	public long phaseFrames = 0;
	public long timerFrames = 0;
	private long ticks = 0;
	public long jitterTicks = 0;
	

	private byte introFrames = 0;
	private byte menuFrames = 0;
	private int waitFrames = 0;
	
	//Application members
	public KeyInput keyInput;
	public String menuItems[];

	public byte menuIndex;
	public byte slotIndex;
	public byte languageIndex;
	public byte optionIndex;
	public byte difficulty;
	public byte initialIndex;
	public byte initialLetters[] = {0x00, 0x00, 0x00};

	
	public GameCanvas view;//the GameCanvas
	public GameMidlet midlet;//the GameMidlet
	
	//string parsing variable
	public int parsePos;

	//available initials
	public static final String[] ALPHABET = 
	{"A","B","C","D","E","F","G","H","I","J","K","L","M","N","\u00d1","O","P","Q","R","S","T","U","V","W","X","Y","Z","-","0","1","2","3","4","5","6","7","8","9"};
	//initials for highscore
	public char[] initials = {'A','A','A'};
	//highscore table
	private String[][] highscores = {{"AAA","1000","5"},{"BBB","500","4"},{"CCC","300","3"},{"DDD","200","2"},{"EEE","100","1"}};	
	//state name codes
	private static final byte STATE_PLAY = 0;
	private static final byte STATE_GAME_OVER_WAIT = 1;
	private static final byte STATE_LOGO_WAIT = 2;
	private static final byte STATE_LOGO_VIEW = 3;
	private static final byte STATE_LANG_MENU = 4;
	private static final byte STATE_AUDIO_MENU = 5;
	private static final byte STATE_MAIN_MENU = 6;
	private static final byte STATE_SLOT_MENU = 7;
	private static final byte STATE_HELP_VIEW = 9;
	private static final byte STATE_CREDIT_VIEW = 10;
	private static final byte STATE_NEW_GAME_INTRO = 11;
	private static final byte STATE_SCORE_MENU = 12;
	private static final byte STATE_INITIALS = 13;
	private static final byte STATE_SAVED_GAME = 14;
	private static final byte STATE_OPTION_MENU = 15;
	private static final byte STATE_LEVEL_COMPLETE = 16;
	private static final byte STATE_GAME_COMPLETE = 17;
	private static final byte STATE_GAME_OVER = 18;
	private static final byte STATE_LOAD_SAVE = 19;
	private static final byte STATE_PLAY_SOUND = 20;
	private static final byte STATE_DIFFICULTY_MENU = 21;
	public String language = "";
	public String soundOption = "";
	public String difficultyMode = "";
	
	//help members
	public byte helpLength;
	public byte helpScroll;
	public byte aboutLength;
	public byte aboutScroll;
	public int scrollStep;
	public boolean scrollUp = false;
	public boolean scrollDown = false;
	
	//animation flags
	public boolean fadeIn = false;
	public boolean hold = false;
	public boolean fadeOut = false;
	public boolean exiting = false;
	public boolean introPhase = false;
	public boolean showingTitle = false;
	public boolean dialogA = false;
	public boolean dialogB = false;
	public boolean confirming = false;
	public boolean gameOver = false;
	public boolean soundPlayed = false;
	
	//sound to play in the sound state
	public int pendingSound;
	public long playSeconds = 0;
	public long savedTicks = 0;
	public byte ballCooldown = 6;
	
	/**
	 * Creates the game state object and starts the background thread.
	 */
	public GameState(GameMidlet midlet)
	{
		view = new GameCanvas(this);
		
		this.midlet = midlet;
		this.keyInput = new KeyInput();
		this.parsePos = 0;
		this.bounceTicks = 0;
		this.menuItems = new String[10];
		this.menuIndex = 0;
		this.slotIndex = 0;
		this.languageIndex = 0;
		this.optionIndex = 0;
		this.difficulty = 0;
		this.initialIndex = 0;
		this.level = 1;
		this.introFrames = 0;
		this.menuFrames = 0;
		this.progress = 0;
		
		Display display = Display.getDisplay(midlet);
		display.setCurrent(view);
		
		Thread logicThread = new Thread(this);
		logicThread.start();
	}
	
	/**
	 * Main loop for updating state and repainting view on screen.
	 */
	public final void run()
	{
       while(running)
       {
    	   // get current time
           now = System.currentTimeMillis() - startTime;

           // update the position of everything in the state
           updateState();
           view.repaint();
           view.serviceRepaints();

           long afterTime = System.currentTimeMillis() - startTime;
           try
           {
               if (afterTime >= now && (afterTime - now) < 60)
               {
                   Thread.sleep(60 - (afterTime - now));
               }
               else
               {
                   if (state == STATE_PLAY && (afterTime - now) > 10000)
                   {
	                  midlet.pauseApp();
                   }
               }
           }
           catch (InterruptedException ie)
           {
               ie.printStackTrace();
           }
       }
       midlet.notifyDestroyed();
	}
	
	/**
	 * Checks the state to update and handle the game input.
	 */
	private void updateState()
	{
		switch (state)
		{
		
			case STATE_PLAY :
				if (view.board.transition)
				{
					if (level <= 28)
					{
						if (!view.board.dropping)
						{
							if (view.sound.isPlaying(view.soundId))
							{
								stopSound(view.soundId);
							}
							loadLevel();
							drainKeys();
							GameCanvas.boardTop = 20;
							view.angle = 90;
							jitterTicks = 0;
							ticks = 0;
							playSeconds = 0;
							view.elapsedTicks = 0;
							view.board.currentBall = view.board.randomBall();
							view.board.nextBall = view.board.randomBall();
							updateLevelIntro();
						}
						return;
					}
					waitFrames = 0;
					state = STATE_GAME_OVER_WAIT;
					return;
				}
				processInput();
				updateGame();
				checkDropLimit();
				updateTimer();
				updateJitter();
				turnCannon();
				if (view.board.refreshPending)
				{
					view.board.refresh();
					view.board.refreshPending = false;
				}

				if (ballCooldown <= 5)
				{
					ballCooldown++;
					if (ballCooldown == 5)
					{
						view.board.flying = true;
						view.board.ready = false;
						view.board.direction = 180-view.angle;
						view.elapsedTicks = 0;
					}
				}
				return;

			case STATE_GAME_OVER_WAIT :
				waitFrames++;
				if (waitFrames / 16 >= 3)
				{
					waitFrames = 0;
					menuItems[0] = null;
					state = STATE_GAME_OVER;
					view.slideX = -218;
					view.slideY = 240;
				}
				drainKeys();
				return;
		
			case STATE_LOGO_WAIT :
				introFrames++;
				if (soundOption.length() == 0 && language.length() == 0)
				{
					loadLanguage();
				}
				if (introFrames / 16 >= 3)
				{
					 progress = 100;
					 state = STATE_LOGO_VIEW;
				}
				return;
	
			case STATE_LOGO_VIEW :
				menuFrames++;
				if (menuFrames / 16 >= 3)
				{
					loading = false;
					menuFrames = 0;
					if (soundOption.length() == 0 && language.length() == 0)
					{
						language = "SPANISH";
						
						loadLanguageFile();
						view.logoImage = null;
						state = STATE_LANG_MENU;						
					} else
					{
						loading = true;
						progress = 0;
						view.loadComicAssets();
						loading = false;
						
						loadLanguageFile();
						state = STATE_AUDIO_MENU;
						keyInput.skip();
					}
				}
				return;
				
			case STATE_LANG_MENU :
				if (menuItems[0] == null)
				{
					menuItems[0] =  view.texts[9];
					menuItems[1] =  view.texts[10];
					menuItems[2] =  view.texts[11];
					menuItems[3] =  view.texts[12];
				}
				updateLanguageMenu();
				return;
			
			case STATE_AUDIO_MENU :
				if (menuItems[0] == null)
				{
					menuItems[0] =  view.texts[48];
				}
				if (!view.sound.isPlaying(view.soundId))
				{
					playMusic(view.soundId);
				}
				updateSoundMenu();
				return;
			
			case STATE_MAIN_MENU :
				
				if (menuItems[0] == null)
				{
					menuItems[0] = view.texts[0];
					menuItems[1] = soundOption.equals("ON") ? view.texts[13] : view.texts[14];
					menuItems[2] = view.texts[7];
					menuItems[3] = view.texts[8];
					menuItems[4] = view.texts[1];
					menuItems[5] = view.texts[2];
					menuItems[6] = view.texts[3];
					view.gameLogoImage = null;
				}
				if (!view.sound.isPlaying(view.soundId))
				{
					playMusic(view.soundId);
				}
				updateMenu();
				return;
			
			case STATE_SLOT_MENU :
			
				if (menuItems[0] == null)
				{
					if (TrigTable.readRecord("RBGame") != null)
					{
						menuItems[0] = view.texts[4];
						menuItems[1] = view.texts[5];
						
					}else
					{
						menuItems[0] = null;
						state = STATE_DIFFICULTY_MENU;
					}
				}
				if (!view.sound.isPlaying(view.soundId))
				{
					playMusic(view.soundId);
				}
				updateSlots();
				return;

			case STATE_HELP_VIEW :
		
				if (menuItems[0] == null)
				{
					helpLength = (byte)view.fontMenu.wrap(view.texts[19].toCharArray(), 83).length;
					helpScroll = 0;
					scrollStep = 580/(helpLength-6);
					menuItems[0] = "help";
					scrollUp = false;
					scrollDown = false;
				}
				 updateHelp();
				if (scrollUp)
				{
					if (helpScroll > 0)
					{
						helpScroll--;
					}
				}
				else if (scrollDown)
				{
					if (helpScroll < (helpLength - 6))
					{
						helpScroll++;
					}
				}
				 return;
			
			case STATE_CREDIT_VIEW :
				 
				if (menuItems[0] == null)
				{
					aboutLength = (byte)view.fontMenu.wrap(view.texts[24].toCharArray(), 83).length;
					aboutScroll = 0;
					scrollStep = 580/(aboutLength-6);
					menuItems[0] = "about";
					scrollUp = false;
					scrollDown = false;
				}
				updateAbout();
				if (scrollUp)
				{
					if (aboutScroll > 0)
					{
						aboutScroll--;
					}
				}
				else if (scrollDown)
				{
					if (aboutScroll < (aboutLength - 6))
					{
						aboutScroll++;
					}
				}
				if (!view.sound.isPlaying(view.soundId))
				{
					playMusic(view.soundId);
				}
				return;
			
			case STATE_NEW_GAME_INTRO :
				
				 updateIntro();
				 updateIntroInput();
				return;
			
			case STATE_SCORE_MENU:
				if (menuItems[0] == null)
				{
					loadHighscores();
				}
				if (!view.sound.isPlaying(view.soundId))
				{
					playMusic(view.soundId);
				}
				updateScores();
				return;
			
			case STATE_INITIALS:
				updateInitials();
				return;
			
			case STATE_SAVED_GAME:
				updateSavedGame();
				return;
			
			case STATE_OPTION_MENU:
				
				if (menuItems[0] == null)
				{
					menuItems[0] = view.texts[22];
					menuItems[1] = view.texts[23];
					if (soundOption.equals("ON"))
					{
						menuItems[2] = view.texts[13];
					} 
					else if (soundOption.equals("OFF"))
					{
						menuItems[2] = view.texts[14];
					}
					menuItems[3] = view.texts[1];	
				}
				
				updateOptions();
				
				return;
			
			case STATE_LEVEL_COMPLETE :
			
				if(!view.board.dropping)
				{
					updateLevelComplete();
				}
				else
				{
					updateGame();
				}
				updateLevelCompleteInput();
				return;
				
			case STATE_GAME_COMPLETE :
			
				updateGameComplete();
				updateGameCompleteInput();
				return;

			case STATE_GAME_OVER :
				waitFrames++;
				if (waitFrames / 16 >= 5)
				{
					view.startUnload();
					if (isHighscore())
					{
						keyInput.skip();
						menuItems[0] = null;
						state = STATE_INITIALS;
					}
					else
					{
						menuItems[0] = null;
						state = STATE_MAIN_MENU;
					}
					waitFrames = 0;
				}
				updateGameOverInput();
				return;
				
			case STATE_LOAD_SAVE :
				
				updateLoadSave();
				updateLoadSaveInput();
				return;
			
			case STATE_PLAY_SOUND :
			
				// repaint view, then play the pending sound and move on to the next state
				view.repaint();
				view.serviceRepaints();
				drainKeys();

				if (!soundPlayed)
				{
					playSound(pendingSound);
					menuItems[0] = null;
					state = nextState;
					soundPlayed = true;
				}
				drainKeys();
				return;
				
			case STATE_DIFFICULTY_MENU :
				if (menuItems[0] == null)
				{
					menuItems[0] = view.texts[31];
					menuItems[1] = view.texts[32];	
				}
				if (!view.sound.isPlaying(view.soundId))
				{
					playMusic(view.soundId);
				}
				updateDifficultyMenu();
				return;
		}
	}
	
	private void updateGame()
	{
		if (view.board.matchFound)
		{
			clearShotBlocks();
			playSound(view.popSoundId);
			dropFloatingBlocks();
		}	
				
		checkLevelEnd();
				
		if(view.board.flying)
		{
			moveBall();
			if(view.board.ballY <= GameCanvas.boardTop)
			{
				placeBall();
			}
			else
			{
				try
				{
					attachBall();
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
				
		if(view.board.flying)
		{
			moveBall();
			if(view.board.ballY <= GameCanvas.boardTop)
			{
				placeBall();
			}
			else
			{
				try
				{
					attachBall();
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}

	private void placeBall()
	{
		int column = (view.board.ballX - 25) / 10;
		int mod = (view.board.ballX - 25) % 10;
		if(mod >= 5) column++;
		if(view.board.grid[0][column] == 0)
		{
			view.board.grid[0][column] = view.board.currentBall;
			finishShot(0, column, view.board.currentBall);
		}
	}

	private boolean attachBall()
	{
		int sy = view.board.ballY + 5;
		int tx = view.board.ballX + 5;
		for(int r = 10; r > 0; r--)
		{
			//rows alternate between 8 cells and 7 cells shifted half a cell
			boolean fullRow;
			int maxCols;
			int startX;
			if(((r - 1) / 2) * 2 == r - 1)
			{
				fullRow = true;
				maxCols = 8;
				startX = 0;
			}
			else
			{
				fullRow = false;
				maxCols = 7;
				startX = 5;
			}
			for(int c = 0; c < maxCols; c++)
			{
				if(view.board.grid[r-1][c] != 0)
				{
					int sx = 30 + (c*10) + startX;
					int ty;
					if(r == 1) ty = GameCanvas.boardTop;
					else ty = GameCanvas.boardTop + (8*(r-1));
					ty += 5;
					int dx = sx - tx;
					int dy = sy - ty;
					int result = (dx*dx)+(dy*dy);
					if(result <= 80)
					{
						int targetRow;
						int targetCol;
						if(dx > 0)
						{
							if(dx < 8 || c <= 0 || view.board.grid[r-1][c-1] == 0)
							{
								if(dy >= 3)
								{
									if(fullRow)
									{
										if(c > 0)
										{
											view.board.grid[r][c-1] = view.board.currentBall;
											targetRow = r;
											targetCol = c-1;
										} else
										{
											view.board.grid[r][c] = view.board.currentBall;
											targetRow = r;
											targetCol = c;
										}
									} else
									{
										view.board.grid[r][c] = view.board.currentBall;
										targetRow = r;
										targetCol = c;
									}
								} else
								if(c > 0)
								{
									view.board.grid[r-1][c-1] = view.board.currentBall;
									targetRow = r-1;
									targetCol = c-1;
								} else
								{
									view.board.grid[r][c] = view.board.currentBall;
									targetRow = r;
									targetCol = c;
								}
								finishShot(targetRow, targetCol, view.board.currentBall);
								return true;
							}
						} else
						if(dx > -8 || c >= 7 || view.board.grid[r-1][c+1] == 0)
						{
							if(dy >= 3)
							{
								if(!fullRow)
								{
									view.board.grid[r][c+1] = view.board.currentBall;
									targetRow = r;
									targetCol = c+1;
								} else
								if(c >= 7)
								{
									view.board.grid[r][c-1] = view.board.currentBall;
									targetRow = r;
									targetCol = c-1;
								} else
								{
									view.board.grid[r][c] = view.board.currentBall;
									targetRow = r;
									targetCol = c;
								}
							} else
							if(c < 7)
							{
								view.board.grid[r-1][c+1] = view.board.currentBall;
								targetRow = r-1;
								targetCol = c+1;
							} else
							{
								view.board.grid[r][c] = view.board.currentBall;
								targetRow = r;
								targetCol = c;
							}
							finishShot(targetRow, targetCol, view.board.currentBall);
							return true;
						}
					}
				}
			}
		}
		return false;
	}
	
	public byte bounceTicks;
	
	private void moveBall()
	{
		bounceTicks++;
		view.board.ballX = view.board.startX + ((TrigTable.cosine(view.board.direction) * 4) * bounceTicks)/10000;
		view.board.ballY = view.board.startY - ((TrigTable.sine(view.board.direction) * 4) * bounceTicks)/10000;
		if(view.board.ballX < 25)
		{
			view.board.direction = 180-view.board.direction;
			view.board.ballX += (25 - view.board.ballX);
		} else
		if(view.board.ballX > 95)
		{
			view.board.direction = 180-view.board.direction;
			view.board.ballX += (95 - view.board.ballX);
		} else
		{
			return;
		}
		view.board.startX = view.board.ballX;
		view.board.startY = view.board.ballY;
		bounceTicks = 0;
	}

	private void finishShot(int startRow, int startCol, int color)
	{
		bounceTicks = 0;
		view.board.ballX = 60;
		view.board.ballY = 112;
		view.board.startX = 60;
		view.board.startY = 112;
		view.board.flying = false;
		view.board.refreshPending = true;
		view.board.ready = true;
		countShotTicks();
		view.board.resetShot();
		view.board.shotCells[startRow][startCol] = true;
		view.board.setCell(startRow, startCol, color);
		if(view.board.matchCount >= 3)
		{
			view.board.matchFound = true;
		}
		view.elapsedTicks = 0;
		
		state = STATE_PLAY_SOUND;
		nextState = STATE_PLAY;
		pendingSound = view.hitSoundId;
		soundPlayed = false;
	}

	private void updateTimer()
	{
		if(state == STATE_PLAY)
		{
			if(view.board.resetTimer)
			{
				resetTime = now;
				view.board.resetTimer = false;
			}
			updateIdle();
		}
	}

	private void checkLevelEnd()
	{
		if(state != STATE_PLAY) return;
		if (view.board.activeBalls() == 0)
		{
			elapsed = now - resetTime;
			playSeconds = elapsed/1000;
			if(level < 28)
			{
				view.fillIndex = 0;
				fadeIn = true;
				hold = false;
				fadeOut = false;
				exiting = false;
				state = STATE_LEVEL_COMPLETE;
				view.board.transition = false;
				view.board.resetTimer = true;
				view.board.refreshPending = false;
			} else
			{
				introPhase = true;
				showingTitle = false;
				dialogA = false;
				dialogB = false;
				gameOver = false;
				stateFrames = 0;
				state = STATE_GAME_COMPLETE;
			}
		}
	}

	private void checkDropLimit()
	{
		if(!view.board.ready || view.board.matchFound) return;
		int highestRow = 0;
		for(int r = 0; r <= 10; r++)
		{
			for(int c = 0; c < 8; c++)
			{
				if(view.board.grid[r][c] != 0)
				{
					highestRow = r;
					break;
				}
			}
		}
		int hitTop = 0;
		int hitBottom = 0;
		if(highestRow == 0)
		{
			hitTop = GameCanvas.boardTop + 10;
			hitBottom = 5;
		} else
		{
			hitTop = GameCanvas.boardTop + 16 + ((highestRow-2)*8) + 5;
			hitBottom = 10;
		}
		hitTop += hitBottom;
		if(hitTop > 112)
		{
			state = STATE_GAME_OVER_WAIT;
		}
	}

	private void clearShotBlocks()
	{
		for(int r = 0; r <= 10; r++)
		{
			for(int c = 0; c < 8; c++)
			{
				if(view.board.shotCells[r][c])
				{
					view.board.grid[r][c] = 0;
				}
			}
		}
		view.board.cleared = true;
		view.board.scoreDirty = true;
		view.score += view.board.matchCount*10;
		view.board.matchFound = false;
	}

	private void dropFloatingBlocks()
	{
		BoardData.clear(view.board.anchored);
		BoardData.clear(view.board.falling);
		int blocksToDrop = 0;
		for(int c = 0; c < 8; c++)
		{
			if(view.board.grid[0][c] != 0)
			{
				BoardData.clear(view.board.popping);
				view.board.anchored[0][c] = true;
				view.board.markCell(0, c, true);
			}
		}
		for(int r = 0; r <= 10; r++)
		{
			for(int c = 0; c < 8; c++)
			{
				if(!view.board.anchored[r][c] && view.board.grid[r][c] != 0)
				{
					view.board.dropping = true;
					view.board.falling[r][c] = view.board.grid[r][c];
					view.board.grid[r][c] = 0;
					blocksToDrop++;
				}
			}
		}
		addScore(blocksToDrop);
	}

	private void processInput()
	{
		while(keyInput.hasKey)
		{
	        char c = keyInput.nextKey();
	 		if(keyInput.event != 0 && keyInput.event != 1) continue;
			
			switch(c)
			{
			//fire
			case '\0':
			case '\u0002':
			case '5':
				if(keyInput.event == 0)
				{
					drainKeys();
					if(view.board.ready && ballCooldown == 6)
					{
						pendingSound = view.kickSoundId;
						soundPlayed = false;
						nextState = STATE_PLAY;
						state = STATE_PLAY_SOUND;
						view.shootStartTime = System.currentTimeMillis();
						ballCooldown = 0;
					}
				}
				break;
			
			//soft key
			case '\u0001':
				if(keyInput.event == 0)
				{
					state = STATE_OPTION_MENU;
					menuItems[0] = null;
				}
				break;
			
			//left
			case '\u0003':
			case '4':
				if(keyInput.event == 0)
				{
					view.board.leftHeld = true;
					view.board.rightHeld = false;
				} else
				if(keyInput.event == 1)
				{
					view.board.leftHeld = false;
					view.board.rightHeld = false;
				}
				break;
				
			//right
			case '\u0004':
			case '6':
				if(keyInput.event == 0)
				{
					view.board.rightHeld = true;
					view.board.leftHeld = false;
				} else
				if(keyInput.event == 1)
				{
					view.board.rightHeld = false;
					view.board.leftHeld = false;
				}
				break;
			
			//up: turn the cannon back towards 90 degrees
			case '\u0005':
			case '2':
				if(view.angle <= 93 && view.angle >= 87)
				{
					view.board.leftHeld = false;
					view.board.rightHeld = false;
					view.board.limited = false;
					view.angle = 90;
				} else
				if(view.angle < 87)
				{
					if(keyInput.event == 0)
					{
						view.board.rightHeld = true;
						view.board.leftHeld = false;
						view.board.limited = true;
					} else
					if(keyInput.event == 1)
					{
						view.board.rightHeld = false;
						view.board.limited = false;
						view.board.leftHeld = false;
					}
				} else
				if(view.angle > 93)
				{
					if(keyInput.event == 0)
					{
						view.board.leftHeld = true;
						view.board.rightHeld = false;
						view.board.limited = true;
					} else
					if(keyInput.event == 1)
					{
						view.board.leftHeld = false;
						view.board.rightHeld = false;
						view.board.limited = false;
					}
				}
				break;
			
			case '1':
				if(keyInput.event == 1)
				{
					if((view.angle-3) > 10) view.angle -= 3;
					view.board.leftHeld = false;
					view.board.rightHeld = false;
				}
				break;
			
			case '3':
				if(keyInput.event == 1)
				{
					if((view.angle+3) < 170) view.angle += 3;
					view.board.rightHeld = false;
					view.board.leftHeld = false;
				}
				break;
			}
		}
	}
	
	private boolean checkCheat()
	{
		String keys = "";
		for(int i = 0; i < keyInput.recent.length; i++)
		{
			keys += keyInput.recent[i];
		}
		int found = keys.indexOf("11337799779911335");
		if(found != -1)
		{
			level++;
			view.board.transition = true;
			view.board.resetTimer = true;
			view.board.refreshPending = false;
			return true;
		}
		return false;
	}
	
	private void turnCannon()
	{
		if(!view.board.limited)
		{
			if(view.board.leftHeld)
			{
				if(view.angle - 3 <= 10) return;
				view.angle -= 3;
			} else
			if(view.board.rightHeld)
			{
				if(view.angle + 3 >= 170) return;
				view.angle += 3;
			}
		} else
		{
			if(view.board.leftHeld)
			{
				if(view.angle - 3 < 90) return;
				view.angle -= 3;
			} else
			if(view.board.rightHeld)
			{
				if(view.angle + 3 > 90) return;
				view.angle += 3;
			}
		}
	}
	
	private void updateLevelIntro()
	{	
		if (idleFrames/16 < 1)
		{
			idleFrames++;
		} 
		else
		{
			idleFrames = 0;
			view.board.transition = false;
		}
	}

	private void updateFade()
	{
		if(fadeIn)
		{
			if(fadeFrames/16 < 1)
			{
				fadeFrames++;
				return;
			}
			fadeFrames = 0;
			fadeIn = false;
			hold = true;
			view.board.transition = false;
			return;
		}

		if(hold)
		{
			if(fadeFrames/16 < 2)
			{
				fadeFrames++;
				return;
			}
			fadeFrames = 0;
			view.board.transition = true;
			hold = false;
			fadeOut = true;
			return;
		}

		if(fadeOut)
		{
			return;
		}

		if(exiting)
		{
			if(fadeFrames/16 < 5)
			{
				fadeFrames++;
				return;
			}
			fadeFrames = 0;
			level++;
			fadeIn = false;
			hold = false;
			fadeOut = false;
			exiting = false;
			state = STATE_PLAY;
			view.slideX = -218;
			view.slideY = 240;
		}
	}

	private void updateGameComplete()
	{
		if(introPhase)
		{
			if(stateFrames/16 < 3)
			{
				stateFrames++;
				return;
			}
			stateFrames = 0;
			introPhase = false;
			showingTitle = true;
			view.fillIndex = 0;
			return;
		}
		if(showingTitle)
		{
			view.fillIndex++;
			if(view.fillIndex > 88)
			{
				showingTitle = false;
				dialogA = true;
				difficultyMode = "DIFICULT";
				saveLanguage();
				view.fillIndex--;
				stateFrames = 0;
				view.slideX = -218;
				view.slideY = 240;
				if(view.cellsCleared > 0)
				{
					if(view.cellsCleared != 80) view.score += view.cellsCleared*10;
					else view.score += 1000;
					view.cellsCleared = 0;
				}
			}
			return;
		}
		if(dialogA)
		{
			if(stateFrames/16 < 6)
			{
				stateFrames++;
				return;
			}
			stateFrames = 0;
			dialogA = false;
			dialogB = true;
			view.slideX = -218;
			view.slideY = 240;
			return;
		}
		if(dialogB)
		{
			if(stateFrames/16 < 6)
			{
				stateFrames++;
				return;
			}
			stateFrames = 0;
			dialogB = false;
			gameOver = true;
			view.slideX = -218;
			view.slideY = 240;
			return;
		}
		if(gameOver)
		{
			if(stateFrames/16 < 3)
			{
				stateFrames++;
				return;
			}
			view.startUnload();
			stateFrames = 0;
			gameOver = false;
			if(isHighscore())
			{
				keyInput.skip();
				menuItems[0] = null;
				state = STATE_INITIALS;
			}
			else
			{
				menuItems[0] = null;
				state = STATE_MAIN_MENU;
			}
		}
	}

	private void updateIntro()
	{
		if(dialogA)
		{
			if(phaseFrames/16 < 5)
			{
				phaseFrames++;
				return;
			}
			phaseFrames = 0;
			dialogA = false;
			dialogB = true;
			confirming = false;
			gameOver = false;
			view.slideX = -218;
			view.slideY = 240;
			return;
		}
		if(dialogB)
		{
			if(phaseFrames/16 < 5)
			{
				phaseFrames++;
				return;
			}
			phaseFrames = 0;
			dialogA = false;
			dialogB = false;
			confirming = true;
			gameOver = false;
			view.slideX = -218;
			view.slideY = 240;
			return;
		}
		if(confirming)
		{
			if(phaseFrames/16 < 5)
			{
				phaseFrames++;
				return;
			}
			phaseFrames = 0;
			dialogA = false;
			dialogB = false;
			confirming = false;
			gameOver = true;
			view.slideX = -218;
			view.slideY = 240;
		}
	}

	private void updateLoadSave()
	{
		if(dialogA)
		{
			if(timerFrames/16 < 5)
			{
				timerFrames++;
				return;
			}
			view.startLoad();
			timerFrames = 0;
			dialogA = false;
			view.slideX = -218;
			view.slideY = 240;
			loadGame();
			view.screenDirty = true;
			view.backgroundDirty = true;
			menuItems[0] = null;
			state = STATE_PLAY;
		} else
		if(dialogB)
		{
			if(timerFrames/16 < 5)
			{
				timerFrames++;
				return;
			}
			view.startUnload();
			timerFrames = 0;
			dialogB = false;
			view.slideX = -218;
			view.slideY = 240;
			saveGame();
			menuItems[0] = null;
			state = STATE_MAIN_MENU;
		}
	}

	private void countShotTicks()
	{
		ticks++;
		if(ticks >= view.shotsPerDrop)
		{
			GameCanvas.boardTop += 8;
			view.backgroundDirty = true;
			jitterTicks = 0;
			ticks = 0;
			return;
		}
		if(ticks == view.shotsPerDrop-1)
		{
			jitterTicks++;
			return;
		}
	}

	private void updateJitter()
	{
		if(jitterTicks > 0)
		{
			jitterTicks++;
			view.board.jittering = true;
		}
	}
	
	private void updateIdle()
	{

		view.elapsedTicks++;
		if (view.elapsedTicks/16 >= 8)
		{
			if (view.board.ready && ballCooldown == 6)
			{
				ballCooldown = 0;
				state = STATE_PLAY_SOUND;
				nextState = STATE_PLAY;
				pendingSound = view.kickSoundId;
				soundPlayed = false;
				view.shootStartTime = System.currentTimeMillis();
			}
		}
		else if (view.elapsedTicks/16 >= 5)
		{
			view.board.warning = true;
		}
	
	}
	
	private void loadLevel()
	{
		int col = 0;
		int row = 0;
		view.screenDirty = true;
		DataInputStream levelData = null;
		try
		{
			levelData = new DataInputStream(getClass().getResourceAsStream("/nivel" + level + ".txt"));
			while (true)
			{
				byte b;
				if((b = levelData.readByte()) != -1)
				{
					view.board.grid[row][col] = b;
					col++;
					if(col >= 8)
					{
						col = 0;
						row++;
					}
				} else
				{
					levelData.close();
					return;
				}
			}
		}
		catch (Exception ex)
		{
			//the end of the file ends the loop: close the stream there too
			try
			{
				levelData.close();
			}
			catch (Exception e)
			{
			}
		}
	}
	
	private void addScore(int blocks)
	{
		if(blocks > 17)
		{
			blocks = 17;
		}
		
		switch(blocks)
		{
			case 1:
				view.score += 2*10;
				return;
					
			case 2:
				view.score += 4*10;
				return;
				
			case 3:
				view.score += 8*10;
				return;
					
			case 4:
				view.score += 16*10;
				return;
					
			case 5:
				view.score += 32*10;
				return;
					
			case 6:
				view.score += 64*10;
				return;
				
			case 7:
				view.score += 128*10;
				return;
				
			case 8:
				view.score += 256*10;
				return;
				
			case 9:
				view.score += 512*10;
				return;
				
			case 10:
				view.score += 1024*10;
				return;
				
			case 11:
				view.score += 2048*10;
				return;
				
			case 12:
				view.score += 4096*10;
				return;
				
			case 13:
				view.score += 8192*10;
				return;
				
			case 14:
				view.score += 16384*10;
				return;
				
			case 15:
				view.score += 32768*10;
				return;
				
			case 16:
				view.score += 65536*10;
				return;
				
			case 17:
				view.score += 131072*10;
				return;	
		}
	}
	
	private void updateMenu()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
			
	 		if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//left
				case '\u0003':
				case '4':
					if(menuIndex == 0)
					{
						menuIndex = 6;
					} else
					{
						menuIndex--;
					}
					break;
		
				//right
				case '\u0004':
				case '6':
					if(menuIndex == 6)
					{
						menuIndex = 0;
					} else
					{
						menuIndex++;
					}
					break;
					
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if(menuItems[menuIndex].equals(view.texts[0]))
					{
						menuItems[0] = null;
						state = STATE_SLOT_MENU;
					} else
					if(menuItems[menuIndex].equals(view.texts[14]))
					{
						soundOption = "ON";
						menuItems[menuIndex] = view.texts[13];
	
					} else
					if(menuItems[menuIndex].equals(view.texts[13]))
					{
						if(view.sound.isPlaying(view.soundId)) stopSound(view.soundId);
						soundOption = "OFF";
						menuItems[menuIndex] = view.texts[14];
					} else
					if(menuItems[menuIndex].equals(view.texts[7]))
					{
						menuItems[0] = null;
						state = STATE_LANG_MENU;
					} else
					if(menuItems[menuIndex].equals(view.texts[8]))
					{
						menuItems[0] = null;
						state = STATE_SCORE_MENU;
					} else
					if(menuItems[menuIndex].equals(view.texts[1]))
					{
						menuItems[0] = null;
						state = STATE_HELP_VIEW;
						nextState = STATE_MAIN_MENU;
					} else
					if(menuItems[menuIndex].equals(view.texts[2]))
					{
						menuItems[0] = null;
						state = STATE_CREDIT_VIEW;
					} else
					if(menuItems[menuIndex].equals(view.texts[3]))
					{
						running = false;
					}
					break;
			}
		}	
	}
	
	private void updateSlots()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
			
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//left
				case '\u0003':
				case '4':
					if(slotIndex == 0)
					{
						slotIndex = 1;
					} else
					{
						slotIndex--;
					}
					break;
		
				//right
				case '\u0004':
				case '6':
					if(slotIndex == 1)
					{
						slotIndex = 0;
					} else
					{
						slotIndex++;
					}
					break;
					
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if(menuItems[slotIndex].equals(view.texts[4]))
					{
						menuItems[0] = null;
						timerFrames = 0;
						state = STATE_LOAD_SAVE;
						view.slideX = -218;
						view.slideY = 240;
						dialogA = true;
						dialogB = false;
						timerFrames = 0;
					} else
					if(menuItems[slotIndex].equals(view.texts[5]))
					{
						menuItems[0] = null;
						state = STATE_DIFFICULTY_MENU;
					}
					break;
					
				//soft key
				case '\u0001':
					menuItems[0] = null;
					state = STATE_MAIN_MENU;
			}
		}
	}
	
	private void updateIntroInput()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
	
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if(gameOver)
					{
						view.startLoad();
						resetGame();
					}
					else if(dialogA)
					{
						phaseFrames = 0;
						dialogA = false;
						dialogB = true;
						confirming = false;
						gameOver = false;
						view.slideX = -218;
						view.slideY = 240;
					}
					else if(dialogB)
					{
						phaseFrames = 0;
						dialogA = false;
						dialogB = false;
						confirming = true;
						gameOver = false;
						view.slideX = -218;
						view.slideY = 240;
					}
					else if(confirming) 
					{
						phaseFrames = 0;
						dialogA = false;
						dialogB = false;
						confirming = false;
						gameOver = true;
						view.slideX = -218;
						view.slideY = 240;
					}
					else
					{
						keyInput.skip();
					}
					break;
					
				//soft key
				case '\u0001':
					if(!confirming)
					{
						phaseFrames = 0;
						dialogA = false;
						dialogB = false;
						confirming = false;
						gameOver = true;
						view.slideX = -218;
						view.slideY = 240;
					}
					break;
			}
		}
	}
	
	private void resetGame()
	{
		phaseFrames = 0;
		dialogA = false;
		dialogB = false;
		confirming = false;
		gameOver = false;
		level = 1;
		view.score = 0;
		savedTicks = 0;
		ticks = 0;
		jitterTicks = 0;
		playSeconds = 0;
		GameCanvas.boardTop = 20;
		view.board.transition = true;
		menuItems[0] = null;
		state = STATE_PLAY;
	}
	
	//input for the game complete screens
	private void updateGameCompleteInput()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
	
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if(dialogA)
					{
						difficultyMode = "DIFICULT";
						saveLanguage();
						stateFrames = 0;
						dialogA = false;
						dialogB = true;
						view.slideX = -218;
						view.slideY = 240;
					} else
					if(dialogB)
					{
						stateFrames = 0;
						dialogB = false;
						gameOver = true;
						view.slideX = -218;
						view.slideY = 240;
					} else
					if(gameOver)
					{
						view.startUnload();
						stateFrames = 0;
						gameOver = false;
						if(isHighscore())
						{
							keyInput.skip();
							menuItems[0] = null;
							state = STATE_INITIALS;
						}
						else
						{
							menuItems[0] = null;
							state = STATE_MAIN_MENU;
						}
					}
					else
					{
						keyInput.skip();
					}
					break;
					
				//soft key
				case '\u0001':
					if(!gameOver)
					{
						difficultyMode = "DIFICULT";
						saveLanguage();
						stateFrames = 0;
						gameOver = false;
						if(isHighscore())
						{
							keyInput.skip();
							menuItems[0] = null;
							state = STATE_INITIALS;
						}
						else
						{
							menuItems[0] = null;
							state = STATE_MAIN_MENU;
						}
					}
					break;
			}
		}
	}
	
	private void updateGameOverInput()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
			
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					view.startUnload();
					if(isHighscore())
					{
						keyInput.skip();
						menuItems[0] = null;
						state = STATE_INITIALS;
					}
					else
					{
						menuItems[0] = null;
						state = STATE_MAIN_MENU;
					}
					waitFrames = 0;
					break;
			}
		}
	}
	
	
	private void updateLevelCompleteInput()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
	
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if(exiting)
					{
						fadeFrames = 0;
						level++;
						fadeIn = false;
						hold = false;
						fadeOut = false;
						exiting = false;
						state = STATE_PLAY;
						view.slideX = -218;
						view.slideY = 240;
					}
					break;
			}
		}
	}
	
	private void updateLoadSaveInput()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
	
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if(dialogA)
					{
						view.startLoad();
						timerFrames = 0;
						dialogA = false;
						view.slideX = -218;
						view.slideY = 240;
						loadGame();
						view.screenDirty = true;
						view.backgroundDirty = true;
						menuItems[0] = null;
						state = STATE_PLAY;
					} else
					if(dialogB)
					{
						view.startUnload();
						timerFrames = 0;
						dialogB = false;
						view.slideX = -218;
						view.slideY = 240;
						saveGame();
						menuItems[0] = null;
						state = STATE_MAIN_MENU;
					}
					break;
			}
		}
	}
	
	private void drainKeys()
	{
		while(keyInput.hasKey)
		{
			keyInput.nextKey();
			keyInput.skip();
		}
	}
	
	private void updateSavedGame()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
		
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					phaseFrames = 0;
					view.slideX = -218;
					view.slideY = 240;
					dialogA = true;
					dialogB = false;
					confirming = false;
					gameOver = false;
					menuItems[0] = null;
					state = STATE_NEW_GAME_INTRO;
					break;
					
				//soft key
				case '\u0001':
					menuItems[0] = null;
					state = STATE_SLOT_MENU;
					break;
			}
		}
	}
	
	private void updateAbout()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
	
			if (keyInput.event != 0 && keyInput.event != 1) continue;
			
			switch(key)
			{
				//fire or soft key
				case '\0':
				case '\u0001':
				case '\u0002':
				case '5':
					if(keyInput.event == 0)
					{
						menuItems[0] = null;
						state = STATE_MAIN_MENU;
					}
					break;
					
				//up
				case '\u0005':
				case '2':
					keyInput.skip();
					if(keyInput.event == 0)
					{
						scrollUp = true;
						scrollDown = false;
					}
					if(keyInput.event == 1)
					{
						scrollUp = false;
						scrollDown = false;
					}
					break;
					
				//down
				case '\u0006':
				case '8':
					keyInput.skip();
					if(keyInput.event == 0)
					{
						scrollUp = false;
						scrollDown = true;
					}
					if(keyInput.event == 1)
					{
						scrollUp = false;
						scrollDown = false;
					}
					break;
			}
		}	
	}

	private void updateLanguageMenu()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
	
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if (language.equals(menuItems[languageIndex]))
					{
						break;
					}
					if (menuItems[languageIndex].equals(view.texts[10]))
					{
						language = "SPANISH";
						view.texts = TrigTable.readTexts(view.resources.loadStream("SPANISH.LNG"));
						view.texts[24] = TrigTable.replaceText(view.texts[24], "$SRL$", "LQSES7001");
						menuItems[0] = null;
						
						state = soundOption.length() == 0 ? STATE_AUDIO_MENU : STATE_MAIN_MENU;
						saveLanguage();
					}
					else if (menuItems[languageIndex].equals(view.texts[11]))
					{
						language = "FRENCH";
						view.texts = TrigTable.readTexts(view.resources.loadStream("FRENCH.LNG"));
						view.texts[24] = TrigTable.replaceText(view.texts[24], "$SRL$", "LQSES7001");
						menuItems[0] = null;
						
						state = soundOption.length() == 0 ? STATE_AUDIO_MENU : STATE_MAIN_MENU;
						saveLanguage();
					}
					else if (menuItems[languageIndex].equals(view.texts[9]))
					{
						language = "ENGLISH";
						view.texts = TrigTable.readTexts(view.resources.loadStream("ENGLISH.LNG"));
						view.texts[24] = TrigTable.replaceText(view.texts[24], "$SRL$", "LQSES7001");
						menuItems[0] = null;
						
						state = soundOption.length() == 0 ? STATE_AUDIO_MENU : STATE_MAIN_MENU;
						saveLanguage();
					}
					else if (menuItems[languageIndex].equals(view.texts[12]))
					{
					
						language = "GERMAN";
						view.texts = TrigTable.readTexts(view.resources.loadStream("GERMAN.LNG"));
						view.texts[24] = TrigTable.replaceText(view.texts[24], "$SRL$", "LQSES7001");
						menuItems[0] = null;
						
						state = soundOption.length() == 0 ? STATE_AUDIO_MENU : STATE_MAIN_MENU;
						saveLanguage();
					
					}
					loading = true;
					progress = 0;
					view.loadComicAssets();	
					loading = false;
					break;
				
				//soft key
				case '\u0001':
					menuItems[0] = null;
					state = STATE_MAIN_MENU;
					break;
		
				//down
				case '\u0006':
				case '8':
					if(languageIndex == 3)
					{
						languageIndex = 0;
					} else
					{
						languageIndex++;
					}
					break;
		
				//up
				case '\u0005':
				case '2':
					if(languageIndex == 0)
					{
						languageIndex = 3;
					} else
					{
						languageIndex--;
					}
					break;
			}
		}
	}

	private void updateSoundMenu()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
			
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					soundOption = "ON";
					if(!view.sound.isPlaying(view.soundId)) playMusic(view.soundId);
					menuItems[0] = null;
					state = STATE_MAIN_MENU;
					break;
				//soft key
				case '\u0001':
					if(view.sound.isPlaying(view.soundId)) stopSound(view.soundId);
					soundOption = "OFF";
					menuItems[0] = null;
					state = STATE_MAIN_MENU;
					break;
			}
		}
	}
	
	private void updateDifficultyMenu()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
		
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if(soundOption.equals(menuItems[difficulty])) break;
					view.shotsPerDrop = menuItems[difficulty].equals(this.view.texts[31]) ? (byte)10 : (byte)6;
					menuItems[0] = null;
					if(TrigTable.readRecord("RBGame") != null)
					{
						state = STATE_SAVED_GAME;
					} else
					{
						phaseFrames = 0;
						this.view.slideX = -218;
						this.view.slideY = 240;
						dialogA = true;
						dialogB = false;
						confirming = false;
						gameOver = false;
						menuItems[0] = null;
						state = STATE_NEW_GAME_INTRO;
					}
					break;
					
				//soft key
				case '\u0001':
					menuItems[0] = null;
					state = STATE_MAIN_MENU;
					keyInput.skip();
					break;
					
				//up
				case '\u0005':
				case '2':
					if(difficultyMode.equals("DIFICULT"))
						if(difficulty == 0)
						{
							difficulty = 1;
						}
						else
						{
							difficulty--;
						}
					break;
					
				//down
				case '\u0006':
				case '8':
					if(difficultyMode.equals("DIFICULT"))
						if(difficulty == 1)
						{
							difficulty = 0;
						}
						else
						{
							difficulty++;
						}
					break;
			}
		}
	}
	
	private void updateScores()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
		
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					menuItems[0] = null;
					state = STATE_MAIN_MENU;
					break;
			}
		}
	}
	
	private void updateInitials()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
		
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					saveHighscore();
					menuItems[0] = null;
					state = STATE_SCORE_MENU;
					break;
					
				//left
				case '\u0003':
				case '4':
					if(initialIndex == 0)
					{
						initialIndex = 2;
					}
					else
					{
						initialIndex--;
					}
					break;
					
				//right
				case '\u0004':
				case '6':
					if(initialIndex == 2)
					{
						initialIndex = 0;
					}
					else
					{
						initialIndex++;
					}
					break;
					
				//up
				case '\u0005':
				case '2':
					initialLetters[initialIndex] = (initialLetters[initialIndex] == 0) ? (byte)(ALPHABET.length-1) : (byte)(initialLetters[initialIndex]-1);
					initials[initialIndex] = ALPHABET[initialLetters[initialIndex]].charAt(0);
					break;
					
				//down
				case '\u0006':
				case '8':
					initialLetters[initialIndex] = (initialLetters[initialIndex] == ALPHABET.length-1) ? (byte)0 : (byte)(initialLetters[initialIndex]+1);
					initials[initialIndex] = ALPHABET[initialLetters[initialIndex]].charAt(0);
					break;
			}
		}
	}
	
	//input for the help screen scrolling
	private void updateHelp()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
		
			if (keyInput.event != 0 && keyInput.event != 1) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					if(keyInput.event == 0) 
					{
						keyInput.skip();
						break;
					}
					continue;
					
				//soft key
				case '\u0001':
					if(keyInput.event == 0) 
					{
						break;
					}
					continue;
					
				//up
				case '\u0005':
				case '2':
					keyInput.skip();
					if(keyInput.event == 0)
					{
						scrollUp = true;
						scrollDown = false;
					}
					if(keyInput.event == 1)
					{
						scrollUp = false;
						scrollDown = false;
					}
					continue;
					
				//down
				case '\u0006':
				case '8':
					keyInput.skip();
					if(keyInput.event == 0)
					{
						scrollUp = false;
						scrollDown = true;
					}
					if(keyInput.event == 1)
					{
						scrollUp = false;
						scrollDown = false;
					}
					continue;
					
				default:
					continue;
			}
			menuItems[0] = null;
			state = nextState;
		}
	}


	private void updateOptions()
	{
		while(keyInput.hasKey)
		{
	        char key = keyInput.nextKey();
		
			if (keyInput.event != 0) continue;
			
			switch(key)
			{
				//fire
				case '\0':
				case '\u0002':
				case '5':
					checkCheat();
					if(menuItems[optionIndex].equals(view.texts[22]))
					{
						menuItems[0] = null;
						timerFrames = 0;
						state = STATE_LOAD_SAVE;
						dialogA = false;
						dialogB = true;
					} else
					if(menuItems[optionIndex].equals(view.texts[23]))
					{
						menuItems[0] = null;
						state = STATE_PLAY;
						nextState = STATE_OPTION_MENU;
						view.elapsedTicks = 0;
					} 
					else if(menuItems[optionIndex].equals(view.texts[13]))
					{
						soundOption = "OFF";
						menuItems[optionIndex] = view.texts[14];
					}
					else if(menuItems[optionIndex].equals(view.texts[14]))
					{
						soundOption = "ON";
						menuItems[optionIndex] = view.texts[13];
					}
					else if(menuItems[optionIndex].equals(view.texts[1]))
					{
						menuItems[0] = null;
						state = STATE_HELP_VIEW;
						nextState = STATE_PLAY;
					}
					break;
					
				//soft key
				case '\u0001':
					menuItems[0] = null;
					state = STATE_PLAY;
					break;
					
				//up
				case '\u0005':
				case '2':
					if(optionIndex == 0)
					{
						optionIndex = 3;
					}
					else
					{
						optionIndex--;
					}
					break;
					
				//down
				case '\u0006':
				case '8':
					if(optionIndex == 3)
					{
						optionIndex = 0;
					}
					else
					{
						optionIndex++;
					}
					break;
			}
		}
	}
	
	//utility for game save loads
	private String readToken(String saved)
	{
		if (saved == null)
		{
			return "0";
		}
		String token = "";
		while(saved.charAt(parsePos) != '#')
		{
			token += saved.charAt(parsePos);
			parsePos++;
		}
		parsePos++;
		return token;
	}

	//check highscores for a match
	private boolean isHighscore()
	{
		String saved = null;
		try
		{
			saved = "";
			DataInputStream in;
			if((in = TrigTable.readRecord("RBHighscores")) != null)
			{
				saved = in.readUTF();
				parsePos = 0;
				for(int i = 0; i < 5; i++)
				{
					highscores[i][0] = readToken(saved);
					highscores[i][1] = readToken(saved);
					highscores[i][2] = readToken(saved);
				}
				if(view.score > Long.parseLong(highscores[4][1]))
				{
					return true;
				}
				return false;
			} else
			if(view.score > Long.parseLong(highscores[4][1]))
			{
				return true;
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return false;
	}

	//write current game to RMS
	public final void saveGame()
	{
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteOut);
			StringBuffer toSave = new StringBuffer("");
			toSave.append(level);
			toSave.append("#");
			toSave.append(view.score);
			toSave.append("#");
			toSave.append(ticks);
			toSave.append("#");
			toSave.append(playSeconds);
			toSave.append("#");
			toSave.append(jitterTicks);
			toSave.append("#");
			toSave.append(GameCanvas.boardTop);
			toSave.append("#");
			toSave.append(view.board.currentBall);
			toSave.append("#");
			toSave.append(view.board.nextBall);
			toSave.append("#");
			for(int r = 0; r <= 10; r++)
			{
				for(int c = 0; c < 8; c++)
				{
						toSave.append(view.board.grid[r][c]);
						toSave.append("#");
				}
			}
			out.writeUTF(toSave.toString());
			TrigTable.writeRecord("RBGame", byteOut);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//write language and difficulty mode to RMS
	private void saveLanguage()
	{
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteOut);		
			StringBuffer toSave = new StringBuffer("");		
			toSave.append(language);
			toSave.append("#");
			toSave.append(difficultyMode);
			toSave.append("#");
			out.writeUTF(toSave.toString());		
			TrigTable.writeRecord("RBIdiom", byteOut);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//write new highscore to RMS
	private void saveHighscore()
	{
		try
		{
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(byteOut);
			StringBuffer toSave = new StringBuffer("");
			int pos = 4;
			while(view.score > Long.parseLong(highscores[pos][1]))
			{
				if(pos < 0) break;
				pos--;
				if(pos < 0) break;
			}
			if(pos+1 == 4)
			{
				highscores[pos+1][0] = "" + initials[0] + initials[1] + initials[2];
				highscores[pos+1][1] = "" + view.score;
				highscores[pos+1][2] = "" + (level);
			} else
			{
				for(int i = 3; i >= (pos+1); i--)
				{
					highscores[i+1][0] = highscores[i][0];
					highscores[i+1][1] = highscores[i][1];
					highscores[i+1][2] = highscores[i][2];
					if(i == pos+1)
					{
						highscores[i][0] = "" + initials[0] + initials[1] + initials[2];
						highscores[i][1] = "" + view.score;
						highscores[i][2] = "" +(level);
					}
				}
			}
			for(int i = 0; i < 5; i++)
			{
				toSave.append(highscores[i][0]);
				toSave.append("#");
				toSave.append(highscores[i][1]);
				toSave.append("#");
				toSave.append(highscores[i][2]);
				toSave.append("#");
			}
			out.writeUTF(toSave.toString());
			TrigTable.writeRecord("RBHighscores", byteOut);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	//load game file
	private void loadGame()
	{
		String saved = null;
		try
		{
			DataInputStream in;
			if((in = TrigTable.readRecord("RBGame")) != null)
			{
				saved = in.readUTF();
				parsePos = 0;
				level = (byte)Integer.parseInt(readToken(saved));
				view.score = Long.parseLong(readToken(saved));
				ticks = Integer.parseInt(readToken(saved));
				playSeconds = Long.parseLong(readToken(saved));
				jitterTicks = Integer.parseInt(readToken(saved));
				GameCanvas.boardTop = Integer.parseInt(readToken(saved));
				view.board.currentBall = (byte)Integer.parseInt(readToken(saved));
				view.board.nextBall = (byte)Integer.parseInt(readToken(saved));
				for(int r = 0; r <= 10; r++)
				{
					for(int c = 0; c < 8; c++)
					{
						view.board.grid[r][c]= (byte)Integer.parseInt(readToken(saved));
					}
				}
				view.board.transition = false;
				if(view.sound.isPlaying(view.soundId)) stopSound(view.soundId);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private void loadLanguage()
	{
		String saved = null;
		try
		{
			DataInputStream in;
			if((in = TrigTable.readRecord("RBIdiom")) != null)
			{
				saved = in.readUTF();
				parsePos = 0;
				language = readToken(saved);
				difficultyMode = readToken(saved);
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	

	//load highscores from RMS
	private void loadHighscores()
	{
		String saved = null;
		menuItems[0] = "";
		menuItems[1] = "";
		menuItems[2] = "";
		menuItems[3] = "";
		menuItems[4] = "";
		try
		{
			DataInputStream in;
			if((in = TrigTable.readRecord("RBHighscores")) != null)
			{
				saved = in.readUTF();
				parsePos = 0;
				menuItems[0] = readToken(saved) + "  " + readToken(saved) + "  " + readToken(saved);
				menuItems[1] =  readToken(saved) + "  " + readToken(saved) + "  " + readToken(saved);
				menuItems[2] = readToken(saved) + "  " + readToken(saved) + "  " + readToken(saved);
				menuItems[3] = readToken(saved) + "  " + readToken(saved) + "  " + readToken(saved);
				menuItems[4] = readToken(saved)  + "  " + readToken(saved)  + "  " + readToken(saved);
			}
		}catch(Exception ex)
		{
		
		}
	}

	//load selected language text
	private void loadLanguageFile()
	{
		view.texts = TrigTable.readTexts(language.length() > 0 ? view.resources.loadStream(language + ".LNG") : view.resources.loadStream("SPANISH.LNG"));
		view.texts[24] = TrigTable.replaceText(view.texts[24], "$SRL$", "LQSES7001");
	}
	//respect audio selection when playing sounds
	private void playSound(int soundId)
	{
		if(soundOption.equals("ON"))
		{
			view.sound.play(soundId);
		}
	}

	public final void playMusic(int soundId)
	{
		if(soundOption.equals("ON"))
		{
			view.sound.play(soundId);
		}
	}

	public final void stopSound(int soundId)
	{
		if(soundOption.equals("ON"))
		{
			view.sound.stop(soundId);
		}
	}

	private void updateLevelComplete()
	{
		if(fadeIn)
		{
			if(fadeFrames == 0)
			{
				playMusic(view.midiTransitionId);
			}
			updateFade();
			return;
		}
		if(hold)
		{
			updateFade();
			return;
		}
		if(fadeOut)
		{
			view.fillIndex++;
			if(view.fillIndex > 88)
			{
				fadeOut = false;
				exiting = true;
				fadeFrames = 0;
				view.fillIndex--;
			}
			return;
		}
		if(exiting)
		{
			if(view.cellsCleared > 0)
			{
				if(view.cellsCleared != 80) view.score += view.cellsCleared*10;
				else view.score += 1000;
				view.cellsCleared = 0;
			}
			updateFade();
			return;
		}
	}

}
