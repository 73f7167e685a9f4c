package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/** Loads the images, sprites and fonts of the game from the suite's resources. */
public final class ImageLoader {
  private ImageLoader() { }

  /** Loads /name.png. */
  public static Image load(String name) throws IOException {
    // For example, load("dice") reads /dice.png from the suite's root. A missing resource throws
    // IOException.
    return Image.createImage("/" + name + ".png");
  }

  /**
   * Sprite by id: 0 counters (frames: counter, -, tray counter, -, target mark; a state a colour),
   * 1 dice (a frame a value; states active, used, selected, cube), 3 soft keys (a frame a label),
   * 4 cube buttons (frames undo, double, roll; states enabled, disabled, highlighted).
   */
  public static AnimatedSprite loadSprite(int id) {
    switch (id) {
      case 0: return new AnimatedSprite("counters", 5, 2);
      case 1: return new AnimatedSprite("dice", 6, 4);
      case 3: return new AnimatedSprite("softkeys", 7, 1);
      // Any id other than 0, 1 and 3, including 2, gives the cube buttons.
      default: return new AnimatedSprite("cubes", 3, 3);
    }
  }

  /** Font by id: 2 the board's small white text, others the menus' text. */
  public static TextFont loadFont(int id) {
    // Only id 2 differs; every other id gets the bold medium font. Both fonts are white.
    if (id == 2)
      return new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0xFFFFFF);
    return new TextFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xFFFFFF);
  }
}
