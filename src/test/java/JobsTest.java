/*
 * Drives the whole game through its real screens in a headless emulator host, pressing keys with
 * the Phone helper and reading results from the game's state object, private fields and painted
 * pixels. Each test calls start() for a fresh host, which leaves the game at its main menu with an
 * empty record store. The helpers newGame, bet, deal and play chain into a hand. Deal swaps in a
 * shoe in deck order, so every dealt card, and so every total and payout asserted, is known in
 * advance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/* One test for each job of the game, played through its screens in the headless host */
public class JobsTest {
  static final int LEFT_SOFT = Blackjack.SOFT_LEFT_KEY;
  static final int RIGHT_SOFT = Blackjack.SOFT_RIGHT_KEY;
  static final int WHITE = 0xFFFFFF;

  Phone phone;
  Blackjack game;
  /**
   * Taken once in start(), so it refers to the old game after a restart; the exit test reads
   * phone.game.gameState instead.
   */
  BlackjackGame table;

  void start() throws Exception {
    phone = Phone.start();
    game = phone.game;
    table = game.gameState;
  }

  void newGame() throws Exception {
    // Setting the selection directly and pressing the left soft key starts a game; with nothing to
    // resume it goes straight to the table.
    game.menuCanvas.selectedItem = 0;
    phone.press(LEFT_SOFT, game.tableCanvas);
  }

  /* From the table's first chip (2), moves to the chip at index and bets it */
  void bet(int index) throws Exception {
    // Chips count from 1 at the first chip, so bet(2) steps right once to the 10 chip, fires and
    // steps back; each call leaves the cursor on the first chip, which the next call relies on.
    phone.action(Canvas.RIGHT, index - 1);
    phone.press(phone.key(Canvas.FIRE));
    phone.action(Canvas.LEFT, index - 1);
  }

  void deal(int drawn) throws Exception {
    // The shoe is replaced just before the deal key; deal(0) gives the player A 2 and the dealer 3
    // 4.
    table.shoe = Phone.shoe(drawn);
    phone.press(RIGHT_SOFT);
  }

  /* Picks hit (0), stand (1) or double down (2) from the first choice, hit */
  void play(int choice) throws Exception {
    // After a hit only hit and stand are offered, so play(2) doubles only as a hand's first
    // choice.
    phone.action(Canvas.RIGHT, choice);
    phone.press(phone.key(Canvas.FIRE));
  }

  @Test(timeout = 30000)
  public void startShowsLoadingThenSplashThenMenu() throws Exception {
    Headless.main(Phone.HOST);
    Blackjack started = (Blackjack) MIDletBridge.getCurrentMIDlet();
    Phone watch = new Phone(started);
    while (watch.current() == null) Thread.sleep(20);
    // The first screen is a loading SplashCanvas, then another SplashCanvas replaces it.
    Displayable loading = watch.current();
    assertTrue(loading instanceof SplashCanvas);
    while (watch.current() == loading) Thread.sleep(20);
    Displayable splash = watch.current();
    assertTrue(splash instanceof SplashCanvas);
    // After three seconds the screen must still be one of the two splashes, not yet the menu.
    Thread.sleep(3000);
    assertTrue("the splash stays for 4 s", watch.current() == splash || watch.current() == loading);
    watch.waitFor(started.menuCanvas);
    assertFalse(started.menuCanvas.isPanelMissing());

    // A second start checks that a key release ends the splash's animation early; the loop waits
    // until the shown screen is the game's private splashCanvas.
    Headless.main(Phone.HOST);
    watch = new Phone((Blackjack) MIDletBridge.getCurrentMIDlet());
    while ((splash = watch.current()) == null || splash != Phone.field(watch.game, "splashCanvas")) Thread.sleep(20);
    ((SplashCanvas) splash).keyReleased(0);
    watch.waitFor(watch.game.menuCanvas);
    assertEquals("a key ends the splash's animation", Boolean.TRUE, Phone.field(splash, "stopped"));
  }

  @Test
  public void menuMovesAndSkipsResumeWhenThereIsNothingToResume() throws Exception {
    start();
    // With nothing to resume, item 1 is skipped both ways: down from 0 lands on 2, up from 2 on 0,
    // and up from 0 wraps to the last item, 5.
    assertEquals(0, game.menuCanvas.selectedItem);
    phone.action(Canvas.DOWN, 1);
    assertEquals(2, game.menuCanvas.selectedItem);
    phone.action(Canvas.UP, 1);
    assertEquals(0, game.menuCanvas.selectedItem);
    phone.action(Canvas.UP, 1);
    assertEquals(5, game.menuCanvas.selectedItem);
    phone.action(Canvas.DOWN, 1);
    assertEquals(0, game.menuCanvas.selectedItem);
  }

