package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Animated <i>sprite</i> class.
 * <p>
 * The loaded image holds a grid of frames: each row is a state and each
 * column is a frame of that state's animation.
 * For example, if you've instantiated a <b>AnimatedSprite</b> 42x8, then there's 
 * 8 different states and each state is an animation with 42 frames.
 */
public final class AnimatedSprite {

  /** Height of frames */
  public int frameHeight;

  /** Width of frames */
  public int frameWidth;

  /** Total number of states */
  public int stateCount;

  /** Number of frames per state */
  public int frameCount;

  /** Index of the current state */
  public int stateIndex;

  /** Index of the current frame */
  public int frameIndex;

  /** 
   * Cycle mode for playing the animation.
   * <p>
   * The following values are valid:
   * <ul>
   *   <li>{@link #LOOPFORWARD}: plays the frames forward, then jumps back
   *     to the first one, etc...
   *   <li>{@link #FORWARD}: plays the frames forward and stays on the
   *     last one
   *   <li>{@link #PINGPONG}: plays the frames from the first to the
   *     last one, then from the last to the first one, etc...
   * </ul>
   */
  private int cycleMode;

  /** Image corresponding to the States and Frames */
  private Image image = null;

  /**  
   * Boolean used to control whether the animation had already rolled over. 
   * It's valid only when using {@link #FORWARD} mode.
   */  
  private boolean wrapped;

  /**  
   * Boolean specifying whether it's currently playing in reverse. 
   * It's valid only when using {@link #PINGPONG} mode.
   */  
  private boolean reversed;

  /**
   * Indicates we are working with a loop mechanism.
   */
  private static final int LOOPFORWARD = 0;

  /**
   * Indicating we are working with a forward sequence, but with an end 
   * (e.g. not automatically wrapping around after the end)
   */
  private static final int FORWARD = 1;

  /**
   * Indicating we are working with a forward and backward sequence.
   */
  private static final int PINGPONG = 2;

  /** 
   * Constructs an <b>AnimatedSprite</b>.
   *
   * @param imageMap The image path this sprite is acting on.
   * @param frame    Frame number (frames per state).
   * @param state    State number.
   * 
   * @see #AnimatedSprite(javax.microedition.lcdui.Image,int,int)
   */
  public AnimatedSprite(String imageMap, int frame, int state) {
    try {
      image = ImageLoader.load(imageMap);
    } catch (IOException error) {
      // Passes the load failure on, where configure would fail on the missing image's size.
      throw new RuntimeException(imageMap + ": " + error);
    }
    configure(frame, state);
  }

  /** 
   * Constructs an <b>AnimatedSprite</b>.
   * <p>
   * This method is for multiplying <b>AnimatedSprite</b>s; It means you don't 
   * have to create image 42 times if you have 42 <b>AnimatedSprite</b>s.
   *
   * @param imageMap A <b>Image</b> representing the sprite.
   * @param frame    Frame number (frames per state)
   * @param state    State number
   * 
   * @see #AnimatedSprite(String,int,int)
   */
  private AnimatedSprite(Image imageMap, int frame, int state) {
    image = imageMap;
    configure(frame, state);
  }

  /**
   * Initializes the state and frame parameters, retrieves width,
   * and height of the image.
   *
   * @param frame int    Frame number (frames per state)
   * @param state int    State number
   */
  private void configure(int frame, int state) {
    reversed = false;
    wrapped = false;

    frameCount = frame;
    stateCount = state;

    // Integer division, so any leftover pixels are dropped; for example a 250-pixel-wide image
    // with 6 frames gives 41-pixel frames.
    frameWidth = image.getWidth() / frame;
    frameHeight = image.getHeight() / state;

    resetFrame();
    setState(0);
    setCycleMode(LOOPFORWARD);
  }

  /**
   * Creates an instance of this sprite.
   *
   * @return A new sprite sharing this one's image and sizes.
   * 
   * @see #AnimatedSprite(javax.microedition.lcdui.Image,int,int)
   */
  public AnimatedSprite copy() {
    // Copies share the image but start again at state 0, frame 0 in loop mode rather than taking
    // this sprite's position.
    return new AnimatedSprite(image, frameCount, stateCount);
  }

  /**
   * Resets the current frame to the first one.
   */
  private void resetFrame() {
    frameIndex = 0;
  }

  /**
   * Moves on to the next frame, depending on which play mode it was set to.
   */
  private void advanceFrame() {
    switch (cycleMode) {
      case LOOPFORWARD:
        // Wraps to frame 0 after the last; with 4 frames the order is 0, 1, 2, 3, 0.
        frameIndex = ++frameIndex % frameCount;

        break;
      case FORWARD:
        frameIndex = ++frameIndex % frameCount;
        // Stays on the last frame once it would wrap, so with 4 frames the sequence ends 2, 3, 3,
        // 3.
        wrapped = (frameIndex == 0);

        if (wrapped) {
          frameIndex = frameCount - 1;
        }

        break;
      case PINGPONG:
        if (reversed) { // we're on the way back
          --frameIndex;
          // Turns forward again on reaching frame 0; with 4 frames the order is 0, 1, 2, 3, 2, 1,
          // 0, 1. With a single frame the forward step goes past the last frame.
          reversed = !(frameIndex == 0);
        } else {
          ++frameIndex;
          reversed = (frameIndex == frameCount - 1);
        }

        break;
    }
  }

  /** 
   * Jumps to a specific frame within the current state.
   * 
   * @param frame int  The new current frame
   * @exception NumberFormatException If specified frame is out of range.
   */
  public void setFrame(int frame)
    throws NumberFormatException {
    if ((frame < 0) || (frame > (frameCount - 1))) {
      throw new NumberFormatException("Image number out of range: " + frame);
    }

    frameIndex = frame;
  }

  /**
   * Sets the current state.
   *
   * @param state int  The state id
   * @exception NumberFormatException If the specified state is out of range.
   */
  public void setState(int state)
    throws NumberFormatException {
    if ((state < 0) || (state > (stateCount - 1))) {
      throw new NumberFormatException("State number out of range: " + state);
    }

    stateIndex = state;
  }

  /**
   * Draw state and frame on the specified <b>Graphics</b> (<i>context</i>).
   *
   * @param g Graphics  Graphics (<i>context</i>) to use
   * @param x int    Horizontal ordinate on the screen
   * @param y int    Vertical ordinate on the screen
   */
  public void paint(Graphics g, int x, int y) {
    // Clipping to one cell and offsetting the whole image by the frame and state shows only the
    // selected cell of the grid.
    g.clipRect(x, y, frameWidth, frameHeight);
    g.drawImage(image, x - (frameWidth * frameIndex), y
        - (frameHeight * stateIndex), Graphics.TOP | Graphics.LEFT);
    // Resets the clip to a fixed 240 by 320 area instead of restoring the caller's previous clip.
    g.setClip(0, 0, 240, 320);
  }
  
  /** Paints the sprite and advances frame. */
  public void paintAndAdvance(Graphics g, int x, int y) {
  	paint(g, x, y);
  	advanceFrame();
  }

  /**
   * Sets the cycle mode.
   *
   * @param mode int  The new cycle mode to use
   */
  private void setCycleMode(int mode) {
    switch (mode) {
      case LOOPFORWARD:
        cycleMode = LOOPFORWARD;

        break;
      case FORWARD:
        cycleMode = FORWARD;

        break;
      case PINGPONG:
        cycleMode = PINGPONG;

        break;

      // Unknown modes fall back to looping.
      default:
        cycleMode = LOOPFORWARD;
    }
  }
  
} // end of AnimatedSprite class
