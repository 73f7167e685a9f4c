/*
 * Shows a full-screen text panel and leaves it on any key or tap through controller.refresh().
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/** A panel with the more-games text; any soft key or fire returns to the menu. */
public final class MoreGames extends Background {
  private final GameMain controller;
  private final TextFont font = ImageLoader.loadFont(2);

  public MoreGames(GameMain controller) {
    this.controller = controller;
  }

  public void draw(Graphics g) {
    dirty = false;
    g.setClip(0, 0, 240, 320);
    g.setColor(0x203010);
    g.fillRect(0, 0, 240, 320);
    String text = Strings.get("more_text");
    int y = 40;
    int start = 0;
    // Splits the text at each '\n' and draws one line per piece, font height plus 2 pixels apart
    // from y 40. A last piece without '\n' runs to the text's end.
    while (start < text.length()) {
      int end = text.indexOf('\n', start);
      if (end < 0)
        end = text.length();
      font.drawString(g, 10, y, text.substring(start, end));
      y += font.height() + 2;
      start = end + 1;
    }
    font.drawString(g, 200, 318 - font.height(), Strings.get("back"));
  }

  public void onKeyPressed(int keyCode) {
    controller.refresh();
  }

  public void handlePointer(int x, int y) {
    controller.refresh();
  }
}
