package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The settings screen, kept when it is left: the difficulty of the phone's play, or online the
 * player's name (which may not be empty) and the game server's address.
 */
public final class Options extends Form implements CommandListener {
  /** Set when the player hid the game, so that the next start of the MIDlet resumes it. */
  public static boolean minimizeRequested = false;

  /**
   * Non-null only on the offline form; commandAction uses it to tell the two forms apart.
   */
  private ChoiceGroup difficulty = null;
  private TextField name, server;

  /** The online settings. */
  public Options(boolean online) {
    super(Strings.get("settings"));
    // Text slot 2 holds the name and slot 1 the server address, as commandAction writes them. The
    // fields take at most 16 and 40 characters.
    name = new TextField(Strings.get("name"), Text.read(2), 16, TextField.ANY);
    server = new TextField(Strings.get("server"), Session.address(), 40, TextField.ANY);
    append(name);
    append(server);
    addCommand(new Command("OK", Command.OK, 1));
    addCommand(new Command(Strings.get("back"), Command.BACK, 1));
    setCommandListener(this);
  }

  public Options() {
    super(Strings.get("settings"));
    difficulty = new ChoiceGroup(Strings.get("difficulty"), ChoiceGroup.EXCLUSIVE,
        new String[] {Strings.get("easy"), Strings.get("middle"), Strings.get("hard")}, null);
    difficulty.setSelectedIndex(Settings.getDifficulty(), true);
    append(difficulty);
    addCommand(new Command(Strings.get("back"), Command.BACK, 1));
    setCommandListener(this);
  }

  public void commandAction(Command c, Displayable d) {
    if (difficulty != null) {
      // On the offline form every command, Back included, stores the chosen difficulty.
      Settings.setDifficulty(difficulty.getSelectedIndex());
    } else if (c.getCommandType() == Command.OK) {
      // A blank name is refused: the alert returns to this form and nothing is saved.
      if (name.getString().trim().length() == 0) {
        new Log(this, Strings.get("empty_name"), true);
        return;
      }
      Text.write(2, name.getString().trim());
      Text.write(1, server.getString().trim());
      if (Session.server != null)
        Session.server.close(); // the next request connects with these settings
    }
    // Back on the online form leaves without saving.
    GameMain.show(GameMain.canvas);
  }
}
