package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The board cursor: the point, tray (24, 25) or cube button (26-28) it stands on, moved by the
 * direction keys over the places that can be chosen now; it also replays recorded moves.
 */
public final class Cursor {
  /**
   * -1 while nothing is chosen; 0-23 are points, 24-25 trays, 26-28 cube buttons.
   */
  public static int position = -1;
  /** The last direction, repeated while its key is held. */
  public static int pendingKey = -1;
  /** Set when the cursor's place was drawn again, so the cursor is drawn over it. */
  public static boolean highlighted = false;

  /** Pause between the steps of a replayed move, in milliseconds. */
  private static final int REPLAY_STEP = 250;

  private Cursor() { }

  /**
   * Both the old and the new place are queued for redraw, so the old frame is wiped and the new
   * one drawn.
   */
  public static void moveTo(int point) {
    BackgammonBoard.queueRedraw(position);
    position = point;
    BackgammonBoard.queueRedraw(point);
    highlighted = true;
  }

  /**
   * Unlike moveTo, nothing is queued for redraw here.
   */
  public static void select(int point) {
    position = point;
    highlighted = true;
  }

  public static void reset() {
    pendingKey = -1;
  }

  /** Moves the cursor in a direction (0 up, 1 right, 2 down, 3 left; -1 none) to the nearest place that can be chosen. */
  public static void moveInDirection(int direction) {
    if (direction == -1)
      return;
    pendingKey = direction;
    Coord from = center(position);
    int best = -1, bestCost = Integer.MAX_VALUE;
    for (int p = 0; p <= 28; p++) {
      if (p == position || !isValid(p))
        continue;
      Coord to = center(p);
      int dx = to.x - from.x, dy = to.y - from.y;
      // along is the distance in the chosen direction, with screen y growing downward so up is
      // -dy; across is the sideways distance. Example: going right from (100,50) to (130,60) gives
      // along 30, across 10, cost 50.
      int along = direction == 0 ? -dy : direction == 1 ? dx : direction == 2 ? dy : -dx;
      int across = Math.abs(direction % 2 == 0 ? dx : dy);
      // Only places strictly ahead count.
      if (along <= 0)
        continue;
      // Sideways distance weighs double, so a place straight ahead beats a nearer one off to the
      // side.
      int cost = along + 2 * across;
      if (cost < bestCost) {
        bestCost = cost;
        best = p;
      }
    }
    // With no place ahead the cursor stays where it is.
    if (best < 0)
      return;
    moveTo(best);
    if (BackgammonBoard.ptargets != null)
      BackgammonBoard.selectDie(best);
  }

  private static Coord center(int p) {
    // Cube buttons sit in a row at y 299 from x 88, 5 pixels apart. With frames 20 wide, button 27
    // centres at 88 + 25 + 10 = 123.
    if (p >= 26) {
      int w = BackgammonBoard.cubeSprite.frameWidth;
      return Coord.of(88 + (p - 26) * (w + 5) + w / 2, 299 + BackgammonBoard.cubeSprite.frameHeight / 2);
    }
    // A negative place is taken as point 0.
    Coord c = BackgammonBoard.getPointPosition(p < 0 ? 0 : p);
    c.x += BackgammonBoard.checkerSprite.frameWidth / 2;
    c.y += BackgammonBoard.checkerSprite.frameHeight / 2;
    return c;
  }

  /** Whether the place can be chosen: in phase 1 the mover's points and the enabled cube buttons, in phase 2 the targets, in phase 10 the enabled cube buttons. */
  public static boolean isValid(int point) {
    if (point < 0 || point > 28)
      return false;
    int phase = GameMain.getPhase();
    if (point >= 26)
      return (phase == 1 || phase == 10) && BackgammonBoard.getCubeState(point) != 1;
    if (phase == 1)
      return point < 24 && BackgammonBoard.countIfOwned(point, GameMain.currentPlayer) > 0;
    if (phase == 2 && BackgammonBoard.ptargets != null) {
      for (int i = 0; i < BackgammonBoard.ptargets.length; i++)
        if (BackgammonBoard.ptargets[i] == point)
          return true;
    }
    return false;
  }

  /** Replays a recorded move: after a pause the cursor reaches the target, then puts the lifted counter there. */
  public static void setTarget(final int point) {
    // The pauses run in a thread of their own, so the caller isn't held up while the steps are
    // shown.
    new Thread() {
      public void run() {
        try {
          Thread.sleep(REPLAY_STEP);
          moveTo(point);
          Thread.sleep(REPLAY_STEP);
          BackgammonBoard.clickPoint();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }.start();
  }

  public static void paint(Graphics g) {
    if (!highlighted || position < 0)
      return;
    // The frame is drawn once for each redraw of its place; the flag is cleared here.
    highlighted = false;
    int x, y, w, h;
    if (position >= 26) {
      w = BackgammonBoard.cubeSprite.frameWidth;
      h = BackgammonBoard.cubeSprite.frameHeight;
      x = 88 + (position - 26) * (w + 5);
      y = 299;
    } else if (position >= 24) {
      Coord c = BackgammonBoard.getPointPosition(position);
      x = 131;
      y = c.y - 1;
      w = 106;
      h = 19;
    } else {
      Coord c = BackgammonBoard.getPointPosition(position);
      x = c.x;
      y = c.y;
      w = BackgammonBoard.checkerSprite.frameWidth;
      h = BackgammonBoard.checkerSprite.frameHeight;
    }
    // The clip is widened to the whole 240 by 320 screen so no narrower clip cuts the frame.
    // drawRect covers one pixel more than asked, hence w - 1 and h - 1.
    g.setClip(0, 0, 240, 320);
    g.setColor(0xFFFF00);
    g.drawRect(x, y, w - 1, h - 1);
  }
}
