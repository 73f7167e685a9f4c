package unnamed;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * The second phone of the two-phone tests: the game started headless in a JVM of its own, doing
 * what the lines on its standard input say and answering each with a line.
 */
public class RemotePhone extends Phone {

  public static void main(String[] args) throws Exception {
    // Set before the game starts, so BlueCove uses its emulated Bluetooth stack rather than a real
    // device.
    System.setProperty("bluecove.stack", "emulator");
    startPhone();
    BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
    for (String line; (line = in.readLine()) != null; ) {
      String[] w = line.split(" ");
      try {
        // Every line gets exactly one "= " answer, even when it fails; any "failed: " line comes
        // first, and the reader waits for the "= " one.
        run(w);
      } catch (Throwable e) {
        System.out.println("failed: " + line + ": " + e);
      }
      // TwoPhones.other splits this on '|', so the field order is fixed: the board is the sixth
      // field, index 5.
      System.out.println("= " + GameMain.getPhase() + "|" + GameMain.currentPlayer + "|" + GameMain.localColor + "|"
          + BackgammonBoard.whiteName + "|" + BackgammonBoard.blackName + "|" + java.util.Arrays.toString(BackgammonBoard.pointStacks)
          + "|" + current().getClass().getSimpleName() + "|" + shown());
    }
    System.exit(0);
  }

  static void run(String[] w) {
      // A missing second word fails with an out-of-bounds error, reported like any other failure.
      // An unknown first word does nothing. "soft 0" presses key -6 and "soft 1" key -7.
      if (w[0].equals("name"))
        Text.write(2, w[1]);
      else if (w[0].equals("server"))
        Text.write(1, w[1]);
      else if (w[0].equals("soft"))
        press(-6 - Integer.parseInt(w[1]));
      else if (w[0].equals("home"))
        home();
      else if (w[0].equals("item"))
        waitFor(() -> GameMain.canvas.panel instanceof GameMenu && menu().indexOfItem(Strings.get(w[1])) >= 0);
      else if (w[0].equals("screen"))
        waitFor(() -> current().getClass().getSimpleName().equals(w[1]));
      else if (w[0].equals("choose"))
        choose(w[1]);
      else if (w[0].equals("fire"))
        fire();
      else if (w[0].equals("turn"))
        playTurn();
      else if (w[0].equals("waitphase")) // and a game's phase waits for the board to be shown too
        waitFor(() -> GameMain.getPhase() == Integer.parseInt(w[1])
            && (w[1].equals("0") || current() == GameMain.canvas && GameMain.canvas.panel instanceof GameScreen));
  }

  /** The menu's items, or the text of the form or alert shown. */
  static String shown() {
    // Newlines become ';' so the answer stays on one line.
    if (current() != GameMain.canvas)
      return text().replace('\n', ';');
    return GameMain.canvas.panel instanceof GameMenu ? String.join(";", items()) : "";
  }

  /** Rolls and plays this phone's turn by keys. */
  static void playTurn() {
    // The wait ends on phase 1 or on the turn passing, so a roll that ends the turn at once does
    // not hang.
    int player = GameMain.currentPlayer;
    fire();
    waitFor(() -> GameMain.getPhase() == 1 || GameMain.currentPlayer != player);
    while (GameMain.currentPlayer == player)
      HotSeatTest.moveByKeys();
  }
}
