package unnamed;

/**
 * Carries out the game's commands and the messages that come through the connections:
 * 1 exit, 2 finish (or postpone online), 4 and 6 give up, 16 a Bluetooth peer was joined,
 * 27 opening roll, 28 roll, 13 moves, 9 cube offered, 11 cube accepted, 12 cube declined,
 * 17 a saved Bluetooth game goes on.
 */
public final class Dispatcher {
  private Dispatcher() { }

  /**
   * data is null for a command made on this phone, else the message bytes with the code first.
   */
  public static void dispatch(int code, byte[] data) {
    switch (code) {
      case 1:
        GameMain.getInstance().stop();
        GameMain.getInstance().midlet.notifyDestroyed();
        return;
      case 2:
        if (GameMain.gameType == 4) {
          try {
            // Online the game is saved on the server as a hex record; the game is finished here
            // whether or not that request worked.
            Session.server.request("POSTPONE " + SaveFiles.hex(SaveFiles.record()));
          } catch (Exception e) {
            Log.error("postpone: " + e);
          }
          GameMain.getInstance().finishGame();
        } else if (data == null)
          GameMain.activeConnection.send(new byte[] {2}); // the other phone ends it too
        else
          GameMain.getInstance().finishGame();
        return;
      case 4:
      case 6:
        if (data == null) // this player gives up: the other wins, on both phones
          GameMain.activeConnection.send(new byte[] {(byte) code, (byte) GameMain.localColor});
        else
          GameMain.endGame((byte) (1 - data[1]), true);
        return;
      case 16:
        if (data != null)
          GameMain.getInstance().startBluetoothGame(new String(data, 1, data.length - 1));
        else if (GameMain.btConnection.getState() == 7)
          GameMain.btConnection.transmit(GameMain.btConnection.nameMessage());
        return;
      case 17: // a saved game goes on: the colour of this phone, then the game
        // Bytes 0 and 1 are the code and the colour, so the record starts at byte 2.
        byte[] record = new byte[data.length - 2];
        System.arraycopy(data, 2, record, 0, record.length);
        GameMain.getInstance().resumeGame(record, data[1]);
        return;
      case 27:
        showRoll(data);
        // The higher die moves first: White when data[1] is higher, Black otherwise, ties
        // included.
        GameMain.currentPlayer = (byte) (data[1] > data[2] ? 0 : 1);
        GameMain.startRollPhase();
        return;
      case 28:
        showRoll(data);
        GameMain.startMoves();
        return;
      case 13:
        GameMain.moveBuffer = data;
        GameMain.replay();
        return;
      case 9:
        // The cube question is asked on this phone in hot seat, or when the offer came from the
        // other player.
        if (GameMain.gameType == 2 || !GameMain.isLocalTurn())
          ScreenManager.askCube();
        return;
      case 11:
        GameMain.cubeValue++;
        // The cube goes to the player who took it, not to the mover who offered it.
        GameMain.cubeOwner = 1 - GameMain.currentPlayer;
        GameMain.startRollPhase();
        return;
      case 12:
        // A declined cube: the mover, who offered it, wins.
        GameMain.endGame(GameMain.currentPlayer, true);
        return;
      default:
        Log.print("dispatch: unknown code " + code);
    }
  }

  /** The dice roll for a moment, then show the rolled values. */
  private static void showRoll(byte[] data) {
    // Six frames 80 ms apart, about half a second, on the caller's thread.
    for (int i = 0; i < 6; i++) {
      BackgammonBoard.markDiceDirty();
      try {
        Thread.sleep(80);
      } catch (InterruptedException e) {
      }
    }
    BackgammonBoard.diceValues[0] = data[1];
    BackgammonBoard.diceValues[1] = data[2];
    BackgammonBoard.setDieState(-1, (byte) 0);
    BackgammonBoard.markDiceDirty();
  }
}
