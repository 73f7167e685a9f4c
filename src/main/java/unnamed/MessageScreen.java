package unnamed;

import java.util.Vector;

/** The messages between online players that the game server holds for this player. */
public final class MessageScreen {
  /** The messages, newest last. */
  public static final Vector messages = new Vector();

  private MessageScreen() { }

  public static void show() {
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < messages.size(); i++)
      sb.append(messages.elementAt(i)).append('\n');
    GameMain.getInstance().showText(Strings.get("msgs"),
        messages.isEmpty() ? Strings.get("no_msgs") : sb.toString());
  }
}
