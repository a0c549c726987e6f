/**
 * Runs the game loop until Screen.running is cleared, starting by creating the scene. On each pass
 * it pauses through Screen.pauseGame when the canvas is not shown; when it is shown, it re-checks
 * show state and resumes if a pause is pending. While active it sleeps 1 ms and, under a pending
 * timeout, pauses once elapsed time exceeds 2000 ms, unless a resume request was set, in which
 * case it only clears that request. It then updates the scene with the last frame's duration,
 * clears the redraw flag, drops key bits 64 and 128 when a pause is requested, repaints
 * synchronously and measures the new frame time. While inactive it sleeps 500 ms. On exit it opens
 * the platform URL if one is set, then destroys the MIDlet.
 */
public final class ScreenThread extends Thread
{
    private final Screen screen;
    
    ScreenThread(final Screen screen) {
        this.screen = screen;
    }
    
    public final void run() {
        Screen.running = true;
        Screen.currentScene = GameController.create(Screen.getMidletInstance());
        Screen.active = true;
        Screen.setElapsedMillis(0);
        Screen.lastFrameTime = System.currentTimeMillis();
        while (Screen.running) {
            if (!this.screen.isShown()) {
                Screen.pauseGame();
            }
            else {
                if (Screen.needsShowCheck) {
                    Screen.updateShowState();
                }
                if (Screen.isPausePending()) {
                    Screen.setPausePending(false);
                    Screen.resumeGame();
                }
            }
            if (Screen.active) {
                try {
                    sleep(1L);
                }
                catch (InterruptedException e) {}
                if (Screen.isTimeoutPending()) {
                	if(!Screen.isResumeRequested()) {
                		if(Screen.getElapsedMillis() > 2000) {
                			if(!Screen.isResumeRequested()) {
                                Screen.pauseGame();
                			}
                		}
                	} else {
                		Screen.setResumeRequested(false);
                	}
                }
                Screen.currentScene.update(Screen.getElapsedMillis());
                if (Screen.isRedrawPending()) {
                    Screen.setRedrawNeeded(false);
                }
                if (Screen.isPauseRequested()) {
                    Screen.clearKeyBits(-193);
                }
                this.screen.repaint();
                this.screen.serviceRepaints();
                final long currentTimeMillis = System.currentTimeMillis();
                Screen.setElapsedMillis((int)(currentTimeMillis - Screen.lastFrameTime));
                Screen.lastFrameTime = currentTimeMillis;
            }
            else {
                try {
                    sleep(500L);
                }
                catch (InterruptedException e) {}
            }
        }
        if (Screen.getPlatformUrl() != null) {
            try {
                Screen.getMidletInstance().platformRequest(Screen.getPlatformUrl());
            }
            catch (Exception e) {}
        }
        Screen.getMidletInstance().notifyDestroyed();
    }
}
