/*
 * Saves a hot-seat game mid-turn through the right soft key menu, finishes it, loads it again from
 * the hot-seat menu and compares board, move buffer, player, move index, phase and dice. A second
 * test asks for a save with a counter lifted and checks that no file is written.
 */
package unnamed;

import org.junit.Test;

import static org.junit.Assert.*;

/** Saved games. */
public class SavedGamesTest extends Phone {

  @Test
  public void saveThenLoadRestoresTheGame() {
    HotSeatTest.newGame("hot_seat");
    HotSeatTest.openAndRoll();
    HotSeatTest.moveByKeys();
    // Copies are taken because the load writes over these same static arrays.
    byte[] board = BackgammonBoard.pointStacks.clone();
    byte[] buffer = GameMain.moveBuffer.clone();
    int player = GameMain.currentPlayer, index = BackgammonBoard.moveIndex;
    String dice = BackgammonBoard.diceValues[0] + " " + BackgammonBoard.diceValues[1] + " " + BackgammonBoard.diceStates[0] + BackgammonBoard.diceStates[1];
    rightSoft();
    choose("save_game");
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen);
    assertEquals(0, Flags.getState());
    assertTrue(SaveFiles.exists("sg_hs.db"));
    fire();
    rightSoft();
    choose("finish");
    waitFor(() -> GameMain.getPhase() == 0);

    choose("game");
    choose("hot_seat");
    assertTrue(menu().isItemEnabled(1));
    choose("load_game");
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen);
    assertArrayEquals(board, BackgammonBoard.pointStacks);
    assertArrayEquals(buffer, GameMain.moveBuffer);
    assertEquals(player, GameMain.currentPlayer);
    assertEquals(index, BackgammonBoard.moveIndex);
    assertEquals(1, GameMain.getPhase());
    assertEquals(dice, BackgammonBoard.diceValues[0] + " " + BackgammonBoard.diceValues[1] + " " + BackgammonBoard.diceStates[0] + BackgammonBoard.diceStates[1]);
    // The restored turn must still be playable to its end.
    while (GameMain.currentPlayer == player)
      HotSeatTest.moveByKeys();
    assertEquals(10, GameMain.getPhase());
  }

  @Test
  public void saveIsRefusedWhileACounterIsLifted() throws Exception {
    HotSeatTest.newGame("single_game");
    fire();
    waitFor(() -> GameMain.currentPlayer == 0 && GameMain.getPhase() == 10);
    // Each fire waits for the next phase, 10, then 1, then 2, before the save is asked for.
    fire();
    waitFor(() -> GameMain.getPhase() == 1);
    fire();
    waitFor(() -> GameMain.getPhase() == 2);
    rightSoft();
    choose("save_game");
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen);
    assertEquals(0, Flags.getState());
    assertFalse(SaveFiles.exists("sg_s.db"));
  }
}
