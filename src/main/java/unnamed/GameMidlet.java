package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Start class of the suite: creates the game controller once and shows the main menu; when the
 * phone resumes the MIDlet after a minimize, the screen shown before comes back.
 */
public final class GameMidlet extends MIDlet {

  protected void startApp() {
    // startApp runs again on every resume, so the controller is built only on the first call.
    if (GameMain.getInstance() == null) {
      new GameMain(this);
    } else if (Options.minimizeRequested) {
      // Cleared first, so a later resume without a minimize leaves the screen alone.
      Options.minimizeRequested = false;
      GameMain.minimize(false);
    }
  }

  protected void pauseApp() {
  }

  protected void destroyApp(boolean unconditional) {
    GameMain.getInstance().stop();
  }
}
