package unnamed;

/** Layout arithmetic of the screens. */
public final class Layout {
  private Layout() { }

  /** Offset that centres something of the given size in a space of the given total size. */
  public static int centerOffset(int total, int size) {
    // Total 240 and size 100 give 70. A size above the total gives a negative offset.
    return (total - size) / 2;
  }
}
