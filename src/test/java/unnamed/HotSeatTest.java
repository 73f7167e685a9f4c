/*
 * Drives a two-player game on one phone through the emulated keys and screen taps. newGame opens a
 * board from the menus, openAndRoll passes the opening roll and one roll, tap turns a board
 * position into screen coordinates, and moveByKeys makes one move with the direction keys. The
 * tests check the starting position, moving and undo, taps on a turned board, bearing off and the
 * statistics it records, the doubling cube, and the in-game menu.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.*;

/** Two players on one phone, the board, its rules and the in-game menu. */
public class HotSeatTest extends Phone {

  static void newGame(String type) {
    home();
    choose("game");
    choose(type);
    choose("new");
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen && GameMain.getPhase() == 7);
  }

  /** Opening roll and roll by fire: the mover's counters can be chosen. */
  static void openAndRoll() {
    fire();
    waitFor(() -> GameMain.getPhase() == 10);
    fire();
    // Either phase ends the wait: phase 1 when the mover's counters can be chosen, phase 10 when
    // the next roll is due.
    waitFor(() -> GameMain.getPhase() == 1 || GameMain.getPhase() == 10);
  }

  static void tap(int point) {
    int x, y;
    if (point >= 26) {
      // Positions 26 and up lie in a row at y 305, one cube sprite frame plus 5 px apart; with a
      // frame width of 20, position 27 is tapped at x 88 + 25 + 3 = 116.
      x = 88 + (point - 26) * (BackgammonBoard.cubeSprite.frameWidth + 5) + 3;
      y = 305;
    } else {
      Coord c = BackgammonBoard.getPointPosition(point);
      x = point >= 24 ? 150 : c.x + 3;
      // Board points are hit 3 px inside their position, and 14 px down where the point's y is 147
      // or more; positions 24 and 25 are tapped at x 150.
      y = point >= 24 ? c.y + 5 : c.y + (c.y < 147 ? 3 : 14);
    }
    // The phone must be settled before and after the tap, so the state checked next already
    // reflects it.
    waitFor(Phone::settled);
    display().pointerPressed(x, y);
    handled();
    waitFor(Phone::settled);
  }

  /**
   * Lifts the counter under the cursor and puts it on a target by the direction keys; where it has
   * none, puts it back and moves the cursor on.
   */
  static void moveByKeys() {
    int source = Cursor.position;
    fire();
    waitFor(() -> GameMain.getPhase() == 2);
    // A single target is the source itself, so the counter has nowhere to go, and fire on the
    // source puts it back.
    boolean stuck = BackgammonBoard.ptargets.length == 1;
    if (stuck) {
      fire();
      waitFor(() -> GameMain.getPhase() == 1);
    }
    int[] directions = {Canvas.LEFT, Canvas.RIGHT, Canvas.UP, Canvas.DOWN};
    // Cycles left, right, up and down for at most 8 presses until the cursor leaves the source;
    // when stuck, it also moves on past positions 24 and over.
    for (int i = 0; i < 8 && (Cursor.position == source || (stuck && Cursor.position >= 24)); i++)
      press(code(directions[i % 4]));
    assertNotEquals(source, Cursor.position);
    if (stuck)
      return;
    int moves = BackgammonBoard.moveIndex;
    int player = GameMain.currentPlayer;
    fire();
    // The move counts as done once the move index grows, the turn passes or phase 2 is left.
    waitFor(() -> BackgammonBoard.moveIndex > moves || GameMain.currentPlayer != player || GameMain.getPhase() != 2);
  }

  @Test
  public void newGameOpeningRollAndRoll() {
    newGame("hot_seat");
    assertEquals("White", BackgammonBoard.whiteName);
    assertEquals("Black", BackgammonBoard.blackName);
    // All 15 counters of each colour start on one point: 23 for white (0) and 11 for black (1).
    assertEquals(15, BackgammonBoard.countIfOwned(23, 0));
    assertEquals(15, BackgammonBoard.countIfOwned(11, 1));
    fire();
    waitFor(() -> GameMain.getPhase() == 10);
    assertNotEquals(BackgammonBoard.diceValues[0], BackgammonBoard.diceValues[1]);
    // The higher die of the opening roll decides who moves first, and the cursor waits on position
    // 28.
    assertEquals(BackgammonBoard.diceValues[0] > BackgammonBoard.diceValues[1] ? 0 : 1, GameMain.currentPlayer);
    assertEquals(28, Cursor.position);
    fire();
    waitFor(() -> GameMain.getPhase() == 1);
    assertTrue(BackgammonBoard.moveCount > 0);
  }

  @Test
  public void aTurnByKeysWithPutBackAndUndo() {
    newGame("hot_seat");
    openAndRoll();
    int player = GameMain.currentPlayer;
    // The last entry of the mover's point order is its head, where its counters start and where
    // the cursor is first put.
    int head = BackgammonBoard.pointOrder[player][23];
    assertEquals(head, Cursor.position);
    fire();
    waitFor(() -> GameMain.getPhase() == 2);
    assertEquals(14, BackgammonBoard.getPointCount(head));
    fire(); // on the source: put back
    waitFor(() -> GameMain.getPhase() == 1);
    assertEquals(15, BackgammonBoard.getPointCount(head));
    moveByKeys();
    assertEquals(1, BackgammonBoard.moveIndex);
    assertEquals(14, BackgammonBoard.getPointCount(head));
    // Position 26 is the undo button; its state is 0 while a move can be undone.
    assertEquals(0, BackgammonBoard.getCubeState(26));
    // Down brings the cursor to the row at 26 and up, and left then steps it back to 26.
    for (int i = 0; i < 3 && Cursor.position < 26; i++)
      down();
    while (Cursor.position > 26)
      left();
    fire(); // undo
    waitFor(() -> BackgammonBoard.moveIndex == 0);
    assertEquals(15, BackgammonBoard.getPointCount(head));
    // Each call either makes a move or puts a stuck counter back and moves the cursor on, so the
    // loop ends when the turn passes.
    while (GameMain.currentPlayer == player)
      moveByKeys();
    assertEquals(10, GameMain.getPhase());
    assertEquals(28, Cursor.position);
    assertEquals(1, BackgammonBoard.getCubeState(26)); // undo is off while the next player rolls
  }

  @Test
  public void tapsAndTheTurnedBoard() {
    newGame("hot_seat");
    openAndRoll();
    int player = GameMain.currentPlayer;
    int head = BackgammonBoard.pointOrder[player][23];
    tap(head); // a head is at the top right on one of the two sides of the board
    waitFor(() -> GameMain.getPhase() == 2);
    tap(head);
    waitFor(() -> GameMain.getPhase() == 1);
    // Key 0 turns the board; because tap maps points through getPointPosition, the taps after this
    // still land on the head.
    press(Canvas.KEY_NUM0);
    assertTrue(BackgammonBoard.flipped);
    GameMain.setUserState(0); // as on the phone of a player who waits
    tap(head);
    // With user state 0 the tap is ignored, and the phase stays 1.
    assertEquals(1, GameMain.getPhase());
    GameMain.setUserState(1);
    tap(head);
    waitFor(() -> GameMain.getPhase() == 2);
    assertEquals(head, BackgammonBoard.ptargets[0]);
    // ptargets[0] is the source, so ptargets[1] is the first real target.
    int target = BackgammonBoard.ptargets[1];
    tap(target);
    waitFor(() -> BackgammonBoard.moveIndex == 1);
    assertEquals(1, BackgammonBoard.countIfOwned(target, player));
    tap(26);
    waitFor(() -> BackgammonBoard.moveIndex == 0);
    assertEquals(0, BackgammonBoard.countIfOwned(target, player));
  }

  @Test
  public void bearingOffTheLastCounterWins() {
    newGame("hot_seat");
    fire();
    waitFor(() -> GameMain.getPhase() == 10);
    byte c = GameMain.currentPlayer;
    // Record 12 holds this mode's statistics as games played and games won, separated by a space.
    String stats = Text.read(12);
    // Empties the mover's 24 points, leaves one counter on the first point of its order and puts
    // 14 on its borne-off slot 24 + c, so one move ends the game.
    for (int p = 0; p < 24; p++)
      BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, p, 0, c);
    BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, BackgammonBoard.pointOrder[c][0], 1, c);
    BackgammonBoard.setPointCount(BackgammonBoard.pointStacks, 24 + c, 14, c);
    fire();
    waitFor(() -> GameMain.getPhase() == 1);
    fire();
    waitFor(() -> GameMain.getPhase() == 2);
    assertEquals(24 + c, BackgammonBoard.ptargets[1]);
    tap(24 + c);
    showsA(Alert.class);
    assertEquals((c == 0 ? "White" : "Black") + " wins", text());
    assertTrue(GameMain.canvas.panel instanceof GameMenu);
    // An empty record counts as 0 and 0; "3 1" becomes "4 2" after a white win and "4 1" after a
    // black win.
    String[] before = stats.length() == 0 ? new String[] {"0", "0"} : stats.split(" ");
    assertEquals((Integer.parseInt(before[0]) + 1) + " " + (Integer.parseInt(before[1]) + (c == 0 ? 1 : 0)), Text.read(12));
    home();
    choose("game");
    choose("hot_seat");
    choose("stat");
    showsA(javax.microedition.lcdui.Form.class);
    // The statistics form shows the same record, with the space replaced by the label of its
    // second line.
    assertEquals("Games played: " + Text.read(12).replace(" ", "\nGames won: "), text());
  }

  @Test
  public void theDoublingCubeTakenAndPassed() {
    newGame("hot_seat");
    fire();
    waitFor(() -> GameMain.getPhase() == 10);
    byte offering = GameMain.currentPlayer;
    // From the roll position 28, left reaches the cube at 27.
    left();
    assertEquals(27, Cursor.position);
    fire();
    showsA(javax.microedition.lcdui.Form.class);
    command("Take");
    // Taking gives the cube to the other player, sets position 27 to state 1 and leaves the
    // offering player to roll.
    waitFor(() -> GameMain.cubeValue == 0);
    assertEquals(1 - offering, GameMain.cubeOwner);
    assertEquals(1, BackgammonBoard.getCubeState(27));
    assertEquals(offering, GameMain.currentPlayer);

    newGame("hot_seat");
    fire();
    waitFor(() -> GameMain.getPhase() == 10);
    byte second = GameMain.currentPlayer;
    // A tap on 27 offers the cube as well, and passing gives the game to the player who offered
    // it.
    tap(27);
    showsA(javax.microedition.lcdui.Form.class);
    command("Pass");
    showsA(Alert.class);
    assertEquals((second == 0 ? "White" : "Black") + " wins, the other player gave up", text());
  }

  @Test
  public void inGameMenuRefusesFinishWhileACounterIsLifted() {
    newGame("hot_seat");
    openAndRoll();
    fire();
    waitFor(() -> GameMain.getPhase() == 2);
    rightSoft();
    waitFor(() -> GameMain.canvas.panel instanceof GameMenu);
    assertArrayEquals(new String[] {"Finish", "Save game", "Minimize", "Settings", "Instructions", "Statistics"}, items());
    // Finish is refused while a counter is lifted: the board comes back with a message, Flags
    // state 0 while it shows and 4 once fire closes it.
    choose("finish");
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen);
    assertEquals(0, Flags.getState());
    fire(); // closes the message
    assertEquals(4, Flags.getState());
    fire(); // puts the counter back
    waitFor(() -> GameMain.getPhase() == 1);
    rightSoft();
    rightSoft(); // back: the board as it was
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen);
    assertEquals(1, GameMain.getPhase());
    // On the board, the left soft key opens the messages.
    leftSoft();
    showsA(javax.microedition.lcdui.Form.class);
    assertEquals("No messages.", text());
    command("Back");
    rightSoft();
    // With no counter lifted, finish ends the game in phase 0 and shows the Game menu.
    choose("finish");
    waitFor(() -> GameMain.canvas.panel instanceof GameMenu && "Game".equals(menu().getItemText(0)));
    assertEquals(0, GameMain.getPhase());
  }
}
