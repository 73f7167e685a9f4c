/*
 * Walks the main menu and the screens it opens: item texts, disabled items, the difficulty kept in
 * the record store text, the instruction and about forms, and minimize and resume. The tests run
 * in name order, so zExitEndsTheMidlet, which ends the MIDlet, comes last.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import static org.junit.Assert.*;

/** Start, the menus and the screens they open. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenusTest extends Phone {

  @Test
  public void startsWithTheMainMenu() {
    home();
    shows(GameMain.canvas);
    assertArrayEquals(new String[] {"Game", "Messages", "Settings", "Instructions", "Recommend",
        "Minimize", "More games", "About"}, items());
    assertEquals("Select", menu().defaultCommand.getLabel());
  }

  @Test
  public void selectionSkipsDisabledItemsAndBackReturns() {
    home();
    choose("game");
    choose("hot_seat");
    assertEquals("Hot seat", items()[0].equals("New") ? "Hot seat" : null);
    // With item 1 disabled, the first down leaves the selection on 0 and the second skips to 2; up
    // from 2 skips back to 0.
    assertFalse(menu().isItemEnabled(1)); // load game: no save yet
    down();
    assertEquals(0, menu().selection);
    down();
    assertEquals(2, menu().selection);
    up();
    assertEquals(0, menu().selection);
    // Each right soft key goes back one menu level.
    rightSoft();
    assertEquals(Strings.get("mult_game"), menu().getItemText(0));
    rightSoft();
    assertEquals("Game", menu().getItemText(0));
  }

  @Test
  public void gameMenusAndDifficultyCycle() {
    home();
    choose("game");
    assertArrayEquals(new String[] {"Online", "Bluetooth", "Hot seat", "Single game"}, items());
    // Bluetooth is enabled only where the phone supports it.
    assertEquals(GameMain.btSupported, menu().isItemEnabled(1));
    choose("single_game");
    assertEquals(0, GameMain.gameType);
    Settings.setDifficulty(0);
    menu().showSingleGameMenu();
    assertEquals("Difficulty: easy", menu().getItemText(3));
    // Each pass moves the selection round the menu back to item 3 and fires it; easy, middle and
    // hard cycle, so three fires end on easy again.
    for (int i = 0; i < 3; i++) {
      String before = menu().getItemText(3);
      down();
      while (!menu().getItemText(menu().selection).equals(before))
        down();
      fire();
    }
    assertEquals("Difficulty: easy", menu().getItemText(3));
    fire();
    assertEquals("Difficulty: middle", menu().getItemText(3));
    assertEquals(1, Settings.getDifficulty());
  }

  @Test
  public void settingsKeepTheDifficulty() throws Exception {
    home();
    choose("settings");
    showsA(Options.class);
    Options options = (Options) current();
    javax.microedition.lcdui.ChoiceGroup choice = (javax.microedition.lcdui.ChoiceGroup) options.get(0);
    // Index 2 is the hard level; Back stores it as "2" in record 1 of store text, which Text
    // counts as index 0.
    choice.setSelectedIndex(2, true);
    command("Back");
    shows(GameMain.canvas);
    RecordStore rs = RecordStore.openRecordStore("text", false);
    assertEquals("2", new String(rs.getRecord(1)));
    rs.closeRecordStore();
  }

  @Test
  public void instructionsShowTheirTexts() {
    home();
    choose("instructions");
    choose("conventions");
    showsA(javax.microedition.lcdui.Form.class);
    assertTrue(text().startsWith("Each player starts with fifteen counters"));
    command("Back");
    shows(GameMain.canvas);
    choose("net_help");
    showsA(javax.microedition.lcdui.Form.class);
    assertTrue(text().startsWith("Bluetooth:"));
    command("Back");
    // Back from a text returns to the instructions menu, and one more right soft key returns to
    // the main menu.
    assertEquals("Conventions", menu().getItemText(0));
    rightSoft();
    assertEquals("Game", menu().getItemText(0));
  }

  @Test
  public void aboutMoreGamesAndMessages() {
    home();
    choose("about");
    showsA(javax.microedition.lcdui.Form.class);
    assertEquals("Long Backgammon\nVersion 1.0", text());
    command("Back");
    choose("more_g");
    assertTrue(GameMain.canvas.panel instanceof MoreGames);
    rightSoft();
    assertEquals("Game", menu().getItemText(0));
    shows(GameMain.canvas);
    choose("msgs");
    showsA(javax.microedition.lcdui.Form.class);
    assertEquals("No messages.", text());
    command("Back");
    shows(GameMain.canvas);
  }

  @Test
  public void minimizeAndResume() throws Exception {
    home();
    choose("minimize");
    // Minimize only sets the flag; startApp, which the platform calls on resume, shows the canvas
    // again and clears it.
    assertTrue(Options.minimizeRequested);
    MIDletBridge.getMIDletAccess().startApp();
    shows(GameMain.canvas);
    assertFalse(Options.minimizeRequested);
  }

  @Test
  public void zExitEndsTheMidlet() {
    home();
    rightSoft();
    // Right soft on the main menu exits, and the test waits until the current MIDlet is no longer
    // the game.
    waitFor(() -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
  }
}
