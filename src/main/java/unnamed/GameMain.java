package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;

/**
 * The controller of the game and its canvas: the current panel (a menu, the board screen) is
 * drawn on it and gets its keys and taps, and a loop thread updates it. Holds the game's state.
 */
public final class GameMain extends Canvas implements Runnable, CommandListener {

  // game state
  public static byte currentPlayer;
  /** 0 single game, 2 hot seat, 4 online, 7 Bluetooth. */
  public static int gameType;
  private static int phase;
  /** 0 while the board takes no input. */
  private static int userState;
  /** Header 13, move count, then four bytes a move: die, point-23 flag, source, target. */
  public static byte[] moveBuffer = new byte[2];
  /** All fifteen counters were on the mover's point 23 when the turn started. */
  public static boolean allHome;
  public static boolean turnStarted;
  /** Value index of the doubling cube (0 = 2), -1 while it has not been doubled. */
  public static int cubeValue = -1;
  /** Owner of the doubling cube, -1 while it is in the centre. */
  public static int cubeOwner = -1;
  public static int selectedItem;
  /** The colour this phone plays in a game between two phones. */
  public static int localColor;
  public static int pendingMode;
  /** A game is running, so the in-game menu is where the menus return. */
  public static boolean postponeAllowed;
  public static boolean debugMode = false;
  public static boolean btSupported;
  public static BluetoothConnection btConnection;
  /** The connection the game's messages go through. */
  public static Session activeConnection = new Session();

  public static GameMain canvas = null;
  public GameMidlet midlet;
  public Background panel;
  public Displayable previousScreen;
  private final GameMenu menu;
  private GameScreen screen = null;
  private static Display display;
  private volatile boolean running = true;
  private final Command backCommand = new Command(Strings.get("back"), Command.BACK, 1);

  public GameMain(GameMidlet midlet) {
    this.midlet = midlet;
    canvas = this;
    display = Display.getDisplay(midlet);
    setFullScreenMode(true);
    try {
      // Bluetooth is offered only where the JSR-82 classes exist. Catching Throwable covers any
      // error the lookup raises, not only ClassNotFoundException.
      Class.forName("javax.bluetooth.LocalDevice");
      btSupported = true;
    } catch (Throwable e) {
      btSupported = false;
    }
    menu = new GameMenu(this);
    panel = menu;
    show(this);
    // The loop thread starts last, once panel is set, because run calls panel.update.
    new Thread(this).start();
  }

  public static GameMain getInstance() {
    return canvas;
  }

