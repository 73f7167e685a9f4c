/*
 * Plays online games between this phone (ann) and a second one (bob) through a game server run in
 * its own thread, with its port read back into address. pair makes bob wait for a new game so that
 * ann is paired with him, and act opens the in-game actions. The tests run in name order and build
 * on each other: the name and address settings, a failed connection, a paired game played and
 * given up, a postponed game resumed, and invitations by list and by typed name.
 */
package unnamed;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubserver.GameServer;

import static org.junit.Assert.*;

/** Online games between this phone (ann) and another (bob) through the stub server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest extends TwoPhones {
  static GameServer server;
  static String address;

  @BeforeClass
  public static void servers() throws Exception {
    server = new GameServer(0);
    new Thread(server).start();
    address = "localhost:" + server.port();
    startOther();
    // Bob's name and the server address are set on the other phone before any test runs.
    other("name bob");
    other("server " + address);
  }

  @AfterClass
  public static void stopServer() throws Exception {
    server.close();
  }

  static void multiplayer() {
    home();
    choose("game");
    choose("mult_game");
  }

  static void otherMultiplayer() throws Exception {
    other("home");
    other("choose game");
    other("choose mult_game");
  }

  /** Both phones ask for a new game: bob waits, ann is paired with him. */
  static void pair() throws Exception {
    otherMultiplayer();
    other("choose new");
    // Index 7 of the other phone's answer is the text of the form it shows; bob must be waiting
    // before ann asks, so that the two are paired.
    assertEquals("Waiting for the other player...", other("screen Form")[7]);
    multiplayer();
    choose("new");
    // The paired game is up once the board shows with game type 4 in phase 7.
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen && GameMain.gameType == 4 && GameMain.getPhase() == 7);
    other("waitphase 7");
  }

  static void act(String item) {
    rightSoft();
    choose("act");
    choose(item);
  }

  @Test
  public void aSettingsRefuseAnEmptyNameAndKeepTheName() {
    multiplayer();
    choose("settings");
    showsA(Options.class);
    Form f = (Form) current();
    ((TextField) f.get(0)).setString("");
    command("OK");
    showsA(Alert.class);
    assertEquals("The name is empty. Please enter a name.", text());
    assertEquals("", Text.read(2));
    ((TextField) f.get(0)).setString("ann");
    ((TextField) f.get(1)).setString(address);
    // The alert replaced the form, so the form is shown again before OK is given a second time.
    display().setCurrent(f);
    shows(f);
    command("OK");
    shows(GameMain.canvas);
    assertEquals("ann", Text.read(2));
    assertEquals(address, Text.read(1));
  }

  @Test
  public void bWithoutTheServerNewSaysItCantConnect() {
    // Port 1 on localhost gives the connection failure; the real address is written back at the
    // end for the tests that follow.
    Text.write(1, "localhost:1");
    multiplayer();
    choose("new");
    showsA(Alert.class);
    assertEquals("Can't connect to the game server at localhost:1", text());
    assertEquals("New", menu().getItemText(0));
    Text.write(1, address);
  }

  @Test
  public void cNewPairsThePlayersAndTheirMovesCross() throws Exception {
    pair();
    assertEquals("bob", BackgammonBoard.whiteName);
    // ann is shown as *ann and plays black (colour 1).
    assertEquals("*ann", BackgammonBoard.blackName);
    assertEquals(1, GameMain.localColor);
    crossATurn();
  }

  @Test
  public void dGivingUpEndsTheGameOnBothPhonesAndTheServer() throws Exception {
    act("give_up");
    waitFor(() -> GameMain.getPhase() == 0);
    assertEquals(0, Flags.getState());
    // Giving up must end the game on the other phone as well.
    assertEquals("0", other("waitphase 0")[0]);
    waitFor(() -> (Boolean) field(GameScreen.class, "focusPulseRunning")); // the server has a message
    fire();
    act("give_up"); // no game runs: disabled
    assertFalse(menu().isItemEnabled(0));
    assertFalse(menu().isItemEnabled(1));
    multiplayer();
    choose("stat");
    showsA(Form.class);
    // The given-up game counts as played and not won.
    assertEquals("Games played: 1\nGames won: 0", text());
    command("Back");
    choose("msgs");
    showsA(Form.class);
    assertTrue(text(), text().contains("Game bob - ann: bob won."));
    // Opening the messages stops the pulse that announced them.
    assertFalse((Boolean) field(GameScreen.class, "focusPulseRunning"));
  }

  @Test
  public void ePostponedGamesResumeWhereTheyStopped() throws Exception {
    pair();
    other("fire");
    waitFor(() -> GameMain.getPhase() == 10);
    // A copy of the board is taken before postponing, to compare with the board after the resume.
    byte[] board = BackgammonBoard.pointStacks.clone();
    int player = GameMain.currentPlayer;
    rightSoft();
    choose("postpone");
    waitFor(() -> GameMain.getPhase() == 0 && GameMain.canvas.panel instanceof GameMenu);
    assertEquals("GameMain", other("waitphase 0")[6]);
    otherMultiplayer();
    other("choose saved_game");
    other("choose ann");
    assertEquals("Waiting for the other player...", other("screen Form")[7]);
    multiplayer();
    choose("saved_game");
    // ann's list of saved games is ready once bob heads it.
    waitFor(() -> menu().indexOfItem("bob") == 0);
    choose("bob");
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen && GameMain.getPhase() == 10);
    assertArrayEquals(board, BackgammonBoard.pointStacks);
    assertEquals(player, GameMain.currentPlayer);
    // Both phones must come back to the same position, with the same player to move.
    assertEquals(Arrays.toString(board), other("waitphase 10")[5]);
    rightSoft();
    choose("traffic");
    showsA(Form.class);
    // After a game, both traffic counts are nonzero.
    assertTrue(text(), text().matches("Bytes sent: [1-9][0-9]*\nBytes received: [1-9][0-9]*"));
    command("Back");
    // Gives up, so the next test starts with no game running.
    choose("act");
    choose("give_up");
    other("waitphase 0");
  }

  @Test
  public void fInvitationsNamesAndAcceptingOne() throws Exception {
    otherMultiplayer();
    other("choose invited_game");
    assertEquals("Create invitation;Enter name", other("item inv_create")[7]);
    other("choose inv_create");
    // bob's list of invited games then offers *ann ahead of Enter name, and choosing it makes bob
    // wait.
    assertEquals("*ann;Enter name", other("item *ann")[7]);
    other("choose *ann");
    assertEquals("Waiting for the other player...", other("screen Form")[7]);
    multiplayer();
    choose("invited_game");
    waitFor(() -> menu().indexOfItem("bob") == 0);
    assertEquals("Create invitation", menu().getItemText(1));
    choose("bob");
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen && GameMain.getPhase() == 7);
    // Joining by invitation shows ann as +ann.
    assertEquals("+ann", BackgammonBoard.blackName);
    assertEquals("7", other("waitphase 7")[0]);
    act("give_up");
    other("waitphase 0");
    multiplayer();
    choose("msgs");
    showsA(Form.class);
    // ann's messages also list the invitation.
    assertTrue(text(), text().contains("bob invited you to a game."));
  }

  @Test
  public void gATypedNameIsInvitedAndAnEmptyOneRefused() {
    multiplayer();
    choose("invited_game");
    waitFor(() -> menu().indexOfItem("Enter name") >= 0);
    choose("inv_join");
    showsA(TextBox.class);
    // OK on the empty box gives the empty-name alert; dismissing it shows a new name box, because
    // that path builds a new box each time.
    command("OK");
    showsA(Alert.class);
    assertEquals("The name is empty. Please enter a name.", text());
    display().commandAction(Alert.DISMISS_COMMAND, current());
    showsA(TextBox.class);
    ((TextBox) current()).setString("bob");
    // A typed name is kept as the invited opponent, and this phone then waits for that player.
    command("OK");
    showsA(Form.class);
    assertEquals("Waiting for the other player...", text());
    // Back leaves the waiting screen.
    command("Back");
  }
}
