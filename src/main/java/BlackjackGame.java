/*
 * Plays one seat of blackjack against a dealer and keeps the bankroll, cards, totals and advice
 * text in public fields that callers read after each call. A round runs clearTable, which takes
 * the stake out of credits, then deal, then any of hit, doubleDown or takeInsurance, and ends in
 * stand. stand settles every hand, adds the payouts back to credits and writes the summary text.
 * scorePlayer and scoreDealer rebuild totals and flags from the card vectors after every change.
 * computeAdvice then reads those flags to pick a strategy-table entry, prefixed with the tips that
 * buildTips collects.
 */
import java.util.Vector;

public final class BlackjackGame {

	/**
	 * The index into this array is the action code stored in every advice table: 0 Stand, 1 Hit, 2
	 * Double Down, 3 Split.
	 */
	public static final String[] actionNames = { "Stand", "Hit", "Double Down",
			"Split" };

	public boolean debug = false;
	public boolean surrenderOffered = false;
	/**
	 * When set, deal gives the player two fixed aces instead of drawing from the shoe;
	 * playerPairTens does the same with two tens and dealerShowsAce gives the dealer a ten and an
	 * ace.
	 */
	public boolean playerPairAces = false;
	public boolean playerPairTens = false;
	public boolean dealerShowsAce = false;

