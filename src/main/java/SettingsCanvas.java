/*
 * Full-screen settings screen for the blackjack rules, drawn over the game's background image. It
 * keeps two copies of every setting: the public live fields that the arrow keys edit, and the
 * saved fields that mirror what SaveStore last stored. The left soft key copies the saved values
 * back and returns to the menu. The right soft key writes the live values to one record store per
 * setting, copies them into the saved fields and calls game.applySettings. When a game can still
 * be resumed, saving first shows a Yes/No dialog, and while that dialog is up only the soft keys
 * act. loadImages must run before paint, which draws with the images and font it loads.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SettingsCanvas extends FullCanvas
{
	// Variables
	private Blackjack game;
	private Image overlayImage;
	private Image panelImage;
	/**
	 * Index into optionLabels of the highlighted row, kept in 0..4 by the up and down handlers,
	 * which wrap around.
	 */
	private int selectedRow = 0;
	/**
	 * Row order here must match the case numbers in paint and in the left and right key handlers.
	 */
	private String optionLabels[] = {"No. Decks", "Dealer Hits Soft 17", "Double Down on", "Offer Insurance", "Show Expert Hints"};
	/**
	 * Last persisted values; Cancel resets the live fields below to these.
	 */
	public boolean savedSoft17 = false;
	public boolean savedDoubleSplit = true;
	public boolean savedInsurance = true;
	public int savedDoubleDown = 0;
	public boolean savedHitAces = false;
	public int savedDecks = 2;
	public boolean savedHints = true;
	/**
	 * keyPressed checks this before anything else, and paint draws the dialog over the rows while
	 * it is set.
	 */
	private boolean confirmPending = false;
	private String confirmMessage = "";
	private String confirmLines[] = null;
	private TextFont font;

	// Settings
	public boolean soft17 = false;
	/**
	 * doubleSplit and hitAces have no row on this screen, so they are loaded, saved and restored
	 * but never edited here.
	 */
	public boolean doubleSplit = true;
	/**
	 * 0 means any total, 1 means 10 and 11, and 2 means 9, 10 and 11; the arrow keys keep it in
	 * 0..2.
	 */
	public int doubleDown = 0;
	public boolean insurance = true;
	public boolean hitAces = false;
	/**
	 * The arrow keys keep this in 1..16.
	 */
	public int decks = 2;
	public boolean hints = true;

	// Functions
	public SettingsCanvas(Blackjack game)
	{
		this.game = game;
		// Replaces the field defaults with stored values when a save exists.
		loadSettings();
	}

	public final void loadImages()
	{
		// Any load failure is swallowed and leaves the failed image or font null; isUnloaded
		// reports true while panelImage is null.
		try
		{
			overlayImage = Image.createImage("/settings_overlay.png");
			panelImage = Image.createImage("/panel_large_green.png");
			font = new TextFont("/fonts/kroeger_gray");
		}
		catch(Exception e) { }
	}

	public final boolean isUnloaded() {
		return panelImage == null;
	}

	public final void unloadImages()
	{
		panelImage = null;
		overlayImage = null;
		font = null;
		System.gc();
	}

	public final void paint(Graphics g)
	{
		// Draw the background
		g.drawImage(game.background, 0, 0, Graphics.LEFT | Graphics.TOP);
		g.drawImage(overlayImage, 0, 0, Graphics.LEFT | Graphics.TOP);
		
		int y = 30;
		String text = null;
		for(int i = 0; i < optionLabels.length; i++)
		{
			text = optionLabels[i] + ": ";
			switch(i)
			{
				case 0:
					text += Integer.toString(decks);
					break;
				case 1:
					text += (soft17) ? "Yes" : "No";
					break;
				case 2:
					text += (doubleDown == 0) ? "Any Total" : ((doubleDown == 1) ? "10 & 11" : "9, 10 & 11");
					break;
				case 3:
					text += (insurance) ? "Yes" : "No";
					break;
				case 4:
					text += (hints) ? "Yes" : "No";
					break;
			}
			// The highlighted row is drawn with the game's font and the others with this screen's
			// font, and both are centred using game.font's string width.
			if(i == selectedRow)
				game.font.drawString(g, text, (getWidth() - game.font.stringWidth(text)) / 2, y);
			else
				font.drawString(g, text, (getWidth() - game.font.stringWidth(text)) / 2, y);

			// Row spacing is one line height plus two thirds of it, with the third rounded down: a
			// height of 9 gives a step of 9 + 3 * 2 = 15 pixels.
			y += game.font.height() + (game.font.height() / 3) * 2;
		}

		// The dialog is drawn over the option rows and replaces the Cancel and Save labels with
		// its own Yes and No.
		if(confirmPending)
		{
			drawConfirmDialog(g);
			return;
		}

		// Draw the command text
		game.drawLeftText(g, "Cancel");
		game.drawRightText(g, "Save");
	}

	public final void keyPressed(int keyCode)
	{
		if(confirmPending)
		{
			// Yes saves, applies and returns to the menu exactly as the unconfirmed Save path
			// does.
			if(keyCode == Blackjack.SOFT_LEFT_KEY)
			{
				confirmPending = false;
				saveSettings();
				game.applySettings();
				game.showMenu(false);
			}
			else if(keyCode == Blackjack.SOFT_RIGHT_KEY)
				confirmPending = false;
			repaint();
			return;
		}

		// Check for left soft key clicks
		if(keyCode == Blackjack.SOFT_LEFT_KEY)
		{
			// Cancel discards edits by copying the saved values back, and the menu keeps its
			// resume option if it had one.
			restoreSettings();
			game.showMenu(game.menuCanvas.hasResume());
			return;
		}

		// Check for right soft key clicks
		if(keyCode == Blackjack.SOFT_RIGHT_KEY)
		{
			// Changing settings while a game can be resumed needs confirmation, so the save waits
			// for Yes in the dialog.
			if(game.menuCanvas.hasResume())
			{
				showConfirmPrompt();
				repaint();
				return;
			}

			saveSettings();
			game.applySettings();
			game.showMenu(false);
			return;
		}

		// Parse the keystroke
		int action = getGameAction(keyCode);

		// Check for key down clicks
		if(action == Canvas.DOWN)
		{
			// Moving down from the last row wraps to row 0; with five labels, row 4 goes to 0.
			selectedRow = (selectedRow < optionLabels.length - 1) ? selectedRow + 1 : 0;
			repaint();
			return;
		}

		// Check for key up clicks
		if(action == Canvas.UP)
		{
			selectedRow = (selectedRow > 0) ? selectedRow - 1 : optionLabels.length - 1;
			repaint();
			return;
		}

		// Check for key right clicks
		if(action == Canvas.RIGHT)
		{
			switch(selectedRow)
			{
				case 0:
					if(decks < 16)
						decks++;
					break;
				case 1:
					// On boolean rows, left and right both toggle, so either key flips the value.
					soft17 = !soft17;
					break;
				case 2:
					if(doubleDown < 2)
						doubleDown++;
					break;
				case 3:
					insurance = !insurance;
					break;
				case 4:
					hints = !hints;
					break;
			}
			repaint();
			return;
		}

		// Check for key left clicks
		if(action == Canvas.LEFT)
		{
			switch(selectedRow)
			{
				case 0:
					if(decks > 1)
						decks--;
					break;
				case 1:
					soft17 = !soft17;
					break;
				case 2:
					if(doubleDown > 0)
						doubleDown--;
					break;
				case 3:
					insurance = !insurance;
					break;
				case 4:
					hints = !hints;
					break;
			}
			repaint();
			return;
		}
	}

	private void restoreSettings()
	{
		soft17 = savedSoft17;
		doubleDown = savedDoubleDown;
		doubleSplit = savedDoubleSplit;
		insurance = savedInsurance;
		hitAces = savedHitAces;
		decks = savedDecks;
		hints = savedHints;
	}

	private void showConfirmPrompt()
	{
		confirmPending = true;
		confirmMessage = "Are you sure you want to change your settings? " +
			"(Note. You will not be able to continue your current game)";
		// The message is wrapped at a width of 98 and split on newlines into the lines that
		// drawConfirmDialog centres one by one.
		confirmLines = TextFont.split("\n", game.font.wrap(confirmMessage, 98).trim());
	}

	private void drawConfirmDialog(Graphics g)
	{
		int x = (getWidth() - panelImage.getWidth()) / 2;
		int y = (getHeight() - panelImage.getHeight()) / 2;
		g.drawImage(panelImage, x, y, Graphics.LEFT | Graphics.TOP);

		// Centres the text block vertically: 3 lines of height 12 on a 208-pixel screen start at
		// (208 - 36) / 2 = 86.
		int textY = (getHeight() - confirmLines.length * game.font.lineHeight()) / 2;
		for(int i = 0; i < confirmLines.length; i++)
		{
			int textX = (getWidth() - game.font.stringWidth(confirmLines[i])) / 2;
			game.font.drawString(g, confirmLines[i], textX, textY);
			textY += game.font.lineHeight();
		}

		game.drawLeftText(g, "Yes");
		game.drawRightText(g, "No");
	}

	/**
	 * Each setting goes to its own record store. The saved copies are updated after the try block,
	 * so they change even if a write throws partway through.
	 */
	private void saveSettings()
	{
		try
		{
			SaveStore.saveBoolean(soft17, "soft17");
			SaveStore.saveInt(doubleDown, "double_down");
			SaveStore.saveBoolean(doubleSplit, "double_split");
			SaveStore.saveBoolean(insurance, "insurance");
			SaveStore.saveBoolean(hitAces, "hit_aces");
			SaveStore.saveInt(decks, "decks");
			SaveStore.saveBoolean(hints, "hints");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		savedSoft17 = soft17;
		savedDoubleDown = doubleDown;
		savedDoubleSplit = doubleSplit;
		savedInsurance = insurance;
		savedHitAces = hitAces;
		savedDecks = decks;
		savedHints = hints;
	}

	private void loadSettings()
	{
		try
		{
			// The soft17 store is taken as the sign that settings were saved before; without it
			// the field defaults stay. A store that is missing for any other setting reads back as
			// 0 or false.
			if(SaveStore.exists("soft17"))
			{
				soft17 = SaveStore.readBoolean(SaveStore.readRecord("soft17"));
				doubleDown = SaveStore.readInt(SaveStore.readRecord("double_down"));
				doubleSplit = SaveStore.readBoolean(SaveStore.readRecord("double_split"));
				insurance = SaveStore.readBoolean(SaveStore.readRecord("insurance"));
				hitAces = SaveStore.readBoolean(SaveStore.readRecord("hit_aces"));
				decks = SaveStore.readInt(SaveStore.readRecord("decks"));
				hints = SaveStore.readBoolean(SaveStore.readRecord("hints"));

				// The saved copies start equal to the loaded values, so Cancel with no edits
				// changes nothing.
				savedSoft17 = soft17;
				savedDoubleDown = doubleDown;
				savedDoubleSplit = doubleSplit;
				savedInsurance = insurance;
				savedHitAces = hitAces;
				savedDecks = decks;
				savedHints = hints;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
