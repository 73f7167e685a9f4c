package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Backgammon board state and renderer.
 *
 * Handles:
 *   - Point stacks (which checkers are where)
 *   - Dice values and their usage
 *   - Cube states
 *   - Move targets for the selected point
 *   - Drawing of the board and its parts
 */
public final class BackgammonBoard implements BoardRenderer {
    /**
     ***********************************************************************************
     ***********************************  Variables  **********************************
     ***********************************************************************************
     */
    public static boolean flipped = false;  // board viewed from the opposite side
    private static boolean labelsDirty = false;
    private static boolean messageDirty = false;
    private static boolean diceDirty = false;
    private static boolean stripDirty = false;
    private static boolean bordersDirty = false;
    private static boolean pointsDirty = false;
    private static boolean cubeDirty = false;
    public static byte[] pointStacks;
    public static byte[] diceValues;        // dice values; [2] and [3] repeat [0] on doubles
    public static byte[] diceStates;
    public static int[] pointMasks;
    public static byte[] ptargets;          // [0] is the source point, the rest are its targets
    private static byte[] cubeStates;       // states of the cubes at points 26-28

/*
pointStacks:
	bit 7: counter color
	bit 3-0: counter count 0-15
*/

    public static int diceUses;             // 2, or 4 on doubles
    public static int moveIndex;            // current move index
    public static int moveCount;            // total number of moves

    // pointOrder[0] is the natural order, pointOrder[1] is shifted by 12
    public static int[][] pointOrder = new int[2][24];

    private static int blackLabelY, whiteLabelY; // y-coordinates of Black/White label
    public static boolean forcedEnd;

    private static final int
        // stacking directions of point indices
        BLACK_SIDE = 0, DIVIDER = 1, WHITE_SIDE = 2,
        HALF_SIDE = 6, // 0-5 and 12-17

        // x-coordinates of board areas and stuff
        LEFT_HALF = 94, RIGHT_HALF = 219, DIVIDER_WIDTH = 5,

        // spike dimensions
        SPIKE_WIDTH = 18,

        // label dimensions
        LABEL_WIDTH = 105, LABEL_HEIGHT = 18;

    private static int maxStackHeight; // maximum number of counters that fit "neatly" on a spike

    private static final byte
        COUNTERS_PER_PLAYER = 15,

        // point indices
        POINT_BLACK_OFF = 24,
        POINT_WHITE_OFF = 25,
        POINT_CUBE1 = 26,
        POINT_CUBE2 = 27,
        POINT_CUBE3 = 28,

        // dice states
        DICE_ACTIVE = 0,
        DICE_USED = 1,
        DICE_SELECTED = 2,
        DICE_ROLLING = 3;

    private static int[] diceX;

    public static String whiteName = "";
    public static String blackName = "";

    private static String messageTitle = "";
    private static String messageText = "";

    public static Vector pendingDraws = null;   // dirty drawn points

    public static AnimatedSprite checkerSprite = null;
    public static AnimatedSprite diceSprite = null;
    public static AnimatedSprite cubeSprite = null;

    private static TextFont font = null;

    private BackgammonBoard() { }

    /**
     ***********************************************************************************
     ********************************* Initialization **********************************
     ***********************************************************************************
     */

    public static void init() {
        // Sized to POINT_CUBE1 (26) so it holds points 0-23 plus the two off points 24 and 25; the
        // cubes at 26-28 keep their state in cubeStates, never here.
        pointStacks = new byte[POINT_CUBE1];
        // Four slots so a double can repeat the two dice values in [2] and [3]; only [0] and [1]
        // are set until startTurn.
        diceValues = new byte[4];
        diceValues[0] = 6;
        diceValues[1] = 6;
        diceX = new int[2];
        diceStates = new byte[2];
        cubeStates = new byte[3];
        // Every cube starts in state 1; drawCube uses this value as the sprite state for each
        // cube.
        for (int i = 0; i < cubeStates.length; i++) cubeStates[i] = 1;
        pendingDraws = new Vector();
        pointMasks = new int[24];
        // pointMasks[i] has only bit i set, so 24 points fit in one int bitmask.
        for(int i = 0; i <= 23; i ++)   // generate the point masks
            pointMasks[i] = 1 << i;
        forcedEnd = false;
        flipped = false;

        // load sprites
        try { Background.setImage(ImageLoader.load("back")); }
        catch (IOException e) {
            Log.error("Can't load back image! :(");
            e.printStackTrace();
        }
        // counter sprites
        checkerSprite = ImageLoader.loadSprite(0);
        // dice sprites
        diceSprite = ImageLoader.loadSprite(1);
        // cube sprite
        cubeSprite = ImageLoader.loadSprite(4);

        // Stack height that fits in 100 pixels; for example a 20-pixel checker gives 5. A
        // frameHeight above 100 makes it 0.
        maxStackHeight = 100 / checkerSprite.frameHeight;

        if (font == null) {
            font = ImageLoader.loadFont(2);
        }

        // initialize point orders
        // the first order is natural, the second is shifted by 12
        for(int i = 0; i <= 23; i ++)
            pointOrder[0][i] = i;
        // Points 0-11 map to 12-23 and 12-23 map back to 0-11, so pointOrder[1] is the board seen
        // from the other player; it is its own inverse, which lets the same table convert in both
        // directions.
        for(int i = 0; i < 12; i ++)
            pointOrder[1][i] = 12 + i;
        for(int i = 12; i <= 23; i ++)
            pointOrder[1][i] = i - 12;
    }

    public static void setup() {
        // Both players start with all fifteen counters on one point: color 0 on point 23, color 1
        // on point 11, which is 23 in pointOrder[1].
        setPointOwner(23, COUNTERS_PER_PLAYER, (byte)0);
        setPointOwner(11, COUNTERS_PER_PLAYER, (byte)1);
    }

