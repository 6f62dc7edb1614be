/*
 * Checks the blackjack rules on BlackjackGame objects built without a MIDlet, along with CardDeck,
 * TextFont wrapping and SaveStore. Most tests start from game(drawn), which sets a bet of 10
 * already taken from 1000 credits and a one-deck shoe in deck order. Each dealt card is therefore
 * known: the player gets the next two cards and the dealer the two after. Hands, flags and rules
 * are then set directly to reach cases that a plain deal cannot.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/* The rules the game's jobs rest on */
public class RulesTest {
  /* A game with a bet of 10 whose shoe is in deck order with its first cards drawn */
  static BlackjackGame game(int drawn) {
    BlackjackGame game = new BlackjackGame(null);
    game.shoe = Phone.shoe(drawn);
    game.bet = 10;
    // 990 is 1000 with the bet of 10 already taken.
    game.credits = 990;
    return game;
  }

  static BlackjackGame dealt(int drawn) {
    BlackjackGame game = game(drawn);
    game.deal();
    return game;
  }

  static Vector hand(int rank1, int rank2) {
    Vector cards = new Vector();
    cards.addElement(new Card(rank1, 32));
    cards.addElement(new Card(rank2, 64));
    return cards;
  }

  @Test
  public void handTotalsCountAcesSoftWhileTheyFitAndSpotBlackjack() {
    BlackjackGame game = dealt(0);          // A 2, then 5 and 6 come
    assertEquals(13, game.playerTotal);
    assertTrue(game.playerSoft);
    // A 2 hit by 5 is 18 with the ace as 11; the next hit, 6, would make 24, so the ace drops to 1
    // for a hard 14.
    game.hit();
    assertEquals(18, game.playerTotal);
    assertTrue(game.playerSoft);
    game.hit();
    assertEquals(14, game.playerTotal);
    assertFalse(game.playerSoft);

    game = dealt(9);                        // 10 J against Q K, then an ace comes
    assertEquals(20, game.playerTotal);
    assertFalse(game.playerBlackjack);
    // After 10 J Q K the next card in deck order is the diamonds ace, so the lone ace hit by an
    // ace makes 11 + 1 = 12.
    game.playerCards = new Vector();
    game.playerCards.addElement(new Card(Card.ACE, 128));
    game.hit();
    assertEquals("two aces", 12, game.playerTotal);

    game = dealt(4);                        // then three aces, and a 9 comes
    game.playerCards = hand(Card.ACE, Card.ACE);
    game.playerCards.addElement(new Card(Card.ACE, 128));
    // Counting one ace as 11 would give 22, so all three count 1: 1 + 1 + 1 + 9 = 12; the dealer's
    // same hand at 12 must draw more.
    game.hit();
    assertEquals("three aces and a 9", 12, game.playerTotal);
    game.dealerCards = hand(Card.ACE, Card.ACE);
    game.dealerCards.addElement(new Card(Card.ACE, 128));
    game.dealerCards.addElement(new Card(9, 128));
    game.stand();
    assertTrue("the dealer's three aces and a 9 make 12 and draw", game.dealerCards.size() > 4);

    game = dealt(12);                       // K A
    assertTrue(game.playerBlackjack);
    assertEquals(21, game.playerTotal);
    assertEquals("a blackjack stands at once", 3, game.gameState);
  }

  @Test
  public void dealerHitsSoft17OnlyWhenTheRuleSaysSo() {
    // The first argument of setRules turns soft-17 hitting on: rule 0 stands on the dealer's A 6
    // with two cards, and rule 1 draws a third.
    for (int rule = 0; rule < 2; rule++) {
      BlackjackGame game = dealt(9);
      game.setRules(rule == 1, 0, true, false, false);
      game.dealerCards = hand(Card.ACE, 6);
      game.stand();
      assertEquals(rule == 1 ? 3 : 2, game.dealerCards.size());
    }
    BlackjackGame game = dealt(9);
    game.setRules(true, 0, true, false, false);
    game.dealerCards = hand(10, 7);
    game.stand();
    assertEquals("a hard 17 stands", 2, game.dealerCards.size());
  }

