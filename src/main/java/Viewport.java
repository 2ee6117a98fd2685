import javax.microedition.lcdui.Graphics;

/**
 * The play screen, the third screen startApp builds: the board of pearls, the launcher and the
 * shot, and what GameScreen draws and calls in each play state. Cell i is row i / 10 and column
 * i % 10, 14 px apart, odd rows half a cell to the right. The board's top-left on screen is
 * offsetX, offsetY, which moves down 14 px each time the board drops.
 */
public final class Viewport {
    /**
     * Home of the board's top-left; offsetX and offsetY are set back to these by resetGame, and
     * offsetY also by resetBoard.
     */
    static int originX = 8;
    static int originY = 15;
    static int offsetX = 8;
    static int offsetY = 15;
    static int columns = 10;
    /**
     * Board-relative pixel position of each cell, filled once by the constructor.
     */
    static int[][] cellPositions = new int[120][2];
    static int direction = 0;
    static int selectedCell = 0;
    static int oddRow = 0;

    /**
     * 0 is an empty cell, any other value the p.png frame of its pearl plus 1. Rows 0 to 9 are
     * the playing field; rows 10 and 11 only catch pearls placed below it.
     */
    byte[] cells = new byte[120];
    int placedCell = 0;
    int hitState = 0;
    int endState = 0;
    /**
     * The pearl in the launcher and in flight, as a p.png frame, and its board position.
     */
    int state = 0;
    int x = 0;
    int y = 0;
    int stepIndex = 0;

    int nextPearl = 0;
    private int shot = 0;
    int aim = 90;
    private double flyX = 0, flyY = 0, stepX = 0, stepY = 0;
    private int burstCount = 0;
    /**
     * During the shot's steps, 1 marks a bursting pearl and 2 a falling one; marked pearls are
     * drawn by the step, not with the board.
     */
    private byte[] marks = new byte[120];
    private boolean[] joined = new boolean[120];
    private int[] stack = new int[120];
    private int tick = 0;
    private long frameTime = 0;
    private int clockMillis = 0;
    private int scrollY = 0;
    private int menuIndex = 0;
    private int rank = 10;
    private int namePos = 0;
    private boolean enteringName = false;

    // row and column steps to the six neighbours of a cell in an even row
    private static int[] rowSteps = {0, 0, -1, -1, 1, 1};
    private static int[] colSteps = {-1, 1, -1, 0, -1, 0};

    private static String[] powerNames = {"CHAMPEARLEON", "BOMB", "SHREDDER", "ELECTRIFIER", "SEA-PIRATE"};
    private static String[] menuItems = {"RESUME", "HIGH SCORES", "HELP", "MAIN MENU"};
    private static String helpText = "LEFT or UP and RIGHT or DOWN turn the aim, FIRE shoots. Three or more joined pearls of one colour burst, and pearls cut loose from the top fall. A shot that bursts nothing is a misfire: after five the board comes down a row. Clear the board before the clock runs out or the pearls reach the bottom. \n\nLeft soft key: menu. Right soft key: pause.";

    public Viewport() {
        for (int i = 0; i < 120; i++) {
            // Odd rows shift 7 px right. Cell 13 is row 1, column 3: x = 14 * 3 + 7 = 49, y = 14.
            cellPositions[i][0] = 14 * (i % columns) + 7 * (i / columns % 2);
            cellPositions[i][1] = 14 * (i / columns);
        }
        SeaMover.initOrbitOffsets();
    }

    /* ========================= levels ========================= */

    public void startLevel() {
        resetGame();
        PPMidlet.currentLevel = 1;
        setupLevel();
        scrollY = 0;
        PPMidlet.playState = 0;
        PPMidlet.playSubState = 1;
    }

    public void resetGame() {
        SeaMover.setSprite(PPMidlet.instance.pieceSprite);
        PPMidlet.score = 0;
        for (int i = 0; i < 120; i++) {
            cells[i] = 0;
        }
        offsetX = originX;
        offsetY = originY;
        GameUtils.recentCount = 0;
        PPMidlet.instance.livesLeft = 5;
        state = GameUtils.pickUnusedValue(5);
    }