    /**
     ***********************************************************************************
     *********************************** Board state ***********************************
     ***********************************************************************************
     */

    // state of the cube at point 26-28
    public static final byte getCubeState(int point) {
        // Only valid for points 26-28; other values index outside cubeStates.
        return cubeStates[point - POINT_CUBE1];
    }

    public static final void setCubeState(int point, byte newState) {
        cubeStates[point - POINT_CUBE1] = newState;
        markStripDirty();
    }

    /**
     * Moves one counter and writes color into both points, so the source keeps the mover's color
     * until it reaches zero. It does not check that fromPoint has a counter; with zero the count
     * becomes -1 and the cast sets every bit, including the color bit.
     */
    public static final void transferChecker(byte[] board, int fromPoint, int toPoint, byte color) {
        // set the fromPoint's and toPoint's counters
        int fromPointCounters = getCountIn(board, fromPoint);
        int toPointCounters = getCountIn(board, toPoint);

        // increase the toPoint's counters by one and decrease fromPoint's by one
        setPointCount(board, toPoint, toPointCounters + 1, color);
        setPointCount(board, fromPoint, fromPointCounters - 1, color);
    }

    // SETTERS //
    private static void setPointOwner(int point, int counters, byte color) {
        // Writing the count first clears any old color bit; the count must stay within 0-15 or it
        // spills into the bits above the 4-bit count field.
        pointStacks[point] = (byte)counters;
        if (counters != 0) pointStacks[point] |= (color << 7);
        else pointStacks[point] |= (color * 0);    // no color bit if counters == 0
    }

    // sets a point's counter count and color on the given board
    public static final void setPointCount(byte[] board, int point, int count, byte color) {
        // set point's counter count
        board[point] = (byte)count;
        // if there are counters on the point
        if (count != 0) {
            // Bit 7 holds the color, so only color 0 or 1 gives a valid byte. An empty point is
            // always stored as 0 and reads as color 0.
            board[point] |= (color << 7);   // set the color bit
        }
        else {
            board[point] |= (color * 0);    // no color bit
        }
    }

    // GETTERS //
    public static final int getPointCount(int point) { return pointStacks[point] & 0x000F; }
    /**
     * The mask keeps the low four bits only, so counts 0-15 read back correctly and the color bit
     * is ignored.
     */
    public static final int getCountIn(byte[] board, int point) { return board[point] & 0x000F; }

    // gets the number of counters of player's color on the point
    public static final int countIfOwned(int point, int color) {
        // An empty point reads as owner 0, but its count is 0, so this still returns 0 for either
        // color.
        if (getOwner(point) == color) {
            return pointStacks[point] & 0x000F;
        }
        return 0;
    }

    // same on the given board
    public static final int countIfColor(byte[] board, int point, int color) {
        if (getOwnerIn(board, point) == color) {
            return board[point] & 0x000F;
        }
        return 0;
    }

    // get owner (counter color) of point
    private static byte getOwner(int point) { return (byte)((pointStacks[point] & 0x0080) >>> 7); }
    // in specified pointCounters
    private static byte getOwnerIn(byte[] board, int point) {
        return (byte)((board[point] & 0x0080) >>> 7);
    }

    public static final int getOffCountIn(byte[] board, byte color) {
        // The off point for color c is 24 + c, so color must be 0 or 1.
        return board[POINT_BLACK_OFF + color] & 0x000F;
    }

    // Does a point belong to a player's home?
    private static boolean isInHome(int point, byte color) {
        int start, end;

        // Color 0's home is points 0-5 and color 1's home is points 12-17, in real point indices.
        if (color == 0) {
            start = 0;
            end = HALF_SIDE - 1;
        }
        else {
            start = 12;
            end = start + HALF_SIDE - 1;
        }

        if (point >= start && point <= end) return true;
        return false;
    }

    // is it true for the turn player that all their counters are in their home?
    public static final boolean allInHome(byte color, byte[] board) {
        int start, end;

        if (color == 0) {
            start = 0;
            end = HALF_SIDE - 1;
        }
        else {
            start = 12;
            end = start + HALF_SIDE - 1;
        }

        int n = 0;

        for (int i = start; i <= end; i ++) {
            n += countIfColor(board, i, color);      // increase the number of checkers on
                                              //     the home by the number of checkers on point i
        }
        // Counters already borne off count as home, so the total reaches fifteen once every
        // counter is home or off.
        n += getOffCountIn(board, color);
        if (n == COUNTERS_PER_PLAYER) return true;
        return false;
    }

    public static void flipBoard() {
        flipped = !flipped;

        updateDicePositions();
        Cursor.moveTo(Cursor.position);
        GameScreen.resetInput();
    }

