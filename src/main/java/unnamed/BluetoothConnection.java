package unnamed;

/** A game between two phones over Bluetooth (JSR-82). */
public final class BluetoothConnection extends Session {
  private final GameMain controller;

  public BluetoothConnection(GameMain controller) {
    this.controller = controller;
    connectionState = 2;
  }

  public void connect(String address, int port) {
  }

  public void disconnect() {
    connectionState = 0;
  }
}
