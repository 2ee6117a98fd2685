/*
 * Tracks one moving piece on a grid of 14-pixel cells and reacts when it overlaps flagged cells or
 * reaches the top row. The position lives in the static pixelX and pixelY, which the caller sets.
 * Each per-step method first calls computeCells, which turns the position into a row, a lower
 * probe row, three probe columns and their cell indices, moving pixelX left by 7 on odd rows. The
 * method then tests the caller's flags at those cells, acts on PPMidlet.level and the stage, and,
 * unless it returned early at the top, adds the 7 pixels back. initOrbitOffsets must run first,
 * since the probe offsets are zero until then.
 */
import javax.microedition.lcdui.game.Sprite;

public final class SeaMover {
    /**
     * Piece position in pixels before the viewport offset is added; computeCells lowers pixelX by
     * 7 on odd rows until the calling method restores it.
     */
    private static int pixelX = 0;
    private static int pixelY = 0;
    /**
     * Piece value as normalised by setMarkValue; each cell the piece is placed into receives
     * markValue + 1.
     */
    private static int markValue = 0;
    /**
     * Set to 1 by triggerHit, moveAndMark and resetPosition; this class never sets it back to 0.
     */
    static short dirty = 0;
    /**
     * 1 while computeCells has shifted pixelX on an odd row, otherwise 0; the target choices in
     * placeCreature and moveAndMark read it to pick between leftCol and rightCol.
     */
    private static short oddRowShift = 0;
    /**
     * Only indices 0 to 2 are ever written, by initOrbitOffsets; indices 3 and 4 stay 0.
     */
    private static int[] orbitOffsetX = { 0, 0, 0, 0, 0 };
    private static int[] orbitOffsetY = { 0, 0, 0, 0, 0 };
    private static Sprite sprite = null;
    private static short orbitIndex = 0;
    /**
     * Cell indices of the form column + row * Viewport.columns: targetCell uses row, while
     * leftCell and rightCell use nextRow. The placement methods overwrite targetCell with the cell
     * they choose.
     */
    private static int targetCell = 0;
    private static int leftCell = 0;
    private static int rightCell = 0;
    private static int row = 0;
    private static int nextRow = 0;
    private static int centerCol = 0;
    private static int leftCol = 0;
    private static int rightCol = 0;

    /**
     * Draws the current sprite frame at x, y moved by the viewport offset onto the game screen's
     * graphics; setSprite must have run first.
     */
    public static void drawFrame(int x, int y, int frame) {
        sprite.setFrame(frame);
        sprite.setPosition(x + Viewport.offsetX, y + Viewport.offsetY);
        sprite.paint(PPMidlet.canvas.graphics);
    }

    /**
     * Same steps as drawFrame.
     */
    public static void paintFrame(int x, int y, int frame) {
        sprite.setFrame(frame);
        sprite.setPosition(x + Viewport.offsetX, y + Viewport.offsetY);
        sprite.paint(PPMidlet.canvas.graphics);
    }

    /**
     * The reference pixel 7,7 affects transforms and reference-pixel positioning only; drawFrame
     * and paintFrame call setPosition, which places the frame's top-left corner.
     */
    public static void setSprite(Sprite newSprite) {
        sprite = newSprite;
        newSprite.defineReferencePixel(7, 7);
    }

    public static int getPixelY() {
        return pixelY;
    }

    /**
     * Points on a circle of radius 5 around 7,7 at 360, 270 and 180 degrees. The int casts
     * truncate toward zero, so the tiny floating-point remainders at these angles become 0: index
     * 0 is 12,7, index 1 is 7,2 and index 2 is 2,7.
     */
    public static void initOrbitOffsets() {
        for (orbitIndex = 0; orbitIndex < 3; orbitIndex++) {
            orbitOffsetX[orbitIndex] = (int) (5.0D * Math.cos(Math
                    .toRadians(360 - orbitIndex * 90))) + 7;
            orbitOffsetY[orbitIndex] = (int) (5.0D * Math.sin(Math
                    .toRadians(360 - orbitIndex * 90))) + 7;
        }
    }

