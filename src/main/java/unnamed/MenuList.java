/*
 * Keeps menu rows as two parallel vectors, the text and a Boolean.TRUE or Boolean.FALSE flag per
 * row. It draws the window of rows that fits between top and the fixed bottom at y 300 on a 240 by
 * 320 screen. Every mutator sets dirty and draw clears it. A tap in the soft-key strip is turned
 * into the left or right soft-key code for onKeyPressed, while a tap on an enabled row selects it
 * directly.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * A menu drawn on the game canvas: a title and items that can be disabled. Up and down move the
 * selection over the enabled items, fire selects, the left soft key gives the SCREEN command and
 * the right soft key the BACK or EXIT command; all of them go to handleCommand.
 */
public abstract class MenuList extends Background {
  private String title;
  /**
   * Parallel to items: index i holds row i's flag, so every add or clear touches both vectors.
   */
  private final Vector items = new Vector();
  private final Vector enabled = new Vector();

  /** Selected item, -1 while none is selected yet. */
  public int selection = -1;
  /** First item shown. */
  public int scrollOffset = 0;
  /** The command that selects the current item (the left soft key's). */
  public Command defaultCommand = null;

  private Command rightCommand = null;
  private int leftFrame, rightFrame;
  private int top = 100;

  /**
   * Row pitch in pixels. With BOTTOM it fixes how many rows fit: top 100 gives (300 - 100) / 22 =
   * 9 rows.
   */
  private static final int LINE = 22;
  private static final int BOTTOM = 300;
  private final TextFont font = ImageLoader.loadFont(1);
  /**
   * Shared by all menus and loaded by the first constructor that finds it null.
   */
  private static AnimatedSprite softKeys = null;

  public MenuList(String title) {
    this.title = title;
    if (softKeys == null)
      softKeys = ImageLoader.loadSprite(3);
  }

  public abstract void handleCommand(Command command);

  public void setTitle(String title) {
    this.title = title;
    dirty = true;
  }

  public void clearItems() {
    items.removeAllElements();
    enabled.removeAllElements();
    scrollOffset = 0;
    dirty = true;
  }

  public void appendItem(String text) {
    appendItem(text, null);
  }

  public void appendItem(String text, Image image) {
    items.addElement(text);
    enabled.addElement(Boolean.TRUE);
    dirty = true;
  }

  /**
   * Only the text changes; the row keeps its enabled flag.
   */
  public void replaceItem(int index, String text, Image image) {
    items.setElementAt(text, index);
    dirty = true;
  }

  public int size() {
    return items.size();
  }

  public String getItemText(int index) {
    return (String) items.elementAt(index);
  }

  public int indexOfItem(String text) {
    return items.indexOf(text);
  }

  public void enableItem(int index) {
    setItemEnabled(index, true);
  }

  public void disableItem(int index) {
    setItemEnabled(index, false);
  }

  /**
   * Out-of-range indexes are ignored. Only the two Boolean constants are ever stored, which lets
   * isItemEnabled compare by identity.
   */
  public void setItemEnabled(int index, boolean on) {
    if (index >= 0 && index < items.size()) {
      enabled.setElementAt(on ? Boolean.TRUE : Boolean.FALSE, index);
      dirty = true;
    }
  }

  public boolean isItemEnabled(int index) {
    return enabled.elementAt(index) == Boolean.TRUE;
  }

  public void setSelectedIndex(int index) {
    selection = index;
    dirty = true;
  }

  /** Sets the y of the first item. */
  public void setHeight(int y) {
    top = y;
    dirty = true;
  }

  /** Puts the command on a soft key: SCREEN and OK on the left, the others on the right. */
  public void addCommand(Command cmd, int softKeyFrame) {
    int type = cmd.getCommandType();
    if (type == Command.SCREEN || type == Command.OK) {
      defaultCommand = cmd;
      leftFrame = softKeyFrame;
    } else {
      rightCommand = cmd;
      rightFrame = softKeyFrame;
    }
    dirty = true;
  }

  public void removeCommand(Command cmd) {
    if (cmd == null)
      return;
    if (cmd == defaultCommand)
      defaultCommand = null;
    if (cmd == rightCommand)
      rightCommand = null;
    dirty = true;
  }

