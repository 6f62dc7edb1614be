/*
 * Draws a blackjack table on a full-screen canvas and turns key presses into calls on the shared
 * game model. Each dealt card is animated as it slides from a fixed start point into its slot and
 * then flips through the turn frames. The model in gameState already holds the cards;
 * dealerCardCount and playerCardCount say how many of them the table has finished animating, and
 * paint shows only those. A key press changes the model and calls setPhase, which starts a thread
 * running run; when that thread ends it calls onAnimationEnd, which picks the next phase, so one
 * animation chains into the next until the deal or the dealer's draw is done. loadImages must run
 * before painting, and a separate PulseAnimator thread moves the hint label while advice is
 * highlighted.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs as its own Runnable so each card animation can loop on a separate thread, using this canvas
 * as the monitor for wait.
 */
public final class BlackjackTable
extends FullCanvas
implements Runnable {

    /**
     * X of each card slot in a row: the first two slots are 19 px apart and later ones overlap by
     * 7 px, giving eight slots, indices 0 to 7.
     */
    private static final int[] cardSlotsX = { 47, 66, 73, 80, 87, 94, 101, 108 };
    /**
     * Same positions as cardSlotsX; animation targets and player cards read this table, while
     * dealer cards are drawn at cardSlotsX.
     */
    private static final int[] handSlotsX = { 47, 66, 73, 80, 87, 94, 101, 108 };

    /**
     * Works out to 19 px: 47 - 5 - 23.
     */
    private static final int cardMountX = handSlotsX[0] - 5 - 23;
    /**
     * 22 px, three right of the card mount; rightDoubleIconX has the same value.
     */
    private static final int leftDoubleIconX = cardMountX + 3;
    private static final int rightDoubleIconX = cardMountX + 3;
    /**
     * 40 px: the result panels start 7 px left of the first card slot.
     */
    private static final int dealerPanelX = handSlotsX[0] - 7;
    private static final int playerPanelX = dealerPanelX;
    /**
     * X offsets of the pointer over the six bet choices, added to the betting strip's left edge of
     * 3; index 0 clears the bet and 1 to 5 add 2, 10, 20, 50 or 100 chips in keyPressed.
     */
    private static final int[] bettingSlotX = { 9, 35, 52, 70, 87, 105 };

    /**
     * 22 px; bet figures are drawn over the card mount at y 60.
     */
    private static final int betTotalX = cardMountX + 3;
    private static final int splitTotalX = cardMountX + 3;

    /**
     * Current step chosen by setPhase: 1 slides a card into the player hand, 2 slides the next
     * dealer card, 3 and 4 flip the last player or dealer card, 5 flips dealer card 0, 6 and 7
     * slide and flip a card of the first split hand.
     */
    private int phase = 0;

    private Image bettingImage;
    private Image handImage;
    private Image cardMountImage;
    private Image dealerWinImage;
    private Image playerWinImage;
    private Image pushWinImage;
    private Image panelImage;
    private Image hitStandImage;
    private Image doubleImage;
    private Image doubleOffImage;
    private Image scrollImage;
    private Image doubleIconImage;
    private Image cardFrontImage;
    private Image cardBackImage;
    private Image numbersImage;
    private Image suitsImage;
    /**
     * Five flip frames, shown in order while a card turns over.
     */
    private Image[] turnImages = new Image[5];
    private Image creditsBarImage;
    private Image handIndicatorImage;

    /**
     * Scrollable panel with the round summary; content height and offset are in pixels, and the
     * lines stay null until first built.
     */
    private boolean winningsVisible = false;
    private int winningsContentHeight = 0;
    private int winningsScrollOffset = 0;
    private Vector winningsLines = null;

    /**
     * Same layout for the advice text, shown only while hintsEnabled is true.
     */
    private boolean hintVisible = false;
    private int hintContentHeight = 0;
    private int hintScrollOffset = 0;
    private Vector hintLines = null;
    private boolean hintsEnabled = true;

    /**
     * Highlighted play action: 0 hit, 1 stand, 2 double.
     */
    private int selectedAction = 0;
    /**
     * Index into bettingSlotX, 0 to 5.
     */
    private int bettingIndex = 0;

    /**
     * Every animated card starts from (100, 15).
     */
    private int animStartX = 100;
    private int animStartY = 15;
    /**
     * Dealer cards already animated and drawn; trails gameState.dealerCards until each slide
     * finishes.
     */
    private int dealerCardCount = 0;

    /**
     * While false the first dealer card is drawn face down.
     */
    private boolean dealerRevealed = false;
    /**
     * Player cards already animated and drawn; set to 1 when play moves to the second split hand.
     */
    private int playerCardCount = 0;
    /**
     * A slide lasts this many ticks; the deltas are per tick, in thousandths of a pixel.
     */
    private int animSteps = 4;
    private int animDeltaX = 0;
    private int animDeltaY = 0;
    private int animTargetX;
    private int animTargetY;
    /**
     * Row being animated: 0 dealer, 1 first split hand, 2 the player's current hand.
     */
    private int animHandIndex = 0;
    private int animCardIndex = 0;
    /**
     * Milliseconds waited between animation ticks.
     */
    private int animDelay = 10;
    /**
     * -2 means the card is sliding and drawn as a back, -1 means a flip is about to start, 0 to 4
     * index turnImages.
     */
    private int animFrame = -2;
    /**
     * Loop condition of run; cleared when a slide reaches its target or the last flip frame has
     * been shown.
     */
    private boolean animating = false;
    /**
     * True from the deal until both hands hold two animated cards; onAnimationEnd uses it to
     * alternate player and dealer cards.
     */
    private boolean dealPending = false;
    private int animX;
    private int animY;
    // positions in thousandths of a pixel for smooth movement
    private int animFixedX;
    private int animFixedY;

    /**
     * Credit figure shown during play; copied from gameState.credits only where keyPressed or
     * resetState assign it, while the model's own value is shown once the round is over.
     */
    private int displayedChips;
    private Image insuranceImage;
    private Image handRightImage;
    private Image insuranceBetImage;
    /**
     * Which insurance answer the pointer is on; true is the left choice, at x offset 15, and the
     * one that buys insurance.
     */
    private boolean insuranceSelected = true;
    /**
     * Set when the player answers, so the prompt stops showing and keys return to normal play.
     */
    private boolean insuranceDecided = false;

    /**
     * Insurance chip drawn at the card mount in the dealer row, with its amount 3 px right and 10
     * px down.
     */
    private int insuranceBetX = cardMountX;
    private int insuranceBetY = 14;
    private int insuranceTotalX = insuranceBetX + 3;
    private int insuranceTotalY = insuranceBetY + 10;

    /**
     * Shared model read by every draw method and changed by keyPressed.
     */
    private BlackjackGame gameState = null;
    private Blackjack game = null;

    /**
     * Bobs the right soft-key label while advice is highlighted.
     */
    private PulseAnimator pulseAnimator = null;
    /**
     * True while a card animates into the first split hand; drawPlayerHand then shows that hand.
     * Each startAnimation call sets it again.
     */
    public boolean firstHandAnimating = false;

    /**
     * resetState copies the model's credits into displayedChips, so gameState must be assigned
     * before it runs.
     */
    public BlackjackTable(Blackjack blackjackInstance, BlackjackGame gameStateInstance) {
        this.game = blackjackInstance;
        this.gameState = gameStateInstance;
        this.pulseAnimator = new PulseAnimator();
        resetState();
    }

    /**
     * Thread that moves offset down by shrinking steps and back up one pixel at a time, repainting
     * the table about every 30 ms.
     */
    private class PulseAnimator
    implements Runnable {

        /**
         * Passed to drawRightTexts while pulsing; 0 at rest.
         */
        public int offset = 0;
        private boolean running = false;
        private Thread thread = null;
        private boolean rising = true;

        /**
         * The offset turns back once it goes below -limit; step restarts at startStep on each
         * cycle.
         */
        private int limit = 10;
        private int startStep = 4;
        private int step = 4;

        /**
         * Does nothing while a thread is already running, so paint can call it on every frame.
         */
        public final void start() {
            if (!running) {
                running = true;
                thread = new Thread(this);
                thread.start();
            }
        }

        /**
         * Ends the loop at its next check and resets offset at once; a later start makes a new
         * thread.
         */
        public final void stop() {
            running = false;
            offset = 0;
        }

        /**
         * Trace from rest: offset goes -4, -7, -9, -10, -11 as step falls 4, 3, 2, 1, 1; below -10
         * it turns and climbs one per tick back to 0, where step resets to 4. The thread check
         * makes an older thread exit when stop and start run close together. wait needs this
         * object's monitor, hence the synchronized block.
         */
        public final void run() {
            try {
                synchronized (this) {
                    while (running && thread == Thread.currentThread()) {
                        if (rising) {
                            offset -= step;
                            if (step > 1) step--;
                            if (offset < -limit) rising = false;
                        } else {
                            offset++;
                            if (offset >= 0) {
                                rising = true;
                                step = startStep;
                            }
                        }
                        this.wait(30);
                        BlackjackTable.this.repaint();
                        BlackjackTable.this.serviceRepaints();
                    }
                    return;
                }
            }
            catch (Exception ex) {
                return;
            }
        }
    }

    /**
     * panelImage serves as the marker for whether images are loaded; paint needs all of them.
     */
    public final boolean imagesUnloaded() {
        return panelImage == null;
    }

    /**
     * A failed load leaves that field null and only prints a message.
     */
    public final void loadImages() {
        for (int i = 0; i < turnImages.length; i++) {
            turnImages[i] = loadImage("/cards/turn/" + i + ".png");
        }
        cardBackImage = loadImage("/cards/back.png");
        cardFrontImage = loadImage("/cards/front.png");
        numbersImage = loadImage("/cards/nums.png");
        suitsImage = loadImage("/cards/suits.png");
        creditsBarImage = loadImage("/credits_bar.png");
        hitStandImage = loadImage("/hit_stand.png");
        doubleImage = loadImage("/double.png");
        doubleOffImage = loadImage("/double_off.png");
        bettingImage = loadImage("/betting.png");
        handImage = loadImage("/hand.png");
        scrollImage = loadImage("/scroll.png");
        dealerWinImage = loadImage("/dealer_win.png");
        playerWinImage = loadImage("/player_win.png");
        pushWinImage = loadImage("/push_win.png");
        insuranceImage = loadImage("/insurance.png");
        handRightImage = loadImage("/hand_right.png");
        insuranceBetImage = loadImage("/insurance_bet.png");
        handIndicatorImage = loadImage("/hand_ind.png");
        panelImage = loadImage("/panel.png");
        doubleIconImage = loadImage("/dd.png");
        cardMountImage = loadImage("/card_mount.png");
    }

    /**
     * Drops every image reference and asks for garbage collection; loadImages must run again
     * before painting.
     */
    public final void unloadImages() {
        for (int i = 0; i < turnImages.length; i++) {
            turnImages[i] = null;
        }
        cardBackImage = null;
        cardFrontImage = null;
        numbersImage = null;
        suitsImage = null;
        creditsBarImage = null;
        hitStandImage = null;
        doubleImage = null;
        doubleOffImage = null;
        bettingImage = null;
        handImage = null;
        scrollImage = null;
        dealerWinImage = null;
        playerWinImage = null;
        pushWinImage = null;
        insuranceImage = null;
        handRightImage = null;
        insuranceBetImage = null;
        handIndicatorImage = null;
        panelImage = null;
        doubleIconImage = null;
        cardMountImage = null;
        System.gc();
    }

    /**
     * Slide ticks add the per-tick deltas to the fixed-point position and clamp to the target;
     * flip ticks only advance animFrame. Example for player slot 0, from (100, 15) to (47, 50) in
     * four steps: deltas are -13250 and 8750, giving (86, 23), (73, 32), (60, 41), (47, 50), and
     * then the stop test ends the loop. onAnimationEnd runs afterwards on this thread, also when
     * an exception leaves the loop.
     */
    public final void run() {
        try {
            synchronized (this) {
                while (animating) {
                    // Flip: from -1 the first tick shows frame 0.
                    if (animFrame >= -1) {
                        animFrame++;
                    } else {
                        animFixedX += animDeltaX;
                        animFixedY += animDeltaY;
                        animX = animFixedX / 1000;
                        animY = animFixedY / 1000;
                        // Clamp so rounding cannot carry the card past its slot in either
                        // direction; y only ever moves down from 15.
                        if (animDeltaX >= 0 ? animX > animTargetX : animX < animTargetX) {
                            animX = animTargetX;
                        }
                        if (animY > animTargetY) {
                            animY = animTargetY;
                        }
                    }
                    repaint();
                    serviceRepaints();
                    // wait releases the monitor for animDelay ms, which is why the loop sits in a
                    // synchronized block.
                    this.wait(animDelay);
                    // Once frame 4 has been painted, the flip is over.
                    if (animFrame == turnImages.length - 1) {
                        animFrame = -2;
                        animating = false;
                    }
                    // Stop test for slides. A flip leaves animX at 100, which matches no slot x,
                    // so this test keeps the loop going and only the frame check ends a flip.
                    if (animDeltaX > 0) {
                        if (animX < animTargetX || animY < animTargetY) continue;
                        animating = false;
                        continue;
                    }
                    if (animX > animTargetX || animY < animTargetY) continue;
                    animating = false;
                }
            }
        }
        catch (Exception ex) {
        }
        onAnimationEnd();
    }

    /**
     * Phases 1, 2 and 6 slide a new card to the next free slot; 3, 4 and 7 flip the card just
     * placed (index count - 1); 5 flips dealer card 0. Phase 2 with no dealer cards left in the
     * model only repaints, so no thread starts and the chain stops there.
     */
    private void setPhase(int newPhase) {
        this.phase = newPhase;
        switch (this.phase) {
            case 1:
                startAnimation(2, playerCardCount, false);
                break;
            case 2:
                if (dealerCardCount < gameState.dealerCards.size()) {
                    startAnimation(0, dealerCardCount, false);
                    break;
                }
                repaint();
                break;
            case 3:
                startAnimation(2, playerCardCount - 1, true);
                break;
            case 4:
                startAnimation(0, dealerCardCount - 1, true);
                break;
            case 5:
                startAnimation(0, 0, true);
                break;
            case 6:
                startAnimation(1, playerCardCount, false);
                break;
            case 7:
                startAnimation(1, playerCardCount - 1, true);
                break;
        }
    }

    /**
     * handIndex 0 targets the dealer row at y 15, any other the player row at y 50; reversed
     * selects a flip (frame -1), otherwise a slide (frame -2). Deltas are per tick in thousandths,
     * e.g. (66 - 100) * 1000 / 4 = -8500 for slot 1. Each call starts a new thread on this
     * Runnable.
     */
    private void startAnimation(int handIndex, int cardIndex, boolean reversed) {
        this.animHandIndex = handIndex;
        this.animCardIndex = cardIndex;
        this.animFrame = reversed ? -1 : -2;
        this.animTargetX = handSlotsX[cardIndex];
        this.animTargetY = handIndex != 0 ? 50 : 15;
        this.animDeltaX = (animTargetX - animStartX) * 1000 / animSteps;
        this.animDeltaY = (animTargetY - animStartY) * 1000 / animSteps;
        this.animX = animStartX;
        this.animY = animStartY;
        this.animFixedX = animStartX * 1000;
        this.animFixedY = animStartY * 1000;
        this.animating = true;
        this.firstHandAnimating = (this.animHandIndex == 1);
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Runs on the animation thread. Opening deal trace: player slide (1), flip (3), dealer slide
     * (2), flip (4), player slide, flip, dealer slide, flip; with two cards each, dealPending
     * clears. After a stand, the hole-card flip (5) leads to phase 2, and each dealer slide and
     * flip (2, 4) loops back to 2 until the model has no more dealer cards.
     */
    private void onAnimationEnd() {
        // Only slides add a card; flips leave the counts as they are.
        if (phase == 1 || phase == 6 || phase == 2) {
            if (animHandIndex > 0) {
                playerCardCount++;
            } else {
                dealerCardCount++;
            }
        }

        if (phase == 1) {
            setPhase(3);
            return;
        }
        if (phase == 6) {
            setPhase(7);
            return;
        }
        // After a card in the first split hand, once the model has moved to the second hand, play
        // restarts there with one card shown and its next card slides in.
        if (phase == 7) {
            if (gameState.splitHandsPlayed == 1) {
                playerCardCount = 1;
                setPhase(1);
                return;
            }
        } else {
            // A player total of 21 or more, or a double, ends play when no insurance is pending,
            // so the hole card is revealed. This can fire on the second card of the opening deal,
            // while the dealer shows one card; phase 2 then brings in the rest after the flip.
            if (phase == 3 && !gameState.insuranceOffered && playerCardCount >= 2 && (gameState.playerTotal >= 21 || gameState.doubled)) {
                dealerRevealed = true;
                setPhase(5);
                return;
            }
            if (phase == 2 && dealerCardCount > 0) {
                setPhase(4);
                return;
            }
            if (phase == 5) {
                setPhase(2);
                return;
            }

            // Still dealing the opening cards: alternate player and dealer until each has two.
            if (dealPending && (playerCardCount < 2 || dealerCardCount < 2)) {
                if (playerCardCount == 1) {
                    if (dealerCardCount == 0) {
                        setPhase(2);
                    } else {
                        setPhase(1);
                    }
                } else if (playerCardCount == 2 && dealerCardCount == 1) {
                    setPhase(2);
                }
                return;
            }

            // Opening deal complete. Otherwise a finished dealer flip means the dealer may draw
            // again.
            if (dealPending && playerCardCount == 2 && dealerCardCount == 2) {
                dealPending = false;
            } else if (!dealPending && phase == 4) {
                setPhase(2);
                return;
            }
        }
        repaint();
    }

    /**
     * Layers in order: credit bar, background, dealer row, player row, the sliding card, result
     * panels, split marker, controls and any text panel, then the soft-key labels, whose choice
     * also starts or stops the pulse thread.
     */
    public final void paint(Graphics graphics) {
        graphics.drawImage(creditsBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(game.background, 0, 10, Graphics.TOP | Graphics.LEFT);
        drawDealerHand(graphics);
        drawPlayerHand(graphics);
        // A sliding card is drawn face down at its current position; flipping cards are drawn by
        // the hand methods.
        if (animating && animFrame == -2) {
            graphics.drawImage(cardBackImage, animX, animY, Graphics.TOP | Graphics.LEFT);
        } else if (!animating && gameState.gameState == 3) {
            graphics.drawImage(panelImage, dealerPanelX, 24, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(panelImage, playerPanelX, 59, Graphics.TOP | Graphics.LEFT);
            switch (gameState.handResult) {
                case 1:
                    game.font.drawString(graphics, "PUSH!", dealerPanelX + (panelImage.getWidth() - game.font.stringWidth("PUSH!")) / 2, 25);
                    game.font.drawString(graphics, "PUSH!", playerPanelX + (panelImage.getWidth() - game.font.stringWidth("PUSH!")) / 2, 60);
                    break;
                case 2:
                    game.font.drawString(graphics, "WIN!", dealerPanelX + (panelImage.getWidth() - game.font.stringWidth("WIN!")) / 2, 25);
                    game.font.drawString(graphics, "LOSE!", playerPanelX + (panelImage.getWidth() - game.font.stringWidth("LOSE!")) / 2, 60);
                    break;
                case 3:
                    game.font.drawString(graphics, "LOSE!", dealerPanelX + (panelImage.getWidth() - game.font.stringWidth("LOSE!")) / 2, 25);
                    game.font.drawString(graphics, "WIN!", playerPanelX + (panelImage.getWidth() - game.font.stringWidth("WIN!")) / 2, 60);
                    break;
                case 4:
                    game.font.drawString(graphics, "BLACKJACK!", dealerPanelX + (panelImage.getWidth() - game.font.stringWidth("BLACKJACK!")) / 2, 25);
                    game.font.drawString(graphics, "LOSE!", playerPanelX + (panelImage.getWidth() - game.font.stringWidth("LOSE!")) / 2, 60);
                    break;
                case 5:
                    game.font.drawString(graphics, "LOSE!", dealerPanelX + (panelImage.getWidth() - game.font.stringWidth("LOSE!")) / 2, 25);
                    game.font.drawString(graphics, "BLACKJACK!", playerPanelX + (panelImage.getWidth() - game.font.stringWidth("BLACKJACK!")) / 2, 60);
                    break;
            }
        }
        // Marker beside the player row while a split hand is in play.
        if (gameState.isSplit && gameState.gameState != 3) {
            graphics.drawImage(handIndicatorImage, 6, 58, Graphics.TOP | Graphics.LEFT);
        }
        drawControls(graphics);
        // The hint panel takes precedence while both flags are set.
        if (hintVisible && hintsEnabled) {
            drawHintPanel(graphics);
        } else if (winningsVisible) {
            drawWinningsPanel(graphics);
        }
        if (!animating && gameState.gameState == 3 && winningsVisible) {
            drawWinningsPanel(graphics);
        }
        game.drawLeftText(graphics, "Menu");
        if (!animating && gameState.gameState == 3) {
            pulseAnimator.stop();
            if (winningsVisible) {
                drawWinningsPanel(graphics);
                game.drawRightTexts(graphics, "Hide", "Winnings", 0);
                return;
            }
            game.drawRightTexts(graphics, "Show", "Winnings", 0);
            return;
        }
        // gameState 1 is play; the Hint label pulses only while advice is highlighted and the
        // panel is closed.
        if (!animating && gameState.gameState == 1 && hintsEnabled) {
            if (gameState.adviceHighlighted && !hintVisible) {
                pulseAnimator.start();
                game.drawRightTexts(graphics, "Show", "Hint", pulseAnimator.offset);
                return;
            }
            pulseAnimator.stop();
            game.drawRightTexts(graphics, hintVisible ? "Hide" : "Show", "Hint", 0);
            return;
        }
        // gameState 0 is betting.
        if (!animating && gameState.gameState == 0) {
            pulseAnimator.stop();
            game.drawRightText(graphics, "Deal");
        }
    }

    /**
     * Outlines the first two slots, then draws only the dealerCardCount cards already animated.
     * The total shows only after the round, as Blackjack!! for 21 on two cards or Bust! above 21.
     */
    private void drawDealerHand(Graphics g) {
        g.setColor(0x7FC36C);
        g.drawRect(handSlotsX[0] - 1, 14, 16, 22);
        g.drawRect(handSlotsX[1] - 1, 14, 16, 22);
        for (int i = 0; i < dealerCardCount; i++) {
            if (i == 0 && !dealerRevealed) {
                g.drawImage(cardBackImage, cardSlotsX[i], 15, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            if (animFrame >= 0 && i == animCardIndex && animHandIndex == 0) {
                // Flip frames sit 2 px higher than a resting card.
                g.drawImage(turnImages[animFrame], cardSlotsX[i], 13, Graphics.TOP | Graphics.LEFT);
                continue;
            }
            drawCard(g, (Card)gameState.dealerCards.elementAt(i), cardSlotsX[i], 15);
        }
        if (!animating) {
            String prefix = "Total: ";
            if (gameState.dealerSoft) {
                prefix += "Soft ";
            }
            String displayText = prefix + gameState.dealerTotal;
            if (gameState.dealerTotal == 21 && gameState.dealerCards.size() == 2) {
                displayText = "Blackjack!!";
            } else if (gameState.dealerTotal > 21) {
                displayText = "Bust!";
            }
            if (gameState.gameState == 3) {
                game.font.drawString(g, displayText, cardSlotsX[0], 38);
            }
        }
    }

    /**
     * While a card goes to the first split hand, that hand is drawn with splitCard laid over slot
     * 0; once the second hand is in play, splitCards is drawn first and the current hand over it
     * in the same slots. The total under the row shows whenever no card is moving.
     */
    private void drawPlayerHand(Graphics g) {
        if (gameState.isSplit) {
            g.drawImage(cardMountImage, cardMountX, 50, Graphics.TOP | Graphics.LEFT);
            g.drawImage(cardMountImage, cardMountX, 50, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x7FC36C);
            g.drawRect(handSlotsX[0] - 1, 49, 16, 22);
            g.drawRect(handSlotsX[1] - 1, 49, 16, 22);
            g.drawRect(handSlotsX[0] - 1, 49, 16, 22);
            g.drawRect(handSlotsX[1] - 1, 49, 16, 22);
            if (firstHandAnimating) {
                if (gameState.firstHandDoubled) {
                    g.drawImage(doubleIconImage, leftDoubleIconX, 68, Graphics.TOP | Graphics.LEFT);
                }
                for (int i = 0; i < playerCardCount; i++) {
                    if (animFrame >= 0 && i == animCardIndex && animHandIndex == 1) {
                        g.drawImage(turnImages[animFrame], handSlotsX[i], 48, Graphics.TOP | Graphics.LEFT);
                        continue;
                    }
                    // The first hand's cards come from playerCards while it is still played, and
                    // from splitCards after play moves on.
                    drawCard(g, (Card)(gameState.splitHandsPlayed == 0 ? gameState.playerCards.elementAt(i) : gameState.splitCards.elementAt(i)), handSlotsX[i], 50);
                }
                drawCard(g, gameState.splitCard, handSlotsX[0], 50);
            } else if (gameState.splitHandsPlayed == 1) {
                if (gameState.firstHandDoubled) {
                    g.drawImage(doubleIconImage, leftDoubleIconX, 68, Graphics.TOP | Graphics.LEFT);
                }
                if (gameState.doubled) {
                    g.drawImage(doubleIconImage, rightDoubleIconX, 68, Graphics.TOP | Graphics.LEFT);
                }
                for (int i = 0; i < gameState.splitCards.size(); i++) {
                    drawCard(g, (Card)gameState.splitCards.elementAt(i), handSlotsX[i], 50);
                }
                for (int i = 0; i < playerCardCount; i++) {
                    if (animFrame >= 0 && i == animCardIndex && animHandIndex == 2) {
                        g.drawImage(turnImages[animFrame], handSlotsX[i], 48, Graphics.TOP | Graphics.LEFT);
                        continue;
                    }
                    drawCard(g, (Card)gameState.playerCards.elementAt(i), handSlotsX[i], 50);
                }
            }
        } else {
            g.drawImage(cardMountImage, cardMountX, 50, Graphics.TOP | Graphics.LEFT);
            g.setColor(0x7FC36C);
            g.drawRect(handSlotsX[0] - 1, 49, 16, 22);
            g.drawRect(handSlotsX[1] - 1, 49, 16, 22);
            if (gameState.doubled) {
                g.drawImage(doubleIconImage, rightDoubleIconX, 68, Graphics.TOP | Graphics.LEFT);
            }
            for (int i = 0; i < playerCardCount; i++) {
                if (animFrame >= 0 && i == animCardIndex && animHandIndex == 2) {
                    g.drawImage(turnImages[animFrame], handSlotsX[i], 48, Graphics.TOP | Graphics.LEFT);
                    continue;
                }
                drawCard(g, (Card)gameState.playerCards.elementAt(i), handSlotsX[i], 50);
            }
        }
        if (!animating) {
            String prefix = "Total: ";
            if (gameState.playerSoft) {
                prefix += "Soft ";
            }
            String displayText = prefix + gameState.playerTotal;
            // The label follows playerBlackjack rather than a two-card 21 check.
            if (gameState.playerBlackjack) {
                displayText = "Blackjack!!";
            } else if (gameState.playerTotal > 21) {
                displayText = "Bust!!";
            }
            game.font.drawString(g, displayText, handSlotsX[0], 73);
        }
    }

    /**
     * Draws the bottom control strip for the current state, first match wins: insurance prompt,
     * play actions, result banner or betting strip; then the credit, bet and insurance figures.
     */
    private void drawControls(Graphics gfx) {
        if (!animating && gameState.insuranceOffered && !insuranceDecided) {
            int insuranceX = (getWidth() - insuranceImage.getWidth()) / 2;
            gfx.drawImage(insuranceImage, insuranceX, 86, Graphics.TOP | Graphics.LEFT);
            if (insuranceSelected) {
                // The pointer sits left of the chosen answer, its right edge at 15 or 53 px into
                // the prompt.
                gfx.drawImage(handRightImage, insuranceX + 15 - handRightImage.getWidth(), 105, Graphics.TOP | Graphics.LEFT);
            } else {
                gfx.drawImage(handRightImage, insuranceX + 53 - handRightImage.getWidth(), 105, Graphics.TOP | Graphics.LEFT);
            }
        } else if (!animating && gameState.gameState == 1) {
            gfx.drawImage(hitStandImage, 13, 86, Graphics.TOP | Graphics.LEFT);
            // The double button is drawn greyed while the model forbids doubling.
            gfx.drawImage(gameState.canDouble ? doubleImage : doubleOffImage, 75, 90, Graphics.TOP | Graphics.LEFT);
            switch (selectedAction) {
                case 0:
                    gfx.drawImage(handImage, 24, 93, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    gfx.drawImage(handImage, 50, 93, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    gfx.drawImage(handImage, 84, 93, Graphics.TOP | Graphics.LEFT);
                    break;
            }
        } else if (!animating && gameState.gameState == 3) {
            if (gameState.handResult == 1) {
                gfx.drawImage(pushWinImage, (getWidth() - pushWinImage.getWidth()) / 2, 86, Graphics.TOP | Graphics.LEFT);
            } else if (gameState.handResult == 2 || gameState.handResult == 4) {
                gfx.drawImage(dealerWinImage, (getWidth() - dealerWinImage.getWidth()) / 2, 86, Graphics.TOP | Graphics.LEFT);
            } else if (gameState.handResult == 3 || gameState.handResult == 5) {
                gfx.drawImage(playerWinImage, (getWidth() - playerWinImage.getWidth()) / 2, 86, Graphics.TOP | Graphics.LEFT);
            }
        } else if (!animating && gameState.gameState == 0) {
            gfx.drawImage(bettingImage, 3, 86, Graphics.TOP | Graphics.LEFT);
            gfx.drawImage(handImage, 3 + bettingSlotX[bettingIndex], 95, Graphics.TOP | Graphics.LEFT);
        }

        // A finished round shows the model's credits; during play, the copy in displayedChips.
        if (gameState.gameState == 3 && !animating) {
            game.font.drawString(gfx, Integer.toString(gameState.credits), 37, 0);
        } else {
            game.font.drawString(gfx, Integer.toString(displayedChips), 37, 0);
        }

        game.font.drawString(gfx, Integer.toString(gameState.bet), betTotalX, 60);
        if (gameState.isSplit) {
            game.font.drawString(gfx, Integer.toString(gameState.splitBet), splitTotalX, 60);
        }
        if (gameState.insuranceBought && gameState.gameState != 0) {
            gfx.drawImage(insuranceBetImage, insuranceBetX, insuranceBetY, Graphics.TOP | Graphics.LEFT);
            game.font.drawString(gfx, Integer.toString(gameState.insuranceBet), insuranceTotalX, insuranceTotalY);
        }
    }

    /**
     * Draws a blank face, clips to a 9x10 box and shifts the suits strip so one glyph lands in it,
     * then clips to 7x6 and shifts the numbers strip by rank. Example: rank 10 gives index 9, so
     * the strip is drawn 63 px left and its columns 63 to 69 show. Suits 32 and 128 show the
     * strip's second 6 px row, 64 and 256 its first; suit offsets are 0, 9, 27 and 18 px. Any
     * other suit shows a blank face.
     */
    private void drawCard(Graphics g, Card card, int x, int y) {
        int suit = card.suit();
        int rank = card.getRank() - 1;
        int suitOffset = 0;
        g.drawImage(cardFrontImage, x, y, Graphics.TOP | Graphics.LEFT);
        g.setClip(x + 3, y + 8, 9, 10);
        switch (suit) {
            case 32:
                g.drawImage(suitsImage, x + 3, y + 8, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(x + 2, y + 2, 7, 6);
                g.drawImage(numbersImage, x + 2 - rank * 7, y + 2 - 6, Graphics.TOP | Graphics.LEFT);
                
                // Restore the full clip so later drawing is not cut to the card.
                g.setClip(0, 0, getWidth(), getHeight());
                return;
            case 64:
                suitOffset = 9;
                g.drawImage(suitsImage, x + 3 - suitOffset, y + 8, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(x + 2, y + 2, 7, 6);
                g.drawImage(numbersImage, x + 2 - rank * 7, y + 2, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(0, 0, getWidth(), getHeight());
                return;
            case 128:
                suitOffset = 27;
                g.drawImage(suitsImage, x + 3 - suitOffset, y + 8, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(x + 2, y + 2, 7, 6);
                g.drawImage(numbersImage, x + 2 - rank * 7, y + 2 - 6, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(0, 0, getWidth(), getHeight());
                return;
            case 256:
                suitOffset = 18;
                g.drawImage(suitsImage, x + 3 - suitOffset, y + 8, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(x + 2, y + 2, 7, 6);
                g.drawImage(numbersImage, x + 2 - rank * 7, y + 2, Graphics.TOP | Graphics.LEFT);
                
                g.setClip(0, 0, getWidth(), getHeight());
                return;
        }
        g.setClip(0, 0, getWidth(), getHeight());
    }

    /**
     * White box with a black border; text is clipped to a 110x110 area from (6, 9) and scrolled by
     * hintScrollOffset. Lines reaching y 109 or lower are skipped, while a line scrolled partly
     * above the top is drawn and cut by the clip. The scroll arrow shows only when the text is
     * taller than the area. buildHintLines must have run first, as hintLines starts null.
     */
    private void drawHintPanel(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(3, 6, getWidth() - 6, getHeight() - 12);
        g.setColor(0);
        g.drawRect(2, 5, getWidth() - 6 + 1, getHeight() - 12 + 1);
        
        g.setClip(6, 9, 110, 110);
        int startY = -hintScrollOffset;
        int lineHeight = game.font.lineHeight();
        
        for (int i = 0; i < hintLines.size(); i++) {
            int lineTop = startY + 6 + 3;
            if (startY + lineHeight > 0 && lineTop + lineHeight < 109) {
                game.font.drawString(g, (String)hintLines.elementAt(i), 6, lineTop);
            }
            startY += lineHeight;
        }
        
        g.setClip(0, 0, getWidth(), getHeight());
        if (hintContentHeight > 110) {
            g.drawImage(scrollImage, (getWidth() - scrollImage.getWidth()) / 2, getHeight() - scrollImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Same layout as the hint panel; the summary lines are built on first use.
     */
    private void drawWinningsPanel(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(3, 6, getWidth() - 6, getHeight() - 12);
        g.setColor(0);
        g.drawRect(2, 5, getWidth() - 6 + 1, getHeight() - 12 + 1);
        
        g.setClip(6, 9, 110, 110);
        if (winningsLines == null) {
            buildWinningsLines();
        }
        int startY = -winningsScrollOffset;
        int lineHeight = game.font.lineHeight();
        
        for (int i = 0; i < winningsLines.size(); i++) {
            int lineTop = 9 + startY;
            if (startY + lineHeight > 0 && lineTop + lineHeight < 109) {
                game.font.drawString(g, (String)winningsLines.elementAt(i), 6, lineTop);
            }
            startY += lineHeight;
        }
        
        g.setClip(0, 0, getWidth(), getHeight());
        if (winningsContentHeight > 110) {
            g.drawImage(scrollImage, (getWidth() - scrollImage.getWidth()) / 2, getHeight() - scrollImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Wraps the summary to 110 px, splits it at newlines and resets scrolling; height is lines
     * times line height plus 10. E.g. 14 lines of 8 px give 122, above the 110 px view, so down
     * keeps stepping until the offset reaches at least 12.
     */
    private void buildWinningsLines() {
        winningsContentHeight = 0;
        winningsScrollOffset = 0;
        winningsLines = TextFont.splitLines("\n", game.font.wrap(gameState.summary, 110));
        winningsContentHeight += winningsLines.size() * game.font.lineHeight() + 10;
    }

    /**
     * Same for the advice text; called after the deal and after every play action so the hint
     * matches the current hands.
     */
    private void buildHintLines() {
        hintContentHeight = 0;
        hintScrollOffset = 0;
        hintLines = TextFont.splitLines("\n", game.font.wrap(gameState.advice, 110));
        hintContentHeight += hintLines.size() * game.font.lineHeight() + 10;
    }

    /**
     * Returns null when the resource cannot be loaded, after printing its path.
     */
    private static Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception ex) {
            System.out.println("loadImage Error: Unable to load " + path);
        }
        return image;
    }

    /**
     * Handled in priority order: the left soft key opens the menu at any time; nothing else is
     * accepted during an animation; then an open winnings panel, a finished round, the deal key,
     * the hint toggle, an open hint panel, a pending insurance question, and finally navigation
     * and the fire key.
     */
    public final void keyPressed(int keyCode) {
        if (keyCode == Blackjack.SOFT_LEFT_KEY) {
            game.menuCanvas.selectedItem = 1;
            game.showMenu();
            return;
        }
        if (animating) return;
        if (winningsVisible) {
            if (keyCode == Blackjack.SOFT_RIGHT_KEY) {
                winningsVisible = false;
                repaint();
                return;
            }
            // Scrolling applies only when the summary is taller than the 110 px view; down stops
            // stepping once the offset reaches content height minus 110, and up clamps at 0.
            int action = getGameAction(keyCode);
            if (winningsContentHeight <= 110) return;
            if (action == Canvas.DOWN) {
                if (winningsScrollOffset < winningsContentHeight - 110) {
                    winningsScrollOffset += game.font.scrollStep();
                }
                repaint();
                return;
            }
            if (action == Canvas.UP) {
                winningsScrollOffset -= game.font.scrollStep();
                if (winningsScrollOffset < 0) {
                    winningsScrollOffset = 0;
                }
                repaint();
            }
            return;
        }
        // After a round, any key but the right soft key clears the table and resyncs the shown
        // credits for the next bet.
        if (gameState.gameState == 3) {
            if (keyCode == Blackjack.SOFT_RIGHT_KEY) {
                winningsVisible = !winningsVisible;
            } else {
                resetState();
                gameState.clearTable();
                displayedChips = gameState.credits;
            }
            repaint();
            return;
        }
        // Dealing: after gameState.deal the shown counts are zeroed and dealPending set, so the
        // chain in onAnimationEnd animates the opening cards one by one.
        if (keyCode == Blackjack.SOFT_RIGHT_KEY && gameState.gameState == 0) {
            selectedAction = 0;
            gameState.deal();
            displayedChips = gameState.credits;
            buildHintLines();
            insuranceDecided = false;
            insuranceSelected = true;
            playerCardCount = 0;
            dealerCardCount = 0;
            dealPending = true;
            dealerRevealed = false;
            setPhase(1);
            repaint();
            return;
        }
        if (keyCode == Blackjack.SOFT_RIGHT_KEY && gameState.gameState == 1 && hintsEnabled) {
            hintVisible = !hintVisible;
            repaint();
            return;
        }
        int action = getGameAction(keyCode);
        if (hintVisible) {
            if (hintContentHeight > 110) {
                if (action == Canvas.DOWN) {
                    if (hintScrollOffset < hintContentHeight - 110) {
                        hintScrollOffset += game.font.scrollStep();
                    }
                    repaint();
                } else if (action == Canvas.UP) {
                    hintScrollOffset -= game.font.scrollStep();
                    if (hintScrollOffset < 0) {
                        hintScrollOffset = 0;
                    }
                    repaint();
                }
            }
            return;
        }
        // While insurance is offered and unanswered, left and right switch answers and fire
        // commits; with a player blackjack the player stands at once and the dealer's hole card is
        // revealed.
        if (gameState.insuranceOffered && !insuranceDecided) {
            if (action == Canvas.LEFT || action == Canvas.RIGHT) {
                insuranceSelected = !insuranceSelected;
            } else if (action == Canvas.FIRE) {
                insuranceDecided = true;
                if (insuranceSelected) {
                    gameState.takeInsurance();
                    displayedChips = gameState.credits;
                }
                if (gameState.playerBlackjack) {
                    gameState.stand();
                    buildWinningsLines();
                    dealerRevealed = true;
                    setPhase(5);
                }
            }
            repaint();
            return;
        }
        // Betting moves clamp between slots 0 and 5; play moves wrap among hit, stand and double
        // and skip double when it is not allowed, e.g. left from hit goes to 2, then to stand if
        // doubling is off.
        if (action == Canvas.LEFT) {
            if (gameState.gameState == 0) {
                if (bettingIndex > 0) {
                    bettingIndex--;
                }
            } else if (gameState.gameState == 1) {
                selectedAction--;
                if (selectedAction == -1) {
                    selectedAction = 2;
                }
                if (selectedAction == 2 && !gameState.canDouble) {
                    selectedAction = 1;
                }
            }
        } else if (action == Canvas.RIGHT) {
            if (gameState.gameState == 0) {
                if (bettingIndex < 5) {
                    bettingIndex++;
                }
            } else if (gameState.gameState == 1) {
                selectedAction++;
                if (selectedAction == 3) {
                    selectedAction = 0;
                }
                if (selectedAction == 2 && !gameState.canDouble) {
                    selectedAction = 0;
                }
            }
        } else if (action == Canvas.FIRE) {
            if (gameState.gameState == 0) {
                int betAmount = 0;
                // Slot 0 returns the whole bet to credits; the others add chips only if credits
                // cover them, so betAmount 0 leaves credits unchanged.
                switch (bettingIndex) {
                    case 0:
                        gameState.credits += gameState.bet;
                        gameState.bet = 0;
                        displayedChips = gameState.credits;
                        break;
                    case 1:
                        betAmount = 2;
                        break;
                    case 2:
                        betAmount = 10;
                        break;
                    case 3:
                        betAmount = 20;
                        break;
                    case 4:
                        betAmount = 50;
                        break;
                    case 5:
                        betAmount = 100;
                        break;
                }
                if (gameState.credits >= betAmount) {
                    gameState.credits -= betAmount;
                    gameState.bet += betAmount;
                    displayedChips = gameState.credits;
                }
                repaint();
            } else if (gameState.gameState == 1) {
                switch (selectedAction) {
                    case 0:
                        // In a split, actions on the first hand animate into it with phase 6;
                        // standing on it shows one card of the second hand and slides in its next
                        // card.
                        if (gameState.isSplit && gameState.splitHandsPlayed == 0) {
                            gameState.hit();
                            setPhase(6);
                            break;
                        }
                        gameState.hit();
                        setPhase(1);
                        break;
                    case 1:
                        if (gameState.isSplit && gameState.splitHandsPlayed == 0) {
                            gameState.stand();
                            playerCardCount = 1;
                            setPhase(1);
                            break;
                        }
                        // Standing outside a split reveals the dealer's hole card and hands over
                        // to the dealer's draw.
                        gameState.stand();
                        dealerRevealed = true;
                        setPhase(5);
                        break;
                    case 2:
                        if (gameState.isSplit && gameState.splitHandsPlayed == 0) {
                            gameState.doubleDown();
                            displayedChips = gameState.credits;
                            setPhase(6);
                            break;
                        }
                        gameState.doubleDown();
                        displayedChips = gameState.credits;
                        setPhase(1);
                        break;
                }
                // The model's advice and summary change after each action, so both texts are
                // rebuilt.
                buildHintLines();
                buildWinningsLines();
            }
        }
        repaint();
    }

    /**
     * Resets the model, then this view's selection, counts and panels.
     */
    public final void resetRound() {
        gameState.resetGame();
        resetState();
    }

    private void resetState() {
        // The pointer starts on the first chip value rather than on clear.
        bettingIndex = 1;
        selectedAction = 0;
        hintVisible = false;
        dealerCardCount = 0;
        playerCardCount = 0;
        winningsVisible = false;
        displayedChips = gameState.credits;
    }

    /**
     * When false, paint shows no hint label or panel and the right soft key no longer toggles it.
     */
    public final void setHintsEnabled(boolean enabled) {
        hintsEnabled = enabled;
    }
}
