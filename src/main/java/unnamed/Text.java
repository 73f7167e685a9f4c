package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Texts kept in the record store "text", a record each: 0 difficulty, 1 game server address,
 * 2 the player's name, 10 + game type the statistics of that game type. Also the opponent's name
 * chosen for an online invitation.
 */
public final class Text implements CommandListener {
  private static String chosenName = "";

  private static final Text listener = new Text();
  private static final Command ok = new Command("OK", Command.OK, 1);
  /**
   * The label is read from Strings when this class loads.
   */
  private static final Command back = new Command(Strings.get("back"), Command.BACK, 1);

  private Text() { }

  /** The opponent chosen for an online invitation. */
  public static void setName(String name) {
    chosenName = name;
  }

  public static String getName() {
    return chosenName;
  }

  /**
   * Says that the name is empty, then lets the player enter it: for a Bluetooth game the player's
   * own name, which is kept; online the name of the player to invite.
   */
  public static void showEmptyError() {
    new Log(nameBox(), Strings.get("empty_name"), true);
  }

  static TextBox nameBox() {
    TextBox box = new TextBox(Strings.get("enter_name"), "", 16, TextField.ANY);
    box.addCommand(ok);
    box.addCommand(back);
    box.setCommandListener(listener);
    return box;
  }

  public void commandAction(Command c, Displayable d) {
    GameMain game = GameMain.getInstance();
    // Trimmed, so a name of spaces counts as empty.
    String name = ((TextBox) d).getString().trim();
    if (c == back) {
      game.refresh();
    } else if (name.length() == 0) {
      showEmptyError();
    } else if (GameMain.gameType == 7) {
      write(2, name);
      GameState.localName = name.toUpperCase();
      game.openMenu(7);
    } else {
      setName(name);
      game.showScreen(6);
    }
  }

  /**
   * Returns an empty string for an index never written, for an empty record and on any failure.
   */
  public static synchronized String read(int index) {
    try {
      RecordStore rs = RecordStore.openRecordStore("text", true);
      try {
        if (rs.getNumRecords() > index) {
          // Record ids start at 1, so index 0 is record 1.
          byte[] b = rs.getRecord(index + 1);
          return b == null ? "" : new String(b, "UTF-8");
        }
      } finally {
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      Log.error("read " + index + ": " + e);
    }
    return "";
  }

  public static synchronized void write(int index, String value) {
    try {
      RecordStore rs = RecordStore.openRecordStore("text", true);
      try {
        // Pads with empty records so that record index + 1 exists before setRecord. For example,
        // writing index 2 into an empty store adds three records.
        while (rs.getNumRecords() <= index)
          rs.addRecord(null, 0, 0);
        byte[] b = value.getBytes("UTF-8");
        rs.setRecord(index + 1, b, 0, b.length);
      } finally {
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      Log.error("write " + index + ": " + e);
    }
  }
}
