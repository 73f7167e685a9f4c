/*
 * Puts the phone, as Black, in set positions and checks the moves Dice.play chooses: that the
 * difficulty levels differ and score as expected by Dice.measure, and that random rolls give legal
 * moves, as many as MoveGenerator counts. The other tests play through the menus: the phone's own
 * turn, finish refused during phase 4, the cube, and the played and won counts kept in Text record
 * 10.
 */
package unnamed;

import java.util.Random;

import org.junit.Test;

import static org.junit.Assert.*;

/** One player against the phone. */
public class SinglePlayerTest extends Phone {

  /** Black's (the phone's) counters as point, count pairs in its own numbering, White's as real points; the phone chooses its moves. */
  static void position(int d1, int d2, int[] black, int[] white) {
    // gameType 0 with mover 1 makes the position Black's, and chosen and after read Dice.play's
    // choice from GameMain.moveBuffer.
    RulesTest.position(0, 1, d1, d2, black, white);
    Dice.play();
  }

  static String chosen() {
    StringBuffer sb = new StringBuffer();
    // Move k takes slots 4k (from) and 4k+1 (to), k from 1 to moveCount, so the first move sits at
    // 4 and 5.
    for (int k = 1; k <= BackgammonBoard.moveCount; k++)
      sb.append(GameMain.moveBuffer[4 * k]).append('-').append(GameMain.moveBuffer[4 * k + 1]).append(' ');
    return sb.toString();
  }

  /** The position after the chosen moves. */
  static byte[] after(byte[] start) {
    // The moves go onto a copy, leaving the given array as it was.
    byte[] board = new byte[start.length];
    System.arraycopy(start, 0, board, 0, start.length);
    for (int k = 1; k <= BackgammonBoard.moveCount; k++)
      BackgammonBoard.transferChecker(board, GameMain.moveBuffer[4 * k], GameMain.moveBuffer[4 * k + 1], (byte) 1);
    return board;
  }

  @Test
  public void theLevelsChooseDifferentlyAndHardPlaysBest() {
    String[] choice = new String[3];
    byte[][] end = new byte[3][];
    for (int level = 0; level < 3; level++) {
      Settings.setDifficulty(level);
      position(2, 5, new int[] {23, 7, 14, 2, 13, 3, 12, 1, 11, 2}, new int[] {12, 20, 19});
      choice[level] = chosen();
      end[level] = after(BackgammonBoard.pointStacks);
    }
    assertNotEquals(choice[0], choice[1]);
    assertNotEquals(choice[1], choice[2]);
    assertNotEquals(choice[0], choice[2]);
    // By measure with 2, level 2 scores above levels 1 and 0; by measure with 1, level 1 scores
    // above level 0.
    assertTrue(Dice.measure(end[2], (byte) 1, 2) > Dice.measure(end[1], (byte) 1, 2));
    assertTrue(Dice.measure(end[2], (byte) 1, 2) > Dice.measure(end[0], (byte) 1, 2));
    assertTrue(Dice.measure(end[1], (byte) 1, 1) > Dice.measure(end[0], (byte) 1, 1));
  }

  @Test
  public void thePhonesMovesAreLegalAndPlayAllTheDiceTheyCan() {
    // A fixed seed keeps the twenty rolls and the two random White points the same on each run.
    Random random = new Random(7);
    Settings.setDifficulty(2);
    for (int n = 0; n < 20; n++) {
      int d1 = 1 + random.nextInt(6), d2 = 1 + random.nextInt(6);
      position(d1, d2, new int[] {23, 9, 20, 2, 14, 2, 9, 1, 3, 1}, new int[] {random.nextInt(24), random.nextInt(24), 17, 9});
      MoveGenerator most = new MoveGenerator(BackgammonBoard.diceUses);
      most.generate(BackgammonBoard.pointStacks);
      int count = BackgammonBoard.moveCount;
      // MoveGenerator's result for these dice must equal the number of moves the phone chose.
      assertEquals(most.result, count);
      byte[] moves = GameMain.moveBuffer;
      for (int k = 1; k <= count; k++) {
        String to = String.valueOf(moves[4 * k + 1]);
        // Padding both sides with spaces keeps a target of 1 from matching 11 or 17.
        assertTrue(d1 + "-" + d2 + " move " + k, (" " + RulesTest.targets(moves[4 * k]) + " ").indexOf(" " + to + " ") >= 0);
        // Each move is played so that the next one is checked against the board it leaves.
        RulesTest.move(moves[4 * k], moves[4 * k + 1]);
      }
    }
  }

