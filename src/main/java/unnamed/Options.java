package unnamed;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/** The settings screen: the difficulty of the phone's play, kept when it is left. */
public final class Options extends Form implements CommandListener {
  /** Set when the player hid the game, so that the next start of the MIDlet resumes it. */
  public static boolean minimizeRequested = false;

  private final ChoiceGroup difficulty;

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
    Settings.setDifficulty(difficulty.getSelectedIndex());
    GameMain.show(GameMain.canvas);
  }
}
