/*
 * Draws one full-screen canvas in four modes chosen by screenMode: 0 main menu, 1 help topic list,
 * 2 scrollable help page, 3 about text, with a yes/no panel that can overlay mode 0. Key presses
 * move the selection or page and pass menu choices to Blackjack.onMenuSelect, which may call back
 * into showHelp, showAbout or confirmNewGame. loadImages and releaseImages are driven by the
 * MIDlet's stage loader, which reads a null panelImage as the released state. The background and
 * main font come from the Blackjack instance.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas {
  public Image overlayImage = null;
  public Image scrollImage;
  public Image menuBackground;

  private Blackjack game = null;

  /**
   * Indexes the six menu labels; Blackjack also writes it directly at startup and in showMenu.
   */
  public int selectedItem = 0;
  /**
   * While true, navigation skips index 1 and hasResume returns false.
   */
  public boolean resumeHidden = true;

  // Screen mode
  private int screenMode = 0;

  // Help
  private int helpIndex = 0;
  /**
   * helpPage is the highlighted topic in mode 1; helpIndex, copied from it on opening, picks the
   * title and text shown in mode 2.
   */
  private int helpPage = 0;
  /**
   * Counts the wrapped lines skipped at the top. moreText is set while painting mode 2 and read by
   * keyPressed, so scrolling down depends on the last paint.
   */
  private int scrollOffset = 0;
  private boolean moreText = false;

  private String aboutText = "This game is brought to you by Placeholder Studio.\n\nFor more information visit www.studio.example or contact us on support@studio.example";

