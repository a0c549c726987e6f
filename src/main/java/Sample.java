public final class Sample
{
    public int x = 0;
    public int y = 0;
    
    /**
     * Both coordinates start at -1, the same unset state that reset restores.
     */
    public Sample() {
        this.y = -1;
        this.x = -1;
    }

    public final void reset() {
        this.y = -1;
        this.x = -1;
    }
}
