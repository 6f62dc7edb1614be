/*
 * Shows a splash image centred on a white screen, then, after showTime milliseconds on its own
 * thread, calls the game's exitGame.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TimedSplash extends FullCanvas implements Runnable {
  private Blackjack game;
  private int showTime;
  private int width;
  private int height;
  private Image splashImage = null;

  public TimedSplash(Blackjack game, int showTime, int width, int height) {
    this.game = game;
    this.showTime = showTime;
    this.width = width;
    this.height = height;
    // If the image fails to load, paint still clears to white and the timer still ends the game.
    try { splashImage = Image.createImage("/splash.png"); }
    catch (Exception e) { System.out.println("Cannot load PNG: /splash.png"); }
  }

  public final void start() {
    Thread t = new Thread(this);
    t.start();
  }

  /* Show the splash for the given time, then end the game */
  public final void run() {
    // An interrupt only cuts the wait short; the game exits either way.
    try { Thread.sleep(showTime); } catch (InterruptedException e) {}
    game.exitGame();
  }

  public final void paint(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(0, 0, getWidth(), getHeight());
    if (splashImage != null) {
      // Centring uses the size passed in, not the canvas's: a 128-wide screen and a 100-wide image
      // give x = (128 - 100) >> 1 = 14.
      g.drawImage(splashImage, (width - splashImage.getWidth()) >> 1,
        (height - splashImage.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
    }
  }
}
