package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The connection that the game's messages go through. Without a server it serves a game on this
 * phone: it rolls the dice of a roll request (27 opening roll, 28 roll) and hands each message to
 * the Dispatcher; the moves (13) are on the board already. Online (state 4) it is the connection to
 * the game server: one text line a request or answer, the game's messages as "GAME b,b,...", which
 * the server relays to the opponent.
 */
public class Session implements Runnable {
  /** Online: 0 new game, 1 invited game, 2 saved game. */
  public static int sessionMode;
  /** The connection to the game server while one is open. */
  static Session server = null;
  /** 0 a game on this phone, 2 Bluetooth open, 7 joined to a peer, 4 online. */
  public int connectionState = 0;
  /** Bytes sent to and received from the game server. */
  int sent, received;

  private static final Random random = new Random();
  private StreamConnection socket;
  private InputStream in;
  private OutputStream out;

  public int getState() {
    return connectionState;
  }

  public void send(byte[] msg) {
    // A roll request is replaced by {code, first, second}, each die from 1 to 6.
    if (msg[0] == 27 || msg[0] == 28) {
      int first = 1 + random.nextInt(6), second;
      do {
        second = 1 + random.nextInt(6);
      } while (msg[0] == 27 && second == first); // the opening roll is rolled again on a tie
      msg = new byte[] {msg[0], (byte) first, (byte) second};
    }
    // Sent first and dispatched afterwards. Online, the same bytes also go to the opponent.
    transmit(msg);
    // Moves (13) are not dispatched, because they are on the board already.
    if (msg[0] != 13)
      Dispatcher.dispatch(msg[0], msg);
  }

  /** Hands the message to the other phone: through the game server online, else there is none. */
  protected void transmit(byte[] msg) {
    // Only state 4 talks to the server; in any other state nothing leaves the phone.
    if (connectionState != 4)
      return;
    StringBuffer sb = new StringBuffer("GAME ");
    // For example, {13, 5, 2} goes out as "GAME 13,5,2". Negative bytes keep their minus sign.
    for (int i = 0; i < msg.length; i++)
      sb.append(i == 0 ? "" : ",").append(msg[i]);
    request(sb.toString());
  }

  /** Opens the connection to the game server at the address of the settings, as the player. */
  static Session open() throws Exception {
    // An open connection is reused. A closed one, in state 0, is replaced.
    if (server != null && server.connectionState == 4)
      return server;
    Session s = new Session();
    s.socket = (StreamConnection) Connector.open("socket://" + address());
    s.in = s.socket.openInputStream();
    s.out = s.socket.openOutputStream();
    s.connectionState = 4;
    server = s;
    // The reader thread starts before HELLO, so the server's first answer is read.
    new Thread(s).start();
    s.request("HELLO " + Text.read(2));
    return s;
  }

  /** The game server's address from the settings, this machine by default. */
  static String address() {
    String a = Text.read(1);
    return a.length() == 0 ? "localhost:7700" : a;
  }

  /**
   * Synchronized so that lines sent from two threads are not interleaved.
   */
  synchronized void request(String line) {
    try {
      // UTF-8 ending in '\n', the framing that run splits on.
      byte[] b = (line + "\n").getBytes("UTF-8");
      out.write(b);
      out.flush();
      sent += b.length;
    } catch (Exception e) {
      // A failed write closes the connection and loses the line.
      close();
    }
  }

  void close() {
    // State 0 makes the next open() build a new connection.
    connectionState = 0;
    try {
      socket.close();
    } catch (Exception e) {
    }
  }

  /** Reads the server's answers and the opponent's messages. */
  public void run() {
    try {
      java.io.ByteArrayOutputStream line = new java.io.ByteArrayOutputStream();
      // Reads a byte at a time and handles a line at each '\n'. Bytes after the last '\n' are not
      // handled when the stream ends.
      for (int c; (c = in.read()) != -1; ) {
        received++;
        if (c != '\n') {
          line.write(c);
          continue;
        }
        // The line is decoded whole, so a multi-byte UTF-8 character is never split.
        String s = new String(line.toByteArray(), "UTF-8");
        line.reset();
        int space = s.indexOf(' ');
        // The first word names the answer and the rest is its argument. A word alone, such as
        // WAIT, gets an empty argument.
        answer(space < 0 ? s : s.substring(0, space), space < 0 ? "" : s.substring(space + 1));
      }
    } catch (Exception e) {
      Log.print("server: " + e);
    }
    // End of stream or any exception leaves the session in state 0.
    connectionState = 0;
  }

  private void answer(String what, String arg) {
    GameMain game = GameMain.getInstance();
    // Every kind is split on both '|' and ','.
    String[] items = split(arg);
    if (what.equals("GAME")) {
      byte[] msg = new byte[items.length];
      // Values are cast to byte, so 200 becomes -56. A non-number throws and ends the reader loop.
      for (int i = 0; i < items.length; i++)
        msg[i] = (byte) Integer.parseInt(items[i]);
      Dispatcher.dispatch(msg[0], msg);
    } else if (what.equals("START")) {
      // Spaces become separators too, so "2 1 w b" gives four items, the first two being numbers.
      items = split(arg.replace(' ', '|'));
      game.startOnlineGame(Integer.parseInt(items[0]), Integer.parseInt(items[1]), items[2], items[3]);
    } else if (what.equals("STATE")) {
      // The game arrives as hex of a SaveFiles.record and is restored with this phone's colour.
      game.resumeGame(SaveFiles.unhex(arg), GameMain.localColor);
    } else if (what.equals("WAIT")) {
      ScreenManager.waiting();
    } else if (what.equals("POSTPONED")) {
      game.finishGame();
    } else if (what.equals("INVITES") || what.equals("SAVED")) {
      // An empty list reaches the game as null.
      game.showInvitations(items.length == 0 ? null : items);
    } else if (what.equals("NAMES")) {
      game.showNames(items.length == 0 ? null : items);
    } else if (what.equals("STATS")) {
      // STATS lines are separated by '|' on the wire.
      game.showStatistics(arg.replace('|', '\n'));
    } else if (what.equals("MSGS")) {
      MessageScreen.messages.removeAllElements();
      for (int i = 0; i < items.length; i++)
        MessageScreen.messages.addElement(items[i]);
      MessageScreen.showMessages();
    } else if (what.equals("NEWMSG")) {
      GameScreen.startPulse();
    } else if (what.equals("ERR")) {
      new Log(GameMain.getDisplay(), Strings.get("error"), arg);
    }
  }

  /** The items of an answer, separated by '|' (a game message's by ','). */
  private static String[] split(String s) {
    Vector v = new Vector();
    int start = 0;
    // An empty string gives no items. A trailing separator gives a trailing empty item: "a|b,"
    // yields "a", "b", "".
    for (int i = 0; i <= s.length() && s.length() > 0; i++) {
      // Both separators always split, so no item can contain ',' or '|'.
      if (i == s.length() || s.charAt(i) == '|' || s.charAt(i) == ',') {
        v.addElement(s.substring(start, i));
        start = i + 1;
      }
    }
    String[] items = new String[v.size()];
    v.copyInto(items);
    return items;
  }
}
