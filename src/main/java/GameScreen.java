/*
 * Runs the game's single canvas. A thread started by the constructor loops while running is true:
 * it fills the 176 by 220 buffer according to PPMidlet.screenState, flushes it, then sleeps for a
 * time chosen by phase. The splash, the asset loading and the animated loading screen are drawn
 * here, while menu, play and result screens are handed to PPMidlet.state and PPMidlet.level. A
 * backdrop scene kept in static fields paints a background, a walker that crosses after each pause
 * of more than fifteen seconds, and rising sparkles. Key events are routed by the same state
 * values, and state 0 must run before the loading screen or the scene, because it loads the
 * sprites they paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;

public final class GameScreen extends GameCanvas implements Runnable {
  
  /* ========================= fields ========================= */

  private Thread thread;               // render thread
  private boolean running; // loop flag
  private long lastTick;               // splash screen timer

  Graphics graphics;                   // GameCanvas graphics

  /**
   * Read by run after every flush: 1 sleeps 1 ms, 2 and 3 sleep 30 ms, and any other value skips
   * the sleep. Key presses in play set it to 1.
   */
  static short phase = 3;              // selects the delay between frames
  /**
   * row and col are shared loop counters used by drawSideWalls and drawGrass, not per-call locals.
   */
  private short row;                   // loop row counter
  private short col;                   // loop col counter
  private Sprite player;               // animated sprite on the loading screen

  // loading-screen sprite and bar positions
  private short leftX;                 // loading sprite 1 x
  private short rightX;                // loading sprite 2 x
  private short spriteY;               // loading sprite y
  /**
   * Counts 0 to 8 on the loading screen, so the bar, the two sprites and the player frame advance
   * once every nine loop passes.
   */
  private short frameTick;             // sprite frame timer
  /**
   * Cycles 20, 10, 0, 20 and so on, so the bar stripes shift left 10 pixels per step and repeat
   * every three steps.
   */
  private short barOffset;             // progress offset

  // frame sequence of the loading-screen sprite
  private int[] walkFrames;

  /**
   * Picks both the row of sceneFrameTable and the walk direction, and drawScene uses it to choose
   * the paint order.
   */
  static int sceneIndex = 0;           // walker animation index
  static int[] sceneFrames = new int[]{0}; // current walker frame sequence

  // walker frame sequences per animation index
  private static int[][] sceneFrameTable = new int[][]{
      {0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1},
      {3, 4, 5, 4, 3, 4, 5, 4, 3, 4, 5, 4},
      {6, 7, 8, 7, 6, 7, 8, 7, 6, 7, 8, 7},
      {9, 10, 11, 10, 9, 10, 11, 10, 9, 10, 11, 10},
      {12, 13, 14, 13, 12, 13, 14, 13, 12, 13, 14, 13}
    };

  // animation state
  private static int scrollX = 0;      // x position
  static int scrollY = 0;              // y position
  /**
   * 0 waits for the next walk to start, 1 moves the walker until it leaves the screen.
   */
  private static int stage = 0;        // animation stage
  /**
   * Compared with the clock in stage 0; it is reset when a walk ends, so each pause is counted
   * from that moment.
   */
  private static long stageStart = 0L; // stage start time

  // sparkle coordinates, one column per animation frame
  private static short[][] starX = new short[][]{
      
new short[]{30,33,30,33,30,33,30,33,30,33,30,33,30,33,30,33,30,33,30,33,30,33,30}
,new short[]{72,75,72,75,72,75,72,75,72,75,72,75,72,75,72,75,72,75,72,75,72,75,72}
,new short[]{40,43,40,43,40,43,40,43,40,43,40,43,40,43,40,43,40,43,40,43,40,43,40}
,new short[]{82,85,82,85,82,85,82,85,82,85,82,85,82,85,82,85,82,85,82,85,82,85,82}
,new short[]{130,132,134,136,138,136,134,132,130,132,134,136,138,136,134,132,130,132,134,136,138,136,134}
,new short[]{35,38,35,38,35,38,35,38,35,38,35,38,35,38,35,38,35,38,35,38,35,38,35}
,new short[]{150,153,155,153,150,153,155,153,150,153,155,153,150,153,155,153,150,153,155,153,150,153,155}
,new short[]{160,163,165,163,160,163,165,163,160,163,165,163,160,163,165,163,160,163,165,163,160,163,165}  
};
  /**
   * Each row is the previous one shifted in time; y drops by 10 per frame and wraps from 40 back
   * to 260, so every sparkle climbs and reappears at the bottom.
   */
  private static short[][] starY = new short[][]{
      
new short[]{40,260,250,240,230,220,210,200,190,180,170,160,150,140,130,120,110,100,90,80,70,60,50}
,new short[]{120,110,100,90,80,70,60,50,40,260,250,240,230,220,210,200,190,180,170,160,150,140,130}
,new short[]{60,50,40,260,250,240,230,220,210,200,190,180,170,160,150,140,130,120,110,100,90,80,70}
,new short[]{140,130,120,110,100,90,80,70,60,50,40,260,250,240,230,220,210,200,190,180,170,160,150}
,new short[]{80,70,60,50,40,260,250,240,230,220,210,200,190,180,170,160,150,140,130,120,110,100,90}
,new short[]{160,150,140,130,120,110,100,90,80,70,60,50,40,260,250,240,230,220,210,200,190,180,170}
,new short[]{100,90,80,70,60,50,40,260,250,240,230,220,210,200,190,180,170,160,150,140,130,120,110}  
};

  // sparkle animation
  private static int starIndex = 0;
  /**
   * Column index into starX and starY, held for nine calls of drawSparkles before advancing.
   */
  private static byte starFrame = 0;
  private static byte starTick = 0;
  /**
   * Frame delay counter for the walker; the limit it counts to (10 or 2) sets how many moves pass
   * between sprite frames.
   */
  private static short animTick = 0;

  public GameScreen() {
    // Passing false keeps key events flowing to keyPressed and keyRepeated.
    super(false);
    graphics = getGraphics();
    running = true;
    
    row = 0;
    col = 0;
    
    player = null;
    walkFrames = new int[]{0, 1};

    // The splash in state -1 paints this sprite; state 0 later replaces it with the scene
    // background.
    PPMidlet.instance.backgroundSprite = GameUtils.loadSprite("/images/gl.png", 1, 1);
    thread = new Thread(this);
    // Started last, so every field the loop reads is already set.
    thread.start();
  }
  
  // The host makes a new off-screen buffer when full screen mode is set, before the canvas is
  // shown, so the graphics is fetched again here.
  protected void showNotify() {
    graphics = getGraphics();
  }

  /* ========================= scene drawing ========================= */

  public final void drawSideWalls() {

    // Frame 0 caps the top, frame 1 is tiled six times at 31 px steps from y 31 to 186, and frame
    // 2 is aligned so its bottom edge meets y 220.
    PPMidlet.instance.skySprite.setFrame(0);
    PPMidlet.instance.skySprite.setPosition(0, 0);
    PPMidlet.instance.skySprite.paint(graphics);

    PPMidlet.instance.skySprite.setFrame(1);

    for (row = 0; row < 6; row++) {
      PPMidlet.instance.skySprite.setPosition(0, 31 + 31 * row);
      PPMidlet.instance.skySprite.paint(graphics);
    }

    PPMidlet.instance.skySprite.setFrame(2);
    PPMidlet.instance.skySprite.setPosition(0, 220 - PPMidlet.instance.skySprite.getHeight());
    PPMidlet.instance.skySprite.paint(graphics);
  }

  public final void drawGrass() {
    // 26 copies at 7 px spacing run from x 0 to 175, covering the 176 px width.
    for (col = 0; col < 26; col++) {
      PPMidlet.instance.grassSprite.setPosition(col * 7, 0);
      PPMidlet.instance.grassSprite.paint(graphics);
    }
  }

  public final void clearScreen() {
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, 176, 220);
  }

  public final void drawMenuBackground() {
    drawScene();
  }

  public final void drawPanelBackground() {
    // Order matters: grass and then the walls are painted over the scene.
    drawScene();
    drawGrass();
    drawSideWalls();
  }

  public final void drawScene() {
    // For index 0 the walker is painted first, so the background is drawn on top of it; every
    // other index draws the walker over the background.
    switch (sceneIndex) {
      case 0:
        updateGame();
        PPMidlet.instance.backgroundSprite.paint(PPMidlet.canvas.graphics);
        break;
      default:
        PPMidlet.instance.backgroundSprite.paint(PPMidlet.canvas.graphics);
        updateGame();
        break;
    }
    drawSparkles();
  }

  /* ========================= effects ========================= */

  public static void drawSparkles() {

    PPMidlet.canvas.graphics.setColor(0xFFFFFF);

    // The loop stops one short of starX's eight rows, so indices 0 to 6 are read, which are the
    // seven rows starY has.
    for (starIndex = 0; starIndex < starX.length - 1; starIndex++) {
      PPMidlet.canvas.graphics.drawArc(
        starX[starIndex][starFrame],
        starY[starIndex][starFrame],
        5, 5, 0, 360
      );
    }

    // starTick runs 0 to 8, then starFrame steps. At 22 it is set to 0 and then incremented, so
    // after the first pass the cycle is 1 to 22 and column 0 is seen only before the first step.
    switch (starTick) {
      case 8:
        starTick = 0;
        switch (starFrame) {
          case 22:
            starFrame = 0;
            break;
          default:
            break;
        }
        starFrame++;
        break;
      default:
        starTick++;
        break;
    }
  }

  /* ========================= animation / state ========================= */

  public final void updateGame() {

    // In play the walker is clipped to the full screen; in state 4 it is clipped to a 160 by 190
    // window at the viewport origin. The clip is restored at the end of the method.
    switch (PPMidlet.screenState) {
      case 3:
        PPMidlet.canvas.graphics.setClip(0, 0, 176, 220);
        break;
      case 4:
        PPMidlet.canvas.graphics.setClip(Viewport.originX, Viewport.originY, 160, 190);
        break;
      default:
        break;
    }

    PPMidlet.instance.walkerSprite.setPosition(scrollX, scrollY);
    PPMidlet.instance.walkerSprite.paint(PPMidlet.canvas.graphics);

    switch (stage) {
      case 0: {
        // Waits strictly more than 15000 ms after stageStart, then chooses a new walk and switches
        // to stage 1.
        final long now = System.currentTimeMillis();
        if ((now - stageStart) > 15000L) {
          System.gc();
          animTick = 0;
          // nextRandom(5) picks one of the five rows of sceneFrameTable; even indices enter from
          // the right at x 176 and odd ones from the left at x -59.
          sceneIndex = GameUtils.nextRandom(5);
          sceneFrames = sceneFrameTable[sceneIndex];

          switch (sceneIndex) {
            case 0:
            case 2:
            case 4:
              scrollX = 176;
              break;
            case 1:
            case 3:
              scrollX = -59;
              break;
            default:
              break;
          }

          // The vertical lane is a multiple of 10 below the viewport origin, so lanes are spaced
          // 10 px apart.
          scrollY = Viewport.originY + 10 * GameUtils.nextRandom(10);
          // The sprite cycles only through the 12 entries of the chosen row, for example 0,1,2,1
          // repeated for index 0.
          PPMidlet.instance.walkerSprite.setFrameSequence(sceneFrames);
          stage = 1;
        }
        break;
      }

      case 1:
        switch (sceneIndex) {
          case 0:
          case 2:
          case 4:
            // Leftward walkers start at 176 and move 1 px per call, so after 256 calls x equals
            // -80 and the walk ends, restarting the pause.
            switch (scrollX) {
              case -80:
                stageStart = System.currentTimeMillis();
                stage = 0;
                break;
              default:
                scrollX--;
                // animTick counts 0 to 10, so the sprite advances one frame per 11 pixels moved.
                switch (animTick) {
                  case 10:
                    PPMidlet.instance.walkerSprite.nextFrame();
                    animTick = 0;
                    break;
                  default:
                    animTick++;
                    break;
                }
                break;
            }
            break;
          case 1:
          case 3:
            switch (scrollX) {
              // Rightward walkers start at -59. Index 3 steps by 1 and index 1 by 5; 176 - (-59) =
              // 235 is a multiple of both, so the equality test ends either walk.
              case 176:
                stageStart = System.currentTimeMillis();
                stage = 0;
                break;
              default:
                switch (sceneIndex) {
                  case 1:
                    // Index 1 moves 5 px per call and changes frame every third call, so it
                    // crosses in 47 calls.
                    scrollX += 5;
                    switch (animTick) {
                      case 2:
                        PPMidlet.instance.walkerSprite.nextFrame();
                        animTick = 0;
                        break;
                      default:
                        animTick++;
                        break;
                    }
                    break;
                  case 3:
                    scrollX++;
                    switch (animTick) {
                      case 10:
                        PPMidlet.instance.walkerSprite.nextFrame();
                        animTick = 0;
                        break;
                      default:
                        animTick++;
                        break;
                    }
                    break;
                  default:
                    break;
                }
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

    // Leaves the full-screen clip in place for whatever is drawn after the scene.
    PPMidlet.canvas.graphics.setClip(0, 0, 176, 220);
  }

  /* ========================= input ========================= */

  protected final void keyRepeated(int key) {
    switch (PPMidlet.screenState) {
      case 3:
        // Only repeats are filtered here. In playState 0 every key goes to handleKey, while states
        // 1 and 3 and screen state 4 accept just the listed codes.
        switch (PPMidlet.playState) {
          case 0:
            PPMidlet.level.handleKey(key);
            break;
          case 1:
            switch (key) {
              case -4:
              case -3:
              case 52:
              case 54:
                PPMidlet.level.handleDown(key);
                break;
              default:
                break;
            }
            break;
          case 3:
            switch (key) {
              case -2:
              case -1:
                PPMidlet.level.handleFire(key);
                break;
              default:
                break;
            }
            break;
          default:
            break;
        }
        break;

      case 4:
        switch (key) {
          case -2:
          case -1:
            PPMidlet.state.handleKey(key);
            break;
          default:
            break;
        }
        break;

      default:
        break;
    }
  }

  protected final void keyPressed(int key) {
    switch (PPMidlet.screenState) {
      case 1:
        // During loading a key press only counts once loadStep has reached 2; it then jumps
        // straight to the target screen.
        switch (PPMidlet.loadStep) {
          case 2:
            PPMidlet.screenState = PPMidlet.nextScreenState;
            break;
          default:
            break;
        }
        break;

      case 3:
        switch (PPMidlet.playState) {
          case 0:
            PPMidlet.level.handleKey(key);
            // Each play-state key sets phase to 1, so the loop then sleeps only 1 ms between
            // frames.
            phase = 1;
            break;
          case 1:
            PPMidlet.level.handleDown(key);
            phase = 1;
            break;
          case 2:
            PPMidlet.level.handleUp(key);
            phase = 1;
            break;
          case 3:
            PPMidlet.level.handleFire(key);
            phase = 1;
            break;
          default:
            break;
        }
        break;

      case 2:
      case 4:
      case 5:
      case 6:
      case 7:
        PPMidlet.state.handleKey(key);
        break;

      default:
        break;
    }
  }

  /* ========================= main loop ========================= */

  public final void run() {

    lastTick = System.currentTimeMillis();

    while (running) {

      // Reset each pass so a clip left by a previous screen cannot cut off this frame.
      graphics.setClip(0, 0, 176, 220);

      switch (PPMidlet.screenState) {

        case -1:
          graphics.setColor(0x000000);
          graphics.fillRect(0, 0, 176, 220);

          // Centers the splash image on the 176 by 220 screen, whose middle is (88, 110).
          PPMidlet.instance.backgroundSprite.setPosition(
            88 - PPMidlet.instance.backgroundSprite.getWidth() / 2,
            110 - PPMidlet.instance.backgroundSprite.getHeight() / 2
          );
          PPMidlet.instance.backgroundSprite.paint(graphics);

          // After more than 3000 ms the splash gives way to state 0; lastTick is refreshed here as
          // well.
          if (System.currentTimeMillis() - lastTick > 3000L) {
            lastTick = System.currentTimeMillis();
            PPMidlet.screenState = 0;
          }
          break;

        case 0:

          // Runs only once per entry, because it ends by switching to state 2. It loads every
          // sprite the scene, the loading screen and the other screens use.
          PPMidlet.instance.skySprite = GameUtils.loadSprite("/images/b.png", 1, 3);
          PPMidlet.instance.backgroundSprite = GameUtils.loadSprite("/images/bg.png", 1, 1);
          PPMidlet.instance.grassSprite = GameUtils.loadSprite("/images/gr.png", 1, 1);
          PPMidlet.instance.walkerSprite = GameUtils.loadSprite("/images/fm.png", 3, 8);
          PPMidlet.instance.shadowSprite = GameUtils.loadSprite("/images/gs.png", 1, 1);
          PPMidlet.instance.menuItemSprite = GameUtils.loadSprite("/images/mi.png", 1, 7);
          PPMidlet.instance.pieceSprite = GameUtils.loadSprite("/images/p.png", 5, 5);
          PPMidlet.instance.tileSprite = GameUtils.loadSprite("/images/t.png", 1, 1);
          player = GameUtils.loadSprite("/images/ap.png", 2, 2);
          phase = 3;
          animTick = 0;

          stage = 0;
          stageStart = System.currentTimeMillis();
          sceneIndex = GameUtils.nextRandom(5);

          // The first walk is picked again when stage 0 times out, so this start x and lane only
          // hold until then.
          scrollX = 176;
          scrollY = 18 * GameUtils.nextRandom(10);

          starIndex = 0;
          starFrame = 0;
          starTick = 0;

          PPMidlet.state.centerSprite();
          PPMidlet.instance.backgroundSprite.setPosition(0, 0);

          // The menu position from startMode is applied only when loadHighScores returns true.
          if (GameUtils.loadHighScores()) {
            switch (PPMidlet.startMode) {
              case 0:
                PPMidlet.state.menuIndex = 0;
                PPMidlet.state.subState = 0;
                break;
              case 1:
                PPMidlet.state.menuIndex = 1;
                PPMidlet.state.subState = 1;
                break;
              default:
                break;
            }
          }

          phase = 1;
          PPMidlet.screenState = 2;
          break;

        case 1:

          switch (PPMidlet.loadStep) {

            case 0:
              try {
                // Step 0 is one-shot setup: it resets the loading counters and positions and moves
                // loadStep to 1, so the following passes draw the animation.
                frameTick = 0;
                barOffset = 20;
                PPMidlet.loadStep = 1;

                leftX = 26;
                rightX = 106;
                spriteY = 60;

                // player comes from state 0, so that state must have run before loading begins.
                player.setFrameSequence(walkFrames);
                player.setPosition(45, spriteY + 8);

                PPMidlet.instance.loadingSprite = GameUtils.loadSprite("/images/ap.png", 2, 2);
                PPMidlet.instance.loadingSprite.setFrame(2);
              } catch (Exception e) {
                e.printStackTrace();
              }
              break;

            case 1:
              drawGrass();
              drawSideWalls();

              switch (frameTick) {
                case 8:
                  player.nextFrame();
                  // When barOffset is 0, subtracting -20 sets it back to 20; otherwise it drops by
                  // 10.
                  barOffset -= (barOffset == 0) ? -20 : 10;
                  frameTick = 0;

                  // Both sprites drift left 2 px per step. Starting from 26 and 106 they reach -36
                  // exactly (after 31 and 71 steps) and jump by 158 to x 122.
                  leftX -= (leftX == -36) ? -158 : 2;
                  rightX -= (rightX == -36) ? -158 : 2;
                  break;
                default:
                  frameTick++;
                  break;
              }

              GameUtils.drawText("PLEASE WAIT", 1, 25, 176, 2, 2, 1);
              GameUtils.drawText("LOADING...", 1, 115, 176, 2, 2, 1);

              // Limits the sprites and bar to an 80 by 53 window at (45, 55), so sprites outside x
              // 45 to 125 and the bar's right end are hidden.
              graphics.setClip(45, 55, 80, 53);

              PPMidlet.instance.loadingSprite.setPosition(leftX, spriteY);
              PPMidlet.instance.loadingSprite.paint(graphics);

              PPMidlet.instance.loadingSprite.setPosition(rightX, spriteY);
              PPMidlet.instance.loadingSprite.paint(graphics);

              graphics.setColor(0x9E7035);
              graphics.fillRect(40, 94, 115, 15);

              graphics.setColor(0xDE9E4B);
              // Seven 10 px stripes spaced 20 px apart start at barOffset - 20. With barOffset 0
              // the first stripe sits at x 20, outside the clip.
              graphics.fillRect(40 + (barOffset - 20), 94, 10, 15);
              graphics.fillRect(40 + barOffset, 94, 10, 15);
              graphics.fillRect(40 + (barOffset + 20), 94, 10, 15);
              graphics.fillRect(40 + (barOffset + 40), 94, 10, 15);
              graphics.fillRect(40 + (barOffset + 60), 94, 10, 15);
              graphics.fillRect(40 + (barOffset + 80), 94, 10, 15);
              graphics.fillRect(40 + (barOffset + 100), 94, 10, 15);

              player.paint(graphics);

              graphics.setClip(0, 0, 176, 220);
              break;

            // Resets loadStep so the next entry into state 1 starts again from setup.
            case 2:
              phase = 1;
              PPMidlet.loadStep = 0;
              PPMidlet.screenState = PPMidlet.nextScreenState;
              break;

            default:
              break;
          }
          break;

        case 2:
          PPMidlet.state.paintAnimation();
          break;

        case 3:

          switch (PPMidlet.playState) {

            case 0:
              PPMidlet.level.drawTitle();
              break;

            case 1:

              switch (PPMidlet.playSubState) {

                case 0:
                  PPMidlet.level.clearBoard();
                  break;

                case 1:
                  PPMidlet.level.resetBoard();
                  PPMidlet.playSubState = 0;
                  break;

                case 2:
                  phase = 1;
                  PPMidlet.level.clearBoard();
                  PPMidlet.level.drawResult();
                  break;

                case 3:
                  PPMidlet.level.clearBoard();
                  // The pause overlay is clipped to a 188 by 188 area at the viewport origin; the
                  // clip is reset at the top of the next pass.
                  PPMidlet.canvas.graphics.setClip(Viewport.originX, Viewport.originY, 188, 188);
                  PPMidlet.level.drawPause();
                  break;

                case 4:
                  switch (PPMidlet.playMode) {
                    case 0:
                      PPMidlet.level.clearBoard();
                      PPMidlet.level.drawMenu();
                      break;
                    case 1:
                      PPMidlet.level.drawScores();
                      break;
                    default:
                      break;
                  }
                  break;

                case 5:
                  PPMidlet.level.drawHelp();
                  break;

                case 6:
                  switch (PPMidlet.level.stepIndex) {
                    case 0:
                      // Each tutorial step sets phase to 2, giving a 30 ms delay per frame.
                      phase = 2;
                      PPMidlet.level.drawStepOne();
                      break;
                    case 1:
                      phase = 2;
                      PPMidlet.level.drawStepTwo();
                      break;
                    case 2:
                      phase = 2;
                      PPMidlet.level.drawStepThree();
                      break;
                    default:
                      break;
                  }
                  break;

                default:
                  break;
              }
              break;

            case 2:
              phase = 2;
              PPMidlet.level.drawIntro();
              break;

            case 3:
              PPMidlet.level.drawOutro();
              break;

            default:
              break;
          }
          break;

        case 4:
          PPMidlet.state.paintScreen();
          break;

        default:
          break;
      }

      // Copies the off-screen buffer to the display once per pass, after all drawing for that
      // frame.
      flushGraphics();

      try {
        // Any exception from sleep is swallowed, and the loop continues with the next frame.
        switch (phase) {
          case 1:
            Thread.sleep(1L);
            break;
          case 2:
          case 3:
            Thread.sleep(30L);
            break;
          default:
            break;
        }
      } catch (Exception e) {
      }
    }
  }
}
