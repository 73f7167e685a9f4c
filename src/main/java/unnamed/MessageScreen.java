package unnamed;

import java.util.Vector;

/** The messages between online players that the game server holds for this player. */
public final class MessageScreen {
  /** The messages, newest last. */
  public static final Vector messages = new Vector();

  private MessageScreen() { }

  /** Asks the game server for this player's messages, or shows those there are without one. */
  public static void show() {
    try {
      // With a player name saved, the list comes from the server: its MSGS answer refills messages
      // and then shows them.
      if (Text.read(2).length() > 0) {
        Session.open().request("MSGS");
        return;
      }
    } catch (Exception e) {
      // If the server can't be reached, the messages already held are shown instead.
      Log.print("messages: " + e);
    }
    showMessages();
  }

  static void showMessages() {
    GameScreen.stopPulse();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < messages.size(); i++)
      sb.append(messages.elementAt(i)).append('\n');
    GameMain.getInstance().showText(Strings.get("msgs"),
        messages.isEmpty() ? Strings.get("no_msgs") : sb.toString());
  }
}
