package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/** Console output, and alerts shown over a screen. */
public final class Log {

  /** Shows an error alert with the title and text over the current screen. */
  public Log(Display display, String title, String text) {
    Alert alert = new Alert(title, text, null, AlertType.ERROR);
    alert.setTimeout(Alert.FOREVER);
    // The second argument is the screen that comes back once the alert is dismissed; here it is
    // the current one.
    display.setCurrent(alert, display.getCurrent());
  }

  /** Shows the text over the given screen; a modal alert stays until it is dismissed. */
  public Log(Displayable back, String text, boolean modal) {
    Alert alert = new Alert("", text, null, AlertType.INFO);
    if (modal)
      alert.setTimeout(Alert.FOREVER);
    // Without modal, the alert keeps the device's default timeout and then returns to back.
    GameMain.getDisplay().setCurrent(alert, back);
  }

  public static void print(String s) {
    System.out.println(s);
  }

  public static void error(String s) {
    System.err.println(s);
  }
}
