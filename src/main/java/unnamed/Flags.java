package unnamed;

import javax.microedition.lcdui.Graphics;

/** A message shown over the board until a key closes it. */
public final class Flags {
  private static final int SHOWN = 0, NONE = 4;
  private static int state = NONE;
  private static String text = "";
  private static TextFont font = null;

  private Flags() { }

  public static void setFlag(String message, boolean show) {
    // The whole board is marked for redraw, so the message appears or leaves at once.
    text = message;
    state = show ? SHOWN : NONE;
    GameScreen.redrawAll = true;
  }

  /** 4 while no message is shown. */
  public static int getState() {
    return state;
  }

  /** A key was pressed: the message closes and the board is drawn again without it. */
  public static void dismiss() {
    state = NONE;
    GameScreen.redrawAll = true;
  }

  public static void paint(Graphics g) {
    // The font is loaded on the first paint.
    if (font == null)
      font = ImageLoader.loadFont(2);
    // At least 120 wide, else the text width plus 10 on each side. Text 150 wide gives a box 170
    // wide, placed across the 240-pixel screen by centerOffset.
    int w = Math.max(120, font.stringWidth(text) + 20);
    int x = Layout.centerOffset(240, w);
    g.setClip(0, 0, 240, 320);
    g.setColor(0x000000);
    g.fillRect(x, 140, w, 40);
    g.setColor(0xFFFFFF);
    g.drawRect(x, 140, w, 40);
    // The text is centred on y 160, the middle of the 40-pixel box drawn from y 140.
    font.drawString(g, x + 10, 160 - font.height() / 2, text);
  }
}
