/*
 * Drives the main menu and its sub screens: a carousel of item frames that slides when the
 * selection changes, plus high score, options, help and about pages. handleKey turns device key
 * codes into changes of menuIndex, starts the slide through animState, or writes PPMidlet's screen
 * state fields to open a page, start a game or exit. paintAnimation and paintScreen then draw from
 * that same shared state on each call. Opening a page resets scrollY and calls loadText before the
 * screen state changes, so the page's text is in place when paintScreen first draws it.
 * paintAnimation places the item sprite by its reference pixel, which centerSprite sets to the
 * sprite's middle.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuScreen
{
    /**
     * menuIndex is both the selected item (0 to 6) and the sprite frame shown for it. subState
     * picks the carousel layout: 0 skips item 1 and 1 includes it.
     */
    short menuIndex  = 0, 
          subState   = 0;

    /**
     * Vertical text offset for the Help and About pages, moved in steps of 20 and kept at 0 or
     * below by the Up handling. It is reset to 0 whenever a page opens or closes.
     */
    private short scrollY = 0;
    private String helpText = "";

    /**
     * animState 0 is idle and 1 to 4 are the slide phases. animOffset is the sprite's x offset
     * from the centre x of 88 and moves in steps of 10 between -40 and 40.
     */
    private short   animState = 0, 
                    animOffset = 0;

    /**
     * Anchor point for the options widgets; the ON/OFF boxes, the arrows and the notes are all
     * placed relative to it.
     */
    private static short optionsX = 62;
    private static short optionsY = 40;
    /**
     * Counts 0 to 3 and wraps, advanced once per options paint, so the arrows take the bright
     * colour on one paint in four.
     */
    private static int blinkPhase = 0;

    /**
     * Parallel arrays: entry i of scoreNames belongs to entry i of highScores. paintScreen reads
     * indexes 0 to 9, so both must hold at least ten entries.
     */
    static int[]    highScores   = {12090, 3000, 2530, 600, 530, 450, 400, 360, 250, 200};
    static String[] scoreNames   = {"ASJ", "DEX", "GUY", "JOE", "MAN", "POR", "STU", "KEN", "RYU", "BZT"};

    /**
     * Loop counter for the high score rows, kept as a static field rather than a local.
     */
    private static int scoreIndex   = 0;
    
    public MenuScreen()
    {
    }
    
	/**
	 * The reference pixel is set to the middle of the current frame, so setRefPixelPosition(88,
	 * 160) in paintAnimation centres each item at x 88 no matter its size. Any exception is caught
	 * and dropped, so a failure partway leaves the earlier steps done and the rest skipped.
	 */
	public final void centerSprite()
    {
        try
        {
            PPMidlet.instance.backgroundSprite.setPosition(3, 15);
            PPMidlet.instance.menuItemSprite.defineReferencePixel(PPMidlet.instance.menuItemSprite.getWidth()/2, PPMidlet.instance.menuItemSprite.getHeight()/2) ;
            PPMidlet.instance.menuItemSprite.setFrame(menuIndex);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Runs once per frame and advances the slide by one step on each call. handleKey changes
     * menuIndex and sets animState to 1 in the same call, so the old frame is still shown when the
     * slide begins.
     */
    public final void paintAnimation()

    {
        // The screen and background are redrawn in full each frame, so the sprite's last position
        // never lingers.
        PPMidlet.canvas.clearScreen();
        PPMidlet.canvas.drawMenuBackground();

        PPMidlet.instance.backgroundSprite.paint(PPMidlet.canvas.graphics);

        switch (animState)
        {
            // At rest the frame is reapplied from menuIndex on every call, so the sprite follows
            // any change of selection.
            case 0:
                PPMidlet.instance.menuItemSprite.setFrame(menuIndex);
                PPMidlet.instance.menuItemSprite.setRefPixelPosition(88, 160);
                PPMidlet.instance.menuItemSprite.paint(PPMidlet.canvas.graphics);
                break;

            // Offset climbs 0, 10, 20, 30, 40; the call that reads 40 switches to state 2 and
            // still paints at +40.
            case 1://slide right

                // The offset only reaches exactly 40 because it moves in steps of 10 from a
                // multiple of 10. If a key press restarts state 1 partway, for example at 20, it
                // still counts up 30, 40.
                switch (animOffset)
                {
                    case 40:
                        animState = 2;
                        break;
                    default:
                        animOffset += 10;
                        break;
                }
                // Limits drawing to the band around the item so the off-centre sprite is cut off
                // at its edges.
                PPMidlet.canvas.graphics.setClip(81, 149, 95, 20);
                PPMidlet.instance.menuItemSprite.setRefPixelPosition(88 + animOffset, 160);
                PPMidlet.instance.menuItemSprite.paint(PPMidlet.canvas.graphics);
                break;

            case 2: //slide left, then switch to the new frame
                switch (animOffset)
                {
                    // From 40 the offset falls by 10 per call to -40, eight steps, and only then
                    // is the new menuIndex frame applied. The swap happens at the far left, hidden
                    // at the clip edge.
                    case -40:
                        PPMidlet.instance.menuItemSprite.setFrame(menuIndex);
                        animState = 3;
                        break;
                    default:
                        animOffset -= 10;
                        break;
                }
                PPMidlet.canvas.graphics.setClip(81, 149, 95, 20);
                PPMidlet.instance.menuItemSprite.setRefPixelPosition(88 + animOffset, 160);
                PPMidlet.instance.menuItemSprite.paint(PPMidlet.canvas.graphics);
                break;

            // Brings the new frame in from -40 to +40, again in eight steps of 10.
            case 3:

                switch (animOffset)
                {
                    case 40:
                        animState = 4;
                        break;
                    default:
                        animOffset += 10;
                        break;
                }
                PPMidlet.canvas.graphics.setClip(81, 149, 95, 20);
                PPMidlet.instance.menuItemSprite.setRefPixelPosition(88 + animOffset, 160);
                PPMidlet.instance.menuItemSprite.paint(PPMidlet.canvas.graphics);
                break;

            // Returns from +40 to 0 in four steps. Reaching 0 ends the slide with animOffset back
            // at 0, ready for the next one.
            case 4:

                switch (animOffset)
                {
					//back at the centre
                    case 0:
                        animState = 0;
                        PPMidlet.instance.menuItemSprite.setRefPixelPosition(88 + animOffset, 160);
                        PPMidlet.instance.menuItemSprite.paint(PPMidlet.canvas.graphics);
                        break;

                    default:
                        animOffset -= 10;
                        PPMidlet.instance.menuItemSprite.setRefPixelPosition(88 + animOffset, 160);
                        PPMidlet.instance.menuItemSprite.paint(PPMidlet.canvas.graphics);
                        break;
                }
                break;
            // Any other animState paints the sprite wherever it last stood, without moving it.
            default:
                PPMidlet.instance.menuItemSprite.paint(PPMidlet.canvas.graphics);
                break;
        }
    }

    /**
     * Draws the page chosen by menuIndex over a cleared panel. Every page then gets the same
     * "Back" label in the bottom band.
     */
    public final void paintScreen()
    {
        PPMidlet.canvas.clearScreen();
        PPMidlet.canvas.drawPanelBackground();

        switch (menuIndex)
        {
            case 2://High Scores
                GameUtils.drawText("HIGH SCORES", 1, 16, 176, 1, 2, 1);
                // Clips to the content panel so long text or scrolled content cannot overdraw the
                // title or the bottom band.
                PPMidlet.canvas.graphics.setClip(8, 30, 160, 147);

                // Rows are 12 pixels apart from y 37, so rank 10 is drawn at 37 + 9*12 = 145. The
                // rank, name and score columns start at x 15, 33 and 70.
                for (scoreIndex = 0; scoreIndex < 10; scoreIndex++)
                {
                    GameUtils.drawText((scoreIndex + 1) + ".", 15, 37 + scoreIndex * 12, 160, 2, 2, 0);
                    GameUtils.drawText(scoreNames[scoreIndex], 33, 37 + scoreIndex * 12, 160, 2, 2, 0);
                    GameUtils.drawText(": " + highScores[scoreIndex], 70, 37 + scoreIndex * 12, 160, 2, 2, 0);
                }
                break;
            case 3://Options

                GameUtils.drawText("OPTIONS", 0, 16, 176, 2, 2, 1);
                PPMidlet.canvas.graphics.setClip(8, 30, 160, 147);

                // With optionsY 40 the frame around "Vibrate" runs from y 35 to 55. The ON and OFF
                // boxes sit 28 pixels below the anchor, at y 68.
                GameUtils.drawRoundedFrame(54, optionsY - 5, 70, 20);

                GameUtils.drawText("Vibrate", 0, optionsY + 1, 176, 1, 2, 1);

                GameUtils.drawText("ON  OFF", 4, optionsY + 33, 176, 1, 2, 1);

                // White is used both for the filled box that marks the choice and for the outlined
                // box beside it.
                PPMidlet.canvas.graphics.setColor(0x00FFFFFF);

                // vibrationEnabled 1 fills the left (ON) box and outlines the right one, and 0 does
                // the reverse. Outline height 15 matches fill height 16 because drawRect covers
                // height+1 pixels.
                if (PPMidlet.vibrationEnabled == 1)
                {
                    // The ON box covers x 63 to 88 and the OFF box starts at x 89, so the two
                    // boxes touch.
                    PPMidlet.canvas.graphics.fillRect(optionsX + 1, optionsY + 28, 26, 16);
                }
                else
                {
                    PPMidlet.canvas.graphics.drawRect(optionsX + 1, optionsY + 28, 26, 15);
                }

                if (PPMidlet.vibrationEnabled == 1)
                {
                    PPMidlet.canvas.graphics.drawRect(optionsX + 27, optionsY + 28, 26, 15);
                }
                else
                {
                    PPMidlet.canvas.graphics.fillRect(optionsX + 27, optionsY + 28, 26, 16);
                }

                // Advances blinkPhase once per paint: 0, 1, 2, 3, then back to 0.
                if (blinkPhase < 3)
                {
                    blinkPhase++;
                }
                else
                {
                    blinkPhase = 0;
                }

                PPMidlet.canvas.graphics.setColor((blinkPhase == 0 ? 0x00EEDDAA : 0x00704A19));
                // The left arrow's tip is at x 41 pointing left and the right arrow's tip at x 137
                // pointing right. Both are centred on the boxes' middle at y 75.
                PPMidlet.canvas.graphics.fillTriangle(optionsX - 21, optionsY + 35, optionsX - 13, optionsY + 27, optionsX - 13, optionsY + 43);
                PPMidlet.canvas.graphics.fillTriangle(optionsX + 75, optionsY + 35, optionsX + 67, optionsY + 27, optionsX + 67, optionsY + 43);

                // The two notes sit below the boxes, 13 pixels apart.
                GameUtils.drawText("Vibrate may act different.", 2, optionsY+65,176, 1, 2, 1);
                GameUtils.drawText("Depending on Handset.", 2, optionsY+78,176, 1, 2, 1);

                break;
            case 4://Help

                GameUtils.drawText("Help", 1, 16, 176, 1, 2, 1);
				PPMidlet.canvas.graphics.setClip(8, 30, 160, 147);
				// Five frames of the piece sprite are placed at fixed heights in the help content
				// plus scrollY, so they scroll together with the text drawn from y 35.
				PPMidlet.instance.pieceSprite.setPosition(10, 859 + scrollY);
                PPMidlet.instance.pieceSprite.setFrame(6);
                PPMidlet.instance.pieceSprite.paint(PPMidlet.canvas.graphics);
				PPMidlet.instance.pieceSprite.setPosition(10, 943 + scrollY);
                PPMidlet.instance.pieceSprite.setFrame(7);
                PPMidlet.instance.pieceSprite.paint(PPMidlet.canvas.graphics);
				PPMidlet.instance.pieceSprite.setPosition(10, 1051 + scrollY);
                PPMidlet.instance.pieceSprite.setFrame(9);
                PPMidlet.instance.pieceSprite.paint(PPMidlet.canvas.graphics);
				PPMidlet.instance.pieceSprite.setPosition(10, 1147 + scrollY);
                PPMidlet.instance.pieceSprite.setFrame(11);
                PPMidlet.instance.pieceSprite.paint(PPMidlet.canvas.graphics);
				PPMidlet.instance.pieceSprite.setPosition(10, 1255 + scrollY);
                PPMidlet.instance.pieceSprite.setFrame(13);
                PPMidlet.instance.pieceSprite.paint(PPMidlet.canvas.graphics);

                // The whole help string is drawn from one starting line, 158 wide from x 10. Lines
                // above or below the panel are hidden by the clip set just before.
                GameUtils.drawText(helpText, 10, 35 + scrollY, 158, 1, 2, 0);

				// Scroll marks in the right margin: an up-pointing triangle at the top (y 35 to
				// 40) and a down-pointing one at the bottom (y 165 to 170).
				PPMidlet.canvas.graphics.fillTriangle(163, 35, 158, 40, 168, 40);
                PPMidlet.canvas.graphics.fillTriangle(163, 170, 158, 165, 168, 165);
                break;
            case 5://About

                // About uses the same scrolling text layout and scroll marks as Help, without the
                // sprites.
                GameUtils.drawText("About", 1, 16, 176, 1, 2, 1);
                PPMidlet.canvas.graphics.setClip(8, 30, 160, 147);
                PPMidlet.canvas.graphics.fillTriangle(163, 35, 158, 40, 168, 40);
                PPMidlet.canvas.graphics.fillTriangle(163, 170, 158, 165, 168, 165);

                GameUtils.drawText(helpText, 10, 35 + scrollY, 158, 1, 2, 0);

                break;
			default:
				break;
        }

        // Replaces the content clip with the bottom band, y 195 to 219, so the "Back" label stays
        // drawable on every page.
        PPMidlet.canvas.graphics.setClip(0, 195, 176, 25);
        PPMidlet.canvas.graphics.setColor(0x00FFFFFF);

        // The label is anchored by its bottom-left corner at (5, 218), just inside the band.
        PPMidlet.canvas.graphics.drawString("Back", 5, 218, Graphics.BOTTOM | Graphics.LEFT);
    }

	/**
	 * Prepares the content a page needs before it opens, picked by menuIndex. For Help and About
	 * it replaces helpText. For scores it loads the high score data through GameUtils. Other
	 * indexes leave helpText unchanged.
	 */
	private void loadText()
	{
        switch (menuIndex)
        {
            case 2://High Scores
                GameUtils.loadHighScores();
				break;

			case 4://Help
				helpText = "How To Play:\n\nYour goal is to clear all the pearls from the board, scoring as many points as possible. You will shoot at them with more pearls, and when three or more of the same color come together, they all explode. Point in the direction where you want the next pearl to go (the arrow at the bottom will indicate that direction). \n\nThe more pearls you blow up with one shot, the more points you gain (six pearls with one shot is better than two three-pearl shots). Besides, those pearls that fell apart from the rest will explode too. It is well worth trying to arrange such avalanches, as they will give you ten times more points than ordinary bursts. \n\nIf your shot fails to detonate any pearls, you get a foul, and when there are several fouls, a new line of pearls appears at the top. The number of misfires allowed before pearls will advance again, is shown by the number of white pearls in the right column. There is no draw in this game, either you clean all the pearls, or they move all the way down on you. \n\nNOTE: \nEverytime you break pearls of a certain colour and they are the last ones on the board and the next pearl is not of the same colour, you have destroyed that colour and pearls of that colour will not come back in the same game again.\n\nControls: \nUse the LEFT or UP and RIGHT or DOWN navigation keys to change the degree of your shot CLOCKWISE and ANTI-CLOCKWISE respectively. Use the FIRE or SELECT key to shoot the pearl. You can access the menu with the LEFT soft key at any time during the game. \n\nPower-ups: \n\n    - The Champearleon - Just like a chameleon, this pearl camouflages itself to match its surroundings. Shoot it to create an extra Pearl for your next break. \n\n    - The Bomb - This is a useful power for creating space around an area you wish to shoot. When it explodes it takes out surrounding Pearls and the one more Pearl attached to the exploding one. \n\n    - The Shredder - This power-up cleans the way for you. It cuts through every pearl in its path. Use it strategically and destroy more pearls on the screen to clear the level faster. \n\n    - The Electrifier - The Electrifier is one of the powerful power-ups in this game. Use it wisely when you have created a gap in between a row of Pearls. It wipes out the entire row of Pearls that it lands. \n\n    - The Sea-Pirate - You have disturbed the sea and now its time to pay for it. You can still save yourself but be warned that DOOM lurks in the depth.";
				break;

			case 5://About
				helpText = "Pirate Pearls ver1.0 \nDeveloped by: \nStudio One \nwww.publisher.example \nProject Leader: \nAlex Carter " + "\n\nLead Programmer: \nSam Porter \n\nLead Animator: \nChris Miller " + "\n\nTerms of use at www.publisher.example";
				break;
			default:
				break;
		}
	}

	/**
	 * Key codes are the negative device codes named in the comments, where -5 is Fire and -6 is
	 * Back. PPMidlet.screenState 2 is the menu carousel and 4 is a sub screen.
	 */
	public final void handleKey(int keyCode)
    {
        // Screen state 2 reads keys as carousel moves and selections. State 4 reads them as page
        // controls.
        switch (PPMidlet.screenState)
        {
			case 2://Menu
                switch (subState)
                {
                    case 0://menu without item 1
                        switch (keyCode)
                        {
                            // With item 1 skipped, Left steps 6, 5, 4, 3, 2, 0 and wraps from 0 to
                            // 6, while Right steps 0, 2, 3, 4, 5, 6 and wraps back to 0. Item 1 is
                            // never selected here.
                            case -3://Left
                                switch (menuIndex)
                                {
                                    case 0:
                                        menuIndex = 6;
                                        break;
                                    case 2:
                                        menuIndex = 0;
                                        break;
                                    default:
                                        menuIndex--;
                                        break;
                                }
                                // Starts the slide. paintAnimation picks up the new menuIndex
                                // frame midway through.
                                animState = 1;
                                break;
                            case -4://Right
                                switch (menuIndex)
                                {
                                    case 0:
                                        menuIndex = 2;
                                        break;
                                    case 6:
                                        menuIndex = 0;
                                        break;
                                    default:
                                        menuIndex++;
                                        break;
                                }
                                animState = 1;
                                break;
                            case -5://Fire or Select
                                switch (menuIndex)
                                {
					
									// startLevel runs before startMode is set. loadStep 2 with
									// state 1 and nextScreenState 3 routes through the loading state
									// into the game. State 1 is set last, so the game thread never
									// meets it with loadStep 0 and rests on the loading screen.
									case 0://Start the game
                                        PPMidlet.nextScreenState = 3;
										PPMidlet.level.startLevel();
										PPMidlet.startMode = 0;
										PPMidlet.loadStep = 2;
										PPMidlet.screenState = 1;
										break;
									// In this layout each page opens through the loading state:
									// nextScreenState 4 names the page screen, and loadStep 2 with
									// screenState 1 hands control to the loading route, as for the
									// game start.
									case 2://Score
										//Load high score screen
										//=====================
                                        GameScreen.phase = 3;
                                        PPMidlet.nextScreenState = 4;

                                        // The page always opens at its top.
                                        scrollY = 0;

										//load text
                                        loadText();

                                        PPMidlet.loadStep = 2;
                                        PPMidlet.screenState = 1;
                                        break;
										
                                    case 3://Options
										//Load options screen
										//====================
                                        GameScreen.phase = 2;
                                        PPMidlet.nextScreenState = 4;

                                        scrollY = 0;

										//load text
                                        loadText();

                                        PPMidlet.loadStep = 2;
                                        PPMidlet.screenState = 1;
                                        break;
                                    case 4://Help
										//Load Help Screen
										//====================
                                        GameScreen.phase = 3;
                                        PPMidlet.nextScreenState = 4;

                                        scrollY = 0;

										//load text
                                        loadText();

                                        PPMidlet.loadStep = 2;
                                        PPMidlet.screenState = 1;
                                        break;
                                    case 5://About
										//Load about screen
										//==================
                                        GameScreen.phase = 3;
                                        PPMidlet.nextScreenState = 4;

                                        scrollY = 0;

										//load Text
                                        loadText();

                                        PPMidlet.loadStep = 2;
                                        PPMidlet.screenState = 1;
                                        break;
                                    case 6://Exit
										//Exit
                                        GameUtils.saveHighScores();
                                        PPMidlet.instance.destroyApp(true);
                                        break;
                                }
                                break;
                        }
                        break;
					// Here Left and Right step through all seven items, 0 to 6, and wrap at both
					// ends.
					case 1://menu with all items
						switch (keyCode)
                        {
                            case -3://Left
                                switch (menuIndex)
                                {
                                    case 0:
                                        menuIndex = 6;
                                        break;
                                    default:
                                        menuIndex--;
                                        break;
                                }
                                animState = 1;
                                break;
                            case -4://Right
                                switch (menuIndex)
                                {
                                    case 6:
                                        menuIndex = 0;
                                        break;
                                    default:
                                        menuIndex++;
                                        break;
                                }
                                animState = 1;
                                break;
                            case -5://Fire or Select
                                switch (menuIndex)
                                {
                                    // Same start sequence as in the layout without item 1: the
                                    // level is started first, then startMode 0, loadStep 2 and
                                    // state 1 route into the game.
                                    case 0://Start the game
                                        //Load Game Screen
                                        //=====================
                                        PPMidlet.nextScreenState = 3;
                                        PPMidlet.level.startLevel();
                                        PPMidlet.startMode = 0;
										
                                        PPMidlet.loadStep = 2;
                                        PPMidlet.screenState = 1;
                                        break;
                                    // The game is reset, its state loaded through GameUtils and
                                    // the level set up, in that order, before startMode 1 and the
                                    // loading route hand over to the game. startMode 1 is the only
                                    // value that tells this path apart from item 0's.
                                    case 1://Reset the game, then start it
                                        PPMidlet.nextScreenState = 3;
						  				PPMidlet.level.resetGame();
									   	GameUtils.loadGameState();
                                        PPMidlet.level.setupLevel();
										
										PPMidlet.startMode = 1;
                                       	PPMidlet.loadStep = 2;
                                       	PPMidlet.screenState = 1;
                                        break;
                                    // In this layout the pages open at once by setting screenState
                                    // 4, without going through the loading state.
                                    case 2://Score
										//Load high score screen
										//=====================
                                        GameScreen.phase = 3;
                                        scrollY = 0;

										//load text
                                        loadText();

                                        PPMidlet.screenState = 4;
                                        break;
                                    case 3://Options
										//Load options screen
										//====================
                                        GameScreen.phase = 2;
                                        scrollY = 0;

										//load text
                                        loadText();

                                        PPMidlet.screenState = 4;
                                        break;
                                    case 4://Help
										//Load Help Screen
										//====================
                                        GameScreen.phase = 3;
                                        scrollY = 0;

										//load text
                                        loadText();

                                        PPMidlet.screenState = 4;
                                        break;
                                    case 5://About
										//Load about screen
										//==================
                                        GameScreen.phase = 3;
                                        scrollY = 0;

										//load Text
                                        loadText();

                                        PPMidlet.screenState = 4;
                                        break;
                                    case 6://Exit
										//Exit
                                        GameUtils.saveHighScores();
                                        PPMidlet.instance.destroyApp(true);
                                        break;
                                }
							break;
							default:
								break;
						}
						
						break;
					default:
						break;
				}				
				break;
			case 4://Sub screen
				// Back returns to the carousel with phase 1 and scrollY reset. The key is then
				// also passed through the menuIndex switch below, where -6 matches no case.
				switch (keyCode)
				{
					case -6://Back
						scrollY = 0;
						GameScreen.phase = 1;
						PPMidlet.screenState = 2;
						break;
					default:
						break;
				}
				switch(menuIndex)
				{
					// The high score page takes no keys apart from Back.
					case 2:
						break;
					case 3:
						switch (keyCode)
						{
							// Only Left and Right change the setting. The options paint reads
							// vibrationEnabled every call, so the filled box moves on the next
							// paint.
							case -3://Left
								// Left picks ON (1) and fires a 300 ms sample vibration
								// through the midlet's vibrate call. Right picks OFF (0).
								PPMidlet.vibrationEnabled = 1;
								PPMidlet.instance.vibrate(300);
								break;
							case -4://Right
								PPMidlet.vibrationEnabled = 0;
								break;
							default:
								break;
						}
						break;
					case 4:
						switch (keyCode)
                        {
							// Up adds 20 only while scrollY is below 0, so the text never scrolls
							// past its top. From -40, two presses bring it to 0 and a third does
							// nothing.
							case -1://Up
								scrollY += scrollY < 0 ? 20 : 0;
								break;
							case -2://Down
								// Down has no lower stop on the Help page, so the text can be
								// scrolled past its end.
								scrollY -= 20;
								break;
							default:
								break;
                        }
						break;
					case 5:
						switch (keyCode)
                        {
							case -1://Up
								scrollY += scrollY < 0 ? 20 : 0;
								break;
							case -2://Down
								// Down stops at -100: from 0 it steps -20, -40, -60, -80, -100,
								// five presses. The exact match works only because scrollY starts
								// at 0 and moves by 20.
								scrollY -= scrollY == -100 ? 0 : 20;
								break;
							default:
								break;
                        }
						break;
					default:
						break;
				}
			// Case 4 has no break of its own and falls into default, which only breaks.
			default:
				break;
		}
    }
}
