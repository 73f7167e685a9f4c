package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final public class GameScreen extends Background implements BoardRenderer {

      //input-state and -queue
  public static boolean keyHeld;
  private static boolean inputQueued;
  private static boolean actionPending = false;
  private static int pendingHoldFrames;
  private static long prevKeyPressTime;

  /**
   * Fixed 15-slot key queue; keys are dropped when it is full until it has been emptied.
   */
  private static int[] keyQueue;
  private static int keyQueueStart;
  private static int keyQueueEnd;

      //screen update flags
  public static boolean redrawAll;
  private static boolean focusPulseRunning = false;
  private static int pulseFrame;

  private static Image offScreenBuf = null;

  private static GameMain game = null;

  public static AnimatedSprite softKeys = null;


  public GameScreen(GameMain gm) {
    softKeys = ImageLoader.loadSprite(3);
    game = gm;

    inputQueued = false;
    keyHeld = false;
    redrawAll = true;

    keyQueueStart = 0;
    keyQueueEnd = 0;
    pulseFrame = 0;
    keyQueue = new int[15];

    // A screen-sized off-screen buffer is only made for canvases that are not double buffered;
    // paint draws into it and then copies it to the screen.
    if (!GameMain.canvas.isDoubleBuffered())
      offScreenBuf = Image.createImage(240, 320);

    BackgammonBoard.init();
  }

  public void update() {
    if (focusPulseRunning)
      pulseFrame = ++pulseFrame % 16;

    if (inputQueued) {
      // -1 is passed while the queue is empty or in game state 4, so queued keys are not applied
      // in that state.
      Cursor.moveInDirection((keyQueueEnd > 0 && GameMain.getPhase() != 4)
        ? dequeKey() : -1);
    }

    if (keyHeld && GameMain.getPhase() != 4) {
      // After the 5 frames set on key press, a held key repeats every frame because the counter is
      // set back to 0.
      if (pendingHoldFrames-- == 0) {
        queKey(Cursor.pendingKey);
        pendingHoldFrames = 0;
    }   }

  //do we need redraw at all?
    if (redrawAll || BackgammonBoard.needsRepaint() ||
     Flags.getState() != 4 || focusPulseRunning) {
      GameMain.canvas.repaint();
      GameMain.canvas.serviceRepaints();
  }   }

  public void resetScreen() {
    resetInput();
  }

  public void onKeyPressed(int keyCode) {
    if (keyCode == Canvas.KEY_STAR) {  //output debug information
      Thread t = new Thread() {
        public final void run() {
          //show current phase and memory usage
          new Log(GameMain.getDisplayable(), new StringBuffer()
          //display memory usage
            .append("\nfree memory = ").append(Runtime.getRuntime().freeMemory())
            //display game state
            .append("\ngameState = ").append(GameMain.getPhase())
            .append("\n userState = ").append(GameMain.getUserState())
            .toString(), false);
        }
      };
      t.start();
    }
  //check time
    final long currentTime = System.currentTimeMillis();
  //discard keypress if too fast after previous one (under 300ms)
    if (currentTime - prevKeyPressTime < 300)
      return;
  //remember the time of this key press
    prevKeyPressTime = currentTime;

      //while the flags are shown, the key only goes to them
    if (Flags.getState() != 4) {
      Flags.dismiss();
      return;
    }

  //clear the pending soft-key action
    actionPending = false;
  //frames to wait before a held key repeats
    pendingHoldFrames = 5;

  //process soft-key input
    handleSoftKey(keyCode);
    // The soft keys are still handled in user state 0, but board navigation and actions are not.
    if (GameMain.getUserState() == 0)
      return;
  //process special input characters on numeric keypads
    switch (keyCode) {
      // Number keys 2, 4, 6 and 8 map to queue directions 0 up, 3 left, 1 right and 2 down, the
      // same as the matching game actions below.
      case Canvas.KEY_NUM0: //flip the board
        BackgammonBoard.flipBoard();
        keyHeld = true;
        return;

      case Canvas.KEY_NUM2:
        queKey(0);
        keyHeld = true;
        return;

      case Canvas.KEY_NUM4:
        queKey(3);
        keyHeld = true;
        return;

      case Canvas.KEY_NUM5:
        //the action runs in its own thread
        Thread t = new Thread() {
          public final void run() {
            GameScreen.handleAction();
          }
        };
        t.start();
        return;

      case Canvas.KEY_NUM6:
        queKey(1);
        keyHeld = true;
        return;
      case Canvas.KEY_NUM8:
        queKey(2);
        keyHeld = true;
        return;
    }

    try {
      switch (GameMain.canvas.getGameAction(keyCode)) {
        case Canvas.UP:
          queKey(0);
          keyHeld = true;
          break;
        case Canvas.DOWN:
          queKey(2);
          keyHeld = true;
          break;
        case Canvas.LEFT:
          queKey(3);
          keyHeld = true;
          break;
        case Canvas.RIGHT:
          queKey(1);
          keyHeld = true;
          break;
        case Canvas.FIRE:
          // No action thread is started if a soft key has just set actionPending; the case then
          // falls into the empty default.
          if (!actionPending)  {
            //the action runs in its own thread
            Thread t2 = new Thread() {
              public final void run() {
                GameScreen.handleAction();
              }
            };
            t2.start();
          }
        default: //invalid or unused key
      }
    } catch (IllegalArgumentException e) {
    }
  }

  public void onKeyReleased() {
    keyHeld = false;
  }

  private void handleSoftKey(int softKey) {
    switch (softKey) {
      // -6 and -7 are the left and right soft key codes this screen handles; they set
      // actionPending so the same press does not also trigger FIRE.
      case -6:
        actionPending = true;
        confirmSelection();
        return;

      case -7:
        actionPending = true;
        goBack();
        return;
    }
  }


  public final void handlePointer(int x, int y) {//left soft key clicked

    // The soft keys sit in the bottom strip starting at y 303, the left one at x 4 and the right
    // one at x 215, matching where paint draws them.
    if (y >= 303 && x < 4 + softKeys.frameWidth) {
      confirmSelection();
      return;
    }
    if (y >= 303 && x > 215 && x < 215 + softKeys.frameWidth) {
      goBack();
      return;
    }
    // With user state 0 the board takes no taps, as it takes no keys.
    if (GameMain.getUserState() == 0)
      return;

  //is it a click on a control button?
    if (y >= (183 + 116)) {

      int buttonWidth = BackgammonBoard.cubeSprite.frameWidth;

      if ((x >= 88) & (x <= 88 + buttonWidth) && BackgammonBoard.getCubeState(26) != 1) { //undo
        BackgammonBoard.undoMove();
      }
      else if (x >= 88 + buttonWidth + 5&& x <= 88 + (buttonWidth*2) + 5 && BackgammonBoard.getCubeState(27) != 1) {
        GameMain.setUserState(0);
        ScreenManager.show(9, null);
      }
      else if (x >= 88 + (buttonWidth*2) + 5 && x <= 88 + (buttonWidth*3) + 5 && BackgammonBoard.getCubeState(28) != 1) {

        GameMain.selectedItem = 0;
        GameMain.setPhase(15);
        GameMain.setUserState(0);
        BackgammonBoard.setDieState(-1, (byte) 3);

        // Sends the roll request 28 over the connection.
        byte[] rollRequest = {28};
        GameMain.activeConnection.send(rollRequest);
      }

      return;
    }

    int cursorIn = -1; //default is: not clicked a board slot

    int dieHeight = (BackgammonBoard.diceSprite.frameHeight) >> 1;
    int checkHeight = (BackgammonBoard.checkerSprite.frameHeight) >> 1;
    // Shifts the board midline by the difference in half-heights of a die and a checker;
    // topHalfEnd is the y where the top half ends.
    int yAlter = dieHeight - checkHeight;
    int topHalfEnd = 147 + yAlter;

   // The strips at x 131 and above, y 23 to 41 and y 278 to 296, are the bear-off trays, 24 or 25
   // depending on which way the board is turned.
   if (x >= 131 && y >= 23 && y <= 41) {
      cursorIn = BackgammonBoard.flipped //...whose check?
        ? 24 : 25;
   }
   else if (x >= 131 && y >= 278 && y <= 296) {
    cursorIn = BackgammonBoard.flipped //...whose check?
        ? 25 : 24;
   }
   else {
          //left half of board
      if (x <= 112)
        cursorIn = y < topHalfEnd
            //top from left to right
          ? 12 + ( (x -  4) / 18 )
            //bottom from right to left, from 11
          : 11 - ((x -  4) / 18);
      else
      if (x <= 237) {

        // The right half starts at x 129; for example x 165 in the bottom half gives 5 - (36 / 18)
        // = 3.
        cursorIn = (y < topHalfEnd) //top from left to right
          ? 18 + ( (x - 129) / 18 )
           //bottom from right to left, from 5
          :  5 - ((x - 129) / 18);
      }
      //on a flipped board the points are turned round
      if (BackgammonBoard.flipped && cursorIn >= 0)
        cursorIn = BackgammonBoard.pointOrder[1][cursorIn];
  }
  if (Cursor.isValid(cursorIn)) {
      //deselect die if still selected
    if (BackgammonBoard.ptargets != null)
      BackgammonBoard.selectDie(cursorIn);

    //flag the drawn positions
    BackgammonBoard.queueRedraw(Cursor.position);
    //set new position
    Cursor.select(cursorIn);
    //flag the new region
    BackgammonBoard.queueRedraw(cursorIn);

    handleAction();
  }
}

  public static void handleAction() {
    try {
      keyHeld = false;

      switch (GameMain.getPhase()) {
        case 1:
          switch (Cursor.position) {
            //are we pointing at the cube
            case 26:
              BackgammonBoard.undoMove();
              return;

            default:
              BackgammonBoard.redoMove();
              return;
          }
        case 2:
          BackgammonBoard.clickPoint();
          return;

        case 7:
          GameMain.selectedItem = 0;
          GameMain.setPhase(14);
          GameMain.setUserState(0);
          BackgammonBoard.setDieState(-1, (byte) 3);

          byte[] openingRollRequest = {27};
          GameMain.activeConnection.send(openingRollRequest);
        return;

        case 10:
          switch (Cursor.position) {
            case 27:
              GameMain.setUserState(0);
              ScreenManager.show(9, null);
              return;

            case 28:
              GameMain.selectedItem = 0;
              GameMain.setPhase(15);
              GameMain.setUserState(0);
              BackgammonBoard.setDieState(-1, (byte) 3);

              byte[] rollRequest = {28};
              GameMain.activeConnection.send(rollRequest);
              return;
          }
          return;

        default: Log.print("handleAction(): Wrong game state!");
      }
    } catch (Exception ex) {
        Log.print("handleAction failed! :-(");
        ex.printStackTrace();
    }
  }


  public synchronized static void resetInput() {
    BackgammonBoard.pendingDraws.removeAllElements();
    redrawAll = true;
  }

  private static void queKey(int key) {
    inputQueued = true;

    if (keyQueueEnd < 15)
      keyQueue[keyQueueEnd++] = key;
  }

  private static int dequeKey() {
    // No check for an empty queue here, so callers must only dequeue while keyQueueEnd is above 0.
    int key = keyQueue[keyQueueStart++];

    if (keyQueueStart == keyQueueEnd) {
      //all elements read, reset queue
      keyQueueEnd = 0;
      keyQueueStart = 0;
    }
    return key;
  }

  private static void confirmSelection() {
    if (GameMain.activeConnection.getState() == 7 && GameState.phase != 3)
      return;

    if (GameMain.debugMode)
      Background.setImage(loadIntroImage());

    if (GameMain.activeConnection.getState() == 7) {
      MainMenu.show();
      return;
    }
    MessageScreen.show();
  }

  private static void goBack() {
    game.handleBack();
  }

  public static void startPulse() {
    focusPulseRunning = true;
  }

  public static void stopPulse() {
    focusPulseRunning = false;
  }

  public static void releaseResources() {
    offScreenBuf = null;
    keyQueue = null;
    softKeys = null;
  }

  public static Image loadIntroImage() {

    if (GameMain.debugMode) {
      Image introImage = Image.createImage(240, 320);
      Graphics g = introImage.getGraphics();
      BackgammonBoard.drawWholeBoard(g);

      return introImage;
    }
    try {
      return ImageLoader.load("intro_2");
    } catch (IOException ex) {
      ex.printStackTrace();
    }
    return null;
  }

  public final void draw(Graphics gScreen) {//GameScreen PAINT
    try {
      Graphics g = null;

  //render to offscreen image if canvas is single buffered
      if (offScreenBuf != null) {
        g = gScreen;
        gScreen = offScreenBuf.getGraphics();
      }

      if (redrawAll) {
        redrawAll = false;
  //redraw the whole playing-field
        BackgammonBoard.drawWholeBoard(gScreen);
      }
      //otherwise only the changed parts
      else
        BackgammonBoard.drawChanged(gScreen);
      Cursor.paint(gScreen);

      //paint the flags while they are shown
      if (Flags.getState() != 4)
        Flags.paint(gScreen);

      //draw softkey text boxes
      softKeys.setFrame(0);
      softKeys.paint(gScreen, 4, 303);

      softKeys.setFrame(6);
      softKeys.paint(gScreen, 215, 303);

  //pulse the left soft-key
    if (focusPulseRunning && pulseFrame < 8) {
      gScreen.setClip(4, 303, softKeys.frameWidth, softKeys.frameHeight);
      // The clip limits the full-screen pulse image to the left soft-key box; anchor 20 is TOP |
      // LEFT.
      gScreen.drawImage(Background.pulseImage, 0, 0, 20);
    }
      //flush offscreen image to screen if single buffering enabled
      if (g != null)
      g.drawImage(offScreenBuf, 0, 0, 20);

      gScreen.drawLine(-1,-1,-1,-1);

    } catch (Exception ex) {
        Log.print("Paint: " + ex.toString());
        ex.printStackTrace();
    }
  }
}
