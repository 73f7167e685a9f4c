package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;

import org.junit.AfterClass;

/** Tests with a second phone: a RemotePhone in a JVM of its own. */
public abstract class TwoPhones extends Phone {
  static Process other;
  static PrintStream toOther;
  static BufferedReader fromOther;

  static void startOther() throws Exception {
    // Uses the same Java and class path as the tests. The child's errors join its output, so they
    // are read with the answers.
    other = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
        "-cp", System.getProperty("java.class.path"), "unnamed.RemotePhone").redirectErrorStream(true).start();
    toOther = new PrintStream(other.getOutputStream(), true);
    fromOther = new BufferedReader(new InputStreamReader(other.getInputStream()));
  }

  @AfterClass
  public static void stopOther() {
    other.destroy();
  }

  /** Has the other phone do the line; its answer: phase, player, colour, names, board, screen, items or text. */
  static String[] other(String line) throws Exception {
    toOther.println(line);
    // Lines with neither prefix are the other phone's own printing and are skipped.
    for (String answer; (answer = fromOther.readLine()) != null; ) {
      if (answer.startsWith("failed: "))
        System.err.println("the other phone " + answer);
      if (answer.startsWith("= "))
        return (answer.substring(2) + "|").split("\\|");
    }
    // End of stream: the other JVM has ended.
    throw new AssertionError("the other phone ended");
  }

  /**
   * The other phone (White) makes the opening roll, then the first mover plays a turn on its phone
   * and the other phone replays it: both boards are the same after it.
   */
  static void crossATurn() throws Exception {
    // The other phone plays White and makes the opening roll; both phones must then agree on who
    // moves.
    other("fire");
    Phone.waitFor(() -> GameMain.getPhase() == 10);
    String[] them = other("waitphase 10");
    org.junit.Assert.assertEquals(them[1], String.valueOf(GameMain.currentPlayer));
    // If White (0) moves first, the other phone plays; otherwise this phone plays Black and the
    // other phone replays it.
    if (GameMain.currentPlayer == 0) {
      them = other("turn");
      Phone.waitFor(() -> GameMain.currentPlayer == 1 && GameMain.getPhase() == 10);
    } else {
      RemotePhone.playTurn();
      them = other("waitphase 10");
    }
    // Field 5 is the other board in Arrays.toString form, compared with this phone's board.
    org.junit.Assert.assertEquals(them[5], java.util.Arrays.toString(BackgammonBoard.pointStacks));
  }
}
