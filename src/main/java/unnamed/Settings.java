package unnamed;

/** The difficulty of the phone's play (0 easy, 1 middle, 2 hard), kept in the record store. */
public final class Settings {
  private Settings() { }

  public static int getDifficulty() {
    String s = Text.read(0);
    // An empty record means no level was ever saved, or reading it failed; both count as easy.
    return s.length() == 0 ? 0 : Integer.parseInt(s);
  }

  public static void setDifficulty(int level) {
    Text.write(0, String.valueOf(level));
  }
}