  @Test
  public void resultsPayTwiceBlackjackTwoAndAHalfAndAPushReturnsTheBet() {
    BlackjackGame game = dealt(8);          // 9 10 against J Q
    game.stand();
    // 19 loses to 20 as result 2, and the stake already taken leaves 990.
    assertEquals(2, game.handResult);
    assertEquals(990, game.credits);

    game = dealt(9);                        // 10 J against Q K
    game.stand();
    // A push, result 1, returns the 10.
    assertEquals(1, game.handResult);
    assertEquals(1000, game.credits);

    game = game(2);                         // 10 10 against 3 4, the dealer draws 5 6 to 18
    // The flag makes the deal give the player 10 10, so the dealer's 3 4 draws 5 and 6: 3 + 4 + 5
    // + 6 = 18.
    game.playerPairTens = true;
    game.deal();
    game.stand();
    assertEquals(18, game.dealerTotal);
    // A win, result 3, pays twice the stake: 990 + 20 = 1010, counted in overallWon, while
    // totalBet holds the 10 staked.
    assertEquals(3, game.handResult);
    assertEquals(1010, game.credits);
    assertEquals(10, game.totalBet);
    assertEquals(20, game.overallWon);

    game = dealt(12);                       // K A against 2 3
    // Blackjack, result 5, pays two and a half times with no stand: 990 + 25 = 1015.
    assertEquals(5, game.handResult);
    assertEquals(1015, game.credits);

    game = dealt(10);                       // J Q against the dealer's K A
    assertTrue(game.dealerBlackjack);
    game.stand();
    // Result 4, the dealer's blackjack, takes the stake even against 20.
    assertEquals(4, game.handResult);
    assertEquals(990, game.credits);
  }

  /* A hand split into first1 first2 and second against dealer1 dealer2, the split bet paid, the shoe's first cards drawn */
  static BlackjackGame split(int drawn, int first1, int first2, int second, int dealer1, int dealer2) {
    BlackjackGame game = game(drawn);
    // 980 reflects two stakes of 10, one per split hand; the second hand starts from splitCard and
    // draws its second card after the first hand ends.
    game.credits = 980;
    game.isSplit = true;
    game.playerCards = hand(first1, first2);
    game.splitCard = new Card(second, 128);
    game.dealerCards = hand(dealer1, dealer2);
    return game;
  }

  @Test
  public void eachSplitHandIsSettledOnItsOwnStakeAgainstTheDealersFinalTotal() {
    BlackjackGame game = split(8, 8, 3, 8, 10, 6);
    game.canDouble = true;
    // The second hand, 8, gets a 10 for 18, and the dealer's 16 draws a J to 26; both hands win:
    // 970 + 2 × 20 + 2 × 10 = 1030.
    game.doubleDown();                      // 8 3 9 = 20 on 20, then 8 10 = 18; the dealer draws a J
    game.stand();
    assertEquals(20, game.splitBet);
    assertEquals("20 won twice, and 10 twice", 1030, game.credits);

    game = split(8, 10, 6, 10, 10, 6);
    // The bust first hand loses its 10 while the second wins 20 against the dealer's 26: 980 + 20
    // = 1000.
    game.hit();                             // 10 6 9 busts, then 10 10 = 20; the dealer busts too
    game.stand();
    assertEquals(26, game.dealerTotal);
    assertEquals("the bust hand loses", 1000, game.credits);

    game = split(8, 10, 8, 10, 10, 6);
    game.stand();                           // 10 8 = 18, then 10 9, hit a 10: bust; the dealer draws a J
    game.hit();
    // The dealer draws even though the last hand busts, because the first hand's 18 still stands;
    // that hand wins 20, and handResult shows the last hand's loss.
    assertEquals("the dealer still draws for the first hand", 3, game.dealerCards.size());
    assertEquals(2, game.handResult);
    assertEquals(1000, game.credits);
  }

  @Test
  public void insurancePaysTwiceOnDealerBlackjackAndIsLostOtherwise() {
    BlackjackGame game = game(0);
    game.setRules(false, 0, true, true, false);
    game.dealerShowsAce = true;
    game.deal();
    assertTrue(game.insuranceOffered);
    // The insurance takes another 10 (980), and the dealer's blackjack pays it 20, restoring 1000;
    // totalBet counts both stakes as 20.
    game.takeInsurance();
    assertEquals(980, game.credits);
    game.stand();
    assertEquals(1000, game.credits);
    assertEquals(20, game.totalBet);

    // After clearTable, a deal with no ace showing adds only its new stake, 20 + 10 = 30.
    game.clearTable();
    game.dealerShowsAce = false;
    game.deal();
    assertFalse("no ace showing", game.insuranceOffered);
    game.stand();
    assertEquals("the last insurance bet is not counted again", 30, game.totalBet);
  }

