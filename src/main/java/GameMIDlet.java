import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the Screen canvas and starts its frame loop, which ends the MIDlet when it
 * stops.
 */
public final class GameMIDlet extends MIDlet
{
    private Screen screen = null;
    
    protected final void startApp() {
        // startApp runs again after a pause; the loop is started once.
        if (this.screen == null) {
            this.screen = new Screen(this);
            final Display display = Display.getDisplay(this);
            display.setCurrent(this.screen);
            this.screen.start(display);
        }
    }
    
    /**
     * Leaving the chart when paused is done when the canvas is hidden, not here.
     */
    protected final void pauseApp() {
    }
    
    protected final void destroyApp(final boolean unconditional) {
        // Stops the frame loop.
        Screen.running = false;
    }
}