  @Test
  public void newGameAsksBeforeDroppingAGameToResume() throws Exception {
    start();
    newGame();
    // Starting a game leaves the 1000 credits untouched; bet(2) then takes 10, giving 990.
    assertEquals(1000, table.credits);
    bet(2);
    phone.press(LEFT_SOFT, game.menuCanvas);
    // A pixel mid-screen is sampled so that the drawn question shows up as a change.
    int before = phone.pixel(64, 64);
    // Up from the resume item, 1, selects item 0, new game.
    phone.action(Canvas.UP, 1);
    phone.press(LEFT_SOFT);
    assertNotEquals("the question is shown", before, phone.pixel(64, 64));
    // The right soft key declines, so the old game keeps its 990 credits and its bet.
    phone.press(RIGHT_SOFT);
    assertSame(game.menuCanvas, phone.current());
    assertEquals(990, table.credits);

    // Asked again, the left soft key accepts, and the new game starts fresh with 1000 credits and
    // no bet.
    phone.press(LEFT_SOFT);
    phone.press(LEFT_SOFT, game.tableCanvas);
    assertEquals(1000, table.credits);
    assertEquals(0, table.bet);
  }

  @Test
  public void chipsMoveCreditsIntoTheBetAndDealGivesTwoCardsEach() throws Exception {
    start();
    newGame();
    // bet(i + 1) adds chips[i], so the loop bets 2, 10, 20, 50 and 100, ending with a bet of 182
    // and credits of 818.
    int[] chips = { 2, 10, 20, 50, 100 };
    int bet = 0;
    for (int i = 0; i < chips.length; i++) {
      bet(i + 1);
      bet += chips[i];
      assertEquals(bet, table.bet);
      assertEquals(1000 - bet, table.credits);
    }
    // One step left of the first chip reaches a control whose fire returns the whole bet to the
    // credits; one step right comes back to the first chip.
    phone.action(Canvas.LEFT, 1);
    phone.press(phone.key(Canvas.FIRE));
    assertEquals(0, table.bet);
    assertEquals(1000, table.credits);

    phone.action(Canvas.RIGHT, 1);
    bet(2);
    deal(0);
    // A deal whose hand is still to be played leaves state 1; 13 is A 2 with the ace counted as
    // 11.
    assertEquals(1, table.gameState);
    assertEquals(2, table.playerCards.size());
    assertEquals(2, table.dealerCards.size());
    assertEquals(13, table.playerTotal);
    assertEquals(990, table.credits);
  }

  @Test
  public void handsAreHitStoodAndDoubledAndTheirResultsPaid() throws Exception {
    start();
    newGame();
    bet(2);
    deal(0);            // A 2 against 3 4: hit a 5, stand on soft 18
    play(0);
    assertEquals(18, table.playerTotal);
    phone.action(Canvas.RIGHT, 2);
    assertEquals("no double after a hit: right from stand goes round to hit", 0, Phone.field(game.tableCanvas, "selectedAction"));
    play(1);
    // The dealer's 3 4 draws 6 and 7 to 20, beating 18; result 2 is a loss, and the stake already
    // taken leaves 990.
    assertEquals(20, table.dealerTotal);
    assertEquals(4, table.dealerCards.size());
    assertEquals(2, table.handResult);
    assertEquals(990, table.credits);

    // Fire starts the next round and takes the kept 10 again, so credits are 980 before this deal.
    phone.press(phone.key(Canvas.FIRE));
    deal(3);            // 4 5 against 6 7: double on 9, the dealer busts
    // Doubling takes 10 more (970) and draws one card, 8, for 17; the dealer's 13 draws 9 to 22,
    // and the 20 stake is paid twice: 970 + 40 = 1010.
    play(2);
    assertEquals(20, table.bet);
    assertEquals(3, table.playerCards.size());
    assertEquals(22, table.dealerTotal);
    assertEquals(3, table.handResult);
    assertEquals(1010, table.credits);

    // Each new round puts the bet back to 10 and takes it (1000); the push returns it to 1010, and
    // after the next 10 is taken the blackjack pays 25: 1000 + 25 = 1025.
    phone.press(phone.key(Canvas.FIRE));
    assertEquals(10, table.bet);
    deal(9);            // 10 J against Q K: a push returns the bet
    play(1);
    assertEquals(1, table.handResult);
    assertEquals(1010, table.credits);

    phone.press(phone.key(Canvas.FIRE));
    deal(12);           // K A: blackjack pays 2.5 x
    assertEquals(5, table.handResult);
    assertEquals(1025, table.credits);
  }

