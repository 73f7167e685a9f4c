package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** A font of the phone with the colour it is drawn in. */
public final class TextFont {
  private final Font font;
  private final int color;

  public TextFont(Font font, int color) {
    this.font = font;
    this.color = color;
  }

  public int stringWidth(String s) {
    return font.stringWidth(s);
  }

  public int height() {
    return font.getHeight();
  }

  /**
   * x and y are the top left corner of the text. Font and colour are set on every draw because the
   * Graphics is shared.
   */
  public void drawString(Graphics g, int x, int y, String s) {
    g.setFont(font);
    g.setColor(color);
    g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
  }
}
