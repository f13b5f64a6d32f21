/*
 * Renders every screen of the game on a 130x130 MIDP Canvas and swaps its image sets in and out of
 * memory. paint chooses a screen from gameState.state. In play, renderPlayfield copies a back
 * buffer holding the static interface and ceiling, then draws the ball grid, animations and HUD on
 * top each frame. Animation counters kept here and on board (flashFrames, fadeFrames, boardScroll,
 * slideX/slideY, cellsCleared) advance once per paint, so their speed follows the repaint rate.
 * startLoad and startUnload exchange the menu/comic images for the in-game ones, using
 * gameState.assetsLoaded to tell which set is present, and advanceProgress repaints after each
 * load so the progress bar moves.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main game canvas: renders every screen of the game and loads its assets.
 * Extends MIDP Canvas for full-screen game display.
 */
public final class GameCanvas extends Canvas {

    // ==================== LAYOUT ====================
    public static int boardTop;                  // Y offset of board top edge
    /**
     * Added to each falling ball's y in drawFallingBalls. It drops by 4 per paint while rising
     * until it reaches -8 or less, then grows by 7 per paint. Once it reaches 130 or more it is
     * reset to 0, for example 0, -4, -8, then -1, 6, and so on up to 132.
     */
    public static int boardScroll = 0;           // Scrolling offset for wave effect
    /**
     * Static like boardScroll, so the wave direction is shared by every instance. drawFallingBalls
     * sets it back to true when a drop ends.
     */
    public static boolean rising = true;         // Wave moves up first, then down

    // ==================== STATE FLAGS ====================
    public boolean screenDirty;                  // Interface part of back buffer needs redraw
    /**
     * Starts true so the first renderPlayfield paints the ceiling. Set it again whenever boardTop
     * changes so drawCeiling runs on the next frame.
     */
    public boolean backgroundDirty;              // Ceiling part of back buffer needs redraw

    // ==================== GAME LOGIC ====================
    public BoardData board;                                // Board grid and ball state
    /**
     * Source of every screen decision here: state, loading, progress, menu indices, dialog flags
     * and timing values.
     */
    private GameState gameState;                           // State machine, input, menus

    // ==================== GAME VARIABLES ====================
    public byte shotsPerDrop = 10;                         // Shots between ceiling drops (6 on the difficult mode)
    /**
     * Six panels indexed by the slideIndex argument of the comic slide methods. Slots 0-2 are
     * released by unloadComicAssets and reloaded only when null. Slots 3-5 are reloaded on every
     * loadComicAssets call.
     */
    private Image[] comicImages;                           // Comic panel images
    /**
     * Allocated with 50 empty slots. Entries are filled elsewhere, and the draw methods here read
     * indices between 8 and 47.
     */
    public String[] texts;                                 // Localized text strings
    /**
     * Only read here: drawScorePopups draws nothing once this is 3 or more.
     */
    private byte phaseCounter = 0;                         // Drop phase counter
    /**
     * Counts explosion paints from 0 to 8. See renderPlayfield for the reset.
     */
    private byte flashFrames = 0;                          // Explosion flash frames
    private byte fadeFrames = 0;                           // Score popup rise frames
    /**
     * Overwritten by every drawScorePopup call. drawScoreText uses its own local of the same name
     * instead.
     */
    private String scoreText = "";                         // Score popup text
    /**
     * Compared with the cell index row * 8 + col, counting from the bottom board row, to choose
     * the single cell the fill tile is drawn on.
     */
    public byte fillIndex = 0;                             // Cell index filled in the cell-fill animation
    /**
     * Grows by one on each paint in which fillIndex matches a board cell. The value 80 switches
     * the label from the running count to texts[27].
     */
    public byte cellsCleared = 0;                          // Cells filled in the cell-fill animation
    /**
     * These five IDs start as 0-4, but loadSounds, run from the constructor, replaces each with
     * the value returned by SoundPlayer.loadSound. paint state 20 compares hitSoundId with
     * gameState.pendingSound.
     */
    public int midiTransitionId = 0;                       // MIDI transition sound ID
    public int kickSoundId = 1;                            // Kick sound ID
    public int hitSoundId = 2;                             // Hit sound ID
    public int popSoundId = 3;                             // Pop sound ID
    public int soundId = 4;                                // Main music sound ID
    public SoundPlayer sound;                              // Audio playback engine
    /**
     * Shown by drawScoreText during play and by drawInitialsEntry when a high score is entered.
     */
    public long score = 0L;                                // Current score

    /**
     * Mutable 130x130 image created in loadMenuAssets. It holds only the parts redrawn on
     * screenDirty or backgroundDirty, and drawJitter also copies it back over the board area.
     */
    public Image backBuffer;                               // Off-screen back buffer
    public Image logoImage;                                // Studio logo
    public Image gameLogoImage;                            // Game logo
    /**
     * A strip of 9 px wide icons. drawSignal selects one by shifting the strip left under a 9x9
     * clip.
     */
    private Image signalImage;                             // Directional signal arrows
    public BitmapFont fontMenu;                            // Main UI font
    public BitmapFont numbersFont;                         // Number display font
    public BitmapFont smallFont;                           // Small comic text font

    /**
     * Tiled in 80 px steps by drawMenuBackground behind every menu and comic screen.
     */
    private Image backgroundImage;                         // Menu background tile
    /**
     * Part of the in-game set. drawTiledBackground covers the whole screen with it to dim the
     * playfield under cards and menus.
     */
    private Image alphaImage;                              // Transparency overlay
    /**
     * Part of the comic set. It dims unselected options in the difficulty menu.
     */
    private Image alpha2Image;                             // Transparency overlay 2
    private Image textFrameImage;                          // Text box border image
    private Image speechBubbleImage;                       // Speech bubble image
    public Image menuLogoImage;                            // Menu logo image
    /**
     * Drawn centred horizontally above the plate text by drawPlate.
     */
    private Image ronaldinhoImage;                         // Ronaldinho character image
    private Image diegoImage;                              // Diego character image
    private Image circleImage;                             // Timer circle

    /**
     * Created before loadMenuAssets runs, because every asset load in this class goes through it.
     */
    public ResourceLoader resources;                       // Asset loader

    // ============================================================
    //  CONSTRUCTOR
    // ============================================================

