public final class Card
{
    public static final int ACE = 1;

    private int rank;
    private int suit;

    /**
     * @param rank 1 (ace) to 13 (king)
     * @param suit 32 clubs, 64 diamonds, 128 spades, 256 hearts
     */
    public Card(int rank, int suit)
    {
        this.rank = rank;
        this.suit = suit;
    }

    public int getRank()
    {
        return rank;
    }

    public int suit()
    {
        return suit;
    }

    /**
     * The blackjack value of the card: ace 1, jack, queen and king 10.
     */
    public int getValue()
    {
        // Ranks 11 to 13 count 10 and an ace counts 1, so a queen (12) gives 10. Counting an ace
        // as 11 is left to the caller.
        return (rank > 10) ? 10 : rank;
    }
}