    public static void setPixelX(int x) {
        pixelX = x;
    }

    public static void setPixelY(int y) {
        pixelY = y;
    }

    /**
     * Folds the even values 6, 8, 10, 12 and 14 onto the odd value just below, and 23 onto 5; any
     * other value is stored unchanged. For example 8 is stored as 7, so a placed cell later gets
     * 8.
     */
    public static void setMarkValue(int value) {
        switch (value) {
            case 6:
                value = 5;
                break;
            case 8:
                value = 7;
                break;
            case 10:
                value = 9;
                break;
            case 12:
                value = 11;
                break;
            case 14:
                value = 13;
                break;
            case 23:
                value = 5;
                break;
        }

        markValue = value;
    }

    /**
     * At or above pixelY 0 it ends the round and picks stage 3 or 4 from the level's result;
     * otherwise it clears the caller's flags at the three probed cells.
     */
    public static void updateTurn(byte[] flags) {
        computeCells();

        if (pixelY <= 0) {
            // endRound runs before checkResult, and endState is read only after both calls; any
            // result other than 1 also resets speed to 0.
            PPMidlet.level.endRound();
            PPMidlet.level.checkResult();
            if (PPMidlet.level.endState == 1) {
                PPMidlet.stage = 3;
                return;
            }
            PPMidlet.speed = 0;
            PPMidlet.stage = 4;
            return;
        }

        if (flags[leftCell] != 0) {
            flags[leftCell] = 0;
        }
        if (flags[targetCell] != 0) {
            flags[targetCell] = 0;
        }
        if (flags[rightCell] != 0) {
            flags[rightCell] = 0;
        }

        // Adds back the 7 pixels that computeCells took off on odd rows.
        if (row % 2 != 0) {
            pixelX += 7;
            oddRowShift = 0;
        }
    }