  @Test
  public void insuranceIsOfferedAgainstAnAceAndPaysOnDealerBlackjack() throws Exception {
    start();
    newGame();
    bet(2);
    // Set before the deal so that insurance is offered; fire takes it for 10 more, leaving 980.
    table.dealerShowsAce = true;
    deal(0);
    assertTrue(table.insuranceOffered);
    phone.press(phone.key(Canvas.FIRE));
    assertTrue(table.insuranceBought);
    assertEquals(10, table.insuranceBet);
    assertEquals(980, table.credits);
    // Result 4 is the dealer's blackjack: the hand's 10 is lost, and the insurance pays 20,
    // bringing credits back to 1000.
    play(1);
    assertEquals(4, table.handResult);
    assertEquals(1000, table.credits);
  }

  @Test
  public void hintsAreShownDuringAHandUnlessSwitchedOff() throws Exception {
    start();
    newGame();
    deal(0);
    // During a hand the right soft key shows a hint panel, whose white shows at (4, 40); a second
    // press hides it.
    phone.press(RIGHT_SOFT);
    assertEquals(WHITE, phone.pixel(4, 40));
    phone.press(RIGHT_SOFT);
    assertNotEquals(WHITE, phone.pixel(4, 40));
    play(1);
    phone.press(phone.key(Canvas.FIRE));
    deal(9);            // 10 J: a pair
    assertTrue(table.advice, table.advice.indexOf("Never split 10s!") >= 0);

    phone.press(LEFT_SOFT, game.menuCanvas);
    game.menuCanvas.selectedItem = 2;
    phone.press(LEFT_SOFT, game.settingsCanvas);
    // The fifth settings row is switched with one step right; since a hand is open, saving asks
    // first, and the left soft key accepts and returns to the menu.
    phone.action(Canvas.DOWN, 4);
    phone.action(Canvas.RIGHT, 1);
    phone.press(RIGHT_SOFT);
    phone.press(LEFT_SOFT, game.menuCanvas);
    newGame();
    deal(0);
    // With hints off, the same key during a new hand no longer shows the white panel.
    phone.press(RIGHT_SOFT);
    assertNotEquals(WHITE, phone.pixel(4, 40));
  }

  @Test
  public void winningsAreShownAfterAHandAndTheNextRoundKeepsTheBet() throws Exception {
    start();
    newGame();
    bet(2);
    deal(9);
    play(1);
    // State 3 means the hand is over; the push returned the bet, so credits are back to 1000 here.
    assertEquals(3, table.gameState);
    phone.press(RIGHT_SOFT);
    assertEquals(WHITE, phone.pixel(4, 40));
    assertTrue(table.summary.indexOf("Hand Draws") > 0);
    phone.press(RIGHT_SOFT);
    assertNotEquals(WHITE, phone.pixel(4, 40));

    // Fire starts a new round at state 0 with the same bet of 10 already taken from the credits.
    phone.press(phone.key(Canvas.FIRE));
    assertEquals(0, table.gameState);
    assertEquals(10, table.bet);
    assertEquals(990, table.credits);
  }

  @Test
  public void menuFromTheTableAndResumeBringsTheSameGameBack() throws Exception {
    start();
    newGame();
    // bet(3) bets the 20 chip, leaving 980.
    bet(3);
    phone.press(LEFT_SOFT, game.menuCanvas);
    // Leaving the table makes the menu select item 1, resume, and fire returns to the same table
    // with its bet and credits.
    assertTrue(game.menuCanvas.hasResume());
    assertEquals(1, game.menuCanvas.selectedItem);
    phone.press(phone.key(Canvas.FIRE), game.tableCanvas);
    assertEquals(20, table.bet);
    assertEquals(980, table.credits);
  }

  @Test
  public void settingsAreSavedAndAppliedOrCancelled() throws Exception {
    start();
    game.menuCanvas.selectedItem = 2;
    phone.press(LEFT_SOFT, game.settingsCanvas);
    // The left soft key leaves settings without saving anything.
    phone.press(LEFT_SOFT, game.menuCanvas);
    assertTrue("cancelled with nothing saved: the defaults stay", game.settingsCanvas.insurance);
    newGame();
    phone.press(LEFT_SOFT, game.menuCanvas);
    // With a game to resume the menu starts at item 1, so one step down reaches settings at 2.
    phone.action(Canvas.DOWN, 1);
    phone.press(phone.key(Canvas.FIRE), game.settingsCanvas);
    // One step right and one step down per row changes all five rows in turn, giving 3 decks, soft
    // 17 hit, double-down rule 1, insurance off and hints off.
    for (int row = 0; row < 5; row++) {
      phone.action(Canvas.RIGHT, 1);
      phone.action(Canvas.DOWN, 1);
    }
    // Saving drops the open game, so it asks first; the left soft key accepts, writes each record
    // and applies the rules to the table.
    phone.press(RIGHT_SOFT);
    assertSame("a game to resume: it asks first", game.settingsCanvas, phone.current());
    phone.press(LEFT_SOFT, game.menuCanvas);
    assertFalse(game.menuCanvas.hasResume());
    assertEquals(3, SaveStore.readInt(SaveStore.readRecord("decks")));
    assertTrue(SaveStore.readBoolean(SaveStore.readRecord("soft17")));
    assertEquals(1, SaveStore.readInt(SaveStore.readRecord("double_down")));
    assertFalse(SaveStore.readBoolean(SaveStore.readRecord("insurance")));
    assertFalse(SaveStore.readBoolean(SaveStore.readRecord("hints")));
    assertTrue(table.dealerHitsSoft17);
    assertEquals(1, table.doubleDownRule);
    assertFalse(table.insuranceEnabled);

    // Changes left with the left soft key are dropped, so the saved 3 decks and insurance off
    // remain.
    phone.press(phone.key(Canvas.FIRE), game.settingsCanvas);
    phone.action(Canvas.LEFT, 1);
    phone.action(Canvas.DOWN, 3);
    phone.action(Canvas.LEFT, 1);
    phone.press(LEFT_SOFT, game.menuCanvas);
    assertEquals(3, game.settingsCanvas.decks);
    assertFalse(game.settingsCanvas.insurance);
  }

