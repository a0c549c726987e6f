/**
 * Sine and cosine of an angle in degrees, scaled by 1024.
 */
public final class Trig
{
    public static int sin(final int degrees) {
        // The cast truncates toward zero, so results lie in -1024..1024; sin(90) gives 1024.
        return (int)(Math.sin(Math.toRadians(degrees)) * 1024);
    }
    
    public static int cos(final int degrees) {
        return (int)(Math.cos(Math.toRadians(degrees)) * 1024);
    }
}