    /**
     * Places the piece when it reaches the top or touches a flagged cell: the chosen cell gets
     * markValue + 1 and becomes placedCell, and the stage becomes 6.
     */
    public static void placeCreature(byte[] flags) {
        computeCells();

        // At the top, pixelX snaps to the nearest multiple of 14 (pixelX 30 gives 37 / 14 * 14 =
        // 28), and the column whose cellPositions x equals it is marked. If no column matches,
        // nothing is placed and the stage is unchanged.
        if (pixelY <= 0) {
            pixelY = 0;
            pixelX = (pixelX + 7) / 14 * 14;
            for (int index = 0; index < Viewport.columns; index++) {
                if (Viewport.cellPositions[index][0] == pixelX) {
                    PPMidlet.level.cells[index] = (byte) (markValue + 1);
                    PPMidlet.level.placedCell = index;
                    PPMidlet.stage = 6;
                }
            }
            return;
        }

        // nextRow must be below 11 before any flag is read; after that a non-zero flag at any of
        // the three probed cells counts as a hit.
        if ((nextRow < 11) && ((flags[leftCell] != 0)
                || (flags[targetCell] != 0) || (flags[rightCell] != 0))) {
            // computeCells clamps only 10, so 11 can still arrive here; both become 9, so a target
            // built from rightCol uses column 9 at most.
            switch (rightCol) {
                case 10:
                case 11:
                    rightCol = 9;
                    break;
                default:
                    break;
            }
            switch (Viewport.direction) {
                case 0:
                    // Example with row and nextRow both 1, leftCol 1 and centerCol 2: leftCell is
                    // 1 + columns, which is neither targetCell nor 0, so the piece goes to
                    // centerCol - 1 on the same row, column 1.
                    if (flags[targetCell] != 0) {
                        if (row == nextRow) {
                            if (leftCell == targetCell) {
                                if (rightCell == Viewport.columns) {
                                    targetCell = centerCol + (row + 1)
                                            * Viewport.columns;
                                } else
                                    targetCell = centerCol + 1 + row
                                            * Viewport.columns;
                            } else if (leftCell == 0) {
                                targetCell = centerCol + (row + 1)
                                        * Viewport.columns;
                            } else {
                                targetCell = centerCol - 1 + row
                                        * Viewport.columns;
                            }
                        } else if (leftCell == targetCell) {
                            // When the rows differ, a flagged centre sends the piece to nextRow:
                            // to centerCol if leftCell and targetCell are the same index,
                            // otherwise to leftCol on even rows and rightCol on odd rows.
                            targetCell = centerCol + nextRow * Viewport.columns;
                        } else if (oddRowShift == 0) {
                            targetCell = leftCol + nextRow * Viewport.columns;
                        } else
                            targetCell = rightCol + nextRow * Viewport.columns;
                    } else if (flags[leftCell] != 0) {
                        // Only the left probe is flagged: even rows step one column right of it,
                        // odd rows keep leftCol; with no flag at left or centre, even rows step
                        // one column left instead.
                        if (oddRowShift == 0)
                            targetCell = leftCol + 1 + nextRow
                                    * Viewport.columns;
                        else
                            targetCell = leftCol + nextRow
                                    * Viewport.columns;
                    } else if (oddRowShift == 0)
                        targetCell = leftCol - 1 + nextRow * Viewport.columns;
                    else {
                        targetCell = leftCol + nextRow * Viewport.columns;
                    }
                    break;
                case 1:
                    // All three inner branches give the same result: leftCol + 1 on nextRow, or
                    // leftCol one row below nextRow when leftCol is already the last column.
                    if (flags[leftCell] != 0) {
                        if (row == nextRow) {
                            if (leftCol == Viewport.columns - 1) {
                                targetCell = leftCol + (nextRow + 1)
                                        * Viewport.columns;
                            } else
                                targetCell = leftCol + 1 + nextRow
                                        * Viewport.columns;
                        } else if (flags[targetCell] != 0) {
                            if (leftCol < Viewport.columns - 1) {
                                targetCell = leftCol + 1 + nextRow
                                        * Viewport.columns;
                            } else
                                targetCell = leftCol + (nextRow + 1)
                                        * Viewport.columns;
                        } else if (leftCol < Viewport.columns - 1) {
                            targetCell = leftCol + 1 + nextRow
                                    * Viewport.columns;
                        } else
                            targetCell = leftCol + (nextRow + 1)
                                    * Viewport.columns;
                    } else if (flags[targetCell] != 0) {
                        // Only the centre is flagged: on matching rows the piece drops to leftCol
                        // one row below, otherwise it takes leftCol or rightCol on nextRow by row
                        // parity. With only the right probe flagged and differing rows, targetCell
                        // keeps the value from computeCells.
                        if (row == nextRow) {
                            targetCell = leftCol + (nextRow + 1)
                                    * Viewport.columns;
                        } else if (oddRowShift == 0) {
                            targetCell = leftCol + nextRow * Viewport.columns;
                        } else
                            targetCell = rightCol + nextRow * Viewport.columns;
                    } else if (row == nextRow)
                        targetCell = leftCol + nextRow * Viewport.columns;
                    break;
                case 2:
                    // Mirrors case 1 on the right probe: rightCol - 1 on nextRow; at column 0 it
                    // drops a row when the rows match and otherwise stays at rightCol on nextRow.
                    if (flags[rightCell] != 0) {
                        if (row == nextRow) {
                            if (rightCol == 0) {
                                targetCell = rightCol + (nextRow + 1)
                                        * Viewport.columns;
                            } else
                                targetCell = rightCol - 1 + nextRow
                                        * Viewport.columns;
                        } else if (flags[targetCell] != 0) {
                            if (rightCol > 0) {
                                targetCell = rightCol - 1 + nextRow
                                        * Viewport.columns;
                            } else
                                targetCell = rightCol + nextRow * Viewport.columns;
                        } else if (rightCol > 0) {
                            targetCell = rightCol - 1 + nextRow * Viewport.columns;
                        } else {
                            targetCell = rightCol + nextRow * Viewport.columns;
                        }
                    } else if (flags[targetCell] != 0) {
                        // Only the centre is flagged: matching rows drop to rightCol one row
                        // below, otherwise leftCol or rightCol by parity. When only the left probe
                        // is flagged and the rows differ, targetCell keeps the value from
                        // computeCells.
                        if (row == nextRow) {
                            targetCell = rightCol + (nextRow + 1)
                                    * Viewport.columns;
                        } else if (oddRowShift == 0) {
                            targetCell = leftCol + nextRow * Viewport.columns;
                        } else
                            targetCell = rightCol + nextRow * Viewport.columns;
                    } else if (row == nextRow) {
                        targetCell = rightCol + nextRow * Viewport.columns;
                    }
                    break;
            }
            // A direction other than 0, 1 or 2 leaves targetCell as computeCells set it, the
            // centre cell on row.
            PPMidlet.level.cells[targetCell] = (byte) (markValue + 1);
            PPMidlet.level.placedCell = targetCell;
            PPMidlet.stage = 6;
        }

        // Undoes the half-cell shift that computeCells made on odd rows and clears oddRowShift.
        // This must remain the last step, after every use of pixelX and oddRowShift.
        if (row % 2 != 0) {
            pixelX += 7;
            oddRowShift = 0;
        }
    }

