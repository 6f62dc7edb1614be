/*
 * Runs the card game's screens as a MIDlet. It first shows an animated loading canvas, then builds
 * the shared font, game state and the settings, menu and table canvases on a worker thread,
 * restores saved totals and shows a timed splash. Each later screen change goes through showStage,
 * which puts the loading canvas up, records the target stage and starts run on a new thread. run
 * drops the images of the other canvases before loading the target's, so one screen's images are
 * held at a time. Menu choices return through onMenuSelect, and quit saves the bet totals to the
 * record store.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Blackjack extends MIDlet implements Runnable {
  private Display display;
  private int expertFlag = 0;
  
  public BlackjackGame gameState = null;

  public Image background = null;
  public TextFont font;

  /**
   * Raw key codes that the canvases' keyPressed handlers compare against for the left and right
   * soft keys.
   */
  public static int SOFT_LEFT_KEY = -6;
  public static int SOFT_RIGHT_KEY = -7;
  
  //-- Stages
  public static int STAGE_INIT            = 0;
  /**
   * These values tell run which screen to prepare; a value matching none of its branches returns
   * without changing the display.
   */
  public static int STAGE_MENU            = 1;
  public static int STAGE_TABLE           = 2;
  public static int STAGE_SETTINGS        = 4;
  public static int STAGE_TIMED_SPLASH    = 5;
  
  /**
   * Written by showStage just before a loader thread starts, and read by that thread in run.
   */
  private int loadStage = STAGE_INIT;

  private SplashCanvas   loadingCanvas;
  private SplashCanvas   splashCanvas;
  private TimedSplash     timedSplash;
  public SettingsCanvas  settingsCanvas;
  public BlackjackTable  tableCanvas;
  public MenuCanvas      menuCanvas;
  
 
  /**
   * The loading animation goes on screen first, so something is visible while run does the
   * STAGE_INIT work.
   */
  public Blackjack() {
    display = Display.getDisplay(this);
    loadingCanvas = new SplashCanvas("/loading.png", 15, 8);
    loadingCanvas.startAnimation();
    display.setCurrent(loadingCanvas);
    loadStage = STAGE_INIT;
    /* Start initial splash loading */
    Thread t = new Thread(this);
    t.start();
  }
  
  /**
   * Serves both the first load and every later stage switch; the branch taken depends on loadStage
   * at the time the thread runs.
   */
  public void run() {
    /* Make sure that new screen is on the display */
    while (display.getCurrent() != loadingCanvas) {
      // Polls every 100 ms until the loading canvas is current, so heavy loading starts only after
      // it is visible.
      try { Thread.sleep(100); } catch (Exception e) {}
    }
    
    /* Splash loading is needed before menu is shown */
    if (loadStage == STAGE_INIT) {
      loadExpertFlag();
    	
      font = new TextFont("/fonts/kroeger");
      gameState = new BlackjackGame(this);
      settingsCanvas = new SettingsCanvas(this);
      menuCanvas = new MenuCanvas(this);
      
      // loadRecords must come after gameState exists because it writes into it; on success Resume
      // is enabled and preselected as item 1.
      if (loadRecords()) {
        menuCanvas.setResumeAvailable(true);
        menuCanvas.selectedItem = 1;
      }
      tableCanvas = new BlackjackTable(this, gameState);
      
      splashCanvas = new SplashCanvas("/splash.png");
      // After 4000 ms, or on a key release or pointer press, SplashCanvas calls onSplashDone,
      // which starts the STAGE_MENU load.
      splashCanvas.setShowDelay(4000);
      splashCanvas.startAnimation();
      splashCanvas.setGame(this);
      
      display.setCurrent(splashCanvas);
      
      // Returns early because this branch has already put the splash on the display.
      return;
    }
    
    /* Otherwise target is one of actual canvases */
    FullCanvas target = null;
    
    if (loadStage == STAGE_MENU) {
      /* If splash has not yet removed, release it */
      if (splashCanvas != null) {
        // The splash is released only once; later menu loads find it null and skip this.
        splashCanvas.releaseFrames();
        splashCanvas = null;
        System.gc();
      }
      
      // Table and settings images are dropped before the menu images load, which keeps peak memory
      // to one screen's set.
      tableCanvas.unloadImages();
      settingsCanvas.unloadImages();
      
      /* Load main background */
      try { background = Image.createImage("/default_bg.png"); } catch (Exception e) {}
      
      // Runs on every menu load, so rule changes made in settings reach gameState and the table
      // before the next round.
      applySettings();
      menuCanvas.loadImages();
      
      target = menuCanvas;
    }
    else if (loadStage == STAGE_TABLE) {
      menuCanvas.releaseImages();
      settingsCanvas.unloadImages();
      
      tableCanvas.loadImages();
      
      target = tableCanvas;
    }
    else if (loadStage == STAGE_SETTINGS) {
      menuCanvas.releaseImages();
      tableCanvas.unloadImages();
      
      settingsCanvas.loadImages();
      
      target = settingsCanvas;
    }
    else if (loadStage == STAGE_TIMED_SPLASH) {
      tableCanvas.unloadImages();
      menuCanvas.releaseImages();
      settingsCanvas.unloadImages();
      
      // All three canvases release their images first; the 5000 ms splash takes its size from the
      // loading canvas.
      timedSplash = new TimedSplash(this, 5000, loadingCanvas.getWidth(), loadingCanvas.getHeight());
      timedSplash.start();
      
      target = timedSplash;
    }
    else {
      /* unknown stage */
      return;
    }
    
    display.setCurrent(target);
  }
  
  /**
   * Each call starts a new loader thread; run's wait on the loading canvas covers the time until
   * the display switch takes effect.
   */
  public final void showStage(int stage) {
    System.out.println("Starting loading stage: " + stage);
    display.setCurrent(loadingCanvas);
    loadStage = stage;
    Thread t = new Thread(this);
    t.start();
  }
  
  /**
   * Only the startup splash triggers the menu load; any other canvas passed in is ignored.
   */
  public final void onSplashDone(Canvas splash) {
    /* Splash image drawing is ended, start next thread to load
       main menu images */
    if (splash == splashCanvas) {
      showStage(STAGE_MENU);
    }
  }
  
  public final void showTimedSplash() {
    showStage(STAGE_TIMED_SPLASH);
  }
  
  
  /* Actions */
  public final void exitGame() {
    quit();
  }
   
  /* Options for table and actions for menu */
  public final void applySettings() {
    // Copies every rule field from the settings canvas into the game state, plus the deck count
    // and the hint switch for the table.
    gameState.setRules(settingsCanvas.soft17, settingsCanvas.doubleDown, settingsCanvas.doubleSplit, settingsCanvas.insurance, settingsCanvas.hitAces);
    gameState.setDecks(settingsCanvas.decks);
    tableCanvas.setHintsEnabled(settingsCanvas.hints);
  }

  /* Expert flag */
  public final void loadExpertFlag() {
  	// A missing record leaves expertFlag at 0; read errors are printed and also leave it
  	// unchanged.
  	try {
	    if (SaveStore.exists("expert"))
	 		this.expertFlag = SaveStore.readInt(SaveStore.readRecord("expert"));  
  	} catch (Exception e) {
  		e.printStackTrace();
  	}
  		
  }

  public final void onMenuSelect(int _selItem) {
    // Cases follow the order of the labels MenuCanvas draws. New Game asks for confirmation only
    // while a resumable game exists, and Exit goes through the timed splash rather than calling
    // quit here.
    switch (_selItem) {
      /* New Game */
      case 0: 
        if (menuCanvas.hasResume())
          menuCanvas.confirmNewGame();
        else
          showNewTable();
        break;
        
      /* Resume Game */
      case 1:
        showTable();
        break;
        
      /* Settings */
      case 2: 
        showSettings();
        break;
        
      /* Instructions */
      case 3:
        menuCanvas.showHelp();
        break;
        
      /* About */
      case 4:
        menuCanvas.showAbout();
        break;
        
      /* Exit */
      case 5:
        showTimedSplash();
        break;

    }
  }

  /* Overriden method from MIDlet */
  public void startApp() {}
  public void destroyApp(boolean unconditional) {}
  public void pauseApp() {}


  /* Bottom texts */
  public final void drawLeftText(Graphics g, String s) {
    drawLeftTexts(g, null, s, 0);
  }

  // Bottom Texts
  public final void drawLeftTexts(Graphics g, String s1, String s2, int yOff) {
    // The first row sits two font heights above the bottom edge, plus one pixel. y advances
    // whether or not s1 is null, since only the draw is under the if, so s2 always lands on the
    // second row. With height 100 and font 10, the rows are at 81 and 89.
    int y = menuCanvas.getHeight() + 1 - 2 * font.height();
    if (s1 != null)
      font.drawString(g, s1, 4, y + yOff);
      y += (font.height() - 2);
    if (s2 != null)
      font.drawString(g, s2, 4, y + yOff);
  }

  public final void  drawRightText(Graphics g, String s) {
    drawRightTexts(g, null, s, 0);
  }

  public final void drawRightTexts(Graphics g, String s1, String s2, int yOff) {
    int y = menuCanvas.getHeight() + 1 - 2 * font.height();
    if (s1 != null)
      font.drawString(g, s1, menuCanvas.getWidth() - 4 - font.stringWidth(s1), y + yOff);
      y += (font.height() - 2);
    if (s2 != null)
      font.drawString(g, s2, menuCanvas.getWidth() - 4 - font.stringWidth(s2), y + yOff);
  }

   
  /* Show other screens */
  public final void showMenu() {
    showMenu(true);
  }
  
  /**
   * keepSel false hides Resume and moves a selection on item 1 back to New Game. A missing panel
   * image means the menu images were released, so the menu is reloaded through STAGE_MENU instead.
   */
  public final void showMenu(boolean keepSel) {
    menuCanvas.setResumeAvailable(keepSel);
    if (!keepSel) 
      if (menuCanvas.selectedItem == 1) menuCanvas.selectedItem = 0;
      
    /* if images have been unloaded */
    if (menuCanvas.isPanelMissing()) {
      showStage(STAGE_MENU);
      return;
    }
    
    display.setCurrent(menuCanvas);
  }

  public final void showSettings() {
    /* if images have been unloaded */
    if (settingsCanvas.isUnloaded()) {
      showStage(STAGE_SETTINGS);
      return;
    }
    
    display.setCurrent(settingsCanvas);
  }

  public final void showTable() {
    /* if images are lost */
    if (tableCanvas.imagesUnloaded()) {
      showStage(STAGE_TABLE);
      return;
    }
    
    display.setCurrent(tableCanvas);
  }

  public final void showNewTable() {
    // The round is reset before the image check, so it is reset even when the table must be
    // reloaded first.
    tableCanvas.resetRound();
    /* if images are lost */
    if (tableCanvas.imagesUnloaded()) {
      showStage(STAGE_TABLE);
      return;
    }
    
    display.setCurrent(tableCanvas);
  }
  
  /* Score Operations */
  public final void saveRecords() {
    // Any store failure is swallowed, so quit still goes on to exit.
    try {
      SaveStore.saveInt(gameState.bet, "game_bet");
      SaveStore.saveInt(gameState.totalBet, "total_bet");
      SaveStore.saveInt(gameState.overallWon, "total_won");
    } catch (Exception e) {}
  }
  
  public final boolean loadRecords() {
    try {
      if (!SaveStore.exists("total_bet")) return false;
      gameState.totalBet = SaveStore.readInt(SaveStore.readRecord("total_bet"));
      gameState.overallWon = SaveStore.readInt(SaveStore.readRecord("total_won"));
      gameState.bet = SaveStore.readInt(SaveStore.readRecord("game_bet"));
      
      // Credits are not stored but derived from a base of 1000. With totalBet 300, won 450 and bet
      // 50, that gives 1000 - 300 + 450 - 50 = 1100. An exception on any read returns false, and
      // Resume stays hidden.
      gameState.credits = 1000 - gameState.totalBet + gameState.overallWon - gameState.bet;
      return true;
    } catch (Exception e) {}    
    return false;
  }

  public final void quit() {
    // Totals are saved before notifyDestroyed ends the MIDlet.
    saveRecords();
    destroyApp(false);
    notifyDestroyed();
  }
}
