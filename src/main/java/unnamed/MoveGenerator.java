package unnamed;

/**
 * The rules of the moves. Each side moves toward its point 0 in its own numbering
 * (BackgammonBoard.pointOrder); a point that holds any opposing counter is closed; only one counter
 * leaves point 23 in a turn, two on a first roll of 3-3, 4-4 or 6-6; as many dice as can be played
 * must be played; a side bears off once all fifteen are home (its points 0-5), with a higher die
 * only from its highest occupied point.
 */
public final class MoveGenerator {
  /** The most dice that can be played. */
  public int result;

  /**
   * Equal values must sit next to each other here, because search relies on that to skip repeats.
   */
  private final int[] dice;
  private byte color;
  private int headMax;
  private boolean record;
  /**
   * Holds from and to pairs of the current sequence, two entries per depth. Eight entries fit the
   * four moves of doubles.
   */
  private final int[] path = new int[8];

  /** A generator for the first count dice of BackgammonBoard.diceValues. */
  public MoveGenerator(int count) {
    dice = new int[count];
    for (int i = 0; i < count; i++)
      dice[i] = BackgammonBoard.diceValues[i];
  }

  private MoveGenerator(int[] dice) {
    this.dice = dice;
  }

  public void generate(byte[] board) {
    generate(board, 0, false, false);
  }

  /**
   * Counts the most dice that can be played for the mover from the board into result.
   * @param heads counters that already left point 23 this turn
   * @param recordMoves hand every longest sequence of moves to Dice.consider
   * @param headDone no more counters may leave point 23 this turn
   */
  public void generate(byte[] board, int heads, boolean recordMoves, boolean headDone) {
    color = GameMain.currentPlayer;
    headMax = headLimit();
    record = recordMoves;
    // headDone starts heads at the limit, which closes point 23 for the rest of the search.
    result = search(board, 0, headDone ? headMax : heads, 0);
  }

  /**
   * For a roll of two different dice of which only one can be played (dice values in ascending
   * order): the index of the die that stays unplayed, the lower one unless only it can be played.
   */
  public int generate() {
    // Only the higher die is searched. If it can be played, the lower die (index 0) is the one
    // left.
    MoveGenerator higher = new MoveGenerator(new int[] {BackgammonBoard.diceValues[1]});
    higher.generate(BackgammonBoard.pointStacks);
    return higher.result > 0 ? 0 : 1;
  }

  private static int headLimit() {
    byte[] s = BackgammonBoard.diceValues;
    // Two counters may leave point 23 only while GameMain.allHome is set and the roll is 3-3, 4-4
    // or 6-6.
    return GameMain.allHome && s[0] == s[1] && (s[0] == 3 || s[0] == 4 || s[0] == 6) ? 2 : 1;
  }

  /** Tries every legal next move; returns the most further dice that can be played. */
  private int search(byte[] board, int used, int heads, int depth) {
    int best = 0;
    for (int i = 0; i < dice.length; i++) {
      // Skips dice already used. Among equal dice only the first unused one may move, so doubles
      // are not searched once for each ordering.
      if ((used & (1 << i)) != 0 || (i > 0 && dice[i] == dice[i - 1] && (used & (1 << (i - 1))) == 0))
        continue;
      for (int p = 23; p >= 0; p--) {
        int from = BackgammonBoard.pointOrder[color][p];
        // The point is skipped if the mover has no counter there, or if it is point 23 and its
        // limit is reached.
        if (BackgammonBoard.countIfColor(board, from, color) == 0 || (p == 23 && heads >= headMax))
          continue;
        int to = target(board, color, p, dice[i]);
        if (to < 0)
          continue;
        // Each try works on a copy, so the caller's board and the other branches stay untouched.
        byte[] next = new byte[board.length];
        System.arraycopy(board, 0, next, 0, board.length);
        BackgammonBoard.transferChecker(next, from, to, color);
        path[2 * depth] = from;
        path[2 * depth + 1] = to;
        // Bit i of used marks die i as played. heads grows when the move leaves point 23.
        int n = 1 + search(next, used | (1 << i), heads + (p == 23 ? 1 : 0), depth + 1);
        if (n > best)
          best = n;
        // Stops early once every remaining die is played. dice.length - depth is the most this
        // level can give, for example 3 with four dice at depth 1.
        if (!record && best == dice.length - depth)
          return best;
      }
    }
    // Each sequence that can go no further is handed on, with depth as its number of moves.
    if (record && best == 0)
      Dice.consider(board, path, depth);
    return best;
  }