  @Test
  public void instructionsListTopicsAndScrollAPage() throws Exception {
    start();
    // With nothing to resume, down from 0 skips to 2 and then 3, the instructions; fire opens the
    // topic list as screen mode 1.
    phone.action(Canvas.DOWN, 2);
    phone.press(phone.key(Canvas.FIRE));
    assertEquals(1, Phone.field(game.menuCanvas, "screenMode"));
    phone.action(Canvas.DOWN, 2);
    phone.press(LEFT_SOFT);
    assertEquals(2, Phone.field(game.menuCanvas, "screenMode"));
    assertEquals(2, Phone.field(game.menuCanvas, "helpIndex"));
    // Each down press scrolls the topic page by one step, counted in scrollOffset; up takes one
    // step back.
    phone.action(Canvas.DOWN, 3);
    assertEquals(3, Phone.field(game.menuCanvas, "scrollOffset"));
    phone.action(Canvas.UP, 1);
    assertEquals(2, Phone.field(game.menuCanvas, "scrollOffset"));
    // The left soft key leads back from a topic to the list, and the right soft key from the list
    // to the menu.
    phone.press(LEFT_SOFT);
    assertEquals(1, Phone.field(game.menuCanvas, "screenMode"));
    phone.press(RIGHT_SOFT);
    assertEquals(0, Phone.field(game.menuCanvas, "screenMode"));
  }

  @Test
  public void aboutIsShownAndLeadsBack() throws Exception {
    start();
    // Item 4 opens the about screen as mode 3; the left soft key returns to the menu at mode 0.
    game.menuCanvas.selectedItem = 4;
    phone.press(LEFT_SOFT);
    assertEquals(3, Phone.field(game.menuCanvas, "screenMode"));
    phone.press(LEFT_SOFT);
    assertEquals(0, Phone.field(game.menuCanvas, "screenMode"));
  }

  @Test
  public void exitSavesTheGameAndTheNextStartOffersToResumeIt() throws Exception {
    start();
    newGame();
    bet(2);
    phone.press(LEFT_SOFT, game.menuCanvas);
    // Up twice from resume, 1, passes new game, 0, and wraps to item 5, exit.
    phone.action(Canvas.UP, 2);
    phone.press(LEFT_SOFT);
    for (int i = 0; i < 100 && !(phone.current() instanceof TimedSplash); i++) Thread.sleep(50);
    assertTrue(phone.current() instanceof TimedSplash);
    // Four seconds later the same MIDlet must still be current; the next loop then waits up to
    // five seconds for it to be destroyed.
    Thread.sleep(4000);
    assertSame(game, MIDletBridge.getCurrentMIDlet());
    for (int i = 0; i < 100 && MIDletBridge.getCurrentMIDlet() == game; i++) Thread.sleep(50);
    assertNotEquals("destroyed", game, MIDletBridge.getCurrentMIDlet());

    ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
    // The host starts the MIDlet again over the same record store, so the saved game is offered at
    // item 1 and resumes with its bet of 10 and 990 credits, which the table also shows.
    phone = Phone.atMenu();
    assertTrue(phone.game.menuCanvas.hasResume());
    assertEquals(1, phone.game.menuCanvas.selectedItem);
    phone.press(phone.key(Canvas.FIRE), phone.game.tableCanvas);
    assertEquals(10, phone.game.gameState.bet);
    assertEquals(990, phone.game.gameState.credits);
    assertEquals("credits shown", 990, Phone.field(phone.game.tableCanvas, "displayedChips"));
  }
}