	// advice tables
	public int[][] hardTotalTable = new int[][] { { 1, 1, 1, 0, 0, 0, 1, 1, 1, 1 }, { 1, 0, 0, 0, 0, 0, 1, 1, 1, 1 }, { 1, 0, 0, 0, 0, 0, 1, 1, 1, 1 }, { 1, 0, 0, 0, 0, 0, 1, 1, 1, 1 }, { 1, 0, 0, 0, 0, 0, 1, 1, 1, 1 } };
	/**
	 * The row is playerTotal minus 9, so hard 9 to 11. The column is the dealer's up-card value
	 * minus 1, so column 0 is the ace. splitTable and softTotalTable use the same columns.
	 */
	public int[][] doubleDownTable = new int[][] { { 1, 1, 2, 2, 2, 2, 1, 1, 1, 1 }, { 1, 2, 2, 2, 2, 2, 2, 2, 2, 1 }, { 1, 2, 2, 2, 2, 2, 2, 2, 2, 2 } };
	/**
	 * The row is the pair's card value minus 1, so row 0 holds a pair of aces.
	 */
	public int[][] splitTable = new int[][] { { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, }, { 1, 1, 1, 3, 3, 3, 3, 1, 1, 1, }, { 1, 1, 1, 3, 3, 3, 3, 1, 1, 1, }, { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, }, { 1, 2, 2, 2, 2, 2, 2, 2, 2, 1, }, { 1, 3, 3, 3, 3, 3, 1, 1, 1, 1, }, { 1, 3, 3, 3, 3, 3, 3, 1, 1, 1, }, { 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, }, { 0, 3, 3, 3, 3, 3, 3, 3, 3, 0, }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, } };
	/**
	 * The row is the soft total minus 13; computeAdvice only reads rows for soft 13 to soft 20.
	 */
	public int[][] softTotalTable = new int[][] { { 1, 1, 1, 2, 2, 2, 1, 1, 1, 1 }, { 1, 1, 1, 2, 2, 2, 1, 1, 1, 1 }, { 1, 1, 1, 2, 2, 2, 1, 1, 1, 1 }, { 1, 1, 1, 2, 2, 2, 1, 1, 1, 1 }, { 1, 1, 1, 2, 2, 2, 1, 1, 1, 1 }, { 1, 0, 0, 2, 2, 2, 0, 0, 1, 1 }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, }, { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, } };

	public boolean dealerHitsSoft17 = false;
	/**
	 * 0 lets any two-card hand double; 1 limits doubling to hard 10–11 or soft 20; 2 limits it to
	 * 9–11 or soft 19–20 (see scorePlayer).
	 */
	public int doubleDownRule = 0;

	public boolean doubleAfterSplit = true;
	public boolean insuranceEnabled = false;
	public boolean hitSplitAces = false;

	private Blackjack owner = null;
	
	public CardDeck shoe = null;

	// dealer specifics
	public Vector dealerCards = new Vector();
	public int dealerTotal = 0;
	public int dealerAces = 0;
	public boolean dealerSoft = false;
	public boolean dealerBlackjack = false;
	public boolean insuranceOffered = false;

	// player specifics
	public Vector playerCards = new Vector();
	public Vector splitCards = new Vector();
	public Card splitCard = null;
	public int splitTotal = 0;
	public boolean firstHandBlackjack = false;
	public boolean firstHandDoubled = false;
	public int playerTotal = 0;
	public int playerAces = 0;
	public boolean playerSoft = false;
	public boolean playerBlackjack = false;

	/**
	 * The bet is taken out of credits when the table is cleared. stand adds back the stake plus
	 * any winnings, so a lost hand simply adds nothing.
	 */
	public int credits = 1000;
	public int bet = 0;
	public int splitBet = 0;
	public boolean canDouble = true;
	public boolean doubled = false;
	public boolean canSplit = false;
	public boolean isSplit = false;
	public int splitHandsPlayed = 0;
	public boolean insuranceBought = false;
	public int insuranceBet = 0;

	/**
	 * totalBet and overallWon add up across rounds until resetGame; stand reports the difference
	 * as up or down.
	 */
	public int totalBet = 0;
	public int overallWon = 0;

	public int gameState = 0; // 0 = start, 1 = dealt, 2 = stand,
	// 3 = game ended
	public int handResult = 0; // 0 = undecided, 1 = draw, 2 = dealer wins, 3 =
	// player wins, 4 = dealer blackjack, 5 = player
	// blackjack
	public String summary = "";
	
	public String advice = "";
	public int adviceType = 0;
	public boolean adviceHighlighted = false;
	
	public String advicePrefix = "";
	
	public BlackjackGame(Blackjack owner)
	{
		this.owner = owner;
		// Starts with a two-deck shoe; setDecks swaps in a newly shuffled shoe of another size.
		shoe = new CardDeck(2);
		shoe.shuffle();
	}

	
	public final void setDecks(int decks)
	{
		shoe = new CardDeck(decks);
		shoe.shuffle();
	}
	
	public final void resetGame() {
		bet = 0;
		credits = 1000;
		totalBet = 0;
		overallWon = 0;
		shoe.shuffle();
		clearTable();
	}

	/**
	 * Starts the next round at the previous stake. Halving a doubled bet restores the base stake:
	 * a bet of 20 doubled to 40 drops back to 20, and credits of 100 become 80. If credits cannot
	 * cover it, the bet becomes 0.
	 */
	public final void clearTable() {
		gameState = 0;
		if (doubled)
			bet = (bet / 2);
		if (credits >= bet)
			credits -= bet;
		else
			bet = 0;
		dealerAces = 0;
		dealerTotal = 0;
		dealerSoft = false;
		dealerBlackjack = false;
		insuranceOffered = false;
		playerAces = 0;
		playerTotal = 0;
		playerSoft = false;
		playerBlackjack = false;
		firstHandBlackjack = false;
		firstHandDoubled = false;
		splitTotal = 0;
		dealerCards = new Vector();
		playerCards = new Vector();
		splitCards = new Vector();
		isSplit = false;
		doubled = false;
		splitCard = null;
		advice = "You gotta deal first!";
		adviceHighlighted = false;
		advicePrefix = "";
		adviceType = 0;
		splitBet = 0;
	}

	public final void setRules(boolean dealerHitsSoft17, int doubleDownRule,
			boolean doubleAfterSplit, boolean insuranceEnabled,
			boolean hitSplitAces) {
		this.dealerHitsSoft17 = dealerHitsSoft17;
		this.doubleDownRule = doubleDownRule;
		this.doubleAfterSplit = doubleAfterSplit;
		this.insuranceEnabled = insuranceEnabled;
		this.hitSplitAces = hitSplitAces;
	}

	/**
	 * Deals two cards each, player first, then scores both hands. The player's hand must be scored
	 * before the blackjack check, and both before computeAdvice reads the totals.
	 */
	public final void deal() {
		gameState = 1;
		doubled = false;
		insuranceBought = false;
		insuranceBet = 0;
		insuranceOffered = false;
		dealerCards = new Vector();
		playerCards = new Vector();
		
		if (this.playerPairAces) {
			playerCards.addElement(new Card(1, 32));
			playerCards.addElement(new Card(1, 256));
			
		} else if (this.playerPairTens) {
			playerCards.addElement(new Card(10, 32));
			playerCards.addElement(new Card(10, 256));
			
		} else {
			playerCards.addElement(shoe.draw());
			playerCards.addElement(shoe.draw());
		}
		
		
		if (this.dealerShowsAce) {
			dealerCards.addElement(new Card(10, 256));
			dealerCards.addElement(new Card(1, 256));
			
		} else {
			dealerCards.addElement(shoe.draw());
			dealerCards.addElement(shoe.draw());
			
		}

		scorePlayer();
		scoreDealer();
		
		// Element 1 is treated as the dealer's face-up card, here and in the advice code, so
		// insurance is offered when it is an ace.
		if (insuranceEnabled
				&& ((Card) dealerCards.elementAt(1)).getValue() == Card.ACE) {
			insuranceOffered = true;
		}
		
		// A natural ends the round at once, unless insurance is still on offer and the player must
		// first decide.
		if (playerBlackjack && !insuranceOffered)
			stand();
		
		computeAdvice();
	}

	public final void hit() {
		if (debug)
			System.out.println("game.hit()");
		// Insurance can only be taken before the player's first action, so any hit withdraws the
		// offer.
		insuranceOffered = false;
		playerCards.addElement(shoe.draw());
		scorePlayer();
		computeAdvice();
		
		// Reaching 21 or busting ends the hand. A split ace gets only this one card unless
		// hitSplitAces is set. On the first split hand, stand moves play on to the second hand.
		if (playerTotal >= 21
				|| (isSplit && splitCard.getRank() == Card.ACE && !hitSplitAces))
			stand();
	}

	public final void stand() {
		int outcome = 0;
		summary = "Your winnings for this game are described below:\n\n";
		summary += "# Start Credits " + credits + "\n\n";
		if (debug)
			System.out.println("game.stand()");
		scorePlayer();
		// The first stand on a split hand saves that hand into splitCards, splitTotal and
		// splitBet. It then starts the second hand from splitCard with one hit and returns without
		// settling. That hit may call stand again, which now settles because splitHandsPlayed is
		// 1.
		if (isSplit && splitHandsPlayed == 0) {
			splitCards = new Vector();
			for (int i = 0; i < playerCards.size(); i++)
				splitCards.addElement(playerCards.elementAt(i));
			
			firstHandBlackjack = playerBlackjack;
			splitTotal = playerTotal;
			firstHandDoubled = doubled;
			splitBet = bet;
			
			// splitBet keeps the doubled stake of the first hand, and the second hand goes back to
			// the base stake. A 10 bet doubled to 20 leaves splitBet at 20 and bet at 10.
			if (firstHandDoubled) {
				bet = (bet / 2);
				doubled = false;
				playerTotal = 0;
				playerBlackjack = false;
			}

			splitHandsPlayed = 1;
			playerCards = new Vector();
			playerCards.addElement(splitCard);
			hit();
			return;
		}
		gameState = 2;
		handResult = 0;
		scoreDealer();

		// The dealer draws only when neither side has blackjack and at least one player hand is
		// not bust. The dealer stands on hard 17 and hits soft 17 only when dealerHitsSoft17 is
		// set.
		if (!dealerBlackjack && !playerBlackjack) {
			if (playerTotal <= 21 || (isSplit && splitTotal <= 21))
				while (dealerTotal < 17
						|| (dealerTotal == 17 && dealerSoft && dealerHitsSoft17)) {
					dealerCards.addElement(shoe.draw());
					scoreDealer();
				}
		}

		if (isSplit) {
			summary += "-- Split Hand --\n";
			summary += "Bet " + splitBet + "\n";
			// Payouts include the returned stake: blackjack pays 2.5x with integer halving, so a
			// bet of 15 pays 30 + 7 = 37. A win pays 2x, a push returns 1x and a loss pays
			// nothing.
			if (dealerBlackjack && !firstHandBlackjack) {
				summary += "Hand Loses\n\n";
			} else if (firstHandBlackjack && !dealerBlackjack) {
				credits += 2 * splitBet + splitBet / 2;
				outcome += 2 * splitBet + splitBet / 2;
				summary += "Win 2.5 x " + splitBet + "\n";
				summary += "Hand Wins " + (splitBet * 2 + splitBet / 2) + "\n\n";
			} else if (splitTotal > 21
					|| (splitTotal < 21 && dealerTotal <= 21 && dealerTotal > splitTotal)) {
				summary += "Hand Loses\n\n";
			} else if ((splitTotal <= 21 && dealerTotal > 21)
					|| (splitTotal <= 21 && dealerTotal < 21 && dealerTotal < splitTotal)) {
				credits += 2 * splitBet;
				outcome += 2 * splitBet;
				summary += "Win 2 x " + splitBet + "\n";
				summary += "Hand Wins " + (splitBet * 2) + "\n\n";
			} else {
				credits += splitBet;
				outcome += splitBet;
				summary += "Win 1 x " + splitBet + "\n";
				summary += "Hand Draws\n\n";
			}
		}
		summary += "-- Player Hand --\n";
		summary += "Bet " + bet + "\n";

		// handResult takes the codes listed at the field; only the second hand of a split sets it.
		if (dealerBlackjack && !playerBlackjack) {
			handResult = 4;
			summary += "Hand Loses\n";
		} else if (playerBlackjack && !dealerBlackjack) {
			handResult = 5;
			credits += 2 * bet + bet / 2;
			outcome += 2 * bet + bet / 2;
			summary += "Win 2.5 x " + bet + "\n";
			summary += "Hand Wins " + (bet * 2 + bet / 2) + "\n";
		} else if (playerTotal > 21
				|| (playerTotal < 21 && dealerTotal <= 21 && dealerTotal > playerTotal)) {
			handResult = 2;
			summary += "Hand Loses\n";
		} else if ((playerTotal <= 21 && dealerTotal > 21)
				|| (playerTotal <= 21 && dealerTotal < 21 && dealerTotal < playerTotal)) {
			handResult = 3;
			credits += 2 * bet;
			outcome += 2 * bet;
			summary += "Win 2 x " + bet + "\n";
			summary += "Hand Wins " + (bet * 2) + "\n";
		} else {
			handResult = 1;
			credits += bet;
			outcome += bet;
			summary += "Win 1 x " + bet + "\n";
			summary += "Hand Draws\n";
		}

		// Insurance returns twice its stake when the dealer has blackjack; otherwise the stake
		// taken in takeInsurance is lost.
		if (insuranceBought) {
			summary += "\n-- Insurance --\n";
			summary += "Bet " + insuranceBet + "\n";
			if (dealerBlackjack) {
				credits += 2 * insuranceBet;
				outcome += 2 * insuranceBet;
				summary += "Win 2 x " + insuranceBet + "\n";
				summary += "Insurance Wins " + (insuranceBet * 2) + "\n";
			} else {
				summary += "Insurance Loses\n";
			}
		}

		// The round's total bet counts both split stakes and the insurance stake, after any
		// doubling.
		summary += "\n# Total Bet " + (bet + splitBet + insuranceBet) + "\n";
		summary += "# Total Won " + outcome + "\n";
		summary += "# Total Credits " + credits + "\n\n";
		totalBet += bet + splitBet + insuranceBet;
		overallWon += outcome;

		summary += "-- Overall Progress --\n";
		summary += "# Bet " + totalBet + "\n";
		summary += "# Won " + overallWon;
		if (overallWon - totalBet < 0)
			summary += " (down " + (totalBet - overallWon) + ")";
		else
			summary += " (up " + (overallWon - totalBet) + ")";

		gameState = 3;
	}

	/**
	 * The doubled flag is what makes clearTable halve the bet for the next round. hit already
	 * stands at 21 or over, so stand is called here only below 21; otherwise the round would be
	 * settled twice.
	 */
	public final void doubleDown() {
		if (debug)
			System.out.println("game.doubleDown()");
		if (canDouble) {
			if (credits >= bet) {
				credits -= bet;
				bet *= 2;
			}
			doubled = true;
			hit();
			if (playerTotal < 21)
				stand();
		}
	}

	/**
	 * The insurance stake equals the full current bet and is only placed if credits can cover it.
	 */
	public final void takeInsurance() {
		if (credits >= bet) {
			insuranceBought = true;
			insuranceBet = bet;
			credits -= bet;
		}
	}

	/**
	 * Rebuilds every dealer field from scratch, so it can be called after any card is added. For
	 * A, A, 9: the first ace counts 11 (9 + 11 + 1 = 21 fits), the second counts 1, for a soft 21.
	 */
	private void scoreDealer() {
		dealerAces = 0;
		dealerTotal = 0;
		dealerSoft = false;
		dealerBlackjack = false;
		Card currentCard = null;
		for (int i = 0; i < dealerCards.size(); i++) {
			if ((currentCard = (Card) dealerCards.elementAt(i)).getValue() == Card.ACE) {
				dealerAces++;
			} else {
				dealerTotal += currentCard.getValue();
			}
		}
		// an ace counts as 11 while the total, with 1 for each ace still to come, stays at 21 or below
		for (int i = 0; i < dealerAces; i++) {
			if (dealerTotal + 11 + (dealerAces - 1 - i) <= 21) {
				dealerTotal += 11;
				dealerSoft = true;
			} else {
				dealerTotal += 1;
			}
		}

		// Only a two-card 21 is a blackjack; a three-card 21 plays as an ordinary 21.
		if (dealerCards.size() == 2 && dealerTotal == 21) {
			dealerBlackjack = true;
		}

	}

	public final String toString() {
		String returnString = "Dealer Cards: ";
		for (int i = 0; i < dealerCards.size(); i++) {
			returnString += ((Card) dealerCards.elementAt(i)).getRank() + " ";
		}
		returnString += "\nDealer Total: " + dealerTotal;

		// After a split, the first hand comes from the copy saved in splitCards and the second
		// from playerCards.
		if (isSplit) {
			returnString += "\nHand 1 --------------------------------------";
			returnString += "\nPlayer Cards: ";
			for (int i = 0; i < splitCards.size(); i++)
				returnString += ((Card) splitCards.elementAt(i)).getRank() + " ";
			returnString += "\nPlayer Total: " + splitTotal;
			returnString += "\nHand 2 --------------------------------------";
		}

		returnString += "\nPlayer Cards: ";
		for (int i = 0; i < playerCards.size(); i++) {
			returnString += ((Card) playerCards.elementAt(i)).getRank() + " ";
		}
		return returnString + "\nPlayer Total: " + playerTotal;
	}

	/**
	 * Also recomputes canDouble and canSplit. Both start false, so only two-card hands can double
	 * or split.
	 */
	private void scorePlayer() {
		playerTotal = 0;
		playerSoft = false;
		playerAces = 0;
		playerBlackjack = false;
		canDouble = false;
		canSplit = false;
		Card currentCard = null;
		for (int i = 0; i < playerCards.size(); i++) {
			if ((currentCard = (Card) playerCards.elementAt(i)).getValue() == Card.ACE) {
				playerAces++;
			} else {
				playerTotal += currentCard.getValue();
			}
		}
		// an ace counts as 11 while the total, with 1 for each ace still to come, stays at 21 or below
		for (int i = 0; i < playerAces; i++) {
			if (playerTotal + 11 + (playerAces - 1 - i) <= 21) {
				playerTotal += 11;
				playerSoft = true;
			} else {
				playerTotal += 1;
			}
		}

		if (playerCards.size() == 2) {
			// A 21 made on a split hand is not a blackjack and pays as an ordinary win.
			if (playerTotal == 21 && !isSplit)
				playerBlackjack = true;
			if (doubleDownRule > 0) {
				if (doubleDownRule == 1) {
					if ((playerTotal >= 10 && playerTotal <= 11)
							|| (playerSoft && playerTotal == 20))
						canDouble = true;
				} else if (doubleDownRule == 2) {
					if ((playerTotal >= 9 && playerTotal <= 11)
							|| (playerSoft && playerTotal >= 19 && playerTotal <= 20))
						canDouble = true;
				}
				if (isSplit && !doubleAfterSplit) {
					canDouble = false;
				}
			} else if (!isSplit || (isSplit && doubleAfterSplit))
				canDouble = true;

			// Cards split on equal getValue, not on rank.
			if (((Card) playerCards.elementAt(0)).getValue() == ((Card) playerCards.elementAt(1)).getValue())
				canSplit = true;
			// Splitting and doubling each need credits of at least the bet, to cover the second
			// stake.
			if (canSplit) {
				if (credits < bet)
					canSplit = false;
			}
			if (canDouble) {
				if (credits < bet)
					canDouble = false;
			}
		}
	}

	/**
	 * Checks cases in a fixed order: a splittable pair, then a soft hand, then 9–11 with doubling
	 * allowed, hard 17 or more, hard 12–16 and 11 or less. adviceType ends as 4, 2, 3 or 1 for the
	 * table used, and 0 when no table applies. For hard 14 against a dealer 10,
	 * hardTotalTable[2][9] is 1, so the advice is Hit.
	 */
	private void computeAdvice() {
		buildTips();
		Card card1 = (Card) playerCards.elementAt(0);
		Card dealerCard = (Card) dealerCards.elementAt(1);
		advice = "";
		adviceType = 0;
		
		if (canSplit) {
			try {
				int recommendedAction = splitTable[card1.getValue() - 1][dealerCard
						.getValue() - 1];
				advice += this.advicePrefix;
				advice += "I would recommend that you "
						+ actionNames[recommendedAction] + "\n\n";
				advice += "The table below shows the best approach to take when you can split your cards.";
				adviceType = 4;
				// adviceHighlighted is only ever set to true here and in buildTips; clearTable is
				// what turns it off again.
				if (recommendedAction == 2 || recommendedAction == 3)
					adviceHighlighted = true;
				return;
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return;
			}
		}
		if (playerSoft && !playerBlackjack) {
			try {
				int recommendedAction = 1;
				// Soft totals outside 13–20 keep the default of 1 (Hit).
				if (playerTotal >= 13 && playerTotal <= 20)
					recommendedAction = softTotalTable[playerTotal - 13][dealerCard
							.getValue() - 1];
				// The table may say Double Down when doubling is not allowed; Hit is the next-best
				// action it falls back to.
				if (recommendedAction == 2 && !canDouble)
					recommendedAction = 1;
				advice += this.advicePrefix;
				advice += "I would recommend that you "
						+ actionNames[recommendedAction] + "\n\n";
				advice += "This table shows the best approach to take when you have a soft hand (i.e. your hand contains an Ace card).";
				adviceType = 2;
				if (recommendedAction == 2 || recommendedAction == 3)
					adviceHighlighted = true;
				return;
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return;
			}
		} else if (playerTotal <= 11 && playerTotal >= 9 && canDouble) {
			try {
				int recommendedAction = doubleDownTable[playerTotal - 9][dealerCard
						.getValue() - 1];
				advice = "";
				advice += this.advicePrefix;
				advice += "I would recommend that you "
						+ actionNames[recommendedAction] + "\n\n";
				advice += "This table shows the best approach to take when you can double down.";
				adviceType = 3;
				if (recommendedAction == 2 || recommendedAction == 3)
					adviceHighlighted = true;
				return;
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return;
			}
		} else if (playerTotal >= 17 && !playerBlackjack) {
			advice += this.advicePrefix;
			advice += playerTotal
					+ " is a good hand!\nI would recommend that you Stand\n\n";
		} else if (playerTotal >= 12 && !playerBlackjack) {
			try {
				int recommendedAction = hardTotalTable[playerTotal - 12][dealerCard
						.getValue() - 1];
				advice += this.advicePrefix;
				advice += "I would recommend that you "
						+ actionNames[recommendedAction] + "\n\n";
				advice += "This table shows the best approach to take when you have a hard hand (i.e. your hand doesn't contain an Ace card).";
				adviceType = 1;
				if (recommendedAction == 2 || recommendedAction == 3)
					adviceHighlighted = true;
				return;
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();
				return;
			}
		} else if (playerTotal <= 11) {
			advice += this.advicePrefix;
			advice += playerTotal
					+ " is too low.\nI would recommend that you Hit\n\n";
		} else if (playerBlackjack) {
			advice = advice + this.advicePrefix;
		}
	}
	
	/**
	 * Builds advicePrefix afresh from the current hand. An insurance warning, a split tip and a
	 * double tip may each be added, followed by at most one of the stand-or-hit tips. card1 stands
	 * for the whole pair because a split needs equal values.
	 */
	private void buildTips() {
		this.advicePrefix = "";
		Card card1 = (Card) playerCards.elementAt(0);
		Card dealerCard2 = (Card) dealerCards.elementAt(1);

		if (insuranceOffered) {
			adviceHighlighted = true;
			this.advicePrefix += "Never take insurance! It will only ever increase the casino advantage.\n\n";
		}
		
		if (canSplit) {
			if (card1.getValue() == Card.ACE) {
				adviceHighlighted = true;
				this.advicePrefix += "Always Split Aces!\nSplitting 2 Aces gives you two promising hands with the chance of getting 21 on both hands!\n\n";
			} else if (card1.getValue() == 8) {
				adviceHighlighted = true;
				this.advicePrefix += "Always Split 8s!\nA hand of 16 is an pretty dreadful, especially if the dealer shows a 7,8,9,10 or Ace card. Splitting 8s is statistically more rewarding than hitting a 16 hand. It can be even be an advantage if the dealer shows 6 or less.\n\n";
			} else if (card1.getValue() == 9 && dealerCard2.getValue() == 9) {
				adviceHighlighted = true;
				this.advicePrefix += "Always split 9s against a 9!\nAlthough a pair of 9s makes a good 18 hand, when the dealer shows a 9 they have the statistical advantage. This advantage can be reduced by splitting your pair of 9s.\n\n";
			} else if (card1.getValue() == 9 && dealerCard2.getValue() == 6) {
				adviceHighlighted = true;
				this.advicePrefix += "Always split 9s against a 6!\nAlthough standing on a hand of 18 is fine against a dealer's 6, you can statistically make more money by splitting your 9s. This takes advantages of the dealer's potentially weak hand.";
			} else if (card1.getValue() == 5) {
				adviceHighlighted = true;
				this.advicePrefix += "Never split 5s!\nSplitting does not give you any advantage and 10 can a great hand to double-down on.\n\n";
			} else if (card1.getValue() == 10) {
				adviceHighlighted = true;
				this.advicePrefix += "Never split 10s!\nYou would be throwing away a great hand and putting yourself at unnecessary risk.\n\n";
			}
		}

		if (canDouble) {
			// Dealer values 2–9 exclude the ace (value 1) and ten-valued cards; the 11 tip only
			// excludes the ace.
			if (playerTotal == 10 && dealerCard2.getValue() > 1
					&& dealerCard2.getValue() < 10) {
				adviceHighlighted = true;
				this.advicePrefix += "10 is a great hand to down-down on when the dealer is showing anything but a 10 or an Ace.\n\n";
			} else if (playerTotal == 11 && dealerCard2.getValue() > 1) {
				adviceHighlighted = true;
				this.advicePrefix += "11 is the best hand to double-down on when the dealers is showing anything but an Ace.\n\n";
			}
		}

		// A hard 12 or more against a dealer 2–6 gets the stand tip, except 12 against 2 or 3,
		// which returns with no tip.
		if (playerTotal > 11 && !playerSoft
				&& dealerCard2.getValue() >= 2 && dealerCard2.getValue() <= 6) {
			if (playerTotal == 12 && dealerCard2.getValue() == 2)
				return;
			else if (playerTotal == 12 && dealerCard2.getValue() == 3)
				return;
			adviceHighlighted = true;
			this.advicePrefix += "Always stand when the dealer shows 2,3,4,5 or 6!\nAs the dealer must hit on anything less than 17 when the dealer shows a low card you know the dealer runs the risk of going bust. In these cases it's better to stand, and wait for the dealer to bust!\n\n";
		} else if (playerTotal >= 17 && !playerSoft
				&& !canSplit) {
			adviceHighlighted = true;
			this.advicePrefix += "Remember, always Stand when your hand doesn't contain an Ace card and totals 17 or more!!\n\n";
		} else if ((playerTotal >= 11 || canDouble || canSplit)
				&& (playerTotal > 8 || canSplit)) {
			return;
		} else {

			adviceHighlighted = true;
			this.advicePrefix += "Remember, if you can't Split or Double Down, always Hit when your hand is 11 or less!\n\n";
		}
	}			
}