    // generate a list of playable moves for the turn player
    public static final void startTurn() {
        // allHome here means all fifteen counters still sit on the player's own point 23. This is
        // the starting point, not the home board.
        GameMain.turnStarted = true;
        // does the turn player have all their counters on their point 23?
        GameMain.allHome = countIfOwned(pointOrder[GameMain.currentPlayer][23], GameMain.currentPlayer) ==
                    COUNTERS_PER_PLAYER;

        moveIndex = 0;
        // This must be set before the branch below, because computeMoveCount sizes its
        // MoveGenerator from diceUses.
        diceUses = 2;
        // doubles allow four moves
        if (diceValues[0] == diceValues[1]) {
            diceUses = 4;
            diceValues[2] = diceValues[3] = diceValues[0];
        }

        // For color 1 in game type 0, Dice counts the moves; every other case counts them locally.
        if (GameMain.currentPlayer == 1 && GameMain.gameType == 0) {
            Dice.load(pointStacks, diceValues);
            moveCount = Dice.evaluate();
        }
        else {
            moveCount = computeMoveCount();
        }
        // move buffer: header, move count, then 4 bytes per move

        GameMain.moveBuffer = new byte[2 + (moveCount << 2)];
        GameMain.moveBuffer[0] = 13;        // move buffer header
        GameMain.moveBuffer[1] = (byte)moveCount; // move count
        int usedDie;
        // With no legal move, both dice are shown as used at once.
        if (moveCount == 0) { // no moves
            setDieState(0, DICE_USED);
            usedDie = 1;
            setDieState(usedDie, DICE_USED);
        }
        else if (moveCount == 1) { // one possible move
            if (diceValues[0] == diceValues[1]) usedDie = 0;   // doubles - whichever
            else {
                // The dice are put in ascending order before the generator picks which die the
                // single move uses. diceValues[2] serves as the swap slot, which is safe because the
                // dice are not doubles here.
                if (diceValues[0] > diceValues[1]) {    // if the highest die was at 0 index, swap it with the other die
                    diceValues[2] = diceValues[0];
                    diceValues[0] = diceValues[1];
                    diceValues[1] = diceValues[2];
                }
                MoveGenerator mg = new MoveGenerator(moveCount);
                usedDie = mg.generate();
            }

            setDieState(usedDie, DICE_USED);
        }
        // The frame is set twice, so only the second call takes effect; drawDice sets the frames
        // again for each die when it paints.
        diceSprite.setFrame(diceValues[0] - 1);
        diceSprite.setFrame(diceValues[1] - 1);
    }

