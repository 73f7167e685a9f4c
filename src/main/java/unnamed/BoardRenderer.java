package unnamed;

/** Marks the classes that draw the game's screens: the menus, the board screen and the board. */
public interface BoardRenderer {
}