    /**
     * Same hit test as placeCreature, but it writes no cell and has no top-row check; on a hit it
     * refreshes the board, raises dirty, sets hitState to 2 and moves to stage 6.
     */
    public static void triggerHit(byte[] flags) {
        computeCells();

        if ((nextRow < 11) && ((flags[leftCell] != 0)
                || (flags[targetCell] != 0) || (flags[rightCell] != 0))) {
            PPMidlet.level.refreshBoard();
            dirty = 1;
            PPMidlet.level.hitState = 2;
            PPMidlet.stage = 6;
        }

        if (row % 2 != 0) {
            pixelX += 7;
            oddRowShift = 0;
        }
    }

    /**
     * Works like the collision branch of placeCreature, but also clamps centerCol, refreshes the
     * board, records selectedCell and raises dirty. It never changes stage.
     */
    public static void moveAndMark(byte[] flags) {
        computeCells();

        if ((nextRow < 11) && ((flags[leftCell] != 0)
                || (flags[targetCell] != 0) || (flags[rightCell] != 0))) {
            switch (rightCol) {
                case 10:
                case 11:
                    rightCol = 9;
                    break;
                default:
                    break;
            }
            switch (centerCol) {
                case 10:
                case 11:
                    centerCol = 9;
                    break;
                default:
                    break;
            }
            switch (Viewport.direction) {
                case 0:
                    if (flags[targetCell] != 0) {
                        if (row == nextRow) {
                            if (leftCell == targetCell) {
                                if (rightCell == Viewport.columns) {
                                    targetCell = centerCol + (row + 1)
                                            * Viewport.columns;
                                } else
                                    targetCell = centerCol + 1 + row
                                            * Viewport.columns;
                            } else if (leftCell == 0) {
                                targetCell = centerCol + (row + 1)
                                        * Viewport.columns;
                            } else {
                                targetCell = centerCol - 1 + row
                                        * Viewport.columns;
                            }
                        } else if (leftCell == targetCell) {
                            targetCell = centerCol + nextRow * Viewport.columns;
                        } else if (oddRowShift == 0) {
                            targetCell = leftCol + nextRow * Viewport.columns;
                        } else
                            targetCell = rightCol + nextRow * Viewport.columns;
                    } else if (flags[leftCell] != 0) {
                        // On odd rows a flagged left probe sends the piece to rightCol here, where
                        // placeCreature uses leftCol.
                        if (oddRowShift == 0) {
                            targetCell = leftCol + 1 + nextRow
                                    * Viewport.columns;
                        } else
                            targetCell = rightCol + nextRow * Viewport.columns;
                    } else if (oddRowShift == 0) {
                        targetCell = leftCol - 1 + nextRow * Viewport.columns;
                    } else
                        targetCell = leftCol + nextRow * Viewport.columns;
                    break;
                case 1:
                    if (flags[leftCell] != 0) {
                        if (row == nextRow) {
                            if (leftCol == Viewport.columns - 1) {
                                targetCell = leftCol + (nextRow + 1)
                                        * Viewport.columns;
                            } else
                                targetCell = leftCol + 1 + nextRow
                                        * Viewport.columns;
                        } else if (flags[targetCell] != 0) {
                            if (leftCol < Viewport.columns - 1) {
                                targetCell = leftCol + 1 + nextRow
                                        * Viewport.columns;
                            } else
                                targetCell = leftCol + (nextRow + 1)
                                        * Viewport.columns;
                        } else if (leftCol < Viewport.columns - 1) {
                            targetCell = leftCol + 1 + nextRow
                                    * Viewport.columns;
                        } else
                            targetCell = leftCol + (nextRow + 1)
                                    * Viewport.columns;
                    } else if (flags[targetCell] != 0) {
                        if (row == nextRow) {
                            targetCell = leftCol + (nextRow + 1)
                                    * Viewport.columns;
                        } else if (oddRowShift == 0) {
                            targetCell = leftCol + nextRow * Viewport.columns;
                        } else
                            targetCell = rightCol + nextRow * Viewport.columns;
                    } else if (row == nextRow) {
                        targetCell = leftCol + nextRow * Viewport.columns;
                    } else if (oddRowShift == 0) {
                        // Unlike placeCreature, when neither left nor centre is flagged and the
                        // rows differ, the piece goes to leftCol on even rows and rightCol on odd
                        // rows instead of keeping the computed cell.
                        targetCell = leftCol + nextRow * Viewport.columns;
                    } else
                        targetCell = rightCol + nextRow * Viewport.columns;
                    break;
                case 2:
                    if (flags[rightCell] != 0) {
                        if (row == nextRow) {
                            if (rightCol == 0) {
                                targetCell = rightCol + (nextRow + 1)
                                        * Viewport.columns;
                            } else
                                targetCell = rightCol - 1 + nextRow
                                        * Viewport.columns;
                        } else if (flags[targetCell] != 0) {
                            if (rightCol > 0) {
                                targetCell = rightCol - 1 + nextRow
                                        * Viewport.columns;
                            } else
                                targetCell = rightCol + nextRow * Viewport.columns;
                        } else if (rightCol > 0) {
                            targetCell = rightCol - 1 + nextRow * Viewport.columns;
                        } else {
                            targetCell = rightCol + nextRow * Viewport.columns;
                        }
                    } else if (flags[targetCell] != 0) {
                        if (row == nextRow) {
                            targetCell = rightCol + (nextRow + 1)
                                    * Viewport.columns;
                        } else if (oddRowShift == 0) {
                            targetCell = leftCol + nextRow * Viewport.columns;
                        } else
                            targetCell = rightCol + nextRow * Viewport.columns;
                    } else if (row != nextRow) {
                        // The same parity rule applies when only the left probe is flagged and the
                        // rows differ.
                        if (oddRowShift == 0)
                            targetCell = leftCol + nextRow * Viewport.columns;
                        else
                            targetCell = rightCol + nextRow * Viewport.columns;
                    } else {
                        targetCell = rightCol + nextRow * Viewport.columns;
                    }
                    break;
            }

            PPMidlet.level.cells[targetCell] = (byte) (markValue + 1);
            PPMidlet.level.refreshBoard();
            Viewport.selectedCell = targetCell;

            // Flag cells that lie in the odd rows 1, 3, 5, 7 and 9
            if (targetCell > 9) {
                if (targetCell < 20) {
                    // oddRow is only ever set to 1 here, never back to 0: a target of 35 passes >
                    // 29 and < 40 and sets it, while 25 fails both tests and leaves the previous
                    // value.
                    Viewport.oddRow = 1;
                } else if (targetCell > 29) {
                    if (targetCell < 40) {
                        Viewport.oddRow = 1;
                    } else if (targetCell > 49) {
                        if (targetCell < 60) {
                            Viewport.oddRow = 1;
                        } else if (targetCell > 69) {
                            if (targetCell < 80) {
                                Viewport.oddRow = 1;
                            } else if ((targetCell > 89) && (targetCell < 100)) {
                                Viewport.oddRow = 1;
                            }
                        }
                    }
                }
            }
            // dirty is raised only on a hit.
            dirty = 1;
        }

        if (row % 2 != 0) {
            pixelX += 7;
            oddRowShift = 0;
        }
    }

