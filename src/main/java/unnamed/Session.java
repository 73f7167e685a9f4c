package unnamed;

import java.util.Random;

/**
 * The connection that the game's messages go through. This one serves a game on this phone: it
 * rolls the dice of a roll request (27 opening roll, 28 roll) and hands each message to the
 * Dispatcher; the moves (13) are on the board already.
 */
public class Session {
  /** Online: 0 new game, 1 invited game, 2 saved game. */
  public static int sessionMode;
  /** 0 a game on this phone, 2 Bluetooth open, 7 joined to a peer, 4 online. */
  public int connectionState = 0;

  private static final Random random = new Random();

  public int getState() {
    return connectionState;
  }

  public void send(byte[] msg) {
    if (msg[0] == 27 || msg[0] == 28) {
      int first = 1 + random.nextInt(6), second;
      do {
        second = 1 + random.nextInt(6);
      } while (msg[0] == 27 && second == first); // the opening roll is rolled again on a tie
      msg = new byte[] {msg[0], (byte) first, (byte) second};
    }
    transmit(msg);
    if (msg[0] != 13)
      Dispatcher.dispatch(msg[0], msg);
  }

  /** Hands the message to the other phone; a game on this phone has none. */
  protected void transmit(byte[] msg) {
  }
}