  private int rows() {
    return (BOTTOM - top) / LINE;
  }

  /**
   * Starts from the selected row, or from just outside the list when none is selected, and wraps
   * modulo n: with 4 rows and no selection, +1 lands on 0 and -1 on 3. Disabled rows are skipped,
   * and if none is enabled after n steps the selection stays. The window then scrolls to show it:
   * selection 10 with 9 rows and offset 0 gives offset 2.
   */
  private void moveSelection(int step) {
    int n = items.size();
    int i = selection < 0 ? (step > 0 ? -1 : n) : selection;
    for (int k = 0; k < n; k++) {
      i = (i + step + n) % n;
      if (isItemEnabled(i)) {
        selection = i;
        break;
      }
    }
    if (selection < scrollOffset)
      scrollOffset = selection;
    else if (selection >= scrollOffset + rows())
      scrollOffset = selection - rows() + 1;
    dirty = true;
  }

  /**
   * Fire reports List.SELECT_COMMAND rather than defaultCommand, and only for an enabled selected
   * row.
   */
  private void select() {
    if (selection >= 0 && selection < items.size() && isItemEnabled(selection))
      handleCommand(List.SELECT_COMMAND);
  }

  /**
   * Key codes -6 and -7 are taken as the left and right soft keys. The left key also needs an
   * enabled selection.
   */
  public void onKeyPressed(int keyCode) {
    if (keyCode == -6) {
      if (defaultCommand != null && selection >= 0 && isItemEnabled(selection))
        handleCommand(defaultCommand);
      return;
    }
    if (keyCode == -7) {
      if (rightCommand != null)
        handleCommand(rightCommand);
      return;
    }
    switch (GameMain.canvas.getGameAction(keyCode)) {
      case Canvas.UP: moveSelection(-1); break;
      case Canvas.DOWN: moveSelection(1); break;
      case Canvas.FIRE: select(); break;
      default:
    }
  }

  /**
   * Y 303 and below is the soft-key strip, split at x 120. Above it, the row is counted from top
   * in LINE steps plus the scroll offset, so y 150 with top 100 is window row 2. Taps above top or
   * past the last row do nothing.
   */
  public void handlePointer(int x, int y) {
    if (y >= 303) {
      onKeyPressed(x < 120 ? -6 : -7);
      return;
    }
    int row = (y - top) / LINE + scrollOffset;
    if (y >= top && row < items.size() && isItemEnabled(row)) {
      selection = row;
      select();
    }
  }

  public void draw(Graphics g) {
    dirty = false;
    g.setClip(0, 0, 240, 320);
    g.setColor(0x203010);
    g.fillRect(0, 0, 240, 320);
    if (title != null)
      font.drawString(g, Layout.centerOffset(240, font.stringWidth(title)), top - 2 * LINE, title);
    int end = Math.min(items.size(), scrollOffset + rows());
    for (int i = scrollOffset; i < end; i++) {
      int y = top + (i - scrollOffset) * LINE;
      String text = getItemText(i);
      if (i == selection) {
        g.setColor(0x608040);
        g.fillRect(10, y - 2, 220, LINE - 2);
      }
      if (isItemEnabled(i))
        font.drawString(g, Layout.centerOffset(240, font.stringWidth(text)), y, text);
      else {
        // Disabled rows are drawn in grey with the Graphics font, but centred by the menu font's
        // width.
        g.setColor(0x808080);
        g.drawString(text, Layout.centerOffset(240, font.stringWidth(text)), y, Graphics.TOP | Graphics.LEFT);
      }
    }
    drawSoftKey(g, defaultCommand, leftFrame, 4);
    drawSoftKey(g, rightCommand, rightFrame, 240 - 4 - softKeys.frameWidth);
  }

  private void drawSoftKey(Graphics g, Command cmd, int frame, int x) {
    if (cmd == null)
      return;
    softKeys.setFrame(frame);
    softKeys.paint(g, x, 303);
    String label = cmd.getLabel();
    // Left labels start at the key's x and right labels end at x 236, both on the bottom line at
    // 318.
    font.drawString(g, x < 120 ? x : 236 - font.stringWidth(label), 318 - font.height(), label);
  }
}