    /**
     * Readies what a saved game does not keep; the intro comes next.
     */
    public void setupLevel() {
        aim = 90;
        direction = 0;
        toLauncher();
        nextPearl = GameUtils.pickUnusedValue(5);
        PPMidlet.timer = 180;
        clockMillis = 0;
        PPMidlet.stage = 0;
        PPMidlet.playState = 2;
        PPMidlet.playSubState = 0;
    }

    public void resetBoard() {
        offsetY = originY;
        toLauncher();
        // Level 1 fills 4 rows (40 cells). From level 4 on it is always 7 rows (70 cells), leaving
        // rows 7 to 11 empty.
        int filled = Math.min(3 + PPMidlet.currentLevel, 7) * columns;
        for (int i = 0; i < 120; i++) {
            cells[i] = (byte) (i < filled ? GameUtils.pickUnusedValue(5) + 1 : 0);
        }
    }

    // The launcher holds the pearl at screen (originX + 66, originY + 154), whatever the drops.
    private void toLauncher() {
        x = 66;
        // y is board-relative, so it shrinks by 14 for each drop. After two drops offsetY -
        // originY is 28 and y is 126.
        y = 154 - (offsetY - originY);
    }

    private void nextLevel() {
        PPMidlet.currentLevel++;
        PPMidlet.instance.livesLeft = 5;
        // Each level deals all five colours again.
        GameUtils.recentCount = 0;
        // One chance in two of a power-up, at its first frame, as the next launcher pearl.
        state = GameUtils.nextRandom(2) == 0 ? 5 + 2 * GameUtils.nextRandom(5) : nextPearl;
        setupLevel();
        PPMidlet.playSubState = 1;
    }

    private void gameOver() {
        if (PPMidlet.currentLevel > PPMidlet.highLevel) {
            PPMidlet.highLevel = PPMidlet.currentLevel;
        }
        rank = 10;
        // Stops below every entry the score does not beat, so a tie ranks under the older score. A
        // rank of 10 means no place.
        while (rank > 0 && PPMidlet.score > MenuScreen.highScores[rank - 1]) {
            rank--;
        }
        // Moves the entries below rank down one slot and loses the tenth. This does nothing when
        // rank is 10.
        for (int i = 9; i > rank; i--) {
            MenuScreen.highScores[i] = MenuScreen.highScores[i - 1];
            MenuScreen.scoreNames[i] = MenuScreen.scoreNames[i - 1];
        }
        enteringName = rank < 10;
        if (enteringName) {
            MenuScreen.highScores[rank] = PPMidlet.score;
            MenuScreen.scoreNames[rank] = "AAA";
            namePos = 0;
        }
        PPMidlet.startMode = 0;
        GameUtils.saveHighScores();
        PPMidlet.playState = 3;
    }

    // Item 1, Continue, is shown (subState 1) just when the menu opens on it.
    private void toMainMenu(int item) {
        // menuIndex and subState take the same value, so item 0 hides Continue and item 1 shows
        // it.
        PPMidlet.state.menuIndex = (short) item;
        PPMidlet.state.subState = (short) item;
        GameScreen.phase = 1;
        PPMidlet.screenState = 2;
    }

    /* ========================= the board ========================= */

    // The neighbour k (0..5) of cell, or -1 off the board. Rows above and below an odd row, which
    // sits half a cell to the right, are met one column further on.
    private int neighbour(int cell, int k) {
        int row = cell / columns + rowSteps[k];
        // Example: cell 13 (row 1, column 3), step 2, goes up-left to row 0, column 3 - 1 + 1 = 3,
        // which is cell 3.
        int col = cell % columns + colSteps[k] + (rowSteps[k] != 0 ? cell / columns % 2 : 0);
        // Rows 10 and 11 count as on the board, so pearls there are still joined and fall with the
        // rest.
        return (row < 0 || row > 11 || col < 0 || col > 9) ? -1 : row * columns + col;
    }

    // Adds to joined every pearl reached from the cells already in it through pearls of value
    // colour (any pearl for 0), and returns how many cells joined then holds.
    private int spread(int colour) {
        // stack never overflows: a cell is pushed only after joined is set, so each of the 120 is
        // pushed at most once.
        int top = 0;
        int count = 0;
        for (int i = 0; i < 120; i++) {
            if (joined[i]) {
                stack[top++] = i;
            }
        }
        while (top > 0) {
            int cell = stack[--top];
            // The seed cells are counted whatever their colour.
            count++;
            for (int k = 0; k < 6; k++) {
                int near = neighbour(cell, k);
                if (near >= 0 && !joined[near] && cells[near] != 0 && (colour == 0 || cells[near] == colour)) {
                    joined[near] = true;
                    stack[top++] = near;
                }
            }
        }
        return count;
    }