    public GameCanvas(GameState gameStateRef) {
        // The order matters: board and texts exist before loadMenuAssets, and resources is created
        // before that call because loadMenuAssets uses it.
        this.gameState = gameStateRef;
        this.board = new BoardData();
        // 11 rows by 8 columns, matching the row 0..10 and column 0..7 loops in the draw methods.
        // The single value 1 at row 0, column 0 is drawn with ballImages[0], and 0 marks an empty
        // cell.
        byte[][] initialGrid = {{1, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0},
                {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
        board.grid = initialGrid;
        texts = new String[50];
        board.currentBall = board.randomBall();
        board.nextBall = board.randomBall();
        // 20 is the board top with no ceiling lowered: drawCeiling gets (20 - 20) / 8 = 0 rows.
        // Each further 8 px adds one ceiling row.
        boardTop = 20;
        screenDirty = true;
        backgroundDirty = true;
        resources = new ResourceLoader();
        // Loads the logo, fonts, signal strip, menu background and sounds, and creates the back
        // buffer. In-game images arrive later, through startLoad.
        loadMenuAssets();
        setFullScreenMode(true);
    }

    /**
     * Each state draws one screen. States that check gameState.loading show only the progress bar
     * while it is set and skip the screen itself. State 8 and unlisted values draw nothing.
     */
    public final void paint(Graphics g) {
        switch (gameState.state) {

            case 0:
                renderPlayfield(g);
                break;

            case 1:
                if (gameState.loading) {
                    drawProgressBar(g, gameState.progress);
                    return;
                }
                drawGameOver(g);
                break;

            case 2:
                if (gameState.loading) {
                    drawLogoScreen(g);
                    // Same bar geometry as drawProgressBar, but over the studio logo instead of
                    // the menu background. For example, progress 50 fills (50 * 82) / 100 = 41 px.
                    g.setClip(21, 65, 87, 10);
                    g.setColor(240, 169, 17);
                    g.drawRect(21, 65, 86, 9);
                    g.setClip(21, 65, 85, 10);
                    g.setColor(247, 200, 56);
                    g.fillRect(23, 67, (gameState.progress * 82) / 100, 6);
                    return;
                }
                drawLogoScreen(g);
                break;

            case 3:
                if (gameState.loading) {
                    drawProgressBar(g, gameState.progress);
                    return;
                }
                drawGameLogoScreen(g);
                break;

            case 4:
                drawLanguageMenu(g);
                break;

            case 5:
                drawSoundQuestion(g);
                break;

            case 6:
                drawMainMenu(g);
                break;

            case 7:
                if (gameState.loading) {
                    drawProgressBar(g, gameState.progress);
                    return;
                }
                drawSlotMenu(g);
                break;

            case 9:
                drawHelpScreen(g);
                break;

            case 10:
                drawAboutScreen(g);
                break;

            case 11:
                drawNewGameIntro(g);
                break;

            case 12:
                drawHighScoreMenu(g);
                break;

            case 13:
                drawInitialsEntry(g);
                break;

            case 14:
                drawSavedGameNotice(g);
                break;

            case 15: // pause menu over gameplay
                if (gameState.loading) {
                    drawProgressBar(g, gameState.progress);
                    return;
                }
                renderPlayfield(g);
                drawPauseMenu(g);
                break;

            case 16:
                drawLevelComplete(g);
                break;

            case 17:
                if (gameState.loading) {
                    drawProgressBar(g, gameState.progress);
                    return;
                }
                drawGameComplete(g);
                break;

            case 18:
                if (gameState.loading) {
                    drawProgressBar(g, gameState.progress);
                    return;
                }
                // Interlevel comic: panel 3 with texts[38] and only the continue prompt.
                drawComicSlideTwo(g, (byte) 3, texts[38]);
                drawPromptLine(g, false);
                break;

            case 19:
                if (gameState.loading) {
                    drawProgressBar(g, gameState.progress);
                    return;
                }
                drawLoadSaveScreen(g);
                break;

            case 20:
                // The playfield is redrawn in this state only while the pending sound is the hit
                // sound.
                if (gameState.pendingSound == hitSoundId)
                    renderPlayfield(g);
                break;

            case 21:
                drawDifficultyMenu(g);
                break;

            default:
                break;
        }
    }

    /**
     * The back buffer holds only the static frame. The grid, animations, aim arrow and HUD are
     * drawn straight onto g on every call after the buffer is copied, so anything left out of this
     * sequence disappears on the next frame.
     */
    private void renderPlayfield(Graphics g) {
        if (screenDirty) {
            backBuffer.getGraphics().setClip(0, 0, 130, 130);
            backBuffer.getGraphics().drawImage(interfaceImage, 0, 0, 20);
            // The face image is centred vertically on y = 102 at x = 105.
            backBuffer.getGraphics().drawImage(carettoImage, 105, 102 - carettoImage.getHeight() / 2, 20);
            drawBanner(backBuffer.getGraphics());
            // Signal icon 3 drawn into the buffer, so it stays until the next screenDirty redraw.
            drawSignal(backBuffer.getGraphics(), 3, 111, 121);
            screenDirty = false;
        }
        if (backgroundDirty) {
            drawCeiling(backBuffer.getGraphics());
            backgroundDirty = false;
        }
        // Anchor 20 is TOP|LEFT, so the buffer covers the screen from (0,0).
        g.drawImage(backBuffer, 0, 0, 20);
        drawBallGrid(g, 25);                    // Board grid at X=25
        // Runs after drawBallGrid because on odd jitter ticks it recopies the buffer over the
        // board and redraws the grid shifted.
        drawJitter(g);                          // Jitter before the ceiling drops
        // The explosion runs for 8 painted frames. flashStartTime is stamped on the first one as
        // the reference for the sprite's elapsed time. The ninth paint resets the counter and
        // clears the cleared flag without drawing.
        if (board.cleared) {
            if (flashFrames == 0)
                flashStartTime = System.currentTimeMillis();
            if (flashFrames < 8) {
                flashFrames++;
                drawExplosionFrames(g);
            } else {
                flashFrames = 0;
                board.cleared = false;
            }
        }
        // Score popups last 10 frames. fadeFrames doubles as the rise offset in drawScorePopup, so
        // each popup climbs 1 px per frame, up to 10 px, before scoreDirty is cleared.
        if (board.scoreDirty) {
            if (fadeFrames < 10) {
                fadeFrames++;
                drawScorePopups(g);
            } else {
                fadeFrames = 0;
                board.scoreDirty = false;
            }
        }
        // The HUD, score, aim arrow, timer, cannon ball and kick animation are drawn after the
        // popups so they sit above them.
        drawHud(g);
        drawScoreText(g);
        drawAimLines(g);
        drawTimerBubble(g);
        drawBallAtCannon(g);
        drawShootAnimation(g);                 // Ronaldinho shoot animation
        // A falling drop takes priority: the level card is drawn only when no drop is in progress.
        if (board.dropping)
            drawFallingBalls(g);
        else if (board.transition)
            drawLevelCard(g);
    }

    /**
     * The first set flag wins, in this order: dropping, fadeIn, hold, fadeOut, exiting. dropping
     * and fadeIn both show the playfield dimmed by the tiled overlay.
     */
    private void drawLevelComplete(Graphics g) {
        byte row = -1;
        if (board.dropping) {
            renderPlayfield(g);
            drawTiledBackground(g);
        } else if (gameState.fadeIn) {
            renderPlayfield(g);
            drawTiledBackground(g);
        } else if (gameState.hold)
            drawPlate(g);
        else if (gameState.fadeOut) {
            // Scans rows bottom-up from y=102 in 8 px steps while a full row still fits below
            // boardTop. With boardTop 20 that is 10 rows (y 102 down to 30), i.e. 80 cells, which
            // is why 80 means complete. row starts at -1 so the bottom row holds cell
            // indices 0-7.
            for (int i = 102; i - 8 >= boardTop; i -= 8) {
                row++;
                for (int j = 0; j < 8; j++)
                    if (row * 8 + j == fillIndex) {
                        g.setClip(25 + j * 10, i - 10, 10, 10);
                        g.drawImage(fillTileImage, 25 + j * 10, i - 10, 20);
                        // At most one cell matches per paint, so cellsCleared grows by one on
                        // every paint where fillIndex lies on the board. Reaching exactly 80
                        // switches the label.
                        cellsCleared++;
                        break;
                    }
            }
            drawPlate(g);
            // Each cell scores 10 in the label. With 37 filled cells it reads texts[26] followed
            // by " 10 x 37".
            if (cellsCleared != 80) {
                String cellCountStr = texts[26] + " " + 10 + " x " + cellsCleared;
                fontMenu.drawText(g, cellCountStr.toCharArray(), 43, 43 + 4 * fontMenu.lineHeight, 20);
            } else {
                String complete = texts[27];
                // The completion label sits one line lower than the running count, plus the font
                // spacing.
                fontMenu.drawText(g, complete.toCharArray(), 43, 43 + 5 * fontMenu.lineHeight + fontMenu.spacing, 20);
            }
        } else if (gameState.exiting) {
            drawComicSlideTwo(g, (byte) 3, texts[37]);
            drawPromptLine(g, false);
        }
    }

    /**
     * The loops run while x and y are at most 130, so tiles starting inside the screen edge are
     * still drawn. The clip trims them to the screen.
     */
    private void drawTiledBackground(Graphics g) {
        g.setClip(0, 0, 130, 130);
        for (int x = 0; x <= 130; x += alphaImage.getWidth())
            for (int y = 0; y <= 130; y += alphaImage.getHeight())
                g.drawImage(alphaImage, x, y, 20);
    }

    /**
     * Same flag-by-flag structure as drawLevelComplete. In the showingTitle phase the fill label
     * sits on the third line instead of the fourth.
     */
    private void drawGameComplete(Graphics g) {
        int row = -1;
        if (gameState.introPhase) {
            renderPlayfield(g);
            return;
        } else if (gameState.showingTitle) {
            for (int i = 102; i - 8 >= boardTop; i -= 8) {
                row++;
                for (int j = 0; j < 8; j++)
                    if (row * 8 + j == fillIndex) {
                        g.setClip(25 + j * 10, i - 10, 10, 10);
                        g.drawImage(fillTileImage, 25 + j * 10, i - 10, 20);
                        cellsCleared++;
                        break;
                    }
            }
            drawPlate(g);
            String cellCountStr;
            if (cellsCleared != 80)
                cellCountStr = texts[26] + " " + 10 + " x " + cellsCleared;
            else
                cellCountStr = texts[27];
            fontMenu.drawText(g, cellCountStr.toCharArray(), 43, 43 + 3 * fontMenu.lineHeight, 20);
            return;
        } else if (gameState.dialogA) {
            drawComicSlideTwo(g, (byte) 4, texts[39]);
            drawPromptLine(g, true);
            return;
        } else if (gameState.dialogB) {
            drawComicSlideTwo(g, (byte) 3, texts[40]);
            drawPromptLine(g, true);
            return;
        } else if (gameState.gameOver) {
            // Final text page. The saved game record "RBGame" is deleted on every paint of this
            // phase.
            drawMenuBackground(g, 0, 0, 130, 130);
            String instrText;
            if (shotsPerDrop == 6)
                instrText = texts[29];
            else
                instrText = texts[28];
            fontMenu.drawTextPage(g, instrText.toCharArray(), 10, 20, 110, 90, 20, 0, 10);
            TrigTable.deleteRecord("RBGame");
            drawPromptLine(g, false);
        }
    }

    /**
     * Intro sequence: two panels with both prompts, a third with only the continue prompt, then
     * the how-to-play page. The page shows the progress bar instead while loading is set.
     */
    private void drawNewGameIntro(Graphics g) {
        if (gameState.dialogA) {
            drawComicSlideOne(g, (byte) 0, texts[34]);
            drawPromptLine(g, true);
            return;
        } else if (gameState.dialogB) {
            drawComicSlideOne(g, (byte) 1, texts[35]);
            drawPromptLine(g, true);
            return;
        } else if (gameState.confirming) {
            drawComicSlideTwo(g, (byte) 2, texts[36]);
            drawPromptLine(g, false);
            return;
        } else if (gameState.gameOver) {
            if (gameState.loading) {
                drawProgressBar(g, gameState.progress);
                return;
            }
            drawMenuBackground(g, 0, 0, 130, 130);
            String howToPlay = texts[30];
            fontMenu.drawTextPage(g, howToPlay.toCharArray(), 5, 3, 120, 110, 20, 0, 10);
        }
    }

    /**
     * texts[43] goes at the left. texts[44] is right-aligned with a 10 px margin: a 40 px wide
     * label starts at 130 - 40 - 10 = 80.
     */
    private void drawPromptLine(Graphics g, boolean showBothOptions) {
        String continueText = texts[43];
        fontMenu.drawText(g, continueText.toCharArray(), 10, 111, 20);
        if (showBothOptions) {
            String skipText = texts[44];
            fontMenu.drawText(g, skipText.toCharArray(), 130 - fontMenu.textWidth(skipText.toCharArray()) - 10, 111, 20);
        }
    }

    /**
     * Both save/load messages use panel 5. With neither dialog flag set the method returns before
     * drawing the prompt.
     */
    private void drawLoadSaveScreen(Graphics g) {
        if (gameState.dialogA) {
            if (gameState.loading) {
                drawProgressBar(g, gameState.progress);
                return;
            }
            drawComicSlideOne(g, (byte) 5, texts[41]);
        } else if (gameState.dialogB)
            drawComicSlideOne(g, (byte) 5, texts[42]);
        else
            return;
        drawPromptLine(g, false);
    }

    private void drawGameLogoScreen(Graphics g) {
        g.setClip(0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 130, 130);
        // Anchor 3 is HCENTER|VCENTER, so the logo is centred on the screen centre (65,65).
        g.drawImage(gameLogoImage, 65, 65, 3);
    }

    private void drawLogoScreen(Graphics g) {
        g.setClip(0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, 130, 130);
        g.drawImage(logoImage, 65, 65, 3);
    }

    /**
     * Only the current item, menuItems[menuIndex], is shown, centred between the left and right
     * arrow icons 0 and 1. The arrows and the item are skipped while menuItems[0] is null.
     */
    private void drawMainMenu(Graphics g) {
        g.setClip(0, 0, 130, 130);
        drawMenuBackground(g, 0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(5, 5, 120, 120);
        g.drawRect(6, 6, 118, 118);
        drawLogoMenu(g);
        if (gameState.menuItems[0] != null) {
            drawSignal(g, 0, 9, 86);
            drawSignal(g, 1, 112, 86);
            fontMenu.drawText(g, gameState.menuItems[gameState.menuIndex].toCharArray(), 65, 86, 17);
        }
        drawSignal(g, 3, 10, 111);
    }

    /**
     * Same layout as the main menu, but the item comes from slotIndex, and a fourth icon sits at
     * the bottom right.
     */
    private void drawSlotMenu(Graphics g) {
        g.setClip(0, 0, 130, 130);
        drawMenuBackground(g, 0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(5, 5, 120, 120);
        g.drawRect(6, 6, 118, 118);
        drawLogoMenu(g);
        if (gameState.menuItems[0] != null) {
            drawSignal(g, 0, 9, 86);
            drawSignal(g, 1, 112, 86);
            fontMenu.drawText(g, gameState.menuItems[gameState.slotIndex].toCharArray(), 65, 86, 17);
        }
        drawSignal(g, 3, 10, 111);
        drawSignal(g, 4, 111, 111);
    }

    private void drawLanguageMenu(Graphics g) {
        // Starts at y 21 and moves down 26 px per non-null item, so four items sit at 21, 47, 73
        // and 99. Null entries take no space.
        int yPos = 21;
        g.setClip(0, 0, 130, 130);
        drawMenuBackground(g, 0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(5, 5, 120, 120);
        g.drawRect(6, 6, 118, 118);
        for (int i = 0; i < 4; i++)
            if (gameState.menuItems[i] != null) {
                if (gameState.languageIndex == i) {
                    // Both branches pad the label with two spaces on each side. Anchor 17
                    // (HCENTER|TOP) centres it on x 65, so only the arrow icon at x 18 marks the
                    // selection.
                    String selectedItem = "  " + gameState.menuItems[i] + "  ";
                    drawSignal(g, 1, 18, yPos);
                    fontMenu.drawText(g, selectedItem.toCharArray(), 65, yPos, 17);
                } else {
                    String unselectedItem = "  " + gameState.menuItems[i] + "  ";
                    fontMenu.drawText(g, unselectedItem.toCharArray(), 65, yPos, 17);
                }
                yPos += 26;
            }

        drawSignal(g, 3, 10, 111);
        drawSignal(g, 2, 111, 111);
    }

    private void drawSoundQuestion(Graphics g) {
        g.setClip(0, 0, 130, 130);
        drawMenuBackground(g, 0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(5, 5, 120, 120);
        g.drawRect(6, 6, 118, 118);
        // The loop runs once, drawing menuItems[0] centred on the screen when it is present.
        for (int i = 0; i < 1; i++)
            if (gameState.menuItems[i] != null) {
                String question = "  " + gameState.menuItems[i] + "  ";
                fontMenu.drawText(g, question.toCharArray(), 65, 65, 17);
            }

        String yesText = texts[46];
        fontMenu.drawText(g, yesText.toCharArray(), 10, 111, 20);
        String noText = texts[47];
        // The "no" label is right-aligned to x 118, and the "yes" label sits at x 10.
        fontMenu.drawText(g, noText.toCharArray(), 118 - fontMenu.textWidth(noText.toCharArray()), 111, 20);
    }

    private void drawDifficultyMenu(Graphics g) {
        int yPos = 21;
        g.setClip(0, 0, 130, 130);
        drawMenuBackground(g, 0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(5, 5, 120, 120);
        g.drawRect(6, 6, 118, 118);
        String optionsTitle = texts[33];
        fontMenu.drawTextPage(g, optionsTitle.toCharArray(), 18, 21, 94, 100, 20, 0, 2);
        // Skips three title lines: with lineHeight 10 the first option starts at 21 + 3 * 20 = 81.
        // Each further option is lineHeight + 10 lower.
        yPos += 3 * (fontMenu.lineHeight + 10);
        for (int i = 0; i < 2; i++)
            if (gameState.menuItems[i] != null) {
                if (gameState.difficulty == i) {
                    String selectedMenuItem = "  " + gameState.menuItems[i] + "  ";
                    drawSignal(g, 1, 18, yPos);
                    fontMenu.drawText(g, selectedMenuItem.toCharArray(), 28, yPos, 20);
                } else {
                    String unselectedMenuItem = "  " + gameState.menuItems[i] + "  ";
                    fontMenu.drawText(g, unselectedMenuItem.toCharArray(), 28, yPos, 20);
                    // Unselected options are dimmed with the alpha2 overlay unless
                    // difficultyMode equals "DIFICULT" exactly.
                    if (!gameState.difficultyMode.equals("DIFICULT")) {
                        // Dim the unselected option with the overlay tile
                        g.setClip(28, yPos, fontMenu.textWidth(unselectedMenuItem.toCharArray()) + 30, fontMenu.lineHeight);
                        // Overlay tiles are laid from x 28 in steps of the overlay width, and the
                        // clip set just above trims them to the label row.
                        for (int xPos = 28; xPos <= fontMenu.textWidth(unselectedMenuItem.toCharArray()) + alpha2Image.getWidth(); xPos += alpha2Image.getWidth())
                            g.drawImage(alpha2Image, xPos, yPos, 20);
                    }
                }
                yPos += fontMenu.lineHeight + 10;
            }

        drawSignal(g, 3, 10, 111);
        drawSignal(g, 2, 111, 111);
    }

    private void drawHighScoreMenu(Graphics g) {
        // The title sits one line below y 5. Up to five entries follow 15 px apart, and the list
        // stops at the first null.
        int yPos = 5 + fontMenu.lineHeight;
        g.setClip(0, 0, 130, 130);
        drawMenuBackground(g, 0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(5, 5, 120, 120);
        g.drawRect(6, 6, 118, 118);
        String highScoresTitle = "  " + texts[8] + "  ";
        fontMenu.drawText(g, highScoresTitle.toCharArray(), 65, yPos, 17);
        for (int i = 0; i < 5 && gameState.menuItems[i] != null; i++) {
            yPos += 15;
            String highScoreEntry = "  " + gameState.menuItems[i] + "  ";
            fontMenu.drawText(g, highScoreEntry.toCharArray(), 65, yPos, 17);
        }

        drawSignal(g, 3, 10, 111);
    }

    private void drawInitialsEntry(Graphics g) {
        drawMenuBackground(g, 0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(5, 5, 120, 120);
        g.drawRect(6, 6, 118, 118);
        // The score is centred above the three initials columns.
        String scoreLabel = " " + score + " ";
        fontMenu.drawText(g, scoreLabel.toCharArray(), 65, 45, 17);
        String col1Str = "" + gameState.initials[0];
        fontMenu.drawText(g, col1Str.toCharArray(), 45, 65, 17);
        String col2Str = "" + gameState.initials[1];
        fontMenu.drawText(g, col2Str.toCharArray(), 65, 65, 17);
        String col3Str = "" + gameState.initials[2];
        fontMenu.drawText(g, col3Str.toCharArray(), 85, 65, 17);
        String cursorIndicator = "--";
        // The columns sit at x 45, 65 and 85. initialIndex 0..2 puts the marker under the matching
        // score (0 gives 45).
        fontMenu.drawText(g, cursorIndicator.toCharArray(), 65 + (gameState.initialIndex - 1) * 20, 75, 17);
        drawSignal(g, 3, 10, 111);
    }

    private void drawHelpScreen(Graphics g) {
        g.setClip(10, 10, 111, 111);
        drawMenuBackground(g, 10, 10, 111, 111);
        g.setColor(255, 255, 255);
        g.drawRect(10, 10, 110, 110);
        g.drawRect(11, 11, 108, 108);
        // Vertical scroll track for the position marker, between the up and down arrow icons 6 and
        // 5.
        g.drawLine(110, 32, 110, 95);
        // At helpLength-6 the marker is pinned to the bottom of the track (y 90). Otherwise it moves
        // down scrollStep/10 px per level from y=32.
        if (gameState.helpScroll == gameState.helpLength - 6)
            g.drawRect(105, 90, 10, 5);
        else {
            if (32 + (gameState.scrollStep * gameState.helpScroll) / 10 < 32)
                g.drawRect(105, 32, 10, 5);
            else
                g.drawRect(105, 32 + (gameState.scrollStep * gameState.helpScroll) / 10, 10, 5);
            g.drawRect(105, 32 + (gameState.scrollStep * gameState.helpScroll) / 10, 10, 5);
        }
        drawSignal(g, 6, 106, 26);
        drawSignal(g, 5, 106, 96);
        // The help text page is drawn from the current helpScroll position, inside the 83x83 area
        // beside the track.
        fontMenu.drawTextPage(g, texts[19].toCharArray(), 20, 15, 83, 83, 20, gameState.helpScroll, 6);
        drawSignal(g, 3, 14, 109);
        drawSignal(g, 4, 109, 109);
    }

    private void drawSavedGameNotice(Graphics g) {
        g.setClip(0, 0, 130, 130);
        drawMenuBackground(g, 0, 0, 130, 130);
        g.setColor(255, 255, 255);
        g.drawRect(5, 5, 120, 120);
        g.drawRect(6, 6, 118, 118);
        String instructionsText = texts[21];
        // The texts[21] page is drawn once from the start, with no scrolling.
        fontMenu.drawTextPage(g, instructionsText.toCharArray(), 15, 26, 100, 100, 20, 0, 6);
        drawSignal(g, 3, 10, 111);
        drawSignal(g, 2, 111, 111);
    }

    private void drawPauseMenu(Graphics g) {
        // The tiled overlay dims the playfield drawn just before this call, then the menu box is
        // drawn inside a 10 px margin.
        drawTiledBackground(g);
        drawMenuBackground(g, 10, 10, 111, 111);
        g.setColor(255, 255, 255);
        g.drawRect(10, 10, 110, 110);
        g.drawRect(11, 11, 108, 108);
        int yPos = 20;
        // Up to four items, 20 px apart from y 20. The list stops at the first null, and the arrow
        // icon at x 15 marks optionIndex.
        for (int i = 0; i < 4 && gameState.menuItems[i] != null; i++) {
            if (gameState.optionIndex == i) {
                String selectedMenuItem = "  " + gameState.menuItems[i] + "  ";
                drawSignal(g, 1, 15, yPos);
                fontMenu.drawText(g, selectedMenuItem.toCharArray(), 30, yPos, 20);
            } else {
                String menuItem = "  " + gameState.menuItems[i] + "  ";
                fontMenu.drawText(g, menuItem.toCharArray(), 30, yPos, 20);
            }
            yPos += 20;
        }
        drawSignal(g, 3, 14, 109);
        drawSignal(g, 2, 109, 109);
    }

    private void drawAboutScreen(Graphics g) {
        g.setClip(10, 10, 111, 111);
        drawMenuBackground(g, 10, 10, 111, 111);
        g.setColor(255, 255, 255);
        g.drawRect(10, 10, 110, 110);
        g.drawRect(11, 11, 108, 108);
        g.drawLine(110, 32, 110, 95);
        // Same pinning as the help screen.
        if (gameState.aboutScroll == gameState.aboutLength - 6)
            g.drawRect(105, 90, 10, 5);
        else {
            // The marker moves scrollStep / 10 px per scroll level from y 32. For example,
            // scrollStep 20 at level 3 puts it at y 38.
            g.drawRect(105, 32 + (gameState.scrollStep * gameState.aboutScroll) / 10, 10, 5);
        }
        drawSignal(g, 6, 106, 26);
        drawSignal(g, 5, 106, 96);
        fontMenu.drawTextPage(g, texts[24].toCharArray(), 20, 15, 83, 83, 20, gameState.aboutScroll, 6);
        drawSignal(g, 3, 14, 109);
        drawSignal(g, 4, 109, 109);
    }



    // Tile the menu background image across the clip area
    private void drawMenuBackground(Graphics g, int clipX, int clipY, int clipW, int clipH) {
        // Tiles start at the clip origin and step 80 px while the start is no more than the clip
        // width or height plus 80. For the full screen, x and y each take 0, 80 and 160, nine
        // draws in all, and the clip trims everything past 130.
        g.setClip(clipX, clipY, clipW, clipH);
        int startX = clipX;
        int startY = clipY;
        while (startY <= clipH + 80) {
            while (startX <= clipW + 80) {
                g.drawImage(backgroundImage, startX, startY, 20);
                startX += 80;
            }
            startX = clipX;
            startY += 80;
        }
    }

    // Draw the ball grid at X position (in-game playfield)
    private void drawBallGrid(Graphics g, int clipX) {
        // Rows are 8 px apart while balls are 10 px tall, so neighbouring rows overlap. For clipX
        // 25 with boardTop 20, row 3, column 2 is drawn at (50, 44). drawJitter passes 27 to shift
        // the whole grid by 2 px.
        int rowY = boardTop;
        g.setClip(clipX, boardTop, 80, 82);

        for (int row = 0; row <= 10; row++) {
            if ((row / 2) * 2 == row) {
                // Even row: 8 cells, no offset
                for (int col = 0; col < 8; col++)
                    if (board.grid[row][col] != 0)
                        drawBall(col * 10 + clipX, rowY, board.grid[row][col], g);
            } else {
                // Odd row: 7 cells, offset by half a cell for hex grid
                for (int col = 0; col < 7; col++)
                    if (board.grid[row][col] != 0)
                        drawBall(col * 10 + clipX + 5, rowY, board.grid[row][col], g);
            }
            rowY += 8;
        }
        // Draw next ball preview
        g.setClip(21, 117, 18, 30);
        // The next-ball preview is always drawn at (25,117), whatever clipX is.
        drawBall(25, 117, board.nextBall, g);
    }

    // Draw explosion animation for popped cells
    private void drawExplosionFrames(Graphics g) {
        // Same row and column scan as drawBallGrid, but over board.shotCells. Each explosion is
        // offset by 5 px in x and y so it is centred on its cell. The elapsed time passed to the
        // animation is gameState.startTime - flashStartTime.
        int rowY = boardTop;
        g.setClip(25, boardTop, 80, 82);
        for (int row = 0; row <= 10; row++) {
            if ((row / 2) * 2 == row) {
                for (int col = 0; col < 8; col++)
                    if (board.shotCells[row][col])
                        explosionAnimation.draw(g, 0, gameState.startTime - flashStartTime, col * 10 + 25 + 5, rowY + 5, false);
            } else {
                for (int col = 0; col < 7; col++)
                    if (board.shotCells[row][col])
                        explosionAnimation.draw(g, 0, gameState.startTime - flashStartTime, col * 10 + 25 + 10, rowY + 5, false);
            }
            rowY += 8;
        }
        return;
    }

    // Draw rising score popups over popped cells
    private void drawScorePopups(Graphics g) {
        // dropIndex numbers the popped cells in scan order, top row first, and each popup shows
        // dropIndex * 10. Three popped cells show 10, 20 and 30.
        int rowY = boardTop;
        int dropIndex = 0;
        g.setClip(25, boardTop, 80, 82);

        if (phaseCounter >= 3)
            return;

        for (int row = 0; row <= 10; row++) {
            if ((row / 2) * 2 == row) {
                for (int col = 0; col < 8; col++)
                    if (board.shotCells[row][col]) {
                        dropIndex++;
                        drawScorePopup(col * 10 + 25, rowY, dropIndex, g);
                    }
            } else {
                for (int col = 0; col < 7; col++)
                    if (board.shotCells[row][col]) {
                        dropIndex++;
                        drawScorePopup(col * 10 + 25 + 5, rowY, dropIndex, g);
                    }
            }
            rowY += 8;
        }
    }

    // Draw the lowered ceiling above the board: ceiling tile first, mesh rows above it
    private void drawCeiling(Graphics g) {
        // The ceiling tile sits just above the board and mesh rows stack upward 10 px at a time.
        // For example, boardTop 36 gives 2 rows: the ceiling tile at y 26 and a mesh row at y 16,
        // the latter trimmed by the clip, which starts at y 20.
        int tileX = 25;
        int tileY = boardTop - 10;
        int ceilingRows = (boardTop - 20) / 8;

        g.setClip(25, 20, 80, boardTop);
        for (int row = 0; row < ceilingRows; row++) {
            if (row == 0) {
                g.drawImage(ceilingImage, 25, tileY, 20);
            } else {
                for (int col = 0; col < 8; col++) {
                    g.drawImage(netTileImage, tileX, tileY, 20);
                    tileX += 10;
                }
            }
            tileX = 25;
            tileY -= 10;
        }
    }

    // Game over: show all balls as dark and display message
    private void drawGameOver(Graphics g) {
        // Replace all balls with dark variants (index 9 = dark ball)
        board.currentBall = 9;
        // The board itself is changed, not just drawn: every occupied cell and both balls become
        // 9, which drawBall maps to ballImages[8].
        board.nextBall = 9;
        for (int row = 0; row <= 10; row++)
            for (int col = 0; col < 8; col++)
                if (board.grid[row][col] != 0)
                    board.grid[row][col] = 9;
        renderPlayfield(g);
        drawCenterText(g);
        // The saved game record is deleted on every paint of this screen.
        TrigTable.deleteRecord("RBGame");
    }

    // ============================================================
    //  RENDERING - Falling Balls
    // ============================================================

    private void drawFallingBalls(Graphics g) {
        // Balls are placed by their falling row. Row 1 sits at boardTop + 5, and any other row at
        // boardTop + 10 + (row - 2) * 8 + 4. Odd rows are shifted 5 px right. For boardTop 20, row
        // 4, column 1 lands at (40, 50) before boardScroll is added.
        int rowY = 0;
        int colX = 0;
        g.setClip(25, boardTop, 80, 82);

        for (int row = 0; row <= 10; row++) {
            for (int col = 0; col < 8; col++)
                if (rising) {
                    if (board.falling[row][col] != 0) {
                        colX = 30 + col * 10 + ((row % 2 == 0) ? 0 : 5);
                        rowY = (row == 1) ? (boardTop + 5) : (boardTop + 10 + (row - 2) * 8 + 4);
                        rowY += boardScroll;
                        drawBall(colX, rowY, board.falling[row][col], g);
                    }
                } else if (board.falling[row][col] != 0) {
                    colX = 30 + col * 10 + ((row % 2 == 0) ? 0 : 5);
                    rowY = (row == 1) ? (boardTop + 5) : (boardTop + 10 + (row - 2) * 8 + 4);
                    rowY += boardScroll;
                    drawBall(colX, rowY, board.falling[row][col], g);
                }
        }

        boardScroll = (rising) ? (boardScroll - 4) : (boardScroll + 7);
        if (boardScroll <= -8)
            rising = false;
        // Ending the drop clears board.dropping, so renderPlayfield stops calling this method. The
        // offset and direction reset for the next drop.
        if (boardScroll >= 130) {
            board.dropping = false;
            boardScroll = 0;
            rising = true;
        }
        return;
    }

    // ============================================================
    //  RENDERING - Score and HUD
    // ============================================================

    private void drawScoreText(Graphics g) {
        // This local shadows the scoreText field, so the popup text is untouched.
        String scoreText = "" + score;
        fontMenu.drawText(g, scoreText.toCharArray(), 25, 4, 20);
    }

    private void drawHud(Graphics g) {
        // The level label is texts[17] followed directly by the level number. The clip is reset to
        // the full screen afterwards for the draws that follow in renderPlayfield.
        String hudText = texts[17] + gameState.level;
        fontMenu.drawText(g, hudText.toCharArray(), 80, 4, 20);
        g.setClip(0, 0, 130, 130);
    }

    // ---- Input handling
    public final void keyPressed(int k) {
        // Key codes are only forwarded here. All key handling happens in gameState.keyInput.
        gameState.keyInput.press(k);
    }

    public final void keyReleased(int k) {
        gameState.keyInput.release(k);
    }

    // ---- Ball at cannon
    private void drawBallAtCannon(Graphics g) {
        // The ball is drawn at board.ballX/ballY, but only the part inside the 20x20 area at
        // (52,104) around the cannon shows.
        g.setClip(52, 104, 20, 20);
        drawBall(board.ballX, board.ballY, board.currentBall, g);

    }

    // ---- Shoot animation, mirrored frame set when aiming left of vertical
    private void drawShootAnimation(Graphics g) {
        // The frame sequence is chosen by the aim angle: 0 from 90 upward, 1 below it. Elapsed
        // time is measured from shootStartTime.
        if (angle >= 90)
            shootAnimation.draw(g, 0, gameState.startTime - shootStartTime, 65, 120, false);
        else
            shootAnimation.draw(g, 1, gameState.startTime - shootStartTime, 65, 120, false);
    }

    // ---- Timer
    private void drawTimerBubble(Graphics g) {
        if (board.warning) {
            // Counts 8 down to 0 as elapsedTicks goes from 0 to 143, one step per 16 frames
            // (elapsedTicks 48 shows "5"). Past 143 the value goes negative. warning is cleared
            // below, so it must be set again for every frame the bubble should stay.
            String countdown = "" + (8 - elapsedTicks / 16);
            g.setClip(107, 65, circleImage.getWidth(), circleImage.getHeight());
            g.drawImage(circleImage, 107, 65, 20);
            // The digits are centred on the circle horizontally and placed 7 px above its vertical
            // centre.
            numbersFont.drawText(g, countdown.toCharArray(), 106 + circleImage.getWidth() / 2, 58 + circleImage.getHeight() / 2, 20);
            board.warning = false;
            g.setClip(0, 0, 130, 130);
        }
        return;
    }

    // ---- Center text
    private void drawCenterText(Graphics g) {
        fontMenu.drawText(g, texts[20].toCharArray(), 65, 65, 17);
    }

    // ---- Individual ball
    private void drawBall(int x, int y, int ballIndex, Graphics g) {
        // ballIndex is 1-based: values 1 to 9 map to ballImages[0] to [8]. Callers skip 0, which
        // marks an empty cell.
        g.setClip(x, y, 10, 10);
        g.drawImage(ballImages[ballIndex - 1], x, y, 20);
    }

    // ---- Score popup at drop position
    private void drawScorePopup(int x, int y, int dropIndex, Graphics g) {
        // The popup rises fadeFrames px above the cell top, 1 px per frame.
        scoreText = "" + dropIndex * 10;
        fontMenu.drawText(g, scoreText.toCharArray(), x, y - fadeFrames, 20);
    }

    // ---- Aim arrow (sin/cos tables scaled by 10000)
    private void drawAimLines(Graphics g) {
        // The local angle shadows the field: a field value of 90 (straight up) becomes -90. TrigTable
        // sin/cos are scaled by 10000, so each length is multiplied before dividing to keep
        // precision. For field 90 the base points are (70,117) and (60,117) and the tip is at
        // (65,97).
        int angle = this.angle - 180;

        int line1StartX = 65 + 5 * TrigTable.cosine(angle + 90) / 10000;
        int line1StartY = 117 + 5 * TrigTable.sine(angle + 90) / 10000;
        int line2StartX = 65 + 5 * TrigTable.cosine(angle - 90) / 10000;
        int line2StartY = 117 + 5 * TrigTable.sine(angle - 90) / 10000;

        g.setClip(25, boardTop, 80, 130);
        g.setColor(255, 255, 255);
        // Eighteen lines from each base point to points 0 to 17 px along the aim direction fill
        // the arrow body as a fan.
        for (int i = 0; i < 18; i++) {
            g.drawLine(line1StartX, line1StartY, 65 + i * TrigTable.cosine(angle) / 10000, 117 + i * TrigTable.sine(angle) / 10000);
            g.drawLine(line2StartX, line2StartY, 65 + i * TrigTable.cosine(angle) / 10000, 117 + i * TrigTable.sine(angle) / 10000);
        }

        // Draw arrow tip
        int centerX = 65 + 20 * TrigTable.cosine(angle) / 10000;
        int centerY = 117 + 20 * TrigTable.sine(angle) / 10000;
        g.setColor(255, 255, 255);
        g.drawLine(centerX, centerY, line1StartX, line1StartY);
        g.drawLine(centerX, centerY, line2StartX, line2StartY);
    }

    /**
     * The strip is drawn 9 * signalIndex px to the left, so the clip shows only the wanted icon.
     * Index 3 at x 10 draws the strip from x -17, exposing its columns 27 to 35.
     */
    private void drawSignal(Graphics g, int signalIndex, int x, int y) {
        g.setClip(x, y, 9, 9);
        g.drawImage(signalImage, x - 9 * signalIndex, y, 20);
    }

    private void drawLogoMenu(Graphics g) {
        // menuLogoImage is null after unloadComicAssets, so the check skips the logo until
        // loadComicAssets runs again.
        if (menuLogoImage != null)
            g.drawImage(menuLogoImage, 65, 43, 3);
    }

    /**
     * On odd jitterTicks the buffer is copied back over the board, erasing the grid, and the grid
     * is redrawn at x 27, so the board shakes by 2 px between frames. jittering is cleared on
     * every call, so it must be set again for each frame of shaking.
     */
    private void drawJitter(Graphics g) {
        if (board.jittering) {
            if (gameState.jitterTicks % 2L != 0L) {
                g.setClip(25, boardTop, 80, 82);
                g.drawImage(backBuffer, 0, 0, 20);
                drawBallGrid(g, 27);
            }
            board.jittering = false;
        }
        return;
    }

    private void drawLevelCard(Graphics g) {
        // Unlike drawHud, this label has a space between the text and the level number.
        String levelText = texts[17] + " " + gameState.level;
        drawTiledBackground(g);
        // The level label appears only when level is 28 or less.
        if (gameState.level <= 28)
            fontMenu.drawText(g, levelText.toCharArray(), 65, 65, 3);
        // The bonus line appears only when savedTicks is positive, centred 20 px below the level
        // label.
        if (gameState.savedTicks > 0L) {
            String bonusInfo = " BONUS " + gameState.savedTicks;
            fontMenu.drawText(g, bonusInfo.toCharArray(), 65, 85, 3);
        }
    }

    private void drawPlate(Graphics g) {
        String infoText = texts[25];
        // The image is centred horizontally: a 40 px wide image starts at x (130 - 40) / 2 = 45.
        g.setClip((130 - ronaldinhoImage.getWidth()) / 2, 43 - ronaldinhoImage.getWidth(), ronaldinhoImage.getWidth(), ronaldinhoImage.getHeight());
        g.drawImage(ronaldinhoImage, (130 - ronaldinhoImage.getWidth()) / 2, 43 - ronaldinhoImage.getWidth(), 20);
        fontMenu.drawText(g, infoText.toCharArray(), 65, 43 + 2 * fontMenu.lineHeight, 3);
    }

    /**
     * Despite its name, slideY is the x position of the text box, not a y coordinate. Both comic
     * slide methods share these two fields.
     */
    public int slideX = -109;
    public int slideY = 130;

    // Comic panel slides in from the left, text box from the right
    private void drawComicSlideOne(Graphics g, byte slideIndex, String slideText) {
        drawMenuBackground(g, 0, 0, 130, 130);
        // Slide-in: the panel starts 109 px off the left edge and the text box at x=130, off the
        // right edge, each moving 5 px per paint. After 23 steps slideX is 6 and slideY is 15, and
        // the next paint snaps both to 10. This class never resets slideX or slideY, so a later
        // slide appears already in place unless they are reset from outside.
        if (slideX + 5 > 10) {
            slideX = 10;
            slideY = 10;
        } else {
            slideX += 5;
            slideY -= 5;
        }
        g.setClip(slideX, 22, 109, 51);
        g.drawImage(comicImages[slideIndex], slideX, 22, 20);
        g.setClip(slideY, 78, 109, 30);
        g.drawImage(textFrameImage, slideY, 78, 20);
        smallFont.drawTextInBox(g, slideText.toCharArray(), slideY + 3, 78, 103, 30, 3);
    }

    /**
     * Same slide-in as drawComicSlideOne. Here the panel sits at y 14, and the text fills a 109x45
     * speech bubble at y 65.
     */
    private void drawComicSlideTwo(Graphics g, byte slideIndex, String slideText) {
        drawMenuBackground(g, 0, 0, 130, 130);
        if (slideX + 5 > 10) {
            slideX = 10;
            slideY = 10;
        } else {
            slideX += 5;
            slideY -= 5;
        }
        g.setClip(slideX, 14, 109, 51);
        g.drawImage(comicImages[slideIndex], slideX, 14, 20);
        g.setClip(slideY, 65, 109, 45);
        g.drawImage(speechBubbleImage, slideY, 65, 20);
        smallFont.drawTextInBox(g, slideText.toCharArray(), slideY, 65, 109, 45, 3);
    }

    private void drawBanner(Graphics g) {
        // Drawn into the back buffer from renderPlayfield, so it is redrawn only when screenDirty
        // is set.
        g.setClip(12, 100, diegoImage.getWidth(), diegoImage.getHeight());
        g.drawImage(diegoImage, 12, 100, 20);
    }

    private void drawProgressBar(Graphics g, byte percentLoaded) {
        // Any exception thrown while drawing, for example a null texts[45], stops the rest of the
        // drawing without reporting it.
        try {
            String loadingText = texts[45];
            g.setClip(0, 0, 130, 130);
            drawMenuBackground(g, 0, 0, 130, 130);
            g.setColor(255, 255, 255);
            g.drawRect(5, 5, 120, 120);
            g.drawRect(6, 6, 118, 118);
            g.setClip(21, 65, 87, 10);
            g.setColor(240, 169, 17);
            g.drawRect(21, 65, 86, 9);
            g.setClip(21, 65, 85, 10);
            g.setColor(247, 200, 56);
            // The fill width is percentLoaded * 82 / 100: 55 gives 45 px, and 100 fills all 82 px
            // inside the border.
            g.fillRect(21 + 2, 65 + 2, (percentLoaded * 82) / 100, 6);
            fontMenu.drawText(g, loadingText.toCharArray(), 21, 65 - 2 * fontMenu.lineHeight, 20);
        } catch (Exception exception) {
        }

        return;
    }

    // ============================================================
    //  ASSET MANAGEMENT
    // ============================================================

    private void loadMenuAssets() {
        logoImage = resources.loadImage("logo.png");
        gameLogoImage = resources.loadImage("logoJuego.png");
        fontMenu = new BitmapFont(resources.loadStream("fontMenu_R3.ssf"));
        numbersFont = new BitmapFont(resources.loadStream("numeros.ssf"));
        smallFont = new BitmapFont(resources.loadStream("small.ssf"));
        signalImage = resources.loadImage("senales.png");
        backgroundImage = resources.loadImage("fondoMenu.png");
        // The sound player must exist before loadSounds, which calls it for every file.
        sound = new SoundPlayer();
        loadSounds();
        // Created after the loads and sized to the 130x130 screen used throughout this class.
        backBuffer = Image.createImage(130, 130);
    }

    public final void loadComicAssets() {
        alpha2Image = resources.loadImage("alpha2.png");
        // The steps add up to 10 + 10 * 9 = 100, so the bar runs from 0 to full during a
        // startUnload.
        advanceProgress((byte) 10);
        menuLogoImage = resources.loadImage("logoMenu.png");
        advanceProgress((byte) 9);
        // Slots 0-2 are loaded only when null. Slots 3-5 and the frame images are reloaded on
        // every call. assetsLoaded is set only at the end.
        if (comicImages == null)
            comicImages = new Image[6];
        advanceProgress((byte) 9);
        if (comicImages[0] == null)
            comicImages[0] = resources.loadImage("comicInicio1.png");
        advanceProgress((byte) 9);
        if (comicImages[1] == null)
            comicImages[1] = resources.loadImage("comicInicio2.png");
        advanceProgress((byte) 9);
        if (comicImages[2] == null)
            comicImages[2] = resources.loadImage("comicInicio3.png");
        advanceProgress((byte) 9);
        comicImages[3] = resources.loadImage("comicInterlevel.png");
        advanceProgress((byte) 9);
        comicImages[4] = resources.loadImage("comicFin1.png");
        advanceProgress((byte) 9);
        comicImages[5] = resources.loadImage("comicCargarGuardar.png");
        advanceProgress((byte) 9);
        textFrameImage = resources.loadImage("cuadro_text.png");
        advanceProgress((byte) 9);
        speechBubbleImage = resources.loadImage("bocadillo.png");
        advanceProgress((byte) 9);
        gameState.assetsLoaded = true;
    }

    private void loadBallAssets() {
        // Twenty steps of 5 bring progress from 0 to 100 over this load.
        if (ballImages == null)
            ballImages = new Image[9];
        advanceProgress((byte) 5);
        ballImages[0] = resources.loadImage("pelota_roja.png");
        advanceProgress((byte) 5);
        ballImages[1] = resources.loadImage("pelota_azul.png");
        advanceProgress((byte) 5);
        ballImages[2] = resources.loadImage("pelota_amarilla.png");
        advanceProgress((byte) 5);
        ballImages[3] = resources.loadImage("pelota_verde.png");
        advanceProgress((byte) 5);
        ballImages[4] = resources.loadImage("pelota_violeta.png");
        advanceProgress((byte) 5);
        ballImages[5] = resources.loadImage("pelota_blanca.png");
        advanceProgress((byte) 5);
        ballImages[6] = resources.loadImage("pelota_negra.png");
        advanceProgress((byte) 5);
        ballImages[7] = resources.loadImage("pelota_naranja.png");
        advanceProgress((byte) 5);
        ballImages[8] = resources.loadImage("pelota_oscura.png");
        advanceProgress((byte) 5);
        ceilingImage = resources.loadImage("techo.png");
        advanceProgress((byte) 5);
        netTileImage = resources.loadImage("malla.png");
        advanceProgress((byte) 5);
        alphaImage = resources.loadImage("alpha.png");
        advanceProgress((byte) 5);
        fillTileImage = resources.loadImage("tileRelleno.png");
        advanceProgress((byte) 5);
        ronaldinhoImage = resources.loadImage("ronaldinhoOK.png");
        advanceProgress((byte) 5);
        diegoImage = resources.loadImage("diego.png");
        advanceProgress((byte) 5);
        circleImage = resources.loadImage("circulo.png");
        advanceProgress((byte) 5);
        interfaceImage = resources.loadImage("interfaz_juego.png");
        advanceProgress((byte) 5);
        carettoImage = resources.loadImage("caretoRonal.png");
        // The kick and explosion animations are built from .lqa data through SpriteAnimation.
        shootAnimation = new SpriteAnimation(resources.loadAnimationData("Ronaldinho_shoot.lqa"));
        advanceProgress((byte) 5);
        explosionAnimation = new SpriteAnimation(resources.loadAnimationData("explosions.lqa"));
        advanceProgress((byte) 5);
        // Resets the time base that drawShootAnimation and drawExplosionFrames subtract their
        // start times from.
        gameState.startTime = System.currentTimeMillis();
    }

    private void loadSounds() {
        // The three .amr effects are loaded with 1 and the two .mid tracks with 0. Each returned
        // ID replaces a field's initial value.
        kickSoundId = sound.loadSound(resources.loadStream("chutar.amr"), 1);
        hitSoundId = sound.loadSound(resources.loadStream("golpe.amr"), 1);
        popSoundId = sound.loadSound(resources.loadStream("pop.amr"), 1);
        soundId = sound.loadSound(resources.loadStream("mainMusic.mid"), 0);
        midiTransitionId = sound.loadSound(resources.loadStream("transicion.mid"), 0);
    }

    private void unloadComicAssets() {
        // Releases only the menu logo, the dim overlay and comic panels 0-2. Fonts, panels 3-5,
        // the text frame and the speech bubble stay loaded.
        alpha2Image = null;
        menuLogoImage = null;
        comicImages[0] = null;
        comicImages[1] = null;
        comicImages[2] = null;
        gameState.assetsLoaded = false;
    }

    private void unloadBallAssets() {
        // Releases every in-game image and both animations. renderPlayfield uses them, so
        // loadBallAssets must run again before the playfield is painted.
        ballImages[0] = null;
        ballImages[1] = null;
        ballImages[2] = null;
        ballImages[3] = null;
        ballImages[4] = null;
        ballImages[5] = null;
        ballImages[6] = null;
        ballImages[7] = null;
        ballImages[8] = null;
        ceilingImage = null;
        netTileImage = null;
        alphaImage = null;
        fillTileImage = null;
        ronaldinhoImage = null;
        diegoImage = null;
        circleImage = null;
        interfaceImage = null;
        carettoImage = null;
        shootAnimation = null;
        explosionAnimation = null;
    }

    // ============================================================
    //  PRIVATE HELPERS
    // ============================================================

    private void advanceProgress(byte amount) {
        // serviceRepaints blocks until the pending paint is done, so the progress bar updates
        // between loads on the loading thread.
        gameState.progress += amount;
        repaint();
        serviceRepaints();
    }

    // ---- Swap menu/comic assets for in-game assets
    public final void startLoad() {
        // Runs only while the comic set is present. loading makes paint show the progress bar, and
        // unloadComicAssets clears assetsLoaded, so a second call does nothing until startUnload
        // runs.
        if (gameState.assetsLoaded) {
            gameState.loading = true;
            gameState.progress = 0;
            unloadComicAssets();
            loadBallAssets();
            gameState.playMusic(soundId);
            gameState.loading = false;
        }
    }

    // ---- Swap in-game assets for menu/comic assets
    public final void startUnload() {
        // The mirror of startLoad: it runs only when assetsLoaded is false, and loadComicAssets
        // sets the flag back to true at its end.
        if (!gameState.assetsLoaded) {
            gameState.loading = true;
            gameState.progress = 0;
            unloadBallAssets();
            loadComicAssets();
            gameState.loading = false;
        }
    }

    public final void hideNotify() {
        // Called by the platform when the canvas stops being shown. The pause is handled by the
        // MIDlet.
        gameState.midlet.pauseApp();
    }

    /**
     * 90 is straight up for drawAimLines. drawShootAnimation uses the first frame sequence from 90
     * upward.
     */
    public int angle = 90;                                 // Aim angle in degrees
    private Image interfaceImage;                          // Board background / interface
    private Image carettoImage;                            // Player face drawn beside the board
    private Image ceilingImage;                            // Top ceiling tile
    private Image fillTileImage;                           // Tile filling board cells
    private Image[] ballImages;                            // 9 ball images (red, blue, yellow, green, violet, white, black, orange, dark)
    private Image netTileImage;                            // Mesh tile above the lowered ceiling
    public SpriteAnimation shootAnimation;                 // Ronaldinho kick animation (LQA)
    public SpriteAnimation explosionAnimation;             // Explosion animation (LQA)
    /**
     * Subtracted from gameState.startTime to give the kick animation's elapsed time.
     */
    public long shootStartTime;                            // Timestamp when shoot animation started
    public long flashStartTime;                            // Timestamp when explosion flash started
    /**
     * Divided by 16 in drawTimerBubble to count the bubble's number down from 8.
     */
    public int elapsedTicks = 0;                           // Frame counter driving the timer countdown
}
