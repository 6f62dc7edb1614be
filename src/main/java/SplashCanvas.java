import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows one centered image, or cycles frames cut from a strip image, and reports to the game on
 * timeout, key or pointer.
 */
public final class SplashCanvas extends FullCanvas implements Runnable {
  /* Animated(opt) Image for showing on the screen */
  private Image frameImage = null;
  /* Whether the screen background has been cleared */
  private boolean painted = false;
  private Blackjack game = null;
  
  /* Background color to clear the screen with */
  private int backgroundColor = 0xFFFFFF;
  private boolean clearFrame = false;
  private boolean forceRedraw = false;
  
  /* Timeout before showing next frame */
  private int frameDelay = 50;
  
  private int frameIndex = 0;
  /*Frame width */
  private int frameWidth = 0;
  /* Frame height */
  private int frameHeight = 0;
  /* Frames per row and total number of frames */
  private int columns = 1;
  private int frameCount = 0;

  private Thread animThread;
  private boolean stopped = false;
  
  private long startTime = 0;
  private int showDelay = 0;
  private boolean timed = false;
  
  /**
   * No image is loaded, so paint only clears the screen.
   */
  public SplashCanvas() {}
  
  public SplashCanvas(String imagePng) {
    // A frame count of 0 selects the single-image path in paint.
    loadFrames(imagePng, 0, 0);
  }
  
  public SplashCanvas(String imagePng, int frameW, int frameCount) {
    loadFrames(imagePng, frameW, frameCount, 1);
  }
  
  public final void setShowDelay(int showDelay) {
    this.showDelay = showDelay;
    // Only a positive delay arms the timeout; otherwise the splash runs until a key or pointer
    // press.
    if (showDelay > 0) this.timed = true;
  } 
  
  private void loadFrames(String frameImage, int frameW, int frameCnt) {
    loadFrames(frameImage, frameW, frameCnt, 1);
  }
  
  private void loadFrames(String frameImage, int frameW, int frameCnt, int rows) {
    // A row count of 0 or less is treated as 1.
    if (rows <= 0) rows = 1;
    /* Store frame layout */
    frameWidth = frameW;
    frameCount = frameCnt;
    // All frames are in one row here, so each row holds frameCount frames.
    columns = frameCount / rows;
    
    /* Load sequence image */
    try { this.frameImage = Image.createImage(frameImage); } 
    catch (IOException e) { System.out.println("Cannot load PNG: " + frameImage); }
    
    if (this.frameImage != null) {
      frameHeight = this.frameImage.getHeight() / rows;
    }
  }
  
  public final void setGame(Blackjack splashMIDlet) { game = splashMIDlet; }
  
  public final void startAnimation() {
    /* Remember start time and run animation thread */
    startTime = System.currentTimeMillis();
    stopped = false;
    animThread = new Thread(this);
    animThread.start();
  }
  
  private void stopAnimation() {
    stopped = true;
    animThread = null;
  }

  /* Show frames */
  public final void run() {
    // Holding the monitor is required for wait(), which paces frames about frameDelay ms apart.
    synchronized (this) {
      try {
        while (!stopped) {
          /* If timed out - next splash */
          if (timed && (System.currentTimeMillis() - startTime >= showDelay)) {
            if (game != null) {
              game.onSplashDone(this);
            }
            stopAnimation();
            continue;
          }
          
          /* Otherwise show next frame */
          frameIndex = (frameIndex >= frameCount - 1) ? 0 : frameIndex + 1;
          repaint();
          // Forces the paint to finish before waiting, so each frame is actually shown.
          serviceRepaints();
          wait(frameDelay);
        }
      } catch (InterruptedException ex) {}
    } // synchronized
  }

  /* Show on main display logo image */
  public final void paint(Graphics g) {
    /* Clear the screen on first paint */
    if (!painted || forceRedraw) {
      g.setColor(backgroundColor);
      g.fillRect(0, 0, getWidth(), getHeight());
      
      painted = true;
    }
    
    /* Paint middle-centered logo frame */
    if (frameImage != null) {
      /* Animation */
      if (frameCount > 1) {
        /* Top-left corner of the visible frame */
        int frameOriginalX = (getWidth() >> 1) - (frameWidth >> 1);
        int frameOriginalY = (getHeight() >> 1) - (frameHeight >> 1);

        /* Start coords of frame */
        int frameX = frameOriginalX - (frameIndex % columns)*frameWidth;
        int frameY = frameOriginalY - (frameIndex / columns)*frameHeight;
  
        /* Clear rectangle around frame under clipping */
        g.setClip(frameOriginalX, frameOriginalY, frameWidth, frameHeight);
        if (clearFrame) {
          g.setColor(backgroundColor);
          g.fillRect(frameOriginalX, frameOriginalY, frameWidth, frameHeight);
        }
        /* Draw frame from, partially clipped image */
        g.drawImage(frameImage, frameX, frameY, Graphics.TOP | Graphics.LEFT);
      }
      else {
        /* Draw simple image */
        int frameOriginalX = (getWidth() >> 1) - (frameImage.getWidth() >> 1);
        int frameOriginalY = (getHeight() >> 1) - (frameImage.getHeight() >> 1);
        g.drawImage(frameImage, frameOriginalX, frameOriginalY, Graphics.TOP | Graphics.LEFT);
      }
    }
  }

  /* Need to redraw next time show is called */
  protected final void hideNotify() {
    painted = false;
    // Hiding the splash after it has started disables the timeout; from then on only a key or
    // pointer press ends it.
    if (startTime > 0) this.timed = false;
  }
  
  /* Handle console input - if game is set FIRE event to listener */
  protected final void keyReleased(int key) {
    // Canvases with no game set, such as the loading screen, ignore keys.
    if (game != null) {
      stopAnimation();
      game.onSplashDone(this);
    }
  }
  
  /* Handle pointer */
  protected final void pointerPressed(int x, int y) {
    if (game != null) {
      stopAnimation();
      game.onSplashDone(this);
    }
  }

  /* Release splash images if needed */
  public final void releaseFrames() {
    // Drops the strip reference and requests a collection.
    if (frameImage != null) {
      frameImage = null;
      System.gc();
    }
  }
}
