package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A panel drawn on the game canvas (the menus, the board screen, more games), and the background
 * image that the board's parts are drawn over.
 */
public abstract class Background {
  private static Image image = null;

  /** Drawn over the left soft key while it pulses, so the key blinks. */
  public static Image pulseImage = null;

  /**
   * The pulse image is the background itself, so a pulse covers the left soft key with what lies
   * under it.
   */
  public static void setImage(Image img) {
    image = img;
    pulseImage = img;
  }

  /** Fills the current clip from the background image. */
  public static void paint(Graphics g) {
    // Nothing is drawn until an image is set.
    if (image != null)
      g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
  }

  /** The panel has changed and is drawn again. */
  protected boolean dirty = true;

  /**
   * Called by the canvas loop about every 50 ms; repaints only while dirty, and serviceRepaints
   * waits until that paint is done.
   */
  public void update() {
    if (dirty) {
      GameMain.canvas.repaint();
      GameMain.canvas.serviceRepaints();
    }
  }

  public abstract void draw(Graphics g);

  public abstract void onKeyPressed(int keyCode);

  public void onKeyReleased() {
  }

  public abstract void handlePointer(int x, int y);

  public void resetScreen() {
    dirty = true;
  }
}