    // joined becomes the pearls held by the top row.
    private void joinTop() {
        for (int i = 0; i < 120; i++) {
            joined[i] = i < columns && cells[i] != 0;
        }
        spread(0);
    }

    /**
     * Removes the pearls not joined to the top row and scores them, counts a misfire when a colour
     * pearl's shot removed none, and drops the board after the fifth.
     */
    public void endRound() {
        joinTop();
        int fallen = 0;
        for (int i = 0; i < 120; i++) {
            if (cells[i] != 0 && !joined[i]) {
                cells[i] = 0;
                fallen++;
            }
        }
        PPMidlet.score += 100 * fallen;
        // The decrement runs only when the shot (a colour or shot 5) removed nothing, because &&
        // stops early. The fifth such misfire drops the board 14 px and gives five more.
        if (shot < 7 && burstCount == 0 && fallen == 0 && --PPMidlet.instance.livesLeft == 0) {
            offsetY += 14;
            PPMidlet.instance.vibrate(300);
            PPMidlet.instance.livesLeft = 5;
        }
        refreshBoard();
    }

    public void checkResult() {
        // Each drop raises the losing line by a row. Two drops (28 px) give lowestRow 7, so any
        // pearl in row 8 or below ends the game.
        int lowestRow = 9 - (offsetY - originY) / 14;
        boolean empty = true;
        boolean low = false;
        for (int i = 0; i < 120; i++) {
            if (cells[i] != 0) {
                empty = false;
                low |= i / columns > lowestRow;
            }
        }
        // An empty board wins even if the clock has just run out.
        endState = empty ? 1 : (low || PPMidlet.timer <= 0) ? 2 : 0;
    }

    /**
     * Destroys each colour that has left the board and is not the next pearl's (the launcher is
     * empty while a shot is under way): pickUnusedValue never deals it again in this level.
     */
    public void refreshBoard() {
        for (int colour = 0; colour < 5; colour++) {
            // colour here is the frame 0..4, while cells hold colour + 1.
            boolean kept = colour == nextPearl;
            for (int i = 0; i < 120; i++) {
                kept |= cells[i] == colour + 1;
            }
            for (int i = 0; i < GameUtils.recentCount; i++) {
                // A colour already listed is not added again, so recentCount stays at most 5.
                kept |= GameUtils.recentValues[i] == colour;
            }
            if (!kept) {
                GameUtils.recentValues[GameUtils.recentCount++] = colour;
            }
        }
    }

    /* ========================= the shot ========================= */

    private void fire() {
        SeaMover.setMarkValue(state);
        // A power-up flies at its first frame.
        shot = state > 4 ? state - (state - 5) % 2 : state;
        state = shot;
        burstCount = 0;
        hitState = 0;
        SeaMover.dirty = 0;
        PPMidlet.speed = 7;
        flyX = x;
        flyY = y;
        // At aim 90 the cosine is not exactly 0, so stepX is a tiny non-zero value. The direction
        // test below uses a 0.01 bound for that.
        stepX = PPMidlet.speed * Math.cos(Math.toRadians(aim));
        stepY = -PPMidlet.speed * Math.sin(Math.toRadians(aim));
        PPMidlet.stage = 1;
    }

