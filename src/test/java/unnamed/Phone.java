package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertTrue;

/** The game started headless in MicroEmulator in this JVM, and the keys a user presses. */
public abstract class Phone {

  @BeforeClass
  public static void startPhone() throws Exception {
    // The emulator starts once per JVM, and every test class shares the running game.
    if (GameMain.getInstance() == null) {
      // A 240x320 screen; the tap positions in the tests rely on it.
      Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
          "unnamed.GameMidlet", "--propertiesjad", "src/main/jad/game.jad"});
      waitFor(() -> GameMain.getInstance() != null);
      shows(GameMain.canvas);
    }
  }

  interface Check {
    boolean ok();
  }

  static void waitFor(Check check) {
    waitFor(check, 10000);
  }

  static void waitFor(Check check, long ms) {
    long end = System.currentTimeMillis() + ms;
    while (!check.ok()) {
      // Fails the test when time runs out instead of hanging.
      assertTrue("timed out", System.currentTimeMillis() < end);
      sleep(20);
    }
  }

  static void sleep(int ms) {
    try {
      Thread.sleep(ms);
    } catch (InterruptedException e) {
    }
  }

  static DisplayAccess display() {
    return MIDletBridge.getMIDletAccess().getDisplayAccess();
  }

  /** Waits until the display shows d. */
  static void shows(final Displayable d) {
    waitFor(() -> current() == d);
  }

  /** Waits until the display shows a screen of the class. */
  static void showsA(final Class c) {
    waitFor(() -> c.isInstance(current()));
  }

  static Displayable current() {
    return display().getCurrent();
  }

  /**
   * Presses and releases a key and waits until the phone has handled it. The board takes a key only
   * 300 ms after the last one it took, only once it is done with what it was at, and its loop applies
   * the keys it has queued.
   */
  static void press(int keyCode) {
    boolean board = GameMain.canvas.panel instanceof GameScreen;
    if (board)
      waitFor(() -> settled() && System.currentTimeMillis() - (Long) field(GameScreen.class, "prevKeyPressTime") > 300);
    display().keyPressed(keyCode);
    display().keyReleased(keyCode);
    handled();
    // Also when the key has just opened the board.
    if (board || GameMain.canvas.panel instanceof GameScreen)
      waitFor(() -> (Integer) field(GameScreen.class, "keyQueueEnd") == 0 && settled());
  }

  /**
   * Whether the phone is done with what it was at: no message is being dispatched, no action that
   * fire started runs, and the canvas's loop and the thread that replays a move each sleep between
   * two steps.
   */
  static boolean settled() {
    boolean loop = false;
    for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
      StackTraceElement[] s = t.getValue();
      int i = 0;
      // Skips the frames of Thread itself, such as sleep. If the frame below them is a run method,
      // the thread sleeps between two steps.
      while (i < s.length && s[i].getClassName().equals("java.lang.Thread"))
        i++;
      boolean sleeps = i > 0 && i < s.length && s[i].getMethodName().equals("run");
      String c = t.getKey().getClass().getName();
      // && binds tighter than ||, so an inner-class thread of GameScreen or GameMain always counts
      // as busy, and one of Cursor only while it isn't sleeping.
      if (c.startsWith("unnamed.GameScreen$") || c.startsWith("unnamed.GameMain$") || c.startsWith("unnamed.Cursor$") && !sleeps)
        return false;
      for (StackTraceElement e : s)
        if (e.getClassName().equals("unnamed.Dispatcher"))
          return false;
      // The canvas loop must be found asleep in GameMain's run. If no such thread exists, the
      // phone never counts as settled.
      loop |= sleeps && s[i].getClassName().equals("unnamed.GameMain");
    }
    return loop;
  }

  /** Waits until the events queued before this call (keys, taps) have been handled, or the game has ended. */
  static void handled() {
    final boolean[] done = {false};
    // callSerially runs after the events already queued, so its flag marks them handled.
    GameMain.getDisplay().callSerially(() -> done[0] = true);
    // Also stops once the midlet has exited, since the callback may then never run.
    waitFor(() -> done[0] || !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
  }

  /** A static field of the program that no accessor shows. */
  static Object field(Class c, String name) {
    try {
      java.lang.reflect.Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(null);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static int code(int gameAction) {
    return GameMain.canvas.getKeyCode(gameAction);
  }

  static void up() { press(code(Canvas.UP)); }
  static void down() { press(code(Canvas.DOWN)); }
  static void left() { press(code(Canvas.LEFT)); }
  static void right() { press(code(Canvas.RIGHT)); }
  static void fire() { press(code(Canvas.FIRE)); }
  /**
   * -6 and -7 are the left and right soft keys of the emulated phone.
   */
  static void leftSoft() { press(-6); }
  static void rightSoft() { press(-7); }

  static GameMenu menu() {
    return (GameMenu) GameMain.canvas.panel;
  }

  /** Moves the menu selection to the item with the text and opens it. */
  static void choose(String key) {
    final String text = Strings.get(key);
    // The key is looked up in strings.txt. Waits until the canvas shows a menu that holds that
    // text.
    waitFor(() -> GameMain.canvas.panel instanceof GameMenu && current() == GameMain.canvas && menu().indexOfItem(text) >= 0);
    // At most 20 downs. A selection below 0 means no item is selected yet.
    for (int i = 0; i < 20 && (menu().selection < 0 || !menu().getItemText(menu().selection).equals(text)); i++)
      down();
    fire();
  }

  static String[] items() {
    String[] s = new String[menu().size()];
    for (int i = 0; i < s.length; i++)
      s[i] = menu().getItemText(i);
    return s;
  }

  /** The text of the form or alert shown. */
  static String text() {
    Displayable d = current();
    if (d instanceof javax.microedition.lcdui.Alert)
      return ((javax.microedition.lcdui.Alert) d).getString();
    StringBuffer sb = new StringBuffer();
    if (!(d instanceof Form))
      return "";
    Form f = (Form) d;
    for (int i = 0; i < f.size(); i++)
      if (f.get(i) instanceof StringItem)
        sb.append(((StringItem) f.get(i)).getText());
    return sb.toString();
  }

  /** Gives the command with the label on the screen shown. */
  static void command(String label) {
    Displayable d = current();
    try {
      // Reflection reaches the listener and commands so a command can be given without the phone's
      // keys.
      java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommandListener");
      m.setAccessible(true);
      ((javax.microedition.lcdui.CommandListener) m.invoke(d)).commandAction(findCommand(d, label), d);
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  static Command findCommand(Displayable d, String label) {
    try {
      java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
      m.setAccessible(true);
      java.util.Vector v = (java.util.Vector) m.invoke(d);
      for (int i = 0; i < v.size(); i++) {
        Command c = (Command) v.elementAt(i);
        if (c.getLabel().equals(label))
          return c;
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
    throw new AssertionError("no command " + label);
  }

  /** Back to the main menu, as the program does after a game. */
  static void home() {
    MainMenu.show();
  }
}
