/*
 * Plays a Bluetooth game between this phone and a second one, driven by the strings passed to
 * other. The tests run in name order and build on each other: a creates a game on the other phone
 * and joins it here, b crosses a turn and then saves and finishes, and c loads that save on the
 * other phone and joins it again.
 */
package unnamed;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** A game between this phone and a second one over the emulated Bluetooth air. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BluetoothTest extends TwoPhones {

  @BeforeClass
  public static void air() throws Exception {
    // The emulated Bluetooth server and the emulator stack are set up before the other phone
    // starts.
    com.intel.bluetooth.emu.EmuServer.main(new String[0]);
    System.setProperty("bluecove.stack", "emulator");
    startOther();
  }

  @Test
  public void aJoinsTheGameTheOtherCreated() throws Exception {
    other("name BOB");
    other("choose game");
    other("choose bt");
    assertEquals("Form", other("choose create_game")[6]);
    Text.write(2, "ann");
    home();
    choose("game");
    choose("bt");
    waitFor(() -> GameMain.canvas.panel instanceof GameMenu && "Create game".equals(menu().getItemText(0)));
    choose("join_game");
    // The search counts as done once Create game is back as the last item; the 30 s allow for slow
    // discovery.
    waitFor(() -> menu().size() > 1 && menu().getItemText(menu().size() - 1).equals("Create game"), 30000);
    down();
    fire();
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen && GameMain.getPhase() == 7);
    assertEquals("BOB", BackgammonBoard.whiteName);
    assertEquals("ANN", BackgammonBoard.blackName);
    // The joining phone plays black (colour 1), and the stored name ann shows upper-cased.
    assertEquals(1, GameMain.localColor);
    assertEquals(7, GameMain.activeConnection.getState());
    String[] them = other("waitphase 7");
    assertEquals("BOB", them[3]);
    assertEquals("ANN", them[4]);
  }

  @Test
  public void bMovesCrossOver() throws Exception {
    crossATurn();
    other("soft 1");
    other("choose save_game");
    rightSoft();
    choose("finish");
    // Finishing here must bring the other phone back to phase 0 and this connection to state 0.
    assertEquals("GameMain", other("waitphase 0")[6]);
    assertEquals(0, GameMain.activeConnection.getState());
  }

  @Test
  public void cASavedGameGoesOnWhenAPhoneJoins() throws Exception {
    other("choose game");
    other("choose bt");
    // Index 5 of the other phone's answer is its board as Arrays.toString prints it, so the joined
    // game must carry the saved position.
    String saved = other("choose load_game")[5];
    home();
    choose("game");
    choose("bt");
    choose("join_game");
    waitFor(() -> menu().size() > 1 && menu().getItemText(menu().size() - 1).equals("Create game"), 30000);
    down();
    fire();
    waitFor(() -> GameMain.canvas.panel instanceof GameScreen && GameMain.getPhase() == 10);
    assertEquals(saved, Arrays.toString(BackgammonBoard.pointStacks));
    assertEquals(1, GameMain.localColor);
    assertEquals("0", other("waitphase 10")[2]);
    assertEquals(7, other("soft 0").length); // a running game: the left soft key shows no menu
  }
}
