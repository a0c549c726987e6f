public final class Sample
{
    public int startIndex = 0;
    public int endIndex = 0;
    
    /**
     * Both indices start at -1, the same unset state that reset restores.
     */
    public Sample() {
        this.endIndex = -1;
        this.startIndex = -1;
    }

    public final void reset() {
        this.endIndex = -1;
        this.startIndex = -1;
    }
}