    private void fly() {
        GameScreen.phase = 2;
        flyX += stepX;
        flyY += stepY;
        // The pearl bounces off both walls. It stays left of x 133, which would round to no
        // column of the top row.
        if (flyX < 0) {
            flyX = -flyX;
            stepX = -stepX;
        } else if (flyX > 132) {
            // Mirrors about x 132: a step to 135 lands at 129.
            flyX = 264 - flyX;
            stepX = -stepX;
        }
        x = (int) flyX;
        y = (int) flyY;
        SeaMover.setPixelX(x);
        SeaMover.setPixelY(y);
        direction = Math.abs(stepX) < 0.01 ? 0 : stepX < 0 ? 1 : 2;
        switch (shot) {
            case 7:
                SeaMover.triggerHit(cells);
                // The bomb stops where it meets the top, and hitState 2 lets settle burst around
                // it.
                if (PPMidlet.stage == 1 && y <= 0) {
                    hitState = 2;
                    PPMidlet.stage = 6;
                }
                break;
            case 9:
                SeaMover.updateTurn(cells);
                break;
            case 11:
                SeaMover.moveAndMark(cells);
                // The sea-pirate is set back when it reaches the top without marking; a mark ends
                // its flight.
                if (SeaMover.dirty == 0 && y <= 0) {
                    SeaMover.resetPosition();
                }
                if (SeaMover.dirty == 1) {
                    PPMidlet.stage = 6;
                }
                break;
            default:
                SeaMover.placeCreature(cells);
                break;
        }
    }

    // The pearl has stopped: marks what bursts, then the three steps run.
    private void settle() {
        for (int i = 0; i < 120; i++) {
            joined[i] = false;
        }
        switch (shot) {
            case 7:
                // Every pearl within two cells (32 px) of the cell where the bomb stopped.
                int row = Math.max(0, Math.min(11, (y + 7) / 14));
                int cell = row * columns + Math.max(0, Math.min(9, (x - 7 * (row % 2) + 7) / 14));
                for (int i = 0; i < 120; i++) {
                    int dx = cellPositions[i][0] - cellPositions[cell][0];
                    int dy = cellPositions[i][1] - cellPositions[cell][1];
                    // A neighbour two rows away and one column across is 28² + 14² = 980 ≤ 1024
                    // apart, so it bursts; cells three apart (42 px) do not. Nothing bursts unless
                    // hitState is 2.
                    joined[i] = hitState == 2 && cells[i] != 0 && dx * dx + dy * dy <= 32 * 32;
                }
                hitState = 0;
                break;
            case 11:
                // Every pearl in selectedCell's row bursts.
                for (int i = selectedCell / columns * columns; i < selectedCell / columns * columns + columns; i++) {
                    joined[i] = cells[i] != 0;
                }
                break;
            case 13:
                // Bursts nothing; it only drops the board a row.
                offsetY += 14;
                break;
            default:
                if (shot == 5) {
                    for (int k = 0; k < 6; k++) {
                        int near = neighbour(placedCell, k);
                        // The Champearleon takes the colour of its first neighbour, in step order,
                        // that holds a colour (1 to 5).
                        if (near >= 0 && cells[near] > 0 && cells[near] <= 5) {
                            cells[placedCell] = cells[near];
                            break;
                        }
                    }
                }
                joined[placedCell] = cells[placedCell] <= 5;
                // The count includes the placed pearl, so it needs two like-coloured pearls joined
                // to it. Fewer burst nothing.
                if (spread(cells[placedCell]) < 3) {
                    for (int i = 0; i < 120; i++) {
                        joined[i] = false;
                    }
                }
                break;
        }
        for (int i = 0; i < 120; i++) {
            marks[i] = (byte) (joined[i] ? 1 : 0);
        }
        tick = 0;
        stepIndex = 0;
        PPMidlet.playSubState = 6;
    }

    // Step one: the burst pearls flash through frames 15 to 22 and go.
    public void drawStepOne() {
        drawBoard();
        for (int i = 0; i < 120; i++) {
            if (marks[i] == 1) {
                // tick runs 0 to 7, giving frames 15 to 22.
                SeaMover.drawFrame(cellPositions[i][0], cellPositions[i][1], 15 + tick);
            }
        }
        if (++tick == 8) {
            burstCount = 0;
            for (int i = 0; i < 120; i++) {
                if (marks[i] == 1) {
                    cells[i] = 0;
                    burstCount++;
                }
            }
            if (burstCount > 2) {
                // 3 pearls score 10 * 3 * 1 = 30 and 5 score 150. A bomb bursting one or two
                // scores nothing for the burst.
                PPMidlet.score += 10 * burstCount * (burstCount - 2);
            }
            joinTop();
            for (int i = 0; i < 120; i++) {
                // Falling pearls stay in cells until endRound removes them, but marks keep
                // drawBoard from painting them in place.
                marks[i] = (byte) (cells[i] != 0 && !joined[i] ? 2 : 0);
            }
            tick = 0;
            stepIndex = 1;
        }
    }

