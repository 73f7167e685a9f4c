package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * The numbered screens: 0 new single game, 2 new hot-seat game, 4 and 7 create a Bluetooth
 * game, 5 accept the chosen invitation or saved game, 6 invite the chosen name, 9 offer the
 * doubling cube.
 */
public final class ScreenManager implements CommandListener {
  /**
   * One listener serves every form here and tells them apart by the command.
   */
  private static final ScreenManager listener = new ScreenManager();
  private static final Command accept = new Command(Strings.get("accept"), Command.OK, 1);
  private static final Command decline = new Command(Strings.get("decline"), Command.CANCEL, 1);
  private static final Command cancel = new Command(Strings.get("back"), Command.BACK, 1);

  private ScreenManager() { }

  public static void show(int n, Object data) {
    GameMain game = GameMain.getInstance();
    switch (n) {
      case 0:
      case 2:
        // Screens 0 and 2 both start on a new Session in state 0, which rolls and dispatches on
        // this phone.
        GameMain.activeConnection = new Session();
        game.newGame(0);
        return;
      case 4:
      case 7:
        GameMain.btConnection.create();
        waiting();
        return;
      case 5:
        // A saved game (sessionMode 2) is resumed; any other is accepted.
        game.request((Session.sessionMode == 2 ? "RESUME " : "ACCEPT ") + Text.getName());
        return;
      case 6:
        game.request("INVITE " + Text.getName());
        return;
      case 9:
        // Against the phone, Dice.acceptsCube answers at once, with the same 11 or 12 that the
        // accept and decline buttons send.
        if (GameMain.gameType == 0)
          GameMain.activeConnection.send(new byte[] {(byte) (Dice.acceptsCube() ? 11 : 12)});
        else
          GameMain.activeConnection.send(new byte[] {9});
        return;
      default:
        Log.print("screen " + n);
    }
  }

  /** Says that the game waits for the other player; back cancels the wait. */
  static void waiting() {
    Form f = new Form(Strings.get("game"));
    f.append(Strings.get("wait"));
    f.addCommand(cancel);
    f.setCommandListener(listener);
    GameMain.show(f);
  }

  /** Asks the other player whether the offered cube is taken. */
  static void askCube() {
    Form f = new Form(Strings.get("cube"));
    f.append(Strings.get(GameMain.currentPlayer == 0 ? "cube_white" : "cube_black"));
    f.addCommand(accept);
    f.addCommand(decline);
    f.setCommandListener(listener);
    GameMain.show(f);
  }

  public void commandAction(Command c, Displayable d) {
    // Back on the waiting form: type 7 drops the Bluetooth link, and every other type asks the
    // server to cancel, so Session.server must be open then.
    if (c == cancel) {
      if (GameMain.gameType == 7)
        GameMain.btConnection.disconnect();
      else
        Session.server.request("CANCEL");
      GameMain.getInstance().openMenu(GameMain.gameType);
      return;
    }
    GameMain.activeConnection.send(new byte[] {(byte) (c == accept ? 11 : 12)});
    // The board comes back unless the phase is 0.
    if (GameMain.getPhase() != 0)
      GameMain.getInstance().showBoard();
  }
}