  /** The real point (or off point 24 + colour) that a counter on the colour's point p reaches with the die, or -1 where it can't go. */
  private static int target(byte[] board, byte c, int p, int die) {
    // t is in the colour's own numbering; below 0 means bearing off.
    int t = p - die;
    if (t >= 0) {
      int to = BackgammonBoard.pointOrder[c][t];
      // Any opposing counter closes the point.
      return BackgammonBoard.countIfColor(board, to, 1 - c) == 0 ? to : -1;
    }
    // Bearing off needs all of the colour's counters home.
    if (!BackgammonBoard.allInHome(c, board))
      return -1;
    // t of -1 is an exact bear-off. A higher die is allowed only if points p+1 to 5 hold none of
    // the colour's counters. For example, p 2 with die 5 needs points 3, 4 and 5 empty.
    if (t < -1) {
      for (int q = p + 1; q < 6; q++)
        if (BackgammonBoard.countIfColor(board, BackgammonBoard.pointOrder[c][q], c) > 0)
          return -1;
    }
    // The off point is 24 for colour 0 and 25 for colour 1.
    return 24 + c;
  }

  /**
   * Whether the lifted counter's move keeps a longest sequence possible: the rest of the dice can
   * still be played as far as the turn's move count asks, the point-23 rule included.
   */
  public static boolean isValidMove(int die, int from, int to) {
    byte c = GameMain.currentPlayer;
    byte[] board = new byte[BackgammonBoard.pointStacks.length];
    System.arraycopy(BackgammonBoard.pointStacks, 0, board, 0, board.length);
    // The counter is added on a copy, so pointStacks stays untouched.
    BackgammonBoard.setPointCount(board, to, BackgammonBoard.getCountIn(board, to) + 1, c);
    int heads = 0;
    // Adds the byte at 4i-1 of each move entry so far, for i from 1 to moveIndex+1, as counters
    // already off point 23.
    for (int i = 1; i <= BackgammonBoard.moveIndex + 1; i++)
      heads += GameMain.moveBuffer[4 * i - 1];
    int[] rest;
    byte[] s = BackgammonBoard.diceValues;
    if (s[0] == s[1]) {
      // With doubles the remaining uses all carry the same die. For example, diceUses 4 and
      // moveIndex 0 leave 3. Math.max keeps the length from going negative.
      rest = new int[Math.max(0, BackgammonBoard.diceUses - BackgammonBoard.moveIndex - 1)];
      for (int i = 0; i < rest.length; i++)
        rest[i] = die;
    } else {
      int other = s[0] == die ? 1 : 0;
      // With two different dice, at most the other die remains.
      rest = BackgammonBoard.diceStates[other] == 1 ? new int[0] : new int[] {s[other]};
    }
    MoveGenerator g = new MoveGenerator(rest);
    g.generate(board, heads, false, BackgammonBoard.forcedEnd);
    // For example, with moveCount 2 and moveIndex 0, the one die left must still be playable.
    return g.result >= BackgammonBoard.moveCount - BackgammonBoard.moveIndex - 1;
  }

  /** The bearing off of a counter from the point with the die, as (point, off point), or null where the rules refuse it. */
  public static Coord findMove(byte[] board, int point, int c, int die) {
    // point is in colour c's own numbering. A move landing on the board also gives null.
    int to = target(board, (byte) c, BackgammonBoard.pointOrder[c][point], die);
    return to >= 24 ? Coord.of(point, to) : null;
  }
}