  @Test
  public void doubleDownIsAllowedOnTheTotalsTheSettingNames() {
    int[] drawn = { 3, 4, 5 };              // 4 5 = 9, 5 6 = 11, 6 7 = 13
    // Setting 0 allows 9, 11 and 13, setting 1 only 11, and setting 2 allows 9 and 11.
    boolean[][] allowed = { { true, true, true }, { false, true, false }, { true, true, false } };
    for (int setting = 0; setting < 3; setting++) {
      for (int i = 0; i < drawn.length; i++) {
        BlackjackGame game = game(drawn[i]);
        game.setRules(false, setting, true, false, false);
        game.deal();
        assertEquals("setting " + setting + ", total " + game.playerTotal, allowed[setting][i], game.canDouble);
      }
    }
    BlackjackGame game = game(3);
    // Credits of 5 are below the bet of 10, so the 9 that setting 0 allows cannot be doubled.
    game.credits = 5;
    game.deal();
    assertFalse("not without the credits to match the bet", game.canDouble);
  }

  @Test
  public void theShoeHoldsEachCardOncePerDeckAndReshufflesAtItsEnd() {
    // Two decks hold 104 cards; drawing 103 leaves at most one out, so all 52 rank and suit kinds
    // must appear, none more than twice.
    CardDeck shoe = new CardDeck(2);
    shoe.shuffle();
    // Index suit × 14 + rank fits, since the largest, 256 × 14 + 13 = 3597, is below 14 × 257 =
    // 3598.
    int[] seen = new int[14 * 257];
    for (int i = 0; i < 103; i++) {
      Card card = shoe.draw();
      assertTrue(card.getRank() >= 1 && card.getRank() <= 13);
      seen[card.suit() * 14 + card.getRank()]++;
    }
    int kinds = 0;
    for (int i = 0; i < seen.length; i++) {
      assertTrue(seen[i] <= 2);
      if (seen[i] > 0) kinds++;
    }
    assertEquals(52, kinds);

    // After 51 cards of a deck-order deck, the 52nd is the hearts king; draws past the end must
    // still return cards.
    shoe = Phone.shoe(51);
    Card last = shoe.draw();
    assertEquals("the last card is dealt too", 13, last.getRank());
    assertEquals(256, last.suit());
    for (int i = 0; i < 200; i++) assertTrue("reshuffled instead of running out", shoe.draw().getRank() >= 1);
  }

  @Test
  public void wrapKeepsEveryLineWithinTheWidthAndKeepsLineBreaks() throws Exception {
    Blackjack game = Phone.start().game;
    // The blank line between the paragraphs must survive wrapping as an empty line.
    String text = "Once the player has decided what they will do the dealer reveals/draws their 2nd card.\n\nNotes:";
    String[] lines = TextFont.split("\n", game.font.wrap(text, 80));
    assertTrue(lines.length > 4);
    String joined = "";
    for (int i = 0; i < lines.length; i++) {
      assertTrue(lines[i], game.font.stringWidth(lines[i]) <= 80);
      // Rejoining with single spaces must give back the text with its line breaks turned to
      // spaces, which holds only if wrap breaks at spaces and drops no word.
      joined += (i > 0 ? " " : "") + lines[i];
    }
    assertEquals("Notes:", lines[lines.length - 1]);
    assertEquals("", lines[lines.length - 2]);
    assertEquals(text.replace('\n', ' '), joined);
    // splitLines must give the same count as split, which copies its Vector.
    assertEquals(lines.length, TextFont.splitLines("\n", game.font.wrap(text, 80)).size());
  }

  @Test
  public void saveStoreKeepsIntsAndBooleansAndOverwritesThem() throws Exception {
    // A fresh host starts with an empty record store, so the key does not exist yet.
    Phone.start();
    assertFalse(SaveStore.exists("some_int"));
    // Negative values and overwritten records must both read back as last saved.
    SaveStore.saveInt(-42, "some_int");
    SaveStore.saveBoolean(true, "some_flag");
    assertTrue(SaveStore.exists("some_int"));
    assertEquals(-42, SaveStore.readInt(SaveStore.readRecord("some_int")));
    assertTrue(SaveStore.readBoolean(SaveStore.readRecord("some_flag")));
    SaveStore.saveInt(7, "some_int");
    SaveStore.saveBoolean(false, "some_flag");
    assertEquals(7, SaveStore.readInt(SaveStore.readRecord("some_int")));
    assertFalse(SaveStore.readBoolean(SaveStore.readRecord("some_flag")));
  }
}
