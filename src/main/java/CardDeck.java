import java.util.Random;

public final class CardDeck
{
    private Random random = new Random();
    private int[] cards = new int[52];
    private int deckCount = 1;
    private int position = 0;


    /**
     * Create a new card deck. An int must be given to specify how many decks you want in the shoe.
     * @param decks The amount of decks to create
     */
    public CardDeck(int decks)
    {
        cards = new int[decks * 52];
        deckCount = decks;

        for  (int deck = 0; deck < decks; deck++)
        {
            for (int i = 0; i < 13; i++)
            {
                // Each card is its rank 1 to 13 plus one suit bit (32, 64, 128 or 256). Ranks stay
                // below 32, so they never touch a suit bit. For example, the queen of spades is 12
                // + 128 = 140.
                cards[(deck * 52) + i]      = i + 1 + 32; // Base clubs
                cards[(deck * 52) + i + 13] = i + 1 + 64; // Base diamonds
                cards[(deck * 52) + i + 26] = i + 1 + 128; // Base spades
                cards[(deck * 52) + i + 39] = i + 1 + 256; // Base hearts
            }
        }
    }

    /**
     * Prints all cards to a string. Can be used with println()
     * @return All cards in the shoe
     */
    public String toString()
    {
        String output = "";
        int counter = 0;
        int cardsOutput = 0;
        for (int deck = 0; deck < deckCount; deck++)
        {
            output += "-- Deck " + (deck + 1) + " --------------------------------------\n";
            int deckBase = deck * 52;
            for (int i = 0; i < 52; i++)
            {
                // The '>' marks the card the next draw will return.
                if (cardsOutput == position)
                    output += ">";
                int base = 32;
                String suit = "C";
                if ((cards[deckBase + i] & 64) > 0)
                {
                    base = 64;
                    suit = "D";
                }
                if ((cards[deckBase + i] & 128) > 0)
                {
                    base = 128;
                    suit = "S";
                }
                if ((cards[deckBase + i] & 256) > 0)
                {
                    base = 256;
                    suit = "H";
                }

                if ((cards[deckBase + i] - base) == 11)
                    output += "J";
                else if ((cards[deckBase + i] - base) == 12)
                    output += "Q";
                else if ((cards[deckBase + i] - base) == 13)
                    output += "K";
                else if ((cards[deckBase + i] - base) == 1)
                    output += "A";
                else
                    output += cards[deckBase + i] - base;

                output += suit + " ";
                counter++;

                // Break the line after every 13 cards, which gives one suit per row while
                // unshuffled.
                if (counter == 13)
                {
                    counter = 0;
                    output += "\n";
                }

                cardsOutput++;
            }
            output += "----------------------------------------------\n";
        }

        return output;
    }

    /**
     * Shuffles the deck and resets the position of the deck.
     */
    public void shuffle()
    {
        int[] shuffledCards = new int[cards.length];
        int index = 0;

        for (int i = 0; i < cards.length; i++)
        {
            // Zero marks a card already moved, which works because no card value is zero. Picks
            // repeat until an unmoved card is found, so late picks may take many tries.
            do
            {
                index = randomIndex(cards.length);
            } while (cards[index] == 0);

            shuffledCards[i] = cards[index];
            cards[index] = 0;
        }

        for (int i = 0; i < cards.length; i++)
            cards[i] = shuffledCards[i];

        position = 0;
    }

    private int randomIndex(int shoeSize)
    {
        // The remainder lies strictly between -shoeSize and shoeSize, so its absolute value is
        // always a valid index.
        return Math.abs(random.nextInt() % shoeSize);
    }

    /**
     * Draw a card from deck or automatically shuffle and then draw from shoe if deck is expired.
     * @return The Card drawn from the deck
     */
    public Card draw()
    {
            // Reshuffle before reading so that currentCard never indexes past the end of the shoe.
            if (position == cards.length)
            {
                System.out.println("End of deck reached, reshuffling.");
                shuffle();
            }
            Card card = currentCard();
            position++;
            return card;
    }

    private Card currentCard()
    {
        int base = 32;
        int suit = 32;
        if ((cards[position] & 64) > 0)
            base = suit = 64;
        else if ((cards[position] & 128) > 0)
            base = suit = 128;
        else if ((cards[position] & 256) > 0)
            base = suit = 256;
        // The suit is passed as its bit value, not as 0 to 3.
        return new Card(cards[position] - base, suit);
    }
}
