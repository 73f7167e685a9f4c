/*
 * Stand-in for the online game server (not rebuilt): a plain Java SE server, started by hand on
 * this machine, that keeps players by name, pairs two players asking for a new game, keeps
 * invitations, relays the game messages of a pair, keeps postponed games, results and messages
 * in memory, telling a connected player of each new message (NEWMSG). One text line a request or
 * answer; see Session for the client's side.
 *
 *   java -cp target/game-stubs.jar stubserver.GameServer [port]      (port 7700 by default)
 */
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServer implements Runnable {
  private final ServerSocket server;
  private final Map<String, Player> players = new HashMap<>();
  /** Postponed games by "white|black": the record of the game. */
  private final Map<String, String> postponed = new HashMap<>();

  static class Player {
    String name;
    PrintWriter out;
    boolean online;
    /** NEW, INVITE name, ACCEPT name or RESUME name while this player waits for a game. */
    String waiting;
    Player opponent;
    /** This player plays White in the running game. */
    boolean white;
    int played, won;
    final List<String> invitations = new ArrayList<>();
    final List<String> messages = new ArrayList<>();
  }

  public GameServer(int port) throws IOException {
    server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public int port() {
    return server.getLocalPort();
  }

  public static void main(String[] args) throws IOException {
    GameServer s = new GameServer(args.length > 0 ? Integer.parseInt(args[0]) : 7700);
    System.out.println("game server on port " + s.port());
    s.run();
  }

  public void run() {
    while (!server.isClosed()) {
      try {
        final Socket socket = server.accept();
        new Thread(() -> serve(socket)).start();
      } catch (IOException e) {
        return;
      }
    }
  }

  public void close() throws IOException {
    server.close();
  }

  private void serve(Socket socket) {
    Player me = null;
    try (Socket s = socket) {
      BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
      PrintWriter out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "UTF-8"), true);
      for (String line; (line = in.readLine()) != null; ) {
        int space = line.indexOf(' ');
        String cmd = space < 0 ? line : line.substring(0, space);
        String arg = space < 0 ? "" : line.substring(space + 1);
        synchronized (this) {
          if (cmd.equals("HELLO")) {
            me = player(arg);
            me.out = out;
            me.online = true;
          } else if (me != null) {
            handle(me, cmd, arg);
          }
        }
      }
    } catch (IOException e) {
      // the phone went away
    }
    synchronized (this) {
      if (me != null) {
        me.online = false;
        me.waiting = null;
      }
    }
  }

  private Player player(String name) {
    Player p = players.get(name);
    if (p == null) {
      p = new Player();
      p.name = name;
      players.put(name, p);
    }
    return p;
  }

  private static String join(List<String> items) {
    return String.join("|", items);
  }

  private void handle(Player me, String cmd, String arg) {
    switch (cmd) {
      case "NEW":
        for (Player p : players.values()) {
          if (p != me && p.online && "NEW".equals(p.waiting)) {
            start(p, me, 3, null);
            return;
          }
        }
        wait(me, "NEW");
        break;
      case "CANCEL":
        me.waiting = null;
        break;
      case "INVITES":
        me.out.println("INVITES " + join(me.invitations));
        break;
      case "NAMES": {
        List<String> names = new ArrayList<>();
        for (Player p : players.values())
          if (p != me)
            names.add((p.online ? "*" : "-") + p.name);
        me.out.println("NAMES " + join(names));
        break;
      }
      case "INVITE": {
        Player other = player(arg);
        if (!other.invitations.contains(me.name))
          other.invitations.add(me.name);
        message(other, me.name + " invited you to a game.");
        wait(me, "INVITE " + arg);
        break;
      }
      case "ACCEPT": {
        Player inviter = players.get(arg);
        if (inviter != null && inviter.online && ("INVITE " + me.name).equals(inviter.waiting)) {
          me.invitations.remove(arg);
          start(inviter, me, 2, null);
        } else {
          me.out.println("ERR " + arg + " is not waiting for you.");
        }
        break;
      }
      case "SAVED": {
        List<String> names = new ArrayList<>();
        for (String pair : postponed.keySet()) {
          String[] wb = pair.split("\\|");
          if (wb[0].equals(me.name))
            names.add(wb[1]);
          else if (wb[1].equals(me.name))
            names.add(wb[0]);
        }
        me.out.println("SAVED " + join(names));
        break;
      }
      case "RESUME": {
        Player other = players.get(arg);
        String pair = postponed.containsKey(me.name + "|" + arg) ? me.name + "|" + arg : arg + "|" + me.name;
        if (!postponed.containsKey(pair)) {
          me.out.println("ERR No saved game with " + arg + ".");
        } else if (other != null && other.online && ("RESUME " + me.name).equals(other.waiting)) {
          String record = postponed.remove(pair);
          Player white = pair.startsWith(me.name + "|") ? me : other;
          start(white, white == me ? other : me, 1, record);
        } else {
          wait(me, "RESUME " + arg);
        }
        break;
      }
      case "GAME":
        if (me.opponent != null)
          me.opponent.out.println("GAME " + arg);
        break;
      case "POSTPONE":
        if (me.opponent != null) {
          Player white = me.white ? me : me.opponent;
          postponed.put(white.name + "|" + white.opponent.name, arg);
          me.opponent.out.println("POSTPONED");
          me.opponent.opponent = null;
          me.opponent = null;
        }
        break;
      case "RESULT":
        if (me.opponent != null) {
          Player white = me.white ? me : me.opponent;
          Player black = white.opponent;
          Player winner = arg.equals("0") ? white : black;
          for (Player p : new Player[] {white, black}) {
            p.played++;
            if (p == winner)
              p.won++;
            message(p, "Game " + white.name + " - " + black.name + ": " + winner.name + " won.");
            p.opponent = null;
          }
        }
        break;
      case "STATS":
        me.out.println("STATS Games played: " + me.played + "|Games won: " + me.won);
        break;
      case "MSGS":
        me.out.println("MSGS " + join(me.messages));
        break;
      default:
        me.out.println("ERR unknown request " + cmd);
    }
  }

  /** Keeps a message for the player and tells the player's phone of it while it is connected. */
  private static void message(Player p, String text) {
    p.messages.add(text);
    if (p.online)
      p.out.println("NEWMSG");
  }

  private void wait(Player me, String what) {
    me.waiting = what;
    me.out.println("WAIT");
  }

  /** Pairs two players: White gets colour 0, Black colour 1; a resumed game gets its record. */
  private void start(Player white, Player black, int mark, String record) {
    white.waiting = black.waiting = null;
    white.opponent = black;
    black.opponent = white;
    white.white = true;
    black.white = false;
    for (Player p : new Player[] {white, black}) {
      p.out.println("START " + (p == white ? 0 : 1) + " " + mark + " " + white.name + " " + black.name);
      if (record != null)
        p.out.println("STATE " + record);
    }
  }
}
