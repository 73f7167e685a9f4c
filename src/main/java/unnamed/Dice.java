package unnamed;

/**
 * The phone's player (colour 1 in a single game). Of all longest sequences of legal moves it
 * chooses one by the difficulty (Settings): easy takes the first found, middle the one that ends
 * with the most counters off and points held, hard the one that its full measure of the position
 * rates best (middle's measure plus points held in front of the opponent's counters, less
 * counters left on the head).
 */
public final class Dice {
  private static byte[] board;
  private static byte[] dice;
  private static int level;
  private static int bestLength;
  private static int bestValue;
  private static int[] bestMoves = new int[8];

  private Dice() { }

  public static void load(byte[] position, byte[] diceValues) {
    board = new byte[position.length];
    // The position is copied, so the search can't change the board. The dice array is kept as
    // given.
    System.arraycopy(position, 0, board, 0, position.length);
    dice = diceValues;
  }

  /** Chooses the moves; returns how many there are. */
  public static int evaluate() {
    level = Settings.getDifficulty();
    // -1 so that the first sequence found is always taken.
    bestLength = -1;
    // Doubles give up to four moves, else two; bestMoves holds four moves of two ints each.
    MoveGenerator mg = new MoveGenerator(dice[0] == dice[1] ? 4 : 2);
    mg.generate(board, 0, true, false);
    return bestLength;
  }

  /** A longest sequence found so far by the generator, with the position it ends in. */
  static void consider(byte[] end, int[] path, int length) {
    // At level 0 every value is 0, so only a longer sequence replaces the first one found.
    int value = level == 0 ? 0 : measure(end, GameMain.currentPlayer, level);
    if (length > bestLength || (length == bestLength && value > bestValue)) {
      bestLength = length;
      bestValue = value;
      System.arraycopy(path, 0, bestMoves, 0, 2 * length);
    }
  }

  /** Writes the chosen moves into the turn's move buffer, to be replayed on the board. */
  public static void play() {
    for (int k = 1; k <= bestLength; k++) {
      // Move k's four bytes start at 4k-2, so its source is at 4k and its target at 4k+1; for the
      // first move, 4 and 5. Die and flag bytes are not written here.
      GameMain.moveBuffer[4 * k] = (byte) bestMoves[2 * k - 2];
      GameMain.moveBuffer[4 * k + 1] = (byte) bestMoves[2 * k - 1];
    }
  }

  /** How good the position is for the colour, by the measure of the level (1 or 2). */
  static int measure(byte[] position, byte color, int lvl) {
    // Each counter off weighs 6 and each point held 2. pointOrder[color][p] gives the board index
    // of the colour's p-th point.
    int value = 6 * BackgammonBoard.getOffCountIn(position, color);
    int enemyBack = -1;
    for (int p = 0; p < 24; p++) {
      int real = BackgammonBoard.pointOrder[color][p];
      if (BackgammonBoard.countIfColor(position, real, color) > 0)
        value += 2;
      if (BackgammonBoard.countIfColor(position, real, 1 - color) > 0)
        enemyBack = Math.max(enemyBack, BackgammonBoard.pointOrder[1 - color][real]);
    }
    if (lvl < 2)
      return value;
    for (int p = 0; p < 24; p++) {
      int real = BackgammonBoard.pointOrder[color][p];
      // Each point held that lies below the opponent's rearmost counter, in the opponent's order,
      // adds 3.
      if (BackgammonBoard.countIfColor(position, real, color) > 0
          && BackgammonBoard.pointOrder[1 - color][real] < enemyBack)
        value += 3;
    }
    // Each counter still on the colour's point 23 costs 1.
    return value - BackgammonBoard.countIfColor(position, BackgammonBoard.pointOrder[color][23], color);
  }

  /** The phone takes the doubling cube while it is not far behind in the race. */
  public static boolean acceptsCube() {
    // Colour 1 takes while its pip count is at most 10 over White's: 130 against 120 takes, 131
    // declines.
    return pips((byte) 1) <= pips((byte) 0) + 10;
  }

  private static int pips(byte color) {
    int sum = 0;
    // Point p in the colour's order counts p + 1 pips for each counter.
    for (int p = 0; p < 24; p++)
      sum += (p + 1) * BackgammonBoard.countIfColor(BackgammonBoard.pointStacks, BackgammonBoard.pointOrder[color][p], color);
    return sum;
  }
}
