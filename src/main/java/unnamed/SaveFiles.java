/*
 * Turns the running game's static state on GameMain and BackgammonBoard into one byte record and
 * back. That record is the only one in a record store per game type, and bytes are also encoded as
 * hex text for the server. record and restore must handle the same fields in the same order, since
 * the format carries no tags.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * The saved game of each game type, a record store each: sg_s.db single game, sg_hs.db hot seat,
 * sg_bt.db Bluetooth. A save keeps the whole game: counters, dice and their states, cubes, the
 * turn's moves, whose turn, phase, doubling cube, names and game type.
 */
public final class SaveFiles {
  private SaveFiles() { }

  /**
   * Opening without create throws RecordStoreNotFoundException for a missing store. Other failures
   * are logged and also count as absent.
   */
  public static boolean exists(String store) {
    try {
      RecordStore.openRecordStore(store, false).closeRecordStore();
      return true;
    } catch (RecordStoreNotFoundException e) {
      return false;
    } catch (Exception e) {
      Log.error("exists " + store + ": " + e);
      return false;
    }
  }

  /**
   * Types 0 and 2 have their own stores; every other type shares the Bluetooth one.
   */
  public static String storeName(int gameType) {
    return gameType == 0 ? "sg_s.db" : gameType == 2 ? "sg_hs.db" : "sg_bt.db";
  }

  /**
   * The first save adds the record and later saves overwrite record id 1, so each store holds a
   * single game. The store is closed even if writing fails.
   */
  public static void save(String store) throws Exception {
    byte[] data = record();
    RecordStore rs = RecordStore.openRecordStore(store, true);
    try {
      if (rs.getNumRecords() == 0)
        rs.addRecord(data, 0, data.length);
      else
        rs.setRecord(1, data, 0, data.length);
    } finally {
      rs.closeRecordStore();
    }
  }

  /** The running game as bytes. */
  public static byte[] record() throws Exception {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    out.writeByte(GameMain.gameType);
    out.writeByte(GameMain.currentPlayer);
    out.writeByte(GameMain.getPhase());
    out.writeByte(GameMain.cubeValue);
    out.writeByte(GameMain.cubeOwner);
    out.writeByte(GameMain.localColor);
    out.writeBoolean(GameMain.allHome);
    out.writeBoolean(BackgammonBoard.forcedEnd);
    out.write(BackgammonBoard.pointStacks);
    out.write(BackgammonBoard.diceValues);
    out.write(BackgammonBoard.diceStates);
    for (int i = 26; i <= 28; i++)
      out.writeByte(BackgammonBoard.getCubeState(i));
    out.writeByte(BackgammonBoard.diceUses);
    out.writeByte(BackgammonBoard.moveIndex);
    out.writeByte(BackgammonBoard.moveCount);
    // The move buffer's size varies, so its length goes first as a short for restore to size the
    // new array.
    out.writeShort(GameMain.moveBuffer.length);
    out.write(GameMain.moveBuffer);
    out.writeUTF(BackgammonBoard.whiteName);
    out.writeUTF(BackgammonBoard.blackName);
    return bytes.toByteArray();
  }

  /** The saved game's bytes. */
  public static byte[] read(String store) throws Exception {
    RecordStore rs = RecordStore.openRecordStore(store, false);
    try {
      return rs.getRecord(1);
    } finally {
      rs.closeRecordStore();
    }
  }

  /** Restores a game from its bytes onto the board. */
  public static void restore(byte[] data) throws Exception {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
    GameMain.gameType = in.readByte();
    GameMain.currentPlayer = in.readByte();
    GameMain.setPhase(in.readByte());
    GameMain.cubeValue = in.readByte();
    GameMain.cubeOwner = in.readByte();
    GameMain.localColor = in.readByte();
    GameMain.allHome = in.readBoolean();
    BackgammonBoard.forcedEnd = in.readBoolean();
    // readFully fills the existing arrays, so their lengths must equal those at save time or every
    // field after them shifts.
    in.readFully(BackgammonBoard.pointStacks);
    in.readFully(BackgammonBoard.diceValues);
    in.readFully(BackgammonBoard.diceStates);
    for (int i = 26; i <= 28; i++)
      BackgammonBoard.setCubeState(i, in.readByte());
    BackgammonBoard.diceUses = in.readByte();
    BackgammonBoard.moveIndex = in.readByte();
    BackgammonBoard.moveCount = in.readByte();
    GameMain.moveBuffer = new byte[in.readShort()];
    in.readFully(GameMain.moveBuffer);
    BackgammonBoard.whiteName = in.readUTF();
    BackgammonBoard.blackName = in.readUTF();
  }

  /** Bytes as hexadecimal digits, for the game server's text lines. */
  public static String hex(byte[] data) {
    StringBuffer sb = new StringBuffer();
    // ORing with 0x100 forces three hex digits and the first is dropped, so each byte gives
    // exactly two: 0x0A becomes 10a, then 0a.
    for (int i = 0; i < data.length; i++)
      sb.append(Integer.toHexString((data[i] & 0xFF) | 0x100).substring(1));
    return sb.toString();
  }

  public static byte[] unhex(String s) {
    byte[] data = new byte[s.length() / 2];
    // Reads two characters per byte in base 16, so ff gives 255, stored as byte -1. An odd last
    // character is left out.
    for (int i = 0; i < data.length; i++)
      data[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
    return data;
  }
}
