package unnamed;

/** A mutable pair of numbers: a screen position, or a move from one point to another. */
public final class Coord {
  public int x;
  public int y;

  /**
   * A new object on each call, so callers may change its fields.
   */
  public static Coord of(int x, int y) {
    Coord c = new Coord();
    c.x = x;
    c.y = y;
    return c;
  }
}
