package unnamed;

/** Returns from a finished game between two phones to the main menu. */
public final class MainMenu {
  private MainMenu() { }

  public static void show() {
    // Postponing is turned off and any Bluetooth link is dropped before the menu shows.
    GameMain.postponeAllowed = false;
    if (GameMain.btConnection != null)
      GameMain.btConnection.disconnect();
    GameMain.getInstance().showMainMenu();
  }
}