  /** The opening roll; where the player starts, the player's turn by keys. */
  static void untilThePhonesTurn() {
    fire();
    waitFor(() -> GameMain.getPhase() == 10);
    if (GameMain.currentPlayer == 0) {
      fire();
      waitFor(() -> GameMain.getPhase() == 1);
      while (GameMain.currentPlayer == 0)
        HotSeatTest.moveByKeys();
    }
  }

  @Test
  public void thePhonePlaysItsTurnOnTheBoard() {
    Settings.setDifficulty(1);
    HotSeatTest.newGame("single_game");
    untilThePhonesTurn();
    // A one-element array lets the lambda record whether phase 4 was seen at any poll while
    // waiting for player 0's next turn.
    boolean[] replayed = new boolean[1];
    waitFor(() -> {
      replayed[0] |= GameMain.getPhase() == 4;
      return GameMain.currentPlayer == 0 && GameMain.getPhase() == 10;
    });
    assertTrue(replayed[0]);
    assertTrue(BackgammonBoard.countIfOwned(11, 1) < 15);
    assertEquals(1, GameMain.getUserState());
  }

  @Test
  public void finishIsRefusedWhileThePhoneMoves() {
    HotSeatTest.newGame("single_game");
    untilThePhonesTurn();
    waitFor(() -> GameMain.getPhase() == 4);
    rightSoft();
    choose("finish");
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen);
    assertEquals(0, Flags.getState());
    waitFor(() -> GameMain.currentPlayer == 0 && GameMain.getPhase() == 10);
  }

  @Test
  public void thePhoneTakesTheCubeUnlessFarBehind() {
    HotSeatTest.newGame("single_game");
    fire();
    waitFor(() -> GameMain.currentPlayer == 0 && GameMain.getPhase() == 10);
    HotSeatTest.tap(27);
    waitFor(() -> GameMain.cubeValue == 0);
    assertEquals(1, GameMain.cubeOwner);

    // Record 10 holds "played won", and an empty record counts as 0 0. A game the player wins adds
    // one to both, turning 3 1 into 4 2; the loss in the next test adds one only to the first.
    String[] before = (Text.read(10).length() == 0 ? "0 0" : Text.read(10)).split(" ");
    HotSeatTest.newGame("single_game");
    fire();
    waitFor(() -> GameMain.currentPlayer == 0 && GameMain.getPhase() == 10);
    // Point 23 is emptied and all fifteen White counters go to point 2, so the phone declines the
    // cube.
    BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, 23, 0, (byte) 0);
    BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, 2, 15, (byte) 0);
    HotSeatTest.tap(27);
    showsA(javax.microedition.lcdui.Alert.class);
    assertEquals("White wins, the other player gave up", text());
    assertEquals((Integer.parseInt(before[0]) + 1) + " " + (Integer.parseInt(before[1]) + 1), Text.read(10));
  }

  @Test
  public void thePhoneWinsAndTheLossIsCounted() {
    HotSeatTest.newGame("single_game");
    fire();
    waitFor(() -> GameMain.currentPlayer == 0 && GameMain.getPhase() == 10);
    String[] before = (Text.read(10).length() == 0 ? "0 0" : Text.read(10)).split(" ");
    for (int p = 0; p < 24; p++)
      if (BackgammonBoard.countIfOwned(p, 1) > 0)
        BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, p, 0, (byte) 1);
    // Black keeps one counter on pointOrder[1][0] and 14 at slot 25, so a single counter is left
    // for Black to bear off.
    BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, BackgammonBoard.pointOrder[1][0], 1, (byte) 1);
    BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, 25, 14, (byte) 1);
    fire();
    waitFor(() -> GameMain.getPhase() == 1);
    while (GameMain.currentPlayer == 0)
      HotSeatTest.moveByKeys();
    showsA(javax.microedition.lcdui.Alert.class);
    assertEquals("Black wins", text());
    assertEquals((Integer.parseInt(before[0]) + 1) + " " + before[1], Text.read(10));
  }
}