// Help strings
private String helpTitles[] = { "# Objective #",
		"# Controls #",
		"# Hit/Stand #",
		"# Doubling #",
		"# Insurance #",
		"# Rule Variations #" };

  private boolean confirmShown = false;
  private String confirmText = "";
  private String[] confirmLines;
  public Image panelImage = null;
 
 
  public TextFont grayFont;

  public MenuCanvas(Blackjack mainGame) {
    game = mainGame;
  }
  
  /**
   * A failed load is printed and leaves later fields unassigned, so panelImage can stay null and
   * the next showMenu triggers another reload.
   */
  public final void loadImages() {
    try {
      Image.createImage("/hand_right.png");
      Image.createImage("/hand_left.png");
      
      overlayImage = Image.createImage("/blackrules_overlay.png");
      scrollImage = Image.createImage("/scroll2.png");
      
      menuBackground = Image.createImage("/winat_overlay.png");
      panelImage = Image.createImage("/panel_large_green.png");
      grayFont = new TextFont("/fonts/kroeger_gray");
    } catch (Exception e) { e.printStackTrace(); }
  }
  
  public final boolean isPanelMissing() {
    // panelImage is assigned near the end of loadImages, so its presence is the check for a loaded
    // set.
    if (panelImage == null) return true;
    return false;
  }
  
  public final void releaseImages() {
    overlayImage = null;
    scrollImage = null;
    menuBackground = null;
    panelImage = null;
    grayFont = null;
  }
  
  // Paint
  public final void paint(Graphics g) {
    // The shared background is drawn first in every mode, with the mode's overlay on top.
    g.drawImage(game.background, 0, 0, Graphics.TOP | Graphics.LEFT);

    // Help system
    if (screenMode == 1) {
      g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

      String[] helpItems = { "Objective", "Controls", "Hit/Stand", "Doubling",
			"Insurance", "Rule Variations" };
      int y = 16 + 14;
      for (int i = 0; i < helpItems.length; i++) {
        // The highlighted entry uses the main font and the others the gray font, each centred on
        // its own width.
        if (i == helpPage) {
          game.font.drawString(g, helpItems[i], (getWidth() -
		  game.font.stringWidth(helpItems[i])) / 2, y);
        } else {
          grayFont.drawString(g, helpItems[i], (getWidth() -
		  grayFont.stringWidth(helpItems[i])) / 2, y);
        }
        y += game.font.height() + 1;
      }

      game.drawLeftText(g, "Select");
      game.drawRightText(g, "Back");
      return;
    }

    // Main canvas
    if (screenMode == 0) {
      g.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

      String[] menuItems = { "New Game", "Resume Game", "Settings",
			"Instructions", "About", "Exit" };
      // Rows start at y 46 and step by font height plus 1.
      int y = 46;

	  for (int i = 0; i < menuItems.length; i++) {
	   	if (i == selectedItem) {
	   		game.font.drawString(g, menuItems[i], (getWidth() -
			game.font.stringWidth(menuItems[i])) / 2, y);
	   	} else {
	   		grayFont.drawString(g, menuItems[i], (getWidth() - 
			grayFont.stringWidth(menuItems[i])) / 2, y);
	   	}
	   	y += game.font.height() + 1;
	  }

	  // The confirm panel is drawn over the list and returns early, so its Yes/No labels replace
	  // Select.
	  if (confirmShown) {
	  	drawConfirm(g);
    	return;
	  }

	  game.drawLeftText(g, "Select");
	  return;
    }

	// Help screen
	if (screenMode == 2) {
		g.drawImage(overlayImage, 0, 0, Graphics.TOP | Graphics.LEFT);

	    int y = 16 + 14;

	    // Draw title
	    game.font.drawString(g, helpTitles[helpIndex], 5, y);
	    // The title is followed by a gap of 1.5 font heights; with height 12 the text starts 18 px
	    // lower.
	    y += (game.font.height() + (game.font.height() >> 1));

	    // Draw and Split content into lines
	    moreText = false;
	    // Wraps to the width minus the two 5 px margins, then splits on the newlines that wrap
	    // inserted.
	    String content = game.font.wrap(helpTexts[helpIndex], getWidth() - 10);
	    String[] texts = TextFont.split("\n", content);

	    for (int i = 0; i < texts.length; i++) {
		    // Skip lines on scroll
		    if (i < scrollOffset) continue;
		    // Lines before scrollOffset are skipped without advancing y, so each scroll step moves
		    // the text up by one line.
		    game.font.drawString(g, texts[i], 5, y);
		    y += game.font.height();
		    // Stops once the next line would reach 15 px above the bottom; with height 160 and
		    // font 12, that happens at y 133. moreText is set only if lines remain after this one.
		    if (y + game.font.height() >= getHeight() - 15) {
		    	// Have more texts
		    	if (i < texts.length - 1) moreText = true;
		    	break;
		    }
	    }

	    // The scroll image shows whenever the text can move in either direction.
	    if (moreText || scrollOffset > 0) {
        g.drawImage(scrollImage, (getWidth() - scrollImage.getWidth()) >> 1, 
		getHeight() - scrollImage.getHeight() - 2, Graphics.TOP | Graphics.LEFT);
      }

      game.drawLeftText(g, "Back");
      return;
    }

    // About screen
    if (screenMode == 3) {
	    // About text is not scrollable; every wrapped line is drawn.
	    int y = 16 + 4;

    	// Draw title
    	game.font.drawString(g, "About Win@Blackjack", 5, y);
    	y += (game.font.height() + (game.font.height() >> 1));

    	// Split content into lines
    	String[] texts = TextFont.split("\n", game.font.
			wrap(aboutText, getWidth() - 10));

   		for (int i = 0; i < texts.length; i++) {
	      game.font.drawString(g, texts[i], 5, y);
	      y += game.font.height();
		}

		// Draw back
		game.drawLeftText(g, "Back");
		return;
	}
  }

  // Menu manipulation
	public final void setResumeAvailable(boolean flag) {
		resumeHidden = !flag;
	}

	public final boolean hasResume() {
		if (resumeHidden) return false;
		return true;
	}

	public final void showHelp() {
		screenMode = 1;
		repaint();
	}

	private void showMenu() {
		screenMode = 0;
		repaint();
	}

	/**
	 * Resets the scroll, so each topic opens at its first line.
	 */
	private void showHelpPage(int index) {
		screenMode = 2;
		helpIndex = index;
		scrollOffset = 0;
		moreText = false;
		repaint();
	}

	public final void showAbout() {
		screenMode = 3;
		repaint();
	}

	// Keys manipulation
	public final void keyPressed(int keyCode) {
		// Process yes/no confirmation
		if (confirmShown) {
			// While confirming, only the soft keys act: left starts the new table and right
			// cancels. Any other key just repaints and returns, which blocks navigation.
			if (keyCode == Blackjack.SOFT_LEFT_KEY) {
				confirmShown = false;
				game.showNewTable();
			}
			else if (keyCode == Blackjack.SOFT_RIGHT_KEY) {
				confirmShown = false;
			}
			repaint();
			return;
		}

		// Process menu selectors
		if (keyCode == Blackjack.SOFT_LEFT_KEY) {
			// The left soft key opens the topic in mode 1, goes back to the list in 2, selects in
			// 0 and returns to the menu in 3. The right soft key only leaves the help list.
			if (screenMode == 1) {
				showHelpPage(helpPage);
				repaint();
				return;
			}
			else if (screenMode == 2) {
				showHelp();
				repaint();
				return;
			}
			else if (screenMode == 0) {
				game.onMenuSelect(selectedItem);
				return;
			}
			else if (screenMode == 3) {
				showMenu();
				repaint();
				return;
			}
		}
		else if (keyCode == Blackjack.SOFT_RIGHT_KEY) {
			if (screenMode == 1) {
				showMenu();
				repaint();
				return;
			}
		}

		int gameKey = this.getGameAction(keyCode);
		if (screenMode == 1) {
			// Help paging
			if (gameKey == Canvas.DOWN) {
				helpPage++;
				// Paging wraps at the number of topics, both downward and upward.
				if (helpPage == helpTitles.length) helpPage = 0;
			} else if (gameKey == Canvas.UP) {
				helpPage--;
				if (helpPage == -1) helpPage = helpTitles.length - 1;
			}
			else if (gameKey == Canvas.FIRE) {
				showHelpPage(helpPage);
			}
		}
		else if (screenMode == 0) {
			// Menu navigation
			if (gameKey == Canvas.DOWN) {
				selectedItem++;
				// With Resume hidden, moving down from 0 lands on 1 and is pushed to 2. Moving up
				// from 2 lands on 1 and is pushed to 0. Past the ends, 6 wraps to 0 and -1 to 5.
				if (resumeHidden && selectedItem == 1) 
					selectedItem = 2;
				if (selectedItem == 6) selectedItem = 0;
			} else if (gameKey == Canvas.UP) {
				selectedItem--;
				if (resumeHidden && selectedItem == 1) 
					selectedItem = 0;
				if (selectedItem == -1) selectedItem = 5;
			}
			else if (gameKey == Canvas.FIRE) {
				game.onMenuSelect(selectedItem);
			}
		}
		else if (screenMode == 2) {
			// Scrolling content
			if (gameKey == Canvas.DOWN) {
				// Down scrolls only when the last paint found lines below.
				if (moreText) scrollOffset++;
			} else if (gameKey == Canvas.UP) {
				if (scrollOffset > 0) scrollOffset--;
			}
		}

		repaint();
	}

	/* Confirmation */
	public final void confirmNewGame() {
		confirmShown = true;
		confirmText = "Are you sure you want to start a new game?\n\n(Note. Your current winnings will be lost)";
		// Wraps to 98 px; trim removes leading or trailing newlines, so the split yields no empty
		// first or last line.
		confirmLines = TextFont.split("\n", game.font.wrap(
			confirmText, 98).trim());
		repaint();
	}

	private void drawConfirm(Graphics g) {
		int x = (getWidth() - panelImage.getWidth()) / 2;
		int y = (getHeight() - panelImage.getHeight()) / 2;

		g.drawImage(panelImage, x, y, Graphics.TOP | Graphics.LEFT);

		// The text block is centred on its own height (line count times lineHeight), independent
		// of the panel. With 6 lines, lineHeight 12 and a screen height of 208, it starts at y 68.
		y = (getHeight() - confirmLines.length * game.font.lineHeight()) / 2;

		for (int i = 0; i < confirmLines.length; i++) {
			x = (this.getWidth() - game.font.stringWidth(confirmLines[i])) / 2;
			game.font.drawString(g, confirmLines[i], x, y);
			y += game.font.lineHeight();
		}

		/* Draw Yes/No */
		game.drawLeftText(g, "Yes");
		game.drawRightText(g, "No");
	}