    // Step two: the pearls no longer joined to the top fall.
    public void drawStepTwo() {
        drawBoard();
        for (int i = 0; i < 120; i++) {
            if (marks[i] == 2) {
                // 6 px a tick, so 42 px by the last frame.
                SeaMover.drawFrame(cellPositions[i][0], cellPositions[i][1] + 6 * tick, cells[i] - 1);
            }
        }
        if (++tick == 8) {
            tick = 0;
            stepIndex = 2;
        }
    }

    public void drawStepThree() {
        for (int i = 0; i < 120; i++) {
            // Cleared first so the pearls left on the board are drawn again by drawBoard.
            marks[i] = 0;
        }
        endRound();
        checkResult();
        drawBoard();
        // Stage 3 is the cleared board. Stage 4 loads the next pearl or, after checkResult's 2,
        // ends the game.
        PPMidlet.stage = (short) (endState == 1 ? 3 : 4);
        PPMidlet.playSubState = 0;
    }

    /* ========================= play ========================= */

    /**
     * Draws the play screen and, while playing, advances the game one frame.
     */
    public void clearBoard() {
        if (PPMidlet.playSubState == 0) {
            advance();
        }
        drawBoard();
    }

    private void advance() {
        long now = System.currentTimeMillis();
        // Playing frames come at most 30 ms apart; a longer gap was spent paused, in the menu or
        // in the shot's steps, while the clock stood still.
        if (now - frameTime < 250) {
            clockMillis += now - frameTime;
        }
        frameTime = now;
        // Catches up whole seconds after a slow frame and never takes timer below 0.
        while (clockMillis >= 1000 && PPMidlet.timer > 0) {
            PPMidlet.timer--;
            clockMillis -= 1000;
        }
        tick++;
        switch (PPMidlet.stage) {
            case 0:
                if (PPMidlet.timer <= 0) {
                    gameOver();
                } else if (state > 4 && tick % 8 == 0) {
                    // A power-up blinks between its two frames, the first one odd.
                    state += state % 2 == 1 ? 1 : -1;
                }
                break;
            case 1:
                fly();
                break;
            case 3:
                // 10 points for each second left: 42 s give 420.
                PPMidlet.bonus = (short) (10 * PPMidlet.timer);
                PPMidlet.score += PPMidlet.bonus;
                PPMidlet.playSubState = 2;
                break;
            case 4:
                if (endState == 2) {
                    gameOver();
                    break;
                }
                state = nextPearl;
                nextPearl = GameUtils.pickUnusedValue(5);
                toLauncher();
                PPMidlet.stage = 0;
                break;
            case 6:
                settle();
                break;
            default:
                break;
        }
    }

    private void drawPearl(int frame, int screenX, int screenY) {
        PPMidlet.instance.pieceSprite.setFrame(frame);
        PPMidlet.instance.pieceSprite.setPosition(screenX, screenY);
        PPMidlet.instance.pieceSprite.paint(PPMidlet.canvas.graphics);
    }

    private void drawBoard() {
        Graphics g = PPMidlet.canvas.graphics;
        PPMidlet.canvas.clearScreen();
        PPMidlet.instance.tileSprite.setPosition(originX, originY);
        PPMidlet.instance.tileSprite.paint(g);
        PPMidlet.canvas.drawGrass();
        PPMidlet.canvas.drawSideWalls();
        for (int i = 0; i < 120; i++) {
            // Marked pearls are drawn by the step in progress instead.
            if (cells[i] != 0 && marks[i] == 0) {
                SeaMover.drawFrame(cellPositions[i][0], cellPositions[i][1], cells[i] - 1);
            }
        }
        // The aim line and the launcher pearl are hidden while the steps run.
        if (PPMidlet.playSubState != 6) {
            g.setColor(0xFFFFFF);
            g.drawLine(originX + 73, originY + 161, originX + 73 + (int) (30 * Math.cos(Math.toRadians(aim))),
                    originY + 161 - (int) (30 * Math.sin(Math.toRadians(aim))));
            SeaMover.paintFrame(x, y, state);
        }
        // The right column: the next pearl, then one white pearl for each misfire left.
        drawPearl(nextPearl, 156, originY + 2);
        for (int i = 0; i < PPMidlet.instance.livesLeft; i++) {
            drawPearl(24, 156, originY + 24 + 16 * i);
        }
        GameUtils.drawText("SCORE " + PPMidlet.score, 0, 2, 176, 1, 1, 1);
        GameUtils.drawText("LEVEL " + PPMidlet.currentLevel + "  TIME " + PPMidlet.timer, 0, 207, 176, 1, 1, 1);
    }

