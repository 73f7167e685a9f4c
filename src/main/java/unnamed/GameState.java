package unnamed;

/** The state of a game between two phones (Bluetooth or online) that the menus and the board read. */
public final class GameState {
  public static String whiteName = "";
  public static String blackName = "";
  /** This player's name. */
  public static String localName = "";
  /** The mark before the black name: 3 "*", 2 "+", 1 "-". */
  public static int operatorMode;
  /** 3 once the game is over. */
  public static int phase;
  /** 3 while a game runs. */
  public static int state;

  /**
   * Holds only static fields and is never instantiated.
   */
  private GameState() { }

  /** Joins the game waiting on the phone with the address. */
  public static void connect(String address, int port) {
    // Hands the address and port on to GameMain.btConnection unchanged.
    GameMain.btConnection.connect(address, port);
  }
}