    private static int computeMoveCount() {
        try {
            MoveGenerator mg = new MoveGenerator(diceUses);
            // with all counters on point 23, doubles of 3, 4 and 6 have fixed move counts
            if (diceUses == 4) {
                // With all fifteen counters still on the player's own point 23, a double of 3 or 4
                // yields 4 moves and a double of 6 yields 2; these values are returned without
                // running the generator.
                switch (countIfOwned(pointOrder[GameMain.currentPlayer][23], GameMain.currentPlayer)) {
                    case COUNTERS_PER_PLAYER:
                        switch (diceValues[0]) {
                            case 3:
                            case 4:
                                mg.result = 4;
                                return 4;
                            case 6:
                                mg.result = 2;
                                return 2;
                            default:
                                mg.generate(pointStacks, 0, false, false);
                                return mg.result;
                        }
                    default:
                        mg.generate(pointStacks, 0, false, false);
                        return mg.result;
                }
            }
            else {
                mg.generate(pointStacks);
                return mg.result;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // -1 signals that generation failed; callers treat it as a move count.
            return -1;
        }
    }

    // select the die(s) matching a move from the source point to the given point
    public static final void selectDie(int point) {

        // convert from real point to point[player] if it's a point
        if (point <= 23) {
            // Board points 0-23 are changed to the current player's numbering; the off points 24
            // and 25 are left as they are.
            point = pointOrder[GameMain.currentPlayer][point];
        }

        int source = pointOrder[GameMain.currentPlayer][ptargets[0]]; // convert from real source point to point[player]

        if (point > 23 || source > 23) {
            // moving off the board: select the first unused die that is high enough
            int targetDie = source + 1;
            int start = 0, end = diceValues.length >> 1, direction = 1;
            // The search runs from the smaller die upward, so the lowest die that is high enough
            // gets selected.
            if (diceValues[1] < diceValues[0]) { // dice in descending order: search from the last one
                end = -1;
                start = (diceValues.length >> 1) - 1;
                direction = -1;
            }
            for (int i = start; i != end; i += direction) {
                if (diceValues[i] >= targetDie && diceStates[i] != DICE_USED) {
                    setDieState(i, DICE_SELECTED);
                    // set the other die to active if active or inactive if used
                    setDieState((i == 0 ? 1 : 0), diceStates[i == 0 ? 1 : 0] == DICE_USED
                            ? DICE_USED : DICE_ACTIVE);
                    break;
                }
            }
        }
        else if (source == point) {
            for (int i = 0; i < diceValues.length >> 1; i ++)
                setDieState(i, (diceStates[i] == DICE_USED ? DICE_USED : DICE_ACTIVE));
        }
        else {
            // For a normal move, the distance in player numbering has to equal one die. On doubles
            // both dice match, so only the first unselected one becomes selected.
            int diff = Math.abs(source - point);
            for (int i = 0; i < diceValues.length >> 1; i ++) {
                byte state;
                if (diceValues[i] == diff) {
                    // on doubles, leave this die alone if the other one is already selected
                    if (diceValues[0] == diceValues[1] && diceStates[i == 0 ? 1 : 0] == DICE_SELECTED) {
                        continue;
                    }

                    state = (diceStates[i] == DICE_USED ? DICE_USED : DICE_SELECTED);
                }
                else {
                    state = (diceStates[i] == DICE_USED ? DICE_USED : DICE_ACTIVE);
                }
                setDieState(i, state);
            }
        }
        markDiceDirty();
    }

    public static void undoMove() {
        // Slots 4k and 4k+1 hold the source and target of move k. Slot 4k-2 holds the die it used,
        // and slot 4k-1 holds its point-23 flag.
        int targetPoint = GameMain.moveBuffer[4*moveIndex + 1];
        int sourcePoint = GameMain.moveBuffer[4*moveIndex + 0];

        // The point-23 flag is cleared before updateForcedEnd, so the recount no longer includes
        // the move being undone.
        GameMain.moveBuffer[4*moveIndex - 1] = 0;
        updateForcedEnd();
        transferChecker(pointStacks, targetPoint, sourcePoint, GameMain.currentPlayer);

        diceStates[GameMain.moveBuffer[4*moveIndex - 2]] = DICE_ACTIVE;

        queueRedraw(targetPoint);    // will redraw source and target points
        queueRedraw(sourcePoint);
        Cursor.moveTo(sourcePoint);

        moveIndex --;           // decrease the move index

        if (diceValues[0] == diceValues[1]) {
            showMessage("", Strings.get("move") + " " + moveIndex + "/" + moveCount);
        }

        // Cube 1 is set back to state 1 only after every move has been undone.
        if (moveIndex == 0) setCubeState(POINT_CUBE1, (byte)1);
        else setCubeState(POINT_CUBE1, (byte)0);
    }

    public static void redoMove() {
        // take a counter off the cursor's point
        setPointOwner(
                Cursor.position,
                getPointCount(Cursor.position) - 1,
                GameMain.currentPlayer
        );

        // flag moves that start from the player's point 23
        GameMain.moveBuffer[4*(moveIndex + 1) - 1] = (pointOrder[GameMain.currentPlayer][Cursor.position] == 23 ? (byte)1 : (byte)0);

        // update target point array
        ptargets = getTargets(Cursor.position);
        markBordersDirty();
        int stage;
        // In phase 1 the player picks a target next. Otherwise a recorded move is being replayed,
        // so the cursor jumps straight to its stored target.
        if (GameMain.getPhase() == 1) {
            GameMain.setPhase(2);
            stage = 2;
        }
        else {
            Cursor.moveTo(Cursor.position);
            Cursor.setTarget(GameMain.moveBuffer[4*(moveIndex + 1) + 1]);
            GameMain.setPhase(4);
            stage = 0;
        }
        GameMain.setUserState(stage);
        Cursor.moveTo(Cursor.position);
        queueRedraw(Cursor.position);
    }

    // pushes dirty points to stack
    public static void clickPoint() {
        int clickedPoint = Cursor.position;
        // clicked point has counter count incremented
        int pointCount = getCountIn(pointStacks, clickedPoint);
        // The counter lifted in redoMove is put down on the clicked point first. If the click is
        // on the source point, this puts it back and the move is cancelled.
        setPointCount(
                pointStacks,
                clickedPoint,
                pointCount + 1,
                GameMain.currentPlayer
        );
        // clicking the source point again cancels the move
        if (clickedPoint == ptargets[0]) {
            // abort the move
            GameMain.setPhase(1);
            GameMain.setUserState(1);
            ptargets = null;
            // clear the flag of a move from the player's point 23
            if (pointOrder[GameMain.currentPlayer][clickedPoint] == 23) {
                int lastMove = 4*(moveIndex + 1) - 1;
                GameMain.moveBuffer[lastMove] = 0;
            }
            updateForcedEnd();
            Cursor.moveTo(clickedPoint);
            markPointsDirty();
            markCubeDirty();
            queueRedraw(clickedPoint);
            return;
        }
        else {  // point was one of the targets
            setCubeState(POINT_CUBE1, (byte)0);
            moveIndex ++;
            if (diceValues[0] == diceValues[1]) {
                showMessage("", Strings.get("move") + " " + moveIndex + "/" + moveCount);
            }
        }
        // updates the moveBuffer matrix with point indices
        if (GameMain.getPhase() == 2) {
            // find the selected die in diceStates
            for (int selectedDie = 0; selectedDie < diceStates.length; selectedDie ++) {
                if (diceStates[selectedDie] == DICE_SELECTED) {
                    // The die index and the endpoints are written after moveIndex has been
                    // increased, so they land in the slots for the new move.
                    GameMain.moveBuffer[4*moveIndex - 2] = (byte)selectedDie;
                    break;
                }
            }
            GameMain.moveBuffer[4*moveIndex + 0] = ptargets[0];
            GameMain.moveBuffer[4*moveIndex + 1] = (byte)clickedPoint;
        }
        else if (GameMain.getPhase() == 4) { // request a die change
            selectDie(clickedPoint);
        }

        // win game if the last counter was just moved
        if (getPointCount(POINT_BLACK_OFF + GameMain.currentPlayer) == COUNTERS_PER_PLAYER) {
            GameMain.endGame(GameMain.currentPlayer, false);
            return;
        }

        if (moveIndex < moveCount) {
            updateDiceUse();

            if (GameMain.getPhase() != 2) {
                // continue with the next move from the move buffer
                Cursor.moveTo(GameMain.moveBuffer[4*(moveIndex + 1)]);
                GameMain.setPhase(3);
                redoMove();
                queueRedraw(clickedPoint);
                return;
            }
            GameMain.setPhase(1);
            GameMain.setUserState(1);
            // After bearing off, the cursor goes to the player's front stack instead of the off
            // point.
            if (clickedPoint == (POINT_BLACK_OFF + GameMain.currentPlayer)) {
                int topPoint = getTopPoint(GameMain.currentPlayer);
                Cursor.moveTo(topPoint);
                queueRedraw(topPoint);
            }
            else Cursor.moveTo(clickedPoint);

            queueRedraw(clickedPoint);
        }
        else {
            // turn is finished: selected dice become used
            for (int i = 0; i < diceStates.length; i ++) {
                if (diceStates[i] == DICE_SELECTED)
                    diceStates[i] = DICE_USED;
            }
            GameMain.endedTurn();
        }
        ptargets = null;
        markPointsDirty();
        markCubeDirty();
        queueRedraw(clickedPoint);
    }

    public static final void rollDice() {
        GameMain.setPhase(10);
        GameMain.setUserState(1);
        // Cube 2 shows state 0 when the cube value is below 5 and its owner is unset (-1) or is the
        // current player; otherwise it shows state 1.
        if (GameMain.cubeValue < 5
                && (GameMain.cubeOwner == -1 || GameMain.cubeOwner == GameMain.currentPlayer)) {
            setCubeState(POINT_CUBE2, (byte)0);
        }
        else {
            setCubeState(POINT_CUBE2, (byte)1);
        }
        setCubeState(POINT_CUBE3, (byte)2);
        showMessage(Strings.get("rolldices"), "");
        Cursor.moveTo(POINT_CUBE3);
        Cursor.reset();
    }

    private final static void updateDiceUse() {
        // With fewer than three moves, a die is used up after each move. With more, only die 0 is
        // marked used, after the second move.
        if (moveCount < 3) {
            for (int i = 0; i < diceStates.length; i++)
                if (diceStates[i] == DICE_SELECTED)
                    diceStates[i] = DICE_USED;
        }
        // on doubles, the first die is used up after two moves
        else if (moveIndex == 2)
            diceStates[0] = DICE_USED;
    }

    // 2 while the other player has no counters on its off point, else 1
    public static final int getWinValue(byte color) {
        // It returns 2 while the opponent's off point is empty and 1 once it holds a counter.
        if (getPointCount(POINT_BLACK_OFF + (color == 0 ? 1 : 0)) == 0) return 2;
        else return 1;
    }

    // returns the point followed by its reachable target points
    private static byte[] getTargets(int point) {
        int playerTarget, realTarget;

        ByteArrayOutputStream targetPoints = new ByteArrayOutputStream();

        // The first byte is always the source point, so drawTargets and selectDie can read it from
        // ptargets[0].
        targetPoints.write(point);

        byte color = GameMain.currentPlayer;
        int enemyColor = (color == 0 ? 1 : 0);

        // Once forcedEnd is set, a counter on the player's point 23 has no targets at all.
        if (pointOrder[color][point] == 23) {
            // moving from the player's point 23
            if (forcedEnd) return targetPoints.toByteArray();
            updateForcedEnd();
        }

        // both dice are equal
        if (diceValues[0] == diceValues[1]) {
            // try moving from the point
            playerTarget = pointOrder[color][point] - diceValues[0];
            // The target is computed in player numbering and converted back to a real point
            // through the same table, since pointOrder is its own inverse. A negative value means
            // the move runs off the board.
            realTarget = (playerTarget >= 0 ? pointOrder[color][playerTarget] : -1);
            // A point holding any opposing counter is blocked; a single opposing counter is not
            // treated as hittable.
            if (realTarget >= 0 && realTarget <= 23 && countIfOwned(realTarget, enemyColor) == 0) {
                boolean writeRealTarget = MoveGenerator.isValidMove(diceValues[0], point, realTarget);
                if (writeRealTarget)
                    targetPoints.write(realTarget);
            }
            // try bearing off
            // if this point is in our home, then copy pointStacks[] into a new array...
            if (isInHome(point, color)) {
                // The lifted counter is restored on a copy, so findMove sees the real stack while
                // pointStacks stays unchanged.
                byte[] tmpBoard = new byte[pointStacks.length];
                System.arraycopy(pointStacks, 0, tmpBoard, 0, pointStacks.length);
                // ... and increment the clicked point's counters by one...
                int pointCount = getCountIn(tmpBoard, point);
                setPointCount(tmpBoard, point, pointCount + 1, color);
                // ... then run it through MoveGenerator.
                Coord path = MoveGenerator.findMove(tmpBoard, point, color, diceValues[0]);
                if (path != null && MoveGenerator.isValidMove(diceValues[0], path.x, path.y)) { // returned non-null
                    targetPoints.write(path.y);
                }
            }
        }
        else { // two different dice
            for (int i = 0; i < diceValues.length >> 1; i ++) {
                if (diceStates[i] != DICE_USED) {
                    playerTarget = pointOrder[color][point] - diceValues[i];
                    realTarget = (playerTarget >= 0 ? pointOrder[color][playerTarget] : -1);
                    if (realTarget >= 0 && realTarget <= 23 && countIfOwned(realTarget, enemyColor) == 0) {
                        boolean writeRealTarget = MoveGenerator.isValidMove(diceValues[i], point, realTarget);

                        if (writeRealTarget) targetPoints.write(realTarget);
                    }
                    if (isInHome(point, color)) {
                        // copy pointStacks[] into a new array...
                        byte[] tmpBoard = new byte[pointStacks.length];
                        System.arraycopy(pointStacks, 0, tmpBoard, 0, pointStacks.length);
                        // ... and increment the clicked point's counters by one...
                        int pointCount = getCountIn(tmpBoard, point);
                        setPointCount(tmpBoard, point, pointCount + 1, color);
                        // ... then run it through MoveGenerator.
                        if (diceStates[i] != DICE_USED) {
                            Coord path = MoveGenerator.findMove(tmpBoard, point, color, diceValues[i]);
                            if (path != null && MoveGenerator.isValidMove(diceValues[i], path.x, path.y)) { // returned non-null
                                targetPoints.write(path.y);
                            }
                        }
                    }
                }
            }
        }
        return targetPoints.toByteArray();
    }

    // sums the flags of moves from point 23 up to the current move
    private static boolean headLimitReached(boolean done) {
        int s = 0, i = 0;
        // Adds the point-23 flags of moves 1 through moveIndex+1, including the move being built
        // now.
        for (i = 1; i <= moveIndex + 1; i ++)
            s += GameMain.moveBuffer[4*i - 1];

        if (done) {
            // With done true, one move from point 23 is enough to block further moves from it.
            // With done false, the limit is two, which applies when the player is on point 23 with
            // a double of 3, 4 or 6.
            if (s > 0) return true;
            return false;
        }
        else {
            if (s > 1) return true;
            return false;
        }
    }

    // updates whether further moves from the player's point 23 are blocked
    private static void updateForcedEnd() {
        forcedEnd = headLimitReached(
                !(GameMain.allHome &&
                        (diceValues[1] == diceValues[0] && (diceValues[0] == 3 || diceValues[0] == 4 || diceValues[0] == 6))));
    }

    public static final void updateWhiteName() {
        switch (GameMain.gameType) {
            case 0:
            case 2:
                whiteName = Strings.get("white");
                break;
            case 4:
                whiteName = GameState.whiteName;
                break;
        }
        markLabelsDirty();
    }

    public static final void updateBlackName() {
        switch (GameMain.gameType) {
            case 0:
            case 2:
                blackName = Strings.get("black");
                break;
            case 4:
                switch (GameState.operatorMode) {
                    case 3: blackName = "*"; break;
                    case 2: blackName = "+"; break;
                    // In mode 1 the prefix is "-" only if the earlier name was not empty.
                    case 1: blackName = blackName.length() == 0 ? "" : "-"; break;
                }
                // The name is appended to the prefix. Modes other than 1-3 append to the previous
                // blackName, so the name keeps growing on each call.
                blackName += GameState.blackName;
                break;
        }
        markLabelsDirty();
    }

    public static void setDieState(int base, byte state) {
        // Base -1 sets both dice to the same state.
        if (base == -1) diceStates[0] = diceStates[1] = state;
        else diceStates[base] = state;
    }

    public static void release() {
        pointStacks = null;
        diceValues = null;
        diceStates = null;
        diceX = null;
        pendingDraws = null;
        font = null;
        diceSprite = null;
        checkerSprite = null;
        cubeSprite = null;
    }

    /**
     ************************************************************************************
     ************************************* Messages *************************************
     ************************************************************************************
     */

    // Shows a message centered in the message bar at the top
    public static final synchronized void showMessage(String title, String text) {
        // An empty title keeps the previous title; the text is always replaced.
        if (title.length() > 0) messageTitle = title;
        messageText = text;
        messageDirty = true;
    }

    public static final void announceMove() {
        showMessage(Strings.get(GameMain.currentPlayer == 0 ? "move_white" : "move_black"), "");

        if (diceValues[0] == diceValues[1])
            showMessage ("", Strings.get("move") + " " + moveIndex + "/" + moveCount);
    }

    /**
     ************************************************************************************
     *************************************** Paint **************************************
     ************************************************************************************
     */

    // synchronized dirty flags
    private static synchronized void markLabelsDirty() { labelsDirty = true; }

    private static synchronized void markStripDirty() { stripDirty = true; }

    private static synchronized void markBordersDirty() { bordersDirty = true; }

    public static final synchronized void markDiceDirty() { diceDirty = true; }

    public static final synchronized void markPointsDirty() { pointsDirty = true; }

    public static final synchronized void markCubeDirty() { cubeDirty = true; }

    public static synchronized void queueRedraw(int point) {
        // -1 comes from getTopPoint when the player has no counter on the board and is ignored.
        if (point == -1) return;
        pendingDraws.addElement(new Integer(point));
    }

    // draws the message
    private static void drawMessage(Graphics g) {
        int x = Layout.centerOffset(232,
                font.stringWidth(messageTitle + " " + messageText)
        );
        g.setClip(6, 8, 232, 15);
        Background.paint(g);
        font.drawString(g, x + 6, 8,
                messageTitle + " " + messageText
        );
    }

    // draws 2 dice
    public static void drawDice(Graphics g) {
        g.setClip(LEFT_HALF + checkerSprite.frameWidth - SPIKE_WIDTH * HALF_SIDE, 147, RIGHT_HALF + checkerSprite.frameWidth, 25);
        Background.paint(g);
        if (diceStates[0] != DICE_ROLLING) {
            for (int i = 0; i < 2; i ++) { // always draw just the 2 dice
                diceSprite.setState(diceStates[i]);
                diceSprite.setFrame(diceValues[i] - 1); // values 1-6
                diceSprite.paint(g, diceX[i], 147);
            }
        }
        else { // rolling dice
            diceSprite.setState(0);
            diceSprite.paintAndAdvance(g, diceX[0], 147);
            diceSprite.paintAndAdvance(g, diceX[1], 147);
        }
    }

    // clear the target highlight rows
    private static void drawHighlights(Graphics g) {
        Coord topLeftSpike = Coord.of(4, 41);
        g.setClip(topLeftSpike.x - 1, topLeftSpike.y, 240, 47 - topLeftSpike.y);
        Background.paint(g);

        Coord bottomLeftSpike = Coord.of(4, 273);
        g.setClip(bottomLeftSpike.x, bottomLeftSpike.y, 240, 279 - bottomLeftSpike.y);
        Background.paint(g);

        // The current player's off point is queued because the cleared rows above overlap its
        // area.
        queueRedraw(POINT_BLACK_OFF + GameMain.currentPlayer);
        g.setClip(0, 0, 240, 320);
    }

    public static void updateDicePositions() {
        // update dice positions
        switch (GameMain.getPhase()) {
            case 7:
            case 8:
            case 12:
                diceX[1] = LEFT_HALF + checkerSprite.frameWidth - (SPIKE_WIDTH * 6);
                diceX[1] += Layout.centerOffset(SPIKE_WIDTH * 6, 25);
                diceX[0] = RIGHT_HALF + checkerSprite.frameWidth - (SPIKE_WIDTH * 6);
                diceX[0] += Layout.centerOffset(SPIKE_WIDTH * 6, 25);
                return;
        }
        // The dice go on the right half when the view matches the current player and on the left
        // half otherwise.
        if (flipped == (GameMain.currentPlayer != 0)) {
            layoutDiceNormal();
        }
        else {
            layoutDiceFlipped();
        }
    }

    private final static void layoutDiceNormal() {
        // die positions for orientation = normal
        diceX[1] = RIGHT_HALF + checkerSprite.frameWidth - 28 - 50 - 12;
        diceX[0] = RIGHT_HALF + checkerSprite.frameWidth - 28 - 25;
    }

    private final static void layoutDiceFlipped() {
        // die positions for orientation = flipped
        diceX[1] = LEFT_HALF + checkerSprite.frameWidth - 28 - 50 - 12;
        diceX[0] = LEFT_HALF + checkerSprite.frameWidth - 28 - 25;
    }

    // Draw cube
    private static void drawCube(Graphics g) {
        g.setClip(LEFT_HALF - 6, 299, cubeSprite.frameWidth * 3 + 10, cubeSprite.frameHeight);
        for (int i = 0; i < 3; i ++) {
            cubeSprite.setState(getCubeState(POINT_CUBE1 + i));
            cubeSprite.setFrame(i);
            cubeSprite.paint(g, LEFT_HALF - 6 + i*cubeSprite.frameWidth + (i * DIVIDER_WIDTH), 299);
        }
    }

    // draw targets
    private static void drawTargets(Graphics g) {
        // only draw targets in phase 2
        if (GameMain.getPhase() != 2) return;
        // Index 0 is the source point, so the source is also drawn with the target mark.
        for (int i = 0, target; i < ptargets.length; i ++) {
            // draw point(s) here
            target = ptargets[i];
            // swap the off points if flipped
            if ((target == POINT_BLACK_OFF || target == POINT_WHITE_OFF) && flipped) {
                target = (target == POINT_WHITE_OFF ? POINT_BLACK_OFF : POINT_WHITE_OFF);
            }
            // off point 24 is a target
            if (target == POINT_BLACK_OFF) {
                // draw a white rectangle at the off point
                g.setColor(0xFFFFFF);
                g.drawRect(131, 278, LABEL_WIDTH, LABEL_HEIGHT);
            }
            // off point 25 is a target
            else if (target == POINT_WHITE_OFF) {
                g.setColor(0xFFFFFF);
                g.drawRect(131, 23, LABEL_WIDTH, LABEL_HEIGHT);
            }
            else {
                Coord targetPoint = getPointPosition(target);
                int pos;

                if (flipped) {
                    // When the board is flipped, target points are converted to screen order so
                    // the right row is chosen.
                    pos = pointOrder[1][target];
                } else {
                    pos = target;
                }
                if (pos <= 23 && pos >= 12) {
                    checkerSprite.setState(0);
                    targetPoint.y = 42;
                } else if (pos >= 0 && pos <= 11) {
                    checkerSprite.setState(1);
                    targetPoint.y = 272;
                }

                // frame 4 marks a target
                checkerSprite.setFrame(4);
                checkerSprite.paint(g, targetPoint.x, targetPoint.y);
            }
        }
    }

    private static void drawTurnMarker(Graphics g) {
        if (GameMain.cubeValue != -1) {
            int y = GameMain.cubeOwner == 0 ? 275 : 29;
            // swapped if flipped
            if (flipped) y = (y == 275 ? 29 : 275);
            diceSprite.setState(3);
            diceSprite.setFrame(GameMain.cubeValue);
            diceSprite.paint(g, 111, y);
        }
    }

    private static void drawNames(Graphics g) {
        layoutLabels();

        // draw black label
        int x = Layout.centerOffset(LABEL_WIDTH, font.stringWidth(blackName));
        g.setClip(4, blackLabelY, LABEL_WIDTH, LABEL_HEIGHT);
        Background.paint(g);
        font.drawString(g, x + 4, blackLabelY, blackName);


        // draw white label
        x = Layout.centerOffset(LABEL_WIDTH, font.stringWidth(whiteName));
        g.setClip(4, whiteLabelY, LABEL_WIDTH, LABEL_HEIGHT);
        Background.paint(g);
        font.drawString(g, x + 4, whiteLabelY, whiteName);

        g.setClip(0, 0, 240, 320);
    }

    // compute the coordinates of the top-left corner of the specified point
    public static final Coord getPointPosition(int point) {
        Coord spikePoint = Coord.of(-1, -1);

        // points 0-11
        if (point >= 0 && point <= 11) {
            spikePoint.y = flipped ? 47 : 256;
        }

        // points 12-23
        if (point >= HALF_SIDE * 2 && point <= 23) {
            spikePoint.y = flipped ? 256 : 47;
        }

        if (point <= 23)
            point = flipped ? pointOrder[1][point] : point; // flip point indices if needed

        if (point < HALF_SIDE) {
            spikePoint.x = RIGHT_HALF - (point * SPIKE_WIDTH);
        }
        else if (point >= HALF_SIDE && point <= 11) {
            spikePoint.x = LEFT_HALF - ((point - HALF_SIDE) * SPIKE_WIDTH);
        }
        else if (point >= HALF_SIDE * 2 && point < 18) {
            spikePoint.x = LEFT_HALF - ((17 - point) * SPIKE_WIDTH);
        }
        else if (point >= 18 && point <= 23) {
            spikePoint.x = RIGHT_HALF - ((23 - point) * SPIKE_WIDTH);
        }

        // check "pseudo points" #POINT_BLACK_OFF and #POINT_WHITE_OFF
        switch (point) {
            case POINT_BLACK_OFF:
                spikePoint.x = RIGHT_HALF;
                spikePoint.y = flipped ? 24 : 279;
                break;
            case POINT_WHITE_OFF:
                spikePoint.x = RIGHT_HALF;
                spikePoint.y = flipped ? 279 : 24;
                break;
        }
        return spikePoint;
    }

    private static int getPointSide(int point) {
        if (point >= 0 && point <= 11) {
            if (flipped) return WHITE_SIDE;
            return BLACK_SIDE;
        }
        if (point >= 12 && point <= 23) {
            if (flipped) return BLACK_SIDE;
            return WHITE_SIDE;
        }
        return DIVIDER;
    }

    private static void layoutLabels() {
        // label vertical space calculation
        int extra = Layout.centerOffset(LABEL_HEIGHT, font.height());
        int whiteLabel;
        if (GameMain.gameType != 2 && GameMain.localColor != 0) {
            if (flipped) {
                blackLabelY = 24 + extra;
                whiteLabel = 279;
            }
            else {
                blackLabelY = 279 + extra;
                whiteLabel = 24;
            }
        }
        else if (!flipped) {
            blackLabelY = 24 + extra;
            whiteLabel = 279;
        }
        else {
            blackLabelY = 279 + extra;
            whiteLabel = 24;
        }
        whiteLabelY = whiteLabel + extra;
    }

    // return top point of the player's with-counter stack closest to their home
    public static int getTopPoint(byte player) {
        int i = 23;
        while (i >= 0 && countIfOwned(pointOrder[player][i], player) == 0) i --;
        if (i >= 0) return pointOrder[player][i];
        return -1;
    }

    public static final boolean needsRepaint() {
        return !(pendingDraws.isEmpty() && !labelsDirty && !diceDirty && !messageDirty && !stripDirty && !bordersDirty && !pointsDirty && !cubeDirty);
    }

    private static void drawPoint(Graphics g, int point) {
        // highlight the cursor when its point gets redrawn
        if (Cursor.position == point)
            Cursor.highlighted = true;

        Coord spikePoint = getPointPosition(point);

        int side = getPointSide(point);
        int checkercount = getPointCount(point);
        byte ownerColor = getOwner(point);
        checkerSprite.setState(ownerColor);

        int y = 0;
        if (point <= 23) {
            // tighten the counter spacing until the stack fits
            int space = 201 - checkerSprite.frameHeight;
            // Shrinks the step between counters one pixel at a time until twice the stacked height
            // fits in the space. y is at least 1, so counters always overlap slightly.
            do { y ++; }
            while (space < ((checkerSprite.frameHeight - y) * (checkercount + 1)) << 1);

            checkerSprite.setFrame(0);
            int sideLen = (maxStackHeight + 1) * checkerSprite.frameHeight;
            switch (side) {
                case BLACK_SIDE:
                    g.setClip(spikePoint.x, spikePoint.y + checkerSprite.frameHeight - sideLen, checkerSprite.frameWidth, sideLen);
                    Background.paint(g);
                    if (checkercount > 0) checkerSprite.paint(g, spikePoint.x, spikePoint.y);

                    for (int i = 1; i < checkercount; i ++) {
                        checkerSprite.paint(g,
                            spikePoint.x,
                            spikePoint.y - i * (checkerSprite.frameHeight - y)
                        );
                    }
                    break;
                case WHITE_SIDE:
                    g.setClip(spikePoint.x, spikePoint.y, checkerSprite.frameWidth, sideLen);
                    Background.paint(g);
                    if (checkercount > 0) checkerSprite.paint(g, spikePoint.x, spikePoint.y);

                    for (int i = 1; i < checkercount; i ++) {
                        checkerSprite.paint(g,
                            spikePoint.x,
                            spikePoint.y + i * (checkerSprite.frameHeight - y)
                        );
                    }
                    break;
            }
        }
        else {
            // off points
            // swap the off points if flipped
            int barSide = point;
            // When flipped, the two off points swap screen positions to match getPointPosition.
            if (flipped) barSide = (point == POINT_WHITE_OFF ? POINT_BLACK_OFF : POINT_WHITE_OFF);
            switch (barSide) {
                case POINT_BLACK_OFF:
                    g.setClip(131, 278, 106, 19);
                    checkerSprite.setFrame(2);
                    Background.paint(g);
                    if (checkercount > 0) {
                        for (int i = 1; i <= checkercount; i++) {
                            checkerSprite.paint(g, 132 + 5 * (i - 1), 279);
                        }
                    }
                    break;
                case POINT_WHITE_OFF:
                    g.setClip(131, 23, 106, 19);
                    checkerSprite.setFrame(2);
                    Background.paint(g);
                    if (checkercount > 0) {
                        for (int i = 1; i <= checkercount; i++) {
                            checkerSprite.paint(g, 132 + 5 * (i - 1), 24);
                        }
                    }
                    break;
            }
            // Target marks on off points are redrawn here because Background.paint just wiped
            // their area.
            drawTargets(g);
        }
        drawDice(g);
        g.setClip(0, 0, 240, 320);
    }

    // draw points that were altered
    public static void drawChanged(Graphics g) {
        if (!pendingDraws.isEmpty()) {
            int point;
            // Iterates by index because queueRedraw can add entries while this loop runs, such as
            // the off point from drawHighlights. Items added during the loop are drawn in the same
            // pass before removeAllElements.
            for (int i = 0; i < pendingDraws.size(); i ++) {
                point = ((Integer)pendingDraws.elementAt(i)).intValue();
                if (point < POINT_CUBE1) {
                    // draw point
                    drawPoint(g, point);
                }
                else {
                    // draw all three cubes (by index 26, 27 or 28)
                    drawCube(g);
                }
            }
            pendingDraws.removeAllElements();
            g.setClip(0, 0, 240, 320);
        }
        // draw labels if there's anything to draw
        if (labelsDirty) {
            drawNames(g);
            labelsDirty = false;
        }
        if (messageDirty) {
            drawMessage(g);
            messageDirty = false;
        }
        if (diceDirty) {
            drawDice(g);
            diceDirty = false;
        }
        if (stripDirty) {
            drawCube(g);
            stripDirty = false;
        }
        if (bordersDirty) {
            drawTargets(g);
            bordersDirty = false;
        }
        if (pointsDirty) {
            drawHighlights(g);
            pointsDirty = false;
        }
        if (cubeDirty) {
            drawTurnMarker(g);
            cubeDirty = false;
        }
        g.setClip(0, 0, 240, 320);
    }

    // draw the backgammon board
    public static void drawWholeBoard(Graphics g) {
        g.setClip(0, 0, 240, 320);
        Background.paint(g);
        // Goes through indices 0-25, covering every point and both off points, but not the cubes.
        for (int p = 0; p < POINT_CUBE1; p ++) {
            drawPoint(g, p);
        }
        g.setClip(0, 0, 240, 320);
        drawDice(g);
        drawMessage(g);
        drawNames(g);
        drawCube(g);
        drawTargets(g);
        drawTurnMarker(g);
    }
}