    public void handleDown(int key) {
        switch (PPMidlet.playSubState) {
            case 0:
                switch (key) {
                    case -3:
                    case -1:
                    case 52:
                    case 50:
                        // aim stays in 15..165 in steps of 5. From 90 both ends are reached
                        // exactly, fifteen presses each way.
                        aim += aim < 165 ? 5 : 0;
                        break;
                    case -4:
                    case -2:
                    case 54:
                    case 56:
                        aim -= aim > 15 ? 5 : 0;
                        break;
                    case -5:
                    case 53:
                        if (PPMidlet.stage == 0) {
                            fire();
                        }
                        break;
                    case -6:
                        menuIndex = 0;
                        PPMidlet.playMode = 0;
                        PPMidlet.playSubState = 4;
                        break;
                    case -7:
                        PPMidlet.playSubState = 3;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                if (key == -5) {
                    nextLevel();
                }
                break;
            case 3:
                PPMidlet.playSubState = 0;
                break;
            case 4:
                // While the high scores show over the menu, any key only closes them.
                if (PPMidlet.playMode == 1) {
                    PPMidlet.playMode = 0;
                    break;
                }
                switch (key) {
                    case -1:
                        // +3 mod 4 moves up one, so RESUME wraps to MAIN MENU.
                        menuIndex = (menuIndex + 3) % 4;
                        break;
                    case -2:
                        menuIndex = (menuIndex + 1) % 4;
                        break;
                    case -6:
                        PPMidlet.playSubState = 0;
                        break;
                    case -5:
                        switch (menuIndex) {
                            case 0:
                                PPMidlet.playSubState = 0;
                                break;
                            case 1:
                                PPMidlet.playMode = 1;
                                break;
                            case 2:
                                PPMidlet.playSubState = 5;
                                break;
                            default:
                                // The game is saved before leaving, and the main menu opens on
                                // Continue (item 1).
                                GameUtils.saveGameState();
                                PPMidlet.startMode = 1;
                                GameUtils.saveHighScores();
                                toMainMenu(1);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 5:
                PPMidlet.playSubState = 4;
                break;
            default:
                break;
        }
    }

    public void drawResult() {
        PPMidlet.canvas.graphics.setColor(0x000000);
        PPMidlet.canvas.graphics.fillRect(18, 60, 140, 96);
        GameUtils.drawText("LEVEL " + PPMidlet.currentLevel + " CLEARED", 0, 66, 176, 1, 2, 1);
        GameUtils.drawText("TIME BONUS " + PPMidlet.bonus, 0, 90, 176, 1, 1, 1);
        GameUtils.drawText("SCORE " + PPMidlet.score, 0, 108, 176, 1, 1, 1);
        GameUtils.drawText("FIRE: NEXT LEVEL", 0, 136, 176, 1, 2, 1);
    }

    public void drawPause() {
        GameUtils.drawText("PAUSED", 0, 100, 176, 1, 2, 1);
    }

    public void drawMenu() {
        PPMidlet.canvas.graphics.setColor(0x000000);
        PPMidlet.canvas.graphics.fillRect(28, 64, 120, 80);
        for (int i = 0; i < 4; i++) {
            GameUtils.drawText(menuItems[i], 0, 72 + 16 * i, 176, 1, i == menuIndex ? 2 : 1, 1);
        }
    }

    public void drawScores() {
        PPMidlet.canvas.clearScreen();
        PPMidlet.canvas.drawPanelBackground();
        GameUtils.drawText("HIGH SCORES", 1, 16, 176, 1, 2, 1);
        for (int i = 0; i < 10; i++) {
            GameUtils.drawText((i + 1) + ". " + MenuScreen.scoreNames[i] + ": " + MenuScreen.highScores[i], 15, 37 + i * 12, 160, 2, 2, 0);
        }
    }

    public void drawHelp() {
        PPMidlet.canvas.clearScreen();
        PPMidlet.canvas.drawPanelBackground();
        GameUtils.drawText("HELP", 1, 16, 176, 1, 2, 1);
        GameUtils.drawText(helpText, 10, 35, 158, 1, 1, 0);
    }

    /* ========================= welcome, intro, game over ========================= */

    public void drawTitle() {
        PPMidlet.canvas.clearScreen();
        PPMidlet.canvas.drawPanelBackground();
        PPMidlet.canvas.graphics.setClip(8, 30, 160, 160);
        GameUtils.drawText(PPMidlet.welcomeText, 10, 35 + scrollY, 158, 1, 1, 0);
        PPMidlet.canvas.graphics.setClip(0, 0, 176, 220);
        GameUtils.drawText("FIRE: PLAY", 0, 200, 176, 1, 2, 1);
    }

    public void handleKey(int key) {
        switch (key) {
            case -1:
                // Scrolls in 20 px steps between 0 and -200.
                scrollY += scrollY < 0 ? 20 : 0;
                break;
            case -2:
                scrollY -= scrollY > -200 ? 20 : 0;
                break;
            case -5:
                PPMidlet.playState = 2;
                break;
            default:
                break;
        }
    }

    public void drawIntro() {
        PPMidlet.canvas.clearScreen();
        PPMidlet.canvas.drawPanelBackground();
        GameUtils.drawText("LEVEL " + PPMidlet.currentLevel, 0, 70, 176, 1, 2, 1);
        if (state > 4) {
            GameUtils.drawText("POWER-UP", 0, 100, 176, 1, 1, 1);
            // Frames 5 and 6 name the first power, 7 and 8 the second, and so on.
            GameUtils.drawText(powerNames[(state - 5) / 2], 0, 114, 176, 1, 1, 1);
            drawPearl(state, 81, 132);
        }
        GameUtils.drawText("FIRE: START", 0, 180, 176, 1, 2, 1);
    }

    public void handleUp(int key) {
        if (key == -5) {
            PPMidlet.playState = 1;
        }
    }

    public void drawOutro() {
        PPMidlet.canvas.clearScreen();
        PPMidlet.canvas.drawPanelBackground();
        GameUtils.drawText("GAME OVER", 0, 40, 176, 1, 2, 1);
        GameUtils.drawText("SCORE " + PPMidlet.score, 0, 70, 176, 1, 1, 1);
        GameUtils.drawText("BEST LEVEL " + PPMidlet.highLevel, 0, 88, 176, 1, 1, 1);
        if (enteringName) {
            GameUtils.drawText("NEW HIGH SCORE", 0, 120, 176, 1, 1, 1);
            for (int i = 0; i < 3; i++) {
                // The name is always three letters, as gameOver and handleFire keep it.
                GameUtils.drawText(MenuScreen.scoreNames[rank].substring(i, i + 1), 64 + 16 * i, 140, 16, 1, i == namePos ? 2 : 1, 0);
            }
        }
        GameUtils.drawText(enteringName ? "FIRE: DONE" : "FIRE: MAIN MENU", 0, 190, 176, 1, 2, 1);
    }

    /**
     * Game over: with a new high score UP/DOWN change the letter, LEFT/RIGHT move and FIRE ends
     * the name, which is saved; then FIRE returns to the main menu.
     */
    public void handleFire(int key) {
        if (!enteringName) {
            if (key == -5) {
                toMainMenu(0);
            }
            return;
        }
        char[] name = MenuScreen.scoreNames[rank].toCharArray();
        switch (key) {
            case -1:
                // Letters wrap: Z goes up to A, and A goes down to Z.
                name[namePos] = name[namePos] == 'Z' ? 'A' : (char) (name[namePos] + 1);
                break;
            case -2:
                name[namePos] = name[namePos] == 'A' ? 'Z' : (char) (name[namePos] - 1);
                break;
            case -3:
                namePos -= namePos > 0 ? 1 : 0;
                break;
            case -4:
                namePos += namePos < 2 ? 1 : 0;
                break;
            case -5:
                enteringName = false;
                break;
            default:
                break;
        }
        // The name is saved to storage only when FIRE ends the entry.
        MenuScreen.scoreNames[rank] = new String(name);
        if (!enteringName) {
            GameUtils.saveHighScores();
        }
    }
}
