/*
 * Sets up backgammon positions straight in BackgammonBoard's static state and checks which targets
 * the board offers and how many moves it counts for the dice. position builds the board and starts
 * the turn, targets lifts a counter and reads ptargets before putting it back, and move lifts a
 * counter, picks the die and drops it, so each check sees the board left by the moves before it.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;

/** The rules the board's targets and move counts rest on (White to move). */
public class RulesTest extends Phone {

  /**
   * The mover's counters as point, count pairs in its own numbering (24 off), the other side's as real
   * points with one counter each; the mover's dice are rolled.
   */
  static void position(int gameType, int mover, int d1, int d2, int[] own, int[] other) {
    waitFor(Phone::settled);
    BackgammonBoard.init();
    // Pairs are read two at a time: {23, 15} puts 15 of the mover's counters on
    // pointOrder[mover][23], while a point of 24 goes to slot 24 + mover, so White's counters that
    // are off sit at 24 and Black's at 25.
    for (int i = 0; i < own.length; i += 2)
      BackgammonBoard.setPointCount(BackgammonBoard.pointStacks,
          own[i] < 24 ? BackgammonBoard.pointOrder[mover][own[i]] : 24 + mover, own[i + 1], (byte) mover);
    for (int i = 0; i < other.length; i++)
      BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, other[i], 1, (byte) (1 - mover));
    GameMain.gameType = gameType;
    GameMain.currentPlayer = (byte) mover;
    BackgammonBoard.diceValues[0] = (byte) d1;
    BackgammonBoard.diceValues[1] = (byte) d2;
    BackgammonBoard.setDieState(-1, (byte) 0);
    BackgammonBoard.forcedEnd = false;
    BackgammonBoard.startTurn();
    GameMain.setPhase(1);
  }

  /** White to move in a hot-seat game. */
  static void position(int d1, int d2, int[] white, int[] black) {
    position(2, 0, d1, d2, white, black);
  }

  /** The targets the board offers for the counter on the point (the counter is put back). */
  static String targets(int point) {
    Cursor.position = point;
    BackgammonBoard.redoMove();
    StringBuffer sb = new StringBuffer();
    // Index 0 is skipped, and an empty string means the counter has no target.
    for (int i = 1; i < BackgammonBoard.ptargets.length; i++)
      sb.append(sb.length() == 0 ? "" : " ").append(BackgammonBoard.ptargets[i]);
    BackgammonBoard.clickPoint();
    return sb.toString();
  }

  static void move(int from, int to) {
    Cursor.position = from;
    BackgammonBoard.redoMove();
    Cursor.position = to;
    // The die is picked from the target before the click that drops the counter.
    BackgammonBoard.selectDie(to);
    BackgammonBoard.clickPoint();
  }

  @Test
  public void closedPointsAndOneCounterFromTheHead() {
    position(3, 5, new int[] {23, 15}, new int[] {20});
    assertEquals(2, BackgammonBoard.moveCount);
    // From 23 only 18 (23 minus 5) is offered; after that move 23 offers nothing, and 18 offers 15
    // (18 minus 3).
    assertEquals("18", targets(23));
    move(23, 18);
    assertEquals("", targets(23));
    assertEquals("15", targets(18));
  }

  @Test
  public void twoFromTheHeadOnlyOnAFirstRollOfThreesFoursOrSixes() {
    position(4, 4, new int[] {23, 15}, new int[] {});
    assertEquals(4, BackgammonBoard.moveCount);
    move(23, 19);
    assertEquals("19", targets(23));
    move(23, 19);
    assertEquals("", targets(23));

    position(6, 6, new int[] {23, 15}, new int[] {11});
    assertEquals(2, BackgammonBoard.moveCount);
    move(23, 17);
    assertEquals("17", targets(23));

    position(4, 4, new int[] {23, 14, 10, 1}, new int[] {});
    move(23, 19);
    assertEquals("", targets(23));
  }

  @Test
  public void bothDiceMustBePlayedWhereTheyCan() {
    position(3, 5, new int[] {0, 13, 10, 1, 6, 1}, new int[] {1, 2});
    assertEquals(2, BackgammonBoard.moveCount);
    assertEquals("5", targets(10));
    assertEquals("3", targets(6));
  }

  @Test
  public void theHigherDieWhereOnlyOneCanBePlayed() {
    position(5, 3, new int[] {0, 14, 10, 1}, new int[] {2});
    assertEquals(1, BackgammonBoard.moveCount);
    assertEquals("5", targets(10));
  }

  @Test
  public void bearingOffWithAHigherDieOnlyFromTheHighestPoint() {
    // From 2 nothing is offered while a counter stands on 5; from 5 the 6 bears off (24) and the 4
    // reaches 1; once 5 is empty, 2 bears off. With a counter on 10 instead of 2, 5 offers only 1.
    position(6, 4, new int[] {5, 1, 2, 1, 24, 13}, new int[] {});
    assertEquals(2, BackgammonBoard.moveCount);
    assertEquals("", targets(2));
    assertEquals("24 1", targets(5));
    move(5, 24);
    assertEquals("24", targets(2));

    position(6, 4, new int[] {5, 1, 10, 1, 24, 13}, new int[] {});
    assertEquals("1", targets(5));
  }
}