/**
 * Entries follow the order of helpTitles and are picked by helpIndex; field initialisers run
 * before the constructor body, so this array is set before any paint.
 */
private String helpTexts[] = { 
		"In Blackjack, your objective is to draw cards ('hit') to get the value of your hand closer than the dealer to 21 without exceeding 21 (going 'bust'). To begin you are dealt 2 cards, if they add up to 21 you have 'Blackjack' and will automatically win (unless the dealer has the same).",

		"During the game, use the direction pad to navigate the game options (eg hit/stand) and press the green or call button to select that option.",

		"After you've have placed your stake you will be dealt 2 cards and the dealer will be dealt at least 1 card, but usually 2, one of which is face up.\n\n" +
		"If you are dealt Blackjack (21) on your first hand you are paid 2.5x your initial stake (3 to 2). If you have not been dealt a Blackjack, you have the option to 'STAND' or 'HIT'.\n\n" +
		"STAND is when you don't take any more cards, do this when you feel you have a high hand, normally 17 or more, or if the dealer has a low card showing (as the dealer has to 'HIT' on 16 and lower hands), which means there is a pretty good chance of him going bust if he draws a high card.\n\n"+
		"You HIT when you take another card, you may do this as many times as you wish as long as your total hand stays under 21. If the card you receive when you HIT takes your hand above 21 you BUST and lose your stake.\n\n"+
		"Once the player has decided what they will do the dealer reveals/draws their 2nd card. The dealer has to stand on 17 or above and HIT on hands totalling 16 and less. If the dealer exceeds 21 after a HIT, they go BUST in the same way you would, and lose. Once the dealer has finished, whoever has the hand closest to 21 wins unless it ends in a draw.\n\n"+
		"If there is a draw you get your money back, this is called a PUSH\n\n"+
		"Notes:\n"+
		"# Kings, Queens, and Jacks are worth 10.\n" +
		"# Ace cards are either a 1 or 11.\n" +
		"# An ace & a 10 value card equals 'natural Blackjack' (21), this is the highest hand.",

		"When your inital hand is of a certain value you are offered the option to double. If you choose to double your stake is doubled and you are dealt ONE more card, then your turn ends (you are not allowed to hit again).\n\n"+
		"You are generally allowed to double when your inital hand total is between 9-11, this varies depending on the Blackjack rules your are playing.\n\n"+
		"# See the 'Settings' section for more information on changing game rules.",

		"In casinos where the dealer is dealt both cards from the outset and the face up card is an ace you can then be offered the option of taking insurance, when this is taken another bet is placed for the dealer's face down card to be a value of 10. If the the dealer reveals a 10 the player is paid 2x the insurance stake. If the player loses, the insurance bet cancels out the loss. However if the the dealer does not have Blackjack the insurance bet is lost.\n\n" +
		"Tip - Never take insurance as it increases the house advantage by 5.8-7.5%",

		"You can alter the settings of the game to your preference in the 'Settings' section. Press up/down on the keypad to select the setting and left/right to change its value. The following can be changed:\n\n"+
		"# No. Decks\n"+
		"This lets you change the number of decks used in the game. The pack is shuffled when all cards have been drawn (so you can try card-counting if you're feeling brave!)\n\n"+
		"# Dealer Hits Soft 17\n"+
		"If set to 'Yes' then the dealer will hit if they have a total of 17 that includes an Ace. If set to 'No' they will stand on ALL 17s, this is the default option.\n\n"+
		"# Double Down on\n"+
		"This sets the hand totals that you are permitted to double down on. The options are 'Any Total', '10 & 11' and '9, 10 & 11'. The default is 'Any Total'.\n\n"+
		"# Offer Insurance\n"+
		"If set to 'Yes' then the dealer will offer you insurance if they have an Ace card showing. If 'No', then insurance will not be offered. The default is 'Yes'.\n\n"+
		"# Show Expert Hints\n"+
		"Set this to 'No' to hide the expert hints when playing the game. The default is 'Yes'."};
}