  public void run() {
    while (running) {
      try {
        // The panel is updated only while the canvas is shown, about 20 times a second. An
        // exception from an update is printed and the loop goes on.
        if (isShown())
          panel.update();
        Thread.sleep(50);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void stop() {
    // running is volatile, so the loop thread sees this and ends after its current pass.
    running = false;
  }

  protected void paint(Graphics g) {
    panel.draw(g);
  }

  protected void keyPressed(int keyCode) {
    panel.onKeyPressed(keyCode);
  }

  protected void keyReleased(int keyCode) {
    panel.onKeyReleased();
  }

  protected void pointerPressed(int x, int y) {
    panel.handlePointer(x, y);
  }

  // displays

  public static void show(Displayable d) {
    display.setCurrent(d);
  }

  public static Display getDisplay() {
    return display;
  }

  public static Displayable getDisplayable() {
    return display.getCurrent();
  }

  /** Hides the game (true), or shows again what was shown before it was hidden (false). */
  public static void minimize(boolean hide) {
    if (hide) {
      // Hiding keeps what was shown, so minimize(false) returns to it.
      canvas.previousScreen = display.getCurrent();
      canvas.midlet.notifyPaused();
    } else {
      show(canvas.previousScreen);
    }
  }

  private void setPanel(Background p) {
    panel = p;
    // resetScreen marks the panel dirty, so the loop draws it.
    panel.resetScreen();
    show(this);
  }

  /** Shows the menu panel as it is now. */
  public void refresh() {
    setPanel(menu);
  }

  public void openMenu(int which) {
    if (which == 4)
      menu.showMultiplayerMenu();
    else
      menu.showBluetoothMenu();
    refresh();
  }

  public void showScreen(int n) {
    ScreenManager.show(n, null);
  }

  /** A text screen whose back returns to the canvas as it was. */
  public void showText(String title, String text) {
    Form f = new Form(title);
    f.append(text);
    f.addCommand(backCommand);
    f.setCommandListener(this);
    show(f);
  }

  public void commandAction(Command c, Displayable d) {
    // Back is the only command added, so any command returns to the canvas.
    show(this);
  }

  public void showOptions() {
    show(new Options());
  }

  public void openHelp(int which) {
    showText(Strings.get("instructions"), Strings.get(which == 1 ? "help_conv" : "help_net"));
  }

  public void showAbout() {
    showText(Strings.get("about"), midlet.getAppProperty("MIDlet-Name") + "\n"
        + Strings.get("version") + " " + midlet.getAppProperty("MIDlet-Version"));
  }

  public void sendRecommendation(int mode) {
    previousScreen = display.getCurrent();
    show(new PurchaseForm(this, mode, Strings.get(mode == 1 ? "buy" : "recommend")));
  }

  protected void showNotify() {
    // The panel is redrawn in full whenever the canvas comes back on screen.
    panel.resetScreen();
  }

  public void showMainMenu() {
    menu.showMainMenu();
    refresh();
  }

  // the game

  public static int getPhase() {
    return phase;
  }

  public static void setPhase(int p) {
    phase = p;
  }

  public static int getUserState() {
    return userState;
  }

  /** 0 while a recorded move is replayed (no board input), 1 choosing a counter, 2 a counter lifted. */
  public static void setUserState(int state) {
    userState = state;
  }

  /** Whether the mover plays on this phone. */
  static boolean isLocalTurn() {
    // In hot seat every turn is local; otherwise only turns of this phone's colour are.
    return gameType == 2 || currentPlayer == localColor;
  }

  private static boolean phoneTurn() {
    // The phone plays colour 1, and only in a single game.
    return gameType == 0 && currentPlayer == 1;
  }

  /** Starts a new game: fifteen counters on each head, the opening roll next, made by White. */
  public void newGame(int colour) {
    if (screen == null)
      screen = new GameScreen(this);
    BackgammonBoard.init();
    BackgammonBoard.setup();
    currentPlayer = 0;
    cubeValue = -1;
    cubeOwner = -1;
    localColor = colour;
    BackgammonBoard.updateWhiteName();
    BackgammonBoard.updateBlackName();
    setPhase(7);
    // White makes the opening roll, so the board takes input only where this phone plays White.
    userState = colour == 0 ? 1 : 0;
    BackgammonBoard.updateDicePositions();
    BackgammonBoard.showMessage(Strings.get("first_roll"), "");
    Cursor.position = -1;
    Flags.setFlag("", false);
    showBoard();
  }

  /** Both phones are joined: the game starts, the creating phone plays White and rolls first. */
  void startBluetoothGame(String peer) {
    boolean creator = btConnection.creator;
    byte[] saved = btConnection.saved;
    GameState.phase = 0;
    if (saved != null) {
      // a loaded game: it goes on on both phones, the other phone plays the other colour
      btConnection.saved = null;
      resumeGame(saved, -1);
      // Message 17 is the code, the peer's colour, then the record, as Dispatcher case 17 reads
      // it.
      byte[] msg = new byte[saved.length + 2];
      msg[0] = 17;
      msg[1] = (byte) (1 - localColor);
      System.arraycopy(saved, 0, msg, 2, saved.length);
      btConnection.transmit(msg);
      return;
    }
    gameType = 7;
    // The creator plays White on both phones, so each side shows the same names.
    BackgammonBoard.whiteName = creator ? GameState.localName : peer;
    BackgammonBoard.blackName = creator ? peer : GameState.localName;
    newGame(creator ? 0 : 1);
  }

  public void showJoinList(String[] devices) {
    menu.showJoinList(devices);
    refresh();
  }

  public void showBoard() {
    if (screen == null)
      screen = new GameScreen(this);
    postponeAllowed = true;
    setPanel(screen);
  }

  /** The right soft key on the board: the in-game menu. */
  public void handleBack() {
    menu.showPostponeMenu();
    refresh();
  }

  /** The mover may roll the dice, or offer the cube. */
  static void startRollPhase() {
    BackgammonBoard.rollDice();
    BackgammonBoard.showMessage("", currentPlayer == 0 ? BackgammonBoard.whiteName : BackgammonBoard.blackName);
    BackgammonBoard.updateDicePositions();
    BackgammonBoard.markDiceDirty();
    BackgammonBoard.markCubeDirty();
    // Cube state 1 disables a button. Button 26 is disabled in every roll phase, and 27 and 28 too
    // while the mover plays on the other phone.
    BackgammonBoard.setCubeState(26, (byte) 1);
    userState = isLocalTurn() ? 1 : 0;
    if (!isLocalTurn()) {
      BackgammonBoard.setCubeState(27, (byte) 1);
      BackgammonBoard.setCubeState(28, (byte) 1);
    }
    if (phoneTurn()) {
      // the phone rolls at once, in a thread of its own
      new Thread() {
        public void run() {
          // The phone's roll goes through the connection as message 28, like any other roll.
          activeConnection.send(new byte[] {28});
        }
      }.start();
    }
  }

  /** The dice are rolled: the mover plays them, or the turn passes where no move is legal. */
  static void startMoves() {
    BackgammonBoard.forcedEnd = false;
    // The cube buttons stay disabled while the mover plays.
    for (int i = 26; i <= 28; i++)
      BackgammonBoard.setCubeState(i, (byte) 1);
    BackgammonBoard.startTurn();
    BackgammonBoard.updateDicePositions();
    BackgammonBoard.markDiceDirty();
    BackgammonBoard.announceMove();
    // With no legal move the message is shown and the turn passes at once.
    if (BackgammonBoard.moveCount <= 0) {
      Flags.setFlag(Strings.get("no_moves"), true);
      endedTurn();
    } else if (phoneTurn()) {
      // The phone's chosen moves are written to the buffer and replayed like a peer's moves.
      Dice.play();
      replay();
    } else {
      setPhase(1);
      userState = isLocalTurn() ? 1 : 0;
      Cursor.moveTo(BackgammonBoard.getTopPoint(currentPlayer));
    }
  }

  /** Replays the moves in the move buffer on the board. */
  static void replay() {
    setPhase(3);
    // moveBuffer[4] is the first move's source point.
    Cursor.moveTo(moveBuffer[4]);
    BackgammonBoard.redoMove();
  }

  public static void endedTurn() {
    // Only moves played on this phone go to the peer, and only if there were any, so moves
    // replayed from the peer aren't sent back.
    if (isLocalTurn() && BackgammonBoard.moveCount > 0)
      activeConnection.send(moveBuffer);
    turnStarted = false;
    currentPlayer = (byte) (1 - currentPlayer);
    startRollPhase();
  }

  /** The game is won: the result is shown and counted in the statistics of the game type. */
  public static void endGame(byte winner, boolean gaveUp) {
    setPhase(0);
    userState = 0;
    // Statistics are kept per game type in record 10 + gameType as "played won". "5 3" becomes "6
    // 4" after a win.
    String[] stats = statistics();
    int played = Integer.parseInt(stats[0]) + 1;
    // A win counts only if this phone's colour won.
    int won = Integer.parseInt(stats[1]) + (winner == localColor ? 1 : 0);
    Text.write(10 + gameType, played + " " + won);
    String text = (winner == 0 ? BackgammonBoard.whiteName : BackgammonBoard.blackName) + " "
        + Strings.get(gaveUp ? "wins_declined" : "wins");
    BackgammonBoard.showMessage(text, "");
    if (gameType == 4) {
      Session.server.request("RESULT " + winner);
      GameState.state = 0;
    }
    // Between two phones the board stays up with the result as a message; other games go back to
    // the main menu.
    if (gameType == 7 || gameType == 4) {
      GameState.phase = 3;
      Flags.setFlag(text, true);
      canvas.showBoard();
      return;
    }
    postponeAllowed = false;
    canvas.menu.showMainMenu();
    // The panel is switched without showing the canvas, because the Log is shown instead.
    canvas.panel = canvas.menu;
    new Log(canvas, text, true);
  }

  /** Games played and won of the current game type. */
  private static String[] statistics() {
    String s = Text.read(10 + gameType);
    int space = s.indexOf(' ');
    // A record without a space counts as no games played or won.
    return space < 0 ? new String[] {"0", "0"} : new String[] {s.substring(0, space), s.substring(space + 1)};
  }

  /** Ends the running game without a result, back to the main menu. */
  public void finishGame() {
    if (gameType == 7)
      btConnection.disconnect();
    GameState.state = 0;
    setPhase(0);
    userState = 0;
    GameState.phase = 3;
    postponeAllowed = false;
    showMainMenu();
  }

  /** The statistics: the server's text online, else this game type's games played and won. */
  public void showStatistics(String data) {
    String[] stats = statistics();
    showText(Strings.get("stat"), data != null ? data
        : Strings.get("played") + " " + stats[0] + "\n" + Strings.get("won") + " " + stats[1]);
  }

  /** 1 saves the running game in its game type's store, 2 loads the saved game and plays on. */
  public void loadGame(int mode) {
    // Each game type has its own store.
    String store = SaveFiles.storeName(gameType);
    try {
      if (mode == 1) {
        SaveFiles.save(store);
        Flags.setFlag(Strings.get("saved"), true);
        showBoard();
        return;
      }
      if (gameType == 7) {
        // the saved game goes on once a phone has joined this one
        btConnection.saved = SaveFiles.read(store);
        showScreen(7);
        return;
      }
      // The loaded game plays through a plain Session, not the link of a former game.
      activeConnection = new Session();
      resumeGame(SaveFiles.read(store), -1);
    } catch (Exception e) {
      new Log(display, Strings.get("error"), e.toString());
    }
  }

  /** Restores a game from its bytes and plays on; colour is this phone's, -1 the saved one. */
  void resumeGame(byte[] record, int colour) {
    if (screen == null)
      screen = new GameScreen(this);
    BackgammonBoard.init();
    try {
      // A failed restore is only logged; play goes on from whatever state the board is left in.
      SaveFiles.restore(record);
    } catch (Exception e) {
      Log.error("resume: " + e);
    }
    // -1 keeps the colour the record restored.
    if (colour >= 0)
      localColor = colour;
    resume();
  }

  /** Shows a restored game and plays on from where it was. */
  private void resume() {
    BackgammonBoard.updateDicePositions();
    Cursor.position = -1;
    Flags.setFlag("", false);
    showBoard();
    switch (getPhase()) {
      // Phase 14 resumes as the opening roll, phase 7, where only White's phone takes input.
      case 14:
        setPhase(7);
        // fall through
      case 7:
        userState = localColor == 0 ? 1 : 0;
        break;
      case 15:
      // Phases 15 and 10 start the roll phase afresh.
      case 10:
        startRollPhase();
        break;
      default:
        // In any other phase the mover chooses a counter again, starting from its top point.
        userState = isLocalTurn() ? 1 : 0;
        Cursor.moveTo(BackgammonBoard.getTopPoint(currentPlayer));
    }
  }

  // online

  /** Connects to the game server and asks it for what pendingMode says: 1 new game, 2 invitations, 3 saved games, 5 statistics. */
  public void startSession() {
    // Record 2 holds the player's name; with none, the online settings open first.
    if (Text.read(2).length() == 0) {
      new Log(new Options(true), Strings.get("empty_name"), true);
      return;
    }
    // pendingMode 5, or any value other than 1-3, asks for the statistics.
    request(pendingMode == 1 ? "NEW" : pendingMode == 2 ? "INVITES" : pendingMode == 3 ? "SAVED" : "STATS");
  }

  /** Sends a request to the game server; says so where it can't be reached. */
  void request(String line) {
    try {
      Session.open().request(line);
    } catch (Exception e) {
      // A failure names the server address, so the player can check it in the settings.
      new Log(display, Strings.get("error"), Strings.get("no_server") + " " + Session.address());
    }
  }

  /** The online settings: the player's name and the game server's address. */
  public void showSettings() {
    show(new Options(true));
  }

  public void showTraffic() {
    Session s = Session.server;
    // Both counts show 0 before any server session exists.
    showText(Strings.get("traffic"), Strings.get("sent") + " " + (s == null ? 0 : s.sent) + "\n"
        + Strings.get("received") + " " + (s == null ? 0 : s.received));
  }

  /** The names the server knows, to invite one. */
  public void createInvitation() {
    request("NAMES");
  }

  /** The player types the name of the player to invite. */
  public void joinInvitation() {
    show(Text.nameBox());
  }

  void showInvitations(String[] items) {
    menu.showInvitationList(items);
    refresh();
  }

  void showNames(String[] names) {
    menu.showNameEntry(names);
    refresh();
  }

  /** The server paired this player with another: the game starts, White rolls first. */
  void startOnlineGame(int colour, int mark, String white, String black) {
    // Online, the game's messages go through the server session.
    activeConnection = Session.server;
    gameType = 4;
    GameState.whiteName = white;
    GameState.blackName = black;
    GameState.operatorMode = mark;
    GameState.state = 3;
    GameState.phase = 0;
    BackgammonBoard.blackName = "";
    newGame(colour);
  }

}