    // Works out the grid cells touched by the current pixel position; odd rows are shifted by half a cell
    private static void computeCells() {
        // Example with offsets X = 12, 7, 2 and Y[0] = 7, at pixelX 30 and pixelY 14: row is 1,
        // which is odd, so pixelX becomes 23. Then nextRow = 21/14 = 1, leftCol = 25/14 = 1,
        // centerCol = 30/14 = 2 and rightCol = 35/14 = 2.
        row = pixelY / 14;
        // orbitOffsetY[0] is 7, so nextRow is the row of the point half a cell below pixelY.
        // pixelY 20 gives row 1 and nextRow 27 / 14 = 1, while pixelY 22 gives row 1 and nextRow
        // 29 / 14 = 2.
        nextRow = (pixelY + orbitOffsetY[0]) / 14;
        // updateTurn, placeCreature, triggerHit and moveAndMark add these 7 pixels back as their
        // last step.
        if (row % 2 != 0) {
            oddRowShift = 1;
            pixelX -= 7;
        }

        // The three probe points lie 2, 7 and 12 pixels right of pixelX, for leftCol, centerCol and
        // rightCol in that order.
        leftCol = (pixelX + orbitOffsetX[2]) / 14;

        centerCol = (pixelX + orbitOffsetX[1]) / 14;
        // Only 10 is pulled back to 9; a sum of 154 or more still yields 11 or higher.
        switch (centerCol) {
            case 10:
                centerCol = 9;
                break;
            default:
                break;
        }

        rightCol = (pixelX + orbitOffsetX[0]) / 14;
        switch (rightCol) {
            case 10:
                rightCol = 9;
                break;
            default:
                break;
        }

        // The centre probe tests row while the side probes test nextRow, so in the lower half of a
        // cell the side probes look one row further down than the centre.
        targetCell = centerCol + row * Viewport.columns;
        leftCell = leftCol + nextRow * Viewport.columns;
        rightCell = rightCol + nextRow * Viewport.columns;
    }

    /**
     * Puts the piece back on the top row, marks the matching top-row column with markValue + 1 and
     * selects it.
     */
    public static void resetPosition() {
        pixelY = 0;
        pixelX = (pixelX + 7) / 14 * 14;

        // pixelX 132 rounds to 139 / 14 * 14 = 126, and 140 stays 140, which the cap lowers to
        // 126.
        if (pixelX > 126) {
            pixelX = 126;
        }
        for (int index = 0; index < Viewport.columns; index++) {
            if (Viewport.cellPositions[index][0] == pixelX) {
                PPMidlet.level.cells[index] = (byte) (markValue + 1);
                // A resulting value of 7 is stored as 6.
                switch (PPMidlet.level.cells[index]) {
                    case 7:
                        PPMidlet.level.cells[index] = 6;
                        break;
                    default:
                        break;
                }

                Viewport.selectedCell = index;
            }
        }

        // dirty is raised even when no column matched and no cell was written.
        dirty = 1;
    }
}
