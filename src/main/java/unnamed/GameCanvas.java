package unnamed;

import javax.microedition.lcdui.Graphics;

import ru.lanvetia.rps.MIDlet;

/**
 * Game Window with full screen
 */
public class GameCanvas
    extends FullScreenCanvas
{

  /**
   * Creates GameCanvas instance.
   *
   * @param pMidlet owning MIDlet
   */
  public GameCanvas(MIDlet pMidlet)
  {
    midlet = pMidlet;
    scene = new GameController(this);
    paintSignal = GameThread.getPaintSignal();
    activeSignal = GameThread.getFrameSignal();
    releasePending = false;
  }

  // Implementation of the Canvas

  public synchronized void keyPressed(int pKey)
  {
    // Presses and releases build up as bitmasks until the next tick takes them.
    pressedKeys |= DefaultKeys.keyMask(pKey);
  }

  public void keyRepeated(int pKey)
  {
  }

  public synchronized void keyReleased(int pKey)
  {
    releasedKeys |= DefaultKeys.keyMask(pKey);
  }

  public void paint(Graphics pGraphics)
  {
    scene.render(pGraphics);
    // Releases GameThread, which waits on this signal after asking for the repaint.
    paintSignal.signal();
  }

  // Getters

  /** Returns true if specified key pressed at this frame */
  public boolean wasPressed(int pKeyMask)
  {
    return ((pressedNow & pKeyMask) != 0);
  }

  /** Return true if specified held down key */
  public boolean isHeld(int pKeyMask)
  {
    return ((heldKeys & pKeyMask) != 0);
  }

  // Operations

  /** Performs update */
  public void tick(long pGameTime)
  {
    // Take keys pressed and released since the last frame
    // and update the set of held keys.
    // The key events take the same lock, so none falls between the copy and the clear.
    synchronized (this)
    {
      pressedNow = pressedKeys;
      releasedNow = releasedKeys;
      // A key pressed and released within one frame still reports wasPressed, but is not held
      // afterwards.
      heldKeys = (heldKeys | pressedNow) & ~releasedNow;
      pressedKeys = 0;
      releasedKeys = 0;
    }

    // Call controller update
    scene.update(pGameTime);

    if (releasePending)
    {
      keyReleased(pendingKey);
      releasePending = false;
    }
  }

  /** Pauses the game thread while the canvas is hidden */
  public void hideNotify()
  {
    // The game thread blocks on this signal until showNotify sets it again.
    activeSignal.reset();
  }

  /** Continue game process */
  public void showNotify()
  {
    activeSignal.signal();
  }

  /** Called before the application exits */
  public void saveGameData()
  {
    // Saves scene data only if a controller exists.
    if (scene != null)
      scene.saveGameData();
  }

  public void quit()
  {
    midlet.destroyApp(false);
  }

  private MIDlet midlet;
  // Scene controller
  private GameController scene;
  private Signal paintSignal;
  private Signal activeSignal;
  private int pressedKeys;
  private int releasedKeys;
  private int heldKeys;
  private int pressedNow;
  private int releasedNow;
  private boolean releasePending;
  private int pendingKey;

}
