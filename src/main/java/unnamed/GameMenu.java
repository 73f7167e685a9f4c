/*
 * Runs every menu screen through one list, switching between menus by rebuilding its contents in
 * place. Each show method follows the same sequence: it records the menu in the static menuState,
 * clears the items, sets the title, and appends localized items, disabling those that are
 * unavailable. It then calls layoutMenu, which sets the height and detaches the current commands,
 * and finally creates and attaches fresh back or exit and select commands. handleCommand reads
 * menuState and the selected item's text to choose an action, and goBack uses menuState to pick
 * the parent menu. Actions are passed on through the controller and through shared static fields
 * such as GameMain.gameType, GameMain.activeConnection and GameMain.pendingMode.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

public final class GameMenu extends MenuList implements BoardRenderer  {

    /** Connected game controller */
    private GameMain controller;

    /** Main menu is displayed. */
    private static final int MENU_MAIN = 1;

    /** Menu that is currently displayed. */
    public static int menuState = MENU_MAIN;

    /** Game menu is displayed. */
    private static final int MENU_GAME = 2;

    /** Single player menu is displayed. */
    private static final int MENU_SINGLEPLAYER = 3;

    /** Bluetooth menu is displayed. */
    private static final int MENU_BLUETOOTH = 4;

    /** Multiplayer menu is displayed. */
    private static final int MENU_MULTIPLAYER = 5;

    /** In-game (postpone) menu is displayed. */
    private static final int MENU_PAUSE = 6;

    /** Invitations menu is displayed. */
    private static final int MENU_INVITATIONS = 7;

    /** Name selection menu is displayed. */
    private static final int MENU_NAMES = 8;

    /** Hot seat menu is displayed. */
    private static final int MENU_HOTSEAT = 9;

    /** Act menu is displayed. */
    private static final int MENU_ACT = 10;

    /** Join game menu is displayed. */
    private static final int MENU_JOIN = 11;

    /** Instructions menu is displayed. */
    private static final int MENU_INSTRUCTIONS = 12;

    /** Back command */
    private Command backCommand;

    /** Select command */
    private Command selectCommand;

    /** Exit command */
    private Command exitCommand;

    /**
     * Constructs the menu.
     * @param controller game controller
     */
    public GameMenu(final GameMain controller) {
        super(null);
        this.controller = controller;
        // Builds the main menu during construction, so the list's contents match the initial value
        // of menuState from the start.
        showMainMenu();
    } // end of constructor

    /**
     * Displays the main menu.
     */
    public void showMainMenu() {
        // menuState is set before anything else, because handleCommand and goBack read it to
        // decide what a selection or the back command means.
        menuState = MENU_MAIN;
        clearItems();
        setTitle(Strings.get("menu"));
        setSelectedIndex(-1);
        appendItem(Strings.get("game"), null);
        appendItem(Strings.get("msgs"), null);
        appendItem(Strings.get("settings"), null);
        appendItem(Strings.get("instructions"), null);
        appendItem(Strings.get("recommend"), null);
        appendItem(Strings.get("minimize"), null);
        appendItem(Strings.get("more_g"), null);
        appendItem(Strings.get("about"), null);
        // layoutMenu must run before the command fields are reassigned below. It removes whatever
        // Command objects the fields still hold, so reassigning the fields first would leave the
        // previous menu's commands attached with no reference left to remove them.
        layoutMenu(100);
        // Only the main menu gets an exit command instead of back. The field keeps pointing at it
        // afterwards, and the next layoutMenu call detaches it when another menu is shown.
        exitCommand = new Command(Strings.get("exit"), Command.EXIT, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(exitCommand, 4);
        addCommand(selectCommand, 2);
    } // end of showMainMenu method

    /**
     * Displays the game menu.
     */
    private void showGameMenu() {
        menuState = MENU_GAME;
        clearItems();
        setTitle(Strings.get("game"));
        setSelectedIndex(-1);

        appendItem(Strings.get("mult_game"), null);
        appendItem(Strings.get("bt"), null);
        // The Bluetooth item is still appended when unsupported, so the items keep their
        // positions; it is disabled after being looked up by its text.
        if (!GameMain.btSupported) {
            disableItem(indexOfItem(Strings.get("bt")));
        }
        appendItem(Strings.get("hot_seat"), null);
        appendItem(Strings.get("single_game"), null);

        layoutMenu(140);
        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showGameMenu method

    /**
     * Displays the 'New/Load/Statistics' menu for
     * Offline Single Player Game.
     */
    public void showSingleGameMenu() {
        menuState = MENU_SINGLEPLAYER;
        clearItems();
        setTitle(Strings.get("single_game"));
        setSelectedIndex(-1);

        appendItem(Strings.get("new"), null);
        appendItem(Strings.get("load_game"), null);
        appendItem(Strings.get("stat"), null);
        // The fourth item's text is the current difficulty's name. handleCommand recognizes it by
        // comparing it with difficultyName of the stored setting, and cycleDifficulty rewrites it
        // in place.
        appendItem(difficultyName(Settings.getDifficulty()), null);
        // Load is offered only when the single-player save file exists; the hot seat and Bluetooth
        // menus check their own files in the same way.
        if (!SaveFiles.exists("sg_s.db")) {
            disableItem(indexOfItem(Strings.get("load_game")));
        }


        layoutMenu(150);

        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showSingleGameMenu method

    /**
     * Displays the 'New/Load/Statistics' menu for the hot seat game.
     */
    public void showHotSeatMenu() {
        menuState = MENU_HOTSEAT;

        clearItems();

        setTitle(Strings.get("hot_seat"));

        setSelectedIndex(-1);
        appendItem(Strings.get("new"), null);
        appendItem(Strings.get("load_game"), null);
        appendItem(Strings.get("stat"), null);
        if (!SaveFiles.exists("sg_hs.db")) {
            disableItem(indexOfItem(Strings.get("load_game")));
        }

        layoutMenu(150);

        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showHotSeatMenu method

    /** Opens a new Bluetooth connection and displays the menu allowing to
     *  create a Bluetooth game, join an existing game, and etc. */
    public void showBluetoothMenu() {
        menuState = MENU_BLUETOOTH;
        try {
            // An existing Bluetooth connection is disconnected only when its connectionState is 2;
            // in every case a new connection object replaces it.
            if (GameMain.btConnection != null && GameMain.btConnection.
                    connectionState == 2) {
                // close the connection
                GameMain.btConnection.disconnect();
            }
            // Clearing the field first means that if the constructor below throws, btConnection is
            // left null rather than holding the previous connection.
            GameMain.btConnection = null;
            GameMain.btConnection = new BluetoothConnection(controller);
            GameMain.activeConnection = GameMain.btConnection;
        } catch (Exception e) {
            // On any failure, the method shows the error, clears activeConnection and falls back
            // to the main menu. It returns before building items, and showMainMenu overwrites the
            // MENU_BLUETOOTH state set above.
            new Log(GameMain.getDisplay(), Strings.get("error"), Strings.get("bt_err"));
            GameMain.activeConnection = null;
            showMainMenu();
            controller.refresh();
            return;
        }

        clearItems();
        setTitle(Strings.get("bt"));
        setSelectedIndex(-1);

        appendItem(Strings.get("create_game"), null);
        appendItem(Strings.get("join_game"), null);
        appendItem(Strings.get("load_game"), null);
        appendItem(Strings.get("stat"), null);
        if (!SaveFiles.exists("sg_bt.db")) {
            disableItem(indexOfItem(Strings.get("load_game")));
        }
        layoutMenu(140);
        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showBluetoothMenu method

    /**
     * Displays the Multiplayer menu.
     */
    public void showMultiplayerMenu() {
        menuState = MENU_MULTIPLAYER;

        clearItems();

        setTitle(Strings.get("mult_game"));

        setSelectedIndex(-1);
        appendItem(Strings.get("new"), null);
        appendItem(Strings.get("invited_game"), null);
        appendItem(Strings.get("saved_game"), null);
        appendItem(Strings.get("msgs"), null);
        appendItem(Strings.get("settings"), null);
        appendItem(Strings.get("traffic"), null);
        appendItem(Strings.get("stat"), null);
        layoutMenu(110);

        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showMultiplayerMenu method

    /**
     * Displays the Act menu.
     */
    public void showActMenu() {
        menuState = MENU_ACT;
        clearItems();

        setTitle(Strings.get("act"));
        setSelectedIndex(-1);
        appendItem(Strings.get("give_up"), null);
        appendItem(Strings.get("give_up_g"), null);
        appendItem(Strings.get("recommend"), null);

        layoutMenu(150);

        // The two give-up items and the recommend item sit at index, index + 1 and index + 2
        // because of the order in which they were appended.
        int index = indexOfItem(Strings.get("give_up"));
        // This runs after layoutMenu, which enables item 0 (give_up). Running it before would let
        // layoutMenu re-enable an item disabled here.
        if (GameState.state == 3) {
            enableItem(index);
            enableItem(index + 1);
        } else {
            disableItem(index);
            disableItem(index + 1);
            // When the give-up items are disabled, the recommend item is enabled explicitly and
            // scrolling is reset to the top.
            setItemEnabled(index + 2, true);
            scrollOffset = 0;
        }

        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showActMenu method

    /**
     * Displays the game postponement menu.
     */
    public void showPostponeMenu() {
        menuState = MENU_PAUSE;
        setTitle("");
        clearItems();

        // activeConnection must be non-null here, because getState is called on it
        // unconditionally. In state 4 only postpone is offered; in any other state, finish is
        // offered.
        if (GameMain.activeConnection.getState() == 4) {
            appendItem(Strings.get("postpone"), null);
        } else {
            appendItem(Strings.get("finish"), null);
            // Save is left out only when the connection state is 7 and the phase is 2 at the same
            // time.
            if (!(GameMain.activeConnection.getState() == 7
                    && GameMain.getPhase() == 2)) {
                appendItem(Strings.get("save_game"), null);
            }
        }

        appendItem(Strings.get("minimize"), null);
        appendItem(Strings.get("settings"), null);
        appendItem(Strings.get("instructions"), null);
        appendItem(Strings.get("stat"), null);
        // The Act item, and in connection state 4 the traffic item, appear only for gameType 4,
        // which is the value set when the multiplayer game is chosen.
        if (GameMain.gameType == 4) {
            appendItem(Strings.get("act"), null);
            if (GameMain.activeConnection.getState() == 4) {
                appendItem(Strings.get("traffic"), null);
            }
        }

        layoutMenu(105);
        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showPostponeMenu method

    /**
     * Displays the instructions menu.
     */
    private void showInstructionsMenu() {
        menuState = MENU_INSTRUCTIONS;
        clearItems();
        setTitle(Strings.get("instructions"));
        setSelectedIndex(-1);
        appendItem(Strings.get("conventions"), null);
        appendItem(Strings.get("net_help"), null);

        layoutMenu(160);

        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showInstructionsMenu method

    /**
     * Shows the given devices as separate menu items.
     * <p>
     * A 'create game' item is added when fewer than ten devices are listed.
     *
     * @param devices list of devices to show in the menu
     */
    public void showJoinList(String[] devices) {
        menuState = MENU_JOIN;
        clearItems();
        setTitle(Strings.get("join_game"));
        setSelectedIndex(-1);
        // Device strings are appended without an icon argument. handleCommand later takes the text
        // before the first space as the device address.
        for (int i = 0; i < devices.length; ++i) {
            appendItem(devices[i]);
        }
        // With ten or more devices, no create item is added. With fewer, it is added, for example
        // three devices plus create gives four items and a height of 140.
        if (devices.length < 10) {
            appendItem(Strings.get("create_game"), null);
        }
        // The height is computed only after all items are appended, since visibleItems depends on
        // the current size.
        layoutMenu(visibleItems());
        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showJoinList method

    /**
     * Displays the User Invitations Menu.
     * <p>
     * If the given parameter is <code>null</code>,
     * only the create and join items are shown.
     * @param invitations user invitations
     */
    public void showInvitationList(final String[] invitations) {
        menuState = MENU_INVITATIONS;
        clearItems();
        setTitle("");
        // A null array simply adds no entries. The create and join items always end up as the last
        // two, and handleCommand selects them by position. For example, three invitations give
        // items 0–2, create at 3, join at 4, and a height of 130.
        if (invitations != null) {
            for (int i = 0; i < invitations.length; ++i) {
                appendItem(invitations[i]);
            }
        }
        appendItem(Strings.get("inv_create"), null);
        appendItem(Strings.get("inv_join"), null);
        layoutMenu(visibleItems());
        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showInvitationList method

    /**
     * Displays the Person names Menu.
     * <p>
     * If the given parameter is <code>null</code>,
     * only the 'enter name' item is shown.
     * @param names names to list
     */
    public void showNameEntry(final String[] names) {
        menuState = MENU_NAMES;
        clearItems();
        setTitle("");
        // The enter-name item is always last. handleCommand treats the last position specially and
        // passes every other entry's text, minus its first character, to Text.setName.
        if (names != null) {
            for (int i = 0; i < names.length; ++i) {
                appendItem(names[i]);
            }
        }
        appendItem(Strings.get("enter_name"), null);
        layoutMenu(visibleItems());
        backCommand = new Command(Strings.get("back"),
                Command.BACK, 1);
        selectCommand = new Command(Strings.get("select"),
                Command.SCREEN, 2);
        addCommand(backCommand, 1);
        addCommand(selectCommand, 2);
    } // end of showNameEntry method

    /**
     * Returns the difficulty name.
     * @param difficulty difficulty level as an integer
     * @return difficulty level corresponding to keys defined in the resource file
     */
    private static String difficultyName(final int difficulty) {
        // 0 maps to easy and 1 to middle; any other value, including negative ones, maps to hard.
        return (difficulty == 0) ? Strings.get("easy")
                : (difficulty == 1) ? Strings.get("middle") : Strings.get("hard");
    } // end of difficultyName method

    /** Changes difficulty level. */
    private void cycleDifficulty() {
        int diffLevel = Settings.getDifficulty();
        // The level cycles through 0, 1, 2 and back to 0; for example, 2 becomes (2 + 1) % 3 = 0.
        int newLevel = (diffLevel + 1) % 3;
        Settings.setDifficulty(newLevel);

        // The item is located by the old level's name, so the name must be computed from diffLevel
        // before the setting changes.
        replaceItem(indexOfItem(difficultyName(diffLevel)),
                difficultyName(newLevel), null);
    } // end of cycleDifficulty method

    /**
     * Sets the menu height according to the passed parameter
     * and removes the current commands.
     * @param height new menu height
     */
    private void layoutMenu(final int height) {
        // Item 0 is always enabled here, so any menu that wants its first item disabled must
        // disable it after calling layoutMenu.
        final int topItem = 0;

        setHeight(height);
        setItemEnabled(topItem, true);

        // All three command fields are detached, whichever menu is current, so the show method
        // that follows starts with none of this class's commands attached.
        removeCommand(backCommand);
        removeCommand(exitCommand);
        removeCommand(selectCommand);
    } // end of layoutMenu method

    /**
     * Handles back option.
     */
    private void goBack() {
        switch (menuState) {
            case MENU_BLUETOOTH:
            case MENU_HOTSEAT:
            case MENU_SINGLEPLAYER:
            case MENU_MULTIPLAYER:
                showGameMenu();
                break;
            case MENU_JOIN:
            case MENU_NAMES:
            case MENU_INVITATIONS:
                showMultiplayerMenu();
                break;
            case MENU_GAME:
                showMainMenu();
                break;
            case MENU_PAUSE:
                // Returning to the board exits early and skips the refresh that the other branches
                // get.
                controller.showBoard();
                return;
            case MENU_ACT:
                showPostponeMenu();
                break;
            case MENU_INSTRUCTIONS:
                // From instructions, back leads to the postpone menu when GameMain.postponeAllowed
                // is set, and to the main menu otherwise.
                if (GameMain.postponeAllowed) {
                    showPostponeMenu();
                } else {
                    showMainMenu();
                }
                break;
            // In the main menu there is no parent, so back only refreshes.
            default:
                break;
        }
        controller.refresh();
    } // end of goBack method

    /**
     * Returns the menu height for the current number of items.
     * @return menu height
     */
    private int visibleItems() {

        // Fewer items get a taller height. Sizes 0, 1 and 7 or more all fall to 100; for example,
        // five items give 130.
        switch (size()) {
            case 2:
                return 160;
            case 3:
                return 150;
            case 4:
                return 140;
            case 5:
                return 130;
            case 6:
                return 110;
            default:
                return 100;
        }
    } // end of visibleItems method

    /**
     * Handles user actions according to the pressed menu item.
     * @param command pressed command
     */
    public void handleCommand(final Command command) {
        // A selection arrives either as the list's implicit select command or as the inherited
        // defaultCommand, and both are handled the same way.
        if ((command == List.SELECT_COMMAND) || (command == defaultCommand)) {
            final String item = getItemText(selection);
            // Invitation and name entries are arbitrary strings, so these menus are dispatched by
            // position and return early, never reaching the text comparisons below.
            if ((menuState == MENU_INVITATIONS)
                    || (menuState == MENU_NAMES)) {
                int selectedItem = selection;
                int itemCount = size();
                // The last position calls joinInvitation in both menus, including the enter-name
                // item in the names menu.
                if (selectedItem == itemCount - 1) {
                    controller.joinInvitation();
                    return;
                } else {
                    switch (menuState) {
                        case MENU_INVITATIONS:
                            if (selectedItem == itemCount - 2) {
                                controller.createInvitation();
                                return;
                            } else {
                                // An invitation entry's full text becomes the name before screen 5
                                // is shown.
                                Text.setName(item);
                                controller.showScreen(5);
                                return;
                            }
                        case MENU_NAMES:
                            // skip the first character of the item
                            Text.setName(item.substring(1,
                                    item.length()));
                            controller.showScreen(6);
                            return;
                        default:
                            break;
                    }
                }
            }
            if (menuState == MENU_JOIN) {
                // In the join menu, create opens screen 4, whereas the same label chosen from the
                // Bluetooth menu reaches screen 7 further down.
                if (item.equals(Strings.get("create_game"))) {
                    controller.showScreen(4);
                    return;
                } else {
                    // join the device whose address starts the item
                    String address = item.substring(0, item.indexOf(" "));
                    GameState.connect(address, BluetoothConnection.SERVICE);
                    Dispatcher.dispatch(16, null);
                }
            }
            // The first matching label wins. A given label triggers the same action in every menu,
            // except settings and statistics, which also check menuState.
            if (item.equals(Strings.get("mult_game"))) {
                GameMain.gameType = 4;
                controller.openMenu(4);
            } else if (item.equals(Strings.get("game"))) {
                showGameMenu();
                controller.refresh();
            } else if (item.equals(Strings.get("create_game"))) {
                controller.showScreen(7);
            } else if (item.equals(Strings.get("join_game"))) {
                // Joining from the Bluetooth menu sends a single-byte message with the value 10
                // over the active connection.
                byte[] joinCommand = new byte[1];
                joinCommand[0] = 10;
                GameMain.activeConnection.send(joinCommand);
            } else if (item.equals(Strings.get("invited_game"))) {
                // sessionMode and pendingMode are both set before startSession is called. Invited
                // games use 1 and 2, saved games 2 and 3, a new multiplayer game 0 and 1, and
                // multiplayer statistics set pendingMode to 5.
                Session.sessionMode = 1;
                GameMain.pendingMode = 2;
                controller.startSession();
            } else if (item.equals(Strings.get("saved_game"))) {
                Session.sessionMode = 2;
                GameMain.pendingMode = 3;
                controller.startSession();
            } else if (item.equals(Strings.get("msgs"))) {
                MessageScreen.show();
            } else if (item.equals(Strings.get("finish")) || item.equals(Strings.get("postpone"))) {
                // In phase 2, or in phase 3 or 4 of a single-player game (gameType 0), the f_move
                // flag is set and the board is shown. Otherwise, dispatch 2 is sent. The save
                // branch below tests the same condition but falls back to loadGame(1).
                if ((GameMain.getPhase() == 3
                        || GameMain.getPhase() == 4)
                        && (GameMain.gameType == 0)) {
                    // The flag key is itself obtained through Strings.get rather than being a
                    // fixed literal.
                    Flags.setFlag(Strings.get("f_move"), true);
                    controller.showBoard();
                } else if (GameMain.getPhase() == 2) {
                    Flags.setFlag(Strings.get("f_move"), true);
                    controller.showBoard();
                } else {
                    Dispatcher.dispatch(2, null);
                }
            } else if (item.equals(Strings.get("single_game"))) {
                GameMain.gameType = 0;
                showSingleGameMenu();
                controller.refresh();
            } else if (item.equals(Strings.get("hot_seat"))) {
                GameMain.gameType = 2;
                showHotSeatMenu();
                controller.refresh();
            } else if (item.equals(Strings.get("bt"))) {
                // gameType is set to 7 even when the name check below fails and the Bluetooth menu
                // is not opened.
                GameMain.gameType = 7;
                // The name comes from Text.read(2), uppercased. An empty result shows an error
                // instead of opening the menu.
                GameState.localName = Text.read(2).toUpperCase();
                if (GameState.localName.length() == 0) {
                    Text.showEmptyError();
                } else {
                    controller.openMenu(7);
                }
            } else if (item.equals(Strings.get("new"))) {
                // The action for new depends on gameType. Multiplayer starts a session with modes
                // 0 and 1, hot seat opens screen 2, single player opens screen 0, and any other
                // type does nothing.
                switch (GameMain.gameType) {
                    case 4:
                        Session.sessionMode = 0;
                        GameMain.pendingMode = 1;
                        controller.startSession();
                        break;
                    case 2:
                        controller.showScreen(2);
                        break;
                    case 0:
                        controller.showScreen(0);
                        break;
                    default:
                        break;
                }
            } else if (item.equals(Strings.get("load_game"))) {
                // Load calls loadGame(2) whichever menu offered it: single player, hot seat or
                // Bluetooth.
                controller.loadGame(2);
            } else if (item.equals(Strings.get("save_game"))) {
                if ((GameMain.getPhase() == 3
                        || GameMain.getPhase() == 4)
                        && (GameMain.gameType == 0)) {
                    Flags.setFlag(Strings.get("f_move"), true);
                    controller.showBoard();
                } else if (GameMain.getPhase() == 2) {
                    Flags.setFlag(Strings.get("f_move"), true);
                    controller.showBoard();
                } else {
                    controller.loadGame(1);
                }
            } else if (item.equals(difficultyName(Settings.getDifficulty()))) {
                cycleDifficulty();
            } else if (item.equals(Strings.get("settings"))) {
                switch (menuState) {
                    case MENU_MULTIPLAYER:
                        controller.showSettings();
                        break;
                    default:
                        controller.showOptions();
                        break;
                }

            } else if (item.equals(Strings.get("instructions"))) {
                showInstructionsMenu();
            } else if (item.equals(Strings.get("net_help"))) {
                controller.openHelp(2);
            } else if (item.equals(Strings.get("conventions"))) {
                controller.openHelp(1);
            } else if (item.equals(Strings.get("about"))) {
                controller.showAbout();
            } else if (item.equals(Strings.get("act"))) {
                showActMenu();
            } else if (item.equals(Strings.get("give_up"))) {
                Dispatcher.dispatch(4, null);
            } else if (item.equals(Strings.get("give_up_g"))) {
                Dispatcher.dispatch(6, null);
            } else if (item.equals(Strings.get("traffic"))) {
                controller.showTraffic();
            } else if (item.equals(Strings.get("stat"))) {
                switch (menuState) {
                    case MENU_MULTIPLAYER:
                        GameMain.pendingMode = 5;
                        controller.startSession();
                        break;
                    case MENU_PAUSE:
                        if (GameMain.activeConnection.getState()
                                == 4) {
                            GameMain.pendingMode = 5;
                            controller.startSession();
                        } else {
                            controller.showStatistics(null);
                        }
                        break;
                    default:
                        controller.showStatistics(null);
                        break;
                }
            } else if (item.equals(Strings.get("recommend"))) {
                // The recommendation is sent on a new thread so the command handler returns at
                // once; each selection starts its own thread.
                Thread rec = new Thread() {
                    public void run() {
                        controller.sendRecommendation(2);
                    }
                };
                rec.start();
            } else if (item.equals(Strings.get("minimize"))) {
                // The request flag is set before GameMain.minimize is called.
                Options.minimizeRequested = true;
                GameMain.minimize(true);
            } else if (item.equals(Strings.get("more_g"))) {
                MoreGames moreGames = new MoreGames(controller);
                // A new MoreGames panel replaces the canvas's current panel each time this item is
                // chosen.
                GameMain.canvas.panel = moreGames;
            }
        } else if (command == exitCommand) {
            // Only the main menu attaches exitCommand, and selecting it sends dispatch 1.
            Dispatcher.dispatch(1, null);
        } else if (command == backCommand) {
            goBack();
        }
    } // end of handleCommand method

} // end of GameMenu class
