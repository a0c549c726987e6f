public final class Percent
{
    /**
     * Returns value percent of total: scale(50, 176) gives 88.
     */
    public static int scale(final int value, final int total) {
        // value * total must fit in an int. The result rounds toward zero: scale(33, 10) gives 3.
        return value * total / 100;
    }
}
