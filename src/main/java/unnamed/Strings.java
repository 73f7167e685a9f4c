/*
 * Looks up the game's texts by key. The first call fills a shared table from the UTF-8 resource
 * /strings.txt, one key=value pair a line, with both sides trimmed and each | turned into a line
 * break. A key with no entry comes back unchanged.
 */
package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

/** The texts of the game, read once from the key=value lines of /strings.txt. */
public final class Strings {
  private static Hashtable table = null;

  private Strings() { }

  public static synchronized String get(String key) {
    if (table == null) {
      table = new Hashtable();
      try {
        InputStream in = Strings.class.getResourceAsStream("/strings.txt");
        InputStreamReader reader = new InputStreamReader(in, "UTF-8");
        StringBuffer line = new StringBuffer();
        int c;
        do {
          c = reader.read();
          // End of input also closes a line, so a last line without a newline is still stored.
          if (c == '\n' || c == -1) {
            String s = line.toString();
            int eq = s.indexOf('=');
            // A line with no '=' or one that starts with '=' (eq 0) is skipped.
            if (eq > 0)
              table.put(s.substring(0, eq).trim(), s.substring(eq + 1).trim().replace('|', '\n'));
            line.setLength(0);
          } else if (c != '\r') {
            line.append((char) c);
          }
        } while (c != -1);
        reader.close();
      } catch (Exception e) {
        Log.error("Can't read strings: " + e);
      }
    }
    String value = (String) table.get(key);
    return value == null ? key : value;
  }
}
