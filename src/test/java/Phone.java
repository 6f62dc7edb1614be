import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/* Starts the game in MicroEmulator's headless host and plays it through its own key handlers */
final class Phone {
  /**
   * A 128 by 128 screen, the size of the image pixel() paints into.
   */
  static final String[] HOST = { "--usesystemclassloader", "--resizableDevice", "128", "128", "Blackjack" };

  final Blackjack game;

  Phone(Blackjack game) {
    this.game = game;
  }

  /* A new phone with an empty record store, at the main menu */
  static Phone start() throws Exception {
    Headless.main(HOST);
    return atMenu();
  }

  /* The game the host is running now, taken past its splash to the main menu */
  static Phone atMenu() throws Exception {
    Phone phone = new Phone((Blackjack) MIDletBridge.getCurrentMIDlet());
    for (int i = 0; i < 200 && !phone.shows(phone.game.menuCanvas); i++) {
      // The splash is skipped by a key only once the menu exists to go to.
      if (phone.current() instanceof SplashCanvas && phone.game.menuCanvas != null)
        ((SplashCanvas) phone.current()).keyReleased(0);
      Thread.sleep(50);
    }
    phone.waitFor(phone.game.menuCanvas);
    return phone;
  }

  Displayable current() {
    return Display.getDisplay(game).getCurrent();
  }

  boolean shows(Displayable d) {
    return d != null && current() == d;
  }

  /* Waits for d to be shown and for the table's cards to stop moving */
  void waitFor(Displayable d) throws Exception {
    for (int i = 0; i < 200 && !shows(d); i++) Thread.sleep(50);
    if (!shows(d)) throw new AssertionError("not shown: " + d + ", but " + current());
    for (int still = 0; still < 3; still++) {
      Thread.sleep(30);
      // Setting still to -1 restarts the count, so three checks in a row, 30 ms apart, must see no
      // animation.
      if (game.tableCanvas != null && ((Boolean) field(game.tableCanvas, "animating")).booleanValue()) still = -1;
    }
  }

  /* Presses a key on the current screen and waits for its cards to be dealt */
  void press(int keyCode) throws Exception {
    Displayable d = current();
    // getMethod finds only public methods, so each screen must declare keyPressed public; paint in
    // pixel() needs the same.
    d.getClass().getMethod("keyPressed", int.class).invoke(d, keyCode);
    waitFor(current());
  }

  void press(int keyCode, Displayable next) throws Exception {
    press(keyCode);
    waitFor(next);
  }

  /* The key code for a game action: Canvas.UP, DOWN, LEFT, RIGHT or FIRE */
  int key(int action) {
    return ((Canvas) current()).getKeyCode(action);
  }

  void action(int action, int times) throws Exception {
    for (int i = 0; i < times; i++) press(key(action));
  }

  /* Colour of a pixel of the current screen */
  int pixel(int x, int y) throws Exception {
    Image screen = Image.createImage(128, 128);
    Displayable d = current();
    d.getClass().getMethod("paint", Graphics.class).invoke(d, screen.getGraphics());
    int[] rgb = new int[1];
    screen.getRGB(rgb, 0, 1, x, y, 1, 1);
    // This drops the alpha byte that getRGB returns.
    return rgb[0] & 0xFFFFFF;
  }

  static Object field(Object owner, String name) throws Exception {
    // getDeclaredField looks only at the owner's own class, not at its superclasses.
    Field f = owner.getClass().getDeclaredField(name);
    f.setAccessible(true);
    return f.get(owner);
  }

  /* A shoe in deck order (clubs ace to king, then diamonds, spades, hearts) with its first cards drawn */
  static CardDeck shoe(int drawn) {
    CardDeck shoe = new CardDeck(1);
    for (int i = 0; i < drawn; i++) shoe.draw();
    return shoe;
  }
}
