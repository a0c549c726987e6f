/*
 * Full-screen game canvas whose static state is shared with ScreenThread, which drives the update
 * and repaint loop. Construction records the single instance and the MIDlet. start must then run
 * initFlags, initKeyCodes and loadConfig before it sets display and starts the thread. Key events
 * become bit masks in keyState through keyCodes, and show and hide events pause and resume through
 * active and pausePending. Record-store helpers keep one record per name, and paint hands drawing
 * to currentScene, which the thread creates.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class Screen extends Canvas
{
    /**
     * Set by the constant getters below, so all layout assumes 176 x 220 whatever the real canvas
     * size is.
     */
    public static final int screenWidth = getScreenWidth();
    public static final int screenHeight = getScreenHeight();
    private static Screen instance;
    private static Canvas canvas;
    private static MIDlet midlet;
    private static Display display;
    private ScreenThread updateThread;
    /**
     * Created by ScreenThread.run; paint and pauseGame check it for null because events can arrive
     * before it exists.
     */
    public static GameController currentScene = null;
    public static boolean running = false;
    /**
     * True while the thread should update and redraw every frame; when false the thread polls
     * every 500 ms instead.
     */
    public static boolean active = false;
    /**
     * Set by pauseGame; ScreenThread clears it and calls resumeGame once the canvas is shown
     * again.
     */
    private static boolean pausePending = false;
    public static boolean needsShowCheck = false;
    private static boolean resumeRequested = false;
    private static boolean hidden = false;
    /**
     * Set on resume and cleared by the next key press.
     */
    private static boolean waitingForKey = false;
    public static long lastFrameTime = 0L;
    private static int elapsedMillis = 0;
    private static boolean pauseRequested = false;
    private static boolean timeoutPending = false;
    private static boolean paused = false;
    private static boolean gameKeyMode = false;
    private static boolean extendedKeys = false;
    private static String platformUrl = null;
    private static RecordStore recordStore = null;
    /**
     * Bit set of the keys currently held, built from mapKeyToMask results. Single keys use 1, 2,
     * 4, 8 and 16, the others use 64, 128, 256, 512, 1024, 2048 and 4096, and diagonals set two
     * direction bits at once.
     */
    private static int keyState = 0;
    /**
     * Holds 22 configurable codes. Index 0 is never written, so it stays 0, and resetKeyState
     * copies that value into lastKeyCode.
     */
    public static int keyCodes[] = null;
    private static int lastKeyCode = 0;
    private static int pressedMask = 0;
    private static int releasedMask = 0;
    private static boolean redrawNeeded = true;
    private static int lastFrame = -1;
    private static int volumeLevel = 0;
    private static boolean vibrationEnabled = true;
    
    /**
     * Milliseconds between the last two frames, as measured by ScreenThread.
     */
    public static int getElapsedMillis() {
        return elapsedMillis;
    }
    
    /**
     * instance must be set before enableFullScreen, which reaches the canvas only through it.
     * display stays null until start, and that keeps showNotify from resuming early.
     */
    public Screen(final MIDlet midlet) {
        Screen.instance = this;
        enableFullScreen();
        Screen.canvas = this;
        Screen.midlet = midlet;
        Screen.display = null;
    }
    
    public final void start(final Display display) {
        initFlags();
        initKeyCodes();
        loadConfig(Screen.midlet, "k.txt");
        // showNotify resumes only once display is set, so key codes are ready by then too.
        Screen.display = display;
        (this.updateThread = new ScreenThread(this)).start();
    }
    
    private static void initFlags() {
        pauseRequested = false;
        timeoutPending = false;
        paused = false;
        gameKeyMode = true;
        extendedKeys = true;
    }
    
    /**
     * The clip is reset to the whole screen before each scene paint, so a clip left over from an
     * earlier frame cannot hide anything.
     */
    public final void paint(final Graphics graphics) {
        graphics.setClip(0, 0, Screen.screenWidth, Screen.screenHeight);
        if (Screen.currentScene != null) {
            Screen.currentScene.paint(graphics);
        }
    }
    
    public final void showNotify() {
        if (Screen.display != null) {
            resumeGame();
        }
    }
    
    public final void hideNotify() {
        pauseGame();
    }
    
    public static void requestResume() {
        Screen.resumeRequested = true;
    }
    
    /**
     * Does nothing unless active, so a hide before start, or a second hide, leaves the state
     * alone. Otherwise it marks the pause as pending for the thread, tells the scene, and drops
     * all held keys so that none stays down through the pause.
     */
    public static void pauseGame() {
        if (!Screen.active || Screen.hidden) {
            return;
        }
        Screen.active = false;
        Screen.pausePending = true;
        syncFrame();
        if (Screen.currentScene != null) {
            Screen.currentScene.pause();
        }
        resetKeyState();
    }
    
    /**
     * Polled by the thread while needsShowCheck is set; it clears that flag and hidden once the
     * canvas reports itself shown.
     */
    public static void updateShowState() {
        if (Screen.canvas != null && Screen.canvas.isShown()) {
            Screen.needsShowCheck = false;
            Screen.hidden = false;
            return;
        }
        Screen.needsShowCheck = true;
    }
    
    /**
     * Keys are reset even when the screen is already active, so every resume call clears held
     * keys. On an actual resume waitingForKey is set, and the next keyPressed clears it.
     */
    public static void resumeGame() {
        resetKeyState();
        if (Screen.active) {
            return;
        }
        Screen.active = true;
        if (!Screen.hidden) {
            syncFrame();
            Screen.waitingForKey = true;
        }
    }
    
    public static boolean isPaused() {
        return Screen.paused;
    }
    
    public static int getKeyboardType() {
        return 1;
    }
    
    public static void requestGarbageCollection() {
        System.gc();
    }
    
    public static MIDlet getMidlet() {
        return Screen.midlet;
    }
    
    private static void enableFullScreen() {
        Screen.instance.setFullScreenMode(true);
    }
    
    /**
     * repaint queues a paint and serviceRepaints blocks until that paint has run, so the frame is
     * on screen when this returns.
     */
    public static void refreshScreen() {
        Screen.instance.repaint();
        Screen.instance.serviceRepaints();
    }
    
    public static String getPlatformUrl() {
        return Screen.platformUrl;
    }
    
    public static int getKeyState() {
        return Screen.keyState;
    }
    
    /**
     * Every bit of mask must be held: mask 5 needs both 1 and 4, and mask 0 always returns true.
     */
    public static boolean isKeyActive(final int mask) {
        if ((Screen.keyState & mask) == mask) {
            return true;
        }
        return false;
    }
    
    /**
     * Compares absolute values, so a device code and its negation match the same slot. The first
     * match in order wins, and slots 16 and 17 come before the direction slots: with the defaults,
     * code 6 sits in both slot 16 and slot 4 and maps to 64. With the defaults, code -1 matches
     * slot 3 and returns 1. Unknown codes return 0, which keyPressed ORs in without effect.
     */
    private static int mapKeyToMask(final int keyCode) {
        if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[16])) {
            return 64;
        }
        if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[17])) {
            return 128;
        }
        if (Screen.gameKeyMode) {
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[5]) || Math.abs(keyCode) == Math.abs(Screen.keyCodes[10]) || keyCode == Canvas.KEY_NUM5) {
                return 16;
            }
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[3]) || Math.abs(keyCode) == Math.abs(Screen.keyCodes[7]) || keyCode == Canvas.KEY_NUM2) {
                return 1;
            }
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[4]) || Math.abs(keyCode) == Math.abs(Screen.keyCodes[13]) || keyCode == Canvas.KEY_NUM8) {
                return 2;
            }
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[1]) || Math.abs(keyCode) == Math.abs(Screen.keyCodes[9]) || keyCode == Canvas.KEY_NUM4) {
                return 4;
            }
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[2]) || Math.abs(keyCode) == Math.abs(Screen.keyCodes[11]) || keyCode == Canvas.KEY_NUM6) {
                return 8;
            }
            // Keypad corners return two direction bits together: 1 gives 5 (1|4), 3 gives 9 (1|8),
            // 7 gives 6 (2|4) and 9 gives 10 (2|8).
            if (Screen.extendedKeys) {
                if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[6]) || keyCode == Canvas.KEY_NUM1) {
                    return 5;
                }
                if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[9]) || keyCode == Canvas.KEY_NUM3) {
                    return 9;
                }
                if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[12]) || keyCode == Canvas.KEY_NUM7) {
                    return 6;
                }
                if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[14]) || keyCode == Canvas.KEY_NUM9) {
                    return 10;
                }
            }
        }
        else {
            // Without gameKeyMode only slots 1 to 5 map to direction bits, and with default slots
            // the keypad digits 1 to 9 give 0.
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[5])) {
                return 16;
            }
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[3])) {
                return 1;
            }
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[4])) {
                return 2;
            }
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[1])) {
                return 4;
            }
            if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[2])) {
                return 8;
            }
        }
        if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[19]) || keyCode == Canvas.KEY_STAR) {
            return 2048;
        }
        if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[15]) || keyCode == Canvas.KEY_NUM0) {
            return 4096;
        }
        if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[18]) || keyCode == Canvas.KEY_POUND) {
            return 1024;
        }
        if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[21])) {
            return 256;
        }
        if (Math.abs(keyCode) == Math.abs(Screen.keyCodes[20])) {
            return 512;
        }
        return 0;
    }
    
    public static int getConfiguredKeyCode(final int index) {
        return Screen.keyCodes[index];
    }
    
    /**
     * pressedMask keeps this key's bits for later reads, and OR-ing them in lets several keys be
     * held at once.
     */
    public final void keyPressed(final int lastKeyCode) {
        Screen.lastKeyCode = lastKeyCode;
        Screen.pressedMask = mapKeyToMask(lastKeyCode);
        Screen.keyState |= Screen.pressedMask;
        Screen.redrawNeeded = true;
        if (Screen.waitingForKey) {
            Screen.waitingForKey = false;
        }
    }
    
    public final void keyReleased(final int keyCode) {
        Screen.releasedMask = mapKeyToMask(keyCode);
        // Clears every bit of the released key's mask, so releasing keypad 1 drops both 1 and 4
        // even while keypad 2, which also sets 1, is still held.
        Screen.keyState &= ~Screen.releasedMask;
        Screen.redrawNeeded = true;
    }
    
    /**
     * keyCodes must already exist because slot 0 is read here; pauseGame and showNotify reach this
     * only after start has built it.
     */
    public static void resetKeyState() {
        Screen.lastKeyCode = Screen.keyCodes[0];
        Screen.releasedMask = 0;
        Screen.pressedMask = 0;
        Screen.keyState = 0;
        Screen.redrawNeeded = true;
    }
    
    public static int getLastKeyCode() {
        return Screen.lastKeyCode;
    }
    
    /**
     * Sets defaults for the 22 slots; loadConfig may then replace slots 16, 17, 1 to 5, 20 and 21.
     */
    private static void initKeyCodes() {
        Screen.keyCodes = new int[22];
        Screen.keyCodes[16] = 6;
        Screen.keyCodes[17] = 7;
        Screen.keyCodes[1] = 2;
        Screen.keyCodes[2] = 5;
        Screen.keyCodes[3] = 1;
        Screen.keyCodes[4] = 6;
        Screen.keyCodes[5] = 8;
        Screen.keyCodes[6] = Canvas.KEY_NUM1;
        Screen.keyCodes[7] = Canvas.KEY_NUM2;
        Screen.keyCodes[8] = Canvas.KEY_NUM3;
        Screen.keyCodes[9] = Canvas.KEY_NUM4;
        Screen.keyCodes[10] = Canvas.KEY_NUM5;
        Screen.keyCodes[11] = Canvas.KEY_NUM6;
        Screen.keyCodes[12] = Canvas.KEY_NUM7;
        Screen.keyCodes[13] = Canvas.KEY_NUM8;
        Screen.keyCodes[14] = Canvas.KEY_NUM9;
        Screen.keyCodes[15] = Canvas.KEY_NUM0;
        Screen.keyCodes[18] = Canvas.KEY_POUND;
        Screen.keyCodes[19] = Canvas.KEY_STAR;
        Screen.keyCodes[20] = 0;
        Screen.keyCodes[21] = -8;
    }
    
    public static boolean isRedrawNeeded() {
        return Screen.redrawNeeded;
    }
    
    /**
     * Reads the whole resource one byte at a time into text, and EOFException marks the end, so
     * parsing happens in its handler. Tokens fill slots 16, 17, 1, 2, 3, 4 and 5, then optionally
     * 20 and 21. For example, "n n c c c c c -6 -7" gives KEY_STAR, KEY_POUND, the five defaults,
     * -6 and -7. A short list, or a number that fails to parse, stops at that token and leaves it
     * and the later slots at their defaults.
     */
    private static void loadConfig(final MIDlet midlet, final String name) {
        final Vector tokens = new Vector();
        int position = 0;
        String token = "";
        String text = "";
        final DataInputStream dataInputStream = new DataInputStream(midlet.getClass().getResourceAsStream(name));
        try {
            while (true) {
                text = text + (char)dataInputStream.readByte();
            }
        }
        catch (EOFException e) {
            try {
                dataInputStream.close();
            }
            catch (Exception e2) {
                return;
            }
            // split the text into tokens separated by spaces or line breaks
            while (position < text.length()) {
                // Carriage returns are skipped outright, so CRLF text splits like LF text, and
                // runs of separators yield no empty tokens.
                if (text.charAt(position) == '\r') {
                    ++position;
                    continue;
                }
                if (text.charAt(position) != '\n' && text.charAt(position) != ' ') {
                    token = token + text.charAt(position);
                    ++position;
                    continue;
                }
                if (token.length() > 0) {
                    tokens.addElement(token);
                }
                token = new String();
                ++position;
            }
            if (token.length() > 0) {
                tokens.addElement(token);
            }
            int index = 0;
            try {
                // a token starting with 'n' or 'c' selects a built-in key code instead of a number
                if (((String)tokens.elementAt(index)).charAt(0) == 'n') {
                    Screen.keyCodes[16] = Canvas.KEY_STAR;
                }
                else {
                    Screen.keyCodes[16] = Integer.parseInt((String)tokens.elementAt(index));
                }
                ++index;
                if (((String)tokens.elementAt(index)).charAt(0) == 'n') {
                    Screen.keyCodes[17] = Canvas.KEY_POUND;
                }
                else {
                    Screen.keyCodes[17] = Integer.parseInt((String)tokens.elementAt(index));
                }
                ++index;
                if (((String)tokens.elementAt(index)).charAt(0) == 'c') {
                    Screen.keyCodes[1] = 2;
                }
                else {
                    Screen.keyCodes[1] = Integer.parseInt((String)tokens.elementAt(index));
                }
                ++index;
                if (((String)tokens.elementAt(index)).charAt(0) == 'c') {
                    Screen.keyCodes[2] = 5;
                }
                else {
                    Screen.keyCodes[2] = Integer.parseInt((String)tokens.elementAt(index));
                }
                ++index;
                if (((String)tokens.elementAt(index)).charAt(0) == 'c') {
                    Screen.keyCodes[3] = 1;
                }
                else {
                    Screen.keyCodes[3] = Integer.parseInt((String)tokens.elementAt(index));
                }
                ++index;
                if (((String)tokens.elementAt(index)).charAt(0) == 'c') {
                    Screen.keyCodes[4] = 6;
                }
                else {
                    Screen.keyCodes[4] = Integer.parseInt((String)tokens.elementAt(index));
                }
                ++index;
                if (((String)tokens.elementAt(index)).charAt(0) == 'c') {
                    Screen.keyCodes[5] = 8;
                }
                else {
                    Screen.keyCodes[5] = Integer.parseInt((String)tokens.elementAt(index));
                }
                ++index;
                if (tokens.size() > index) {
                    Screen.keyCodes[20] = Integer.parseInt((String)tokens.elementAt(index++));
                }
                if (tokens.size() > index) {
                    Screen.keyCodes[21] = Integer.parseInt((String)tokens.elementAt(index));
                }
            }
            catch (Exception e2) {}
        }
        catch (Exception e) {
            // Reached when reading fails other than by end of stream; every slot then keeps its
            // default.
            try {
                dataInputStream.close();
            }
            catch (Exception e2) {}
        }
        catch (Error e) {
            try {
                dataInputStream.close();
            }
            catch (Exception e2) {
                return;
            }
            throw e;
        }
    }
    
    private static void syncFrame() {
        Screen.lastFrame = Screen.lastFrame;
    }
    
    public static boolean isSingleKeyMode() {
        return false;
    }
    
    public static boolean isFullScreenSupported() {
        return true;
    }
    
    public static int getVolumeLevel() {
        return Screen.volumeLevel;
    }
    
    public static int getTimerPeriod() {
        return 5;
    }
    
    public static int getMaxPercent() {
        return 100;
    }
    
    public static int getDefaultLevel() {
        return 0;
    }
    
    public static void vibrateDefault() {
        vibrate(300);
    }
    
    public static void setVibrationEnabled(final boolean vibrationEnabled) {
        Screen.vibrationEnabled = vibrationEnabled;
    }
    
    public static boolean isVibrationEnabled() {
        return Screen.vibrationEnabled;
    }
    
    /**
     * Does nothing when disabled. Before start, display is null, and the resulting exception is
     * swallowed along with any thrown by vibrate itself.
     */
    private static void vibrate(final int duration) {
        if (!Screen.vibrationEnabled) {
            return;
        }
        try {
            Screen.display.vibrate(duration);
        }
        catch (Exception e) {}
    }
    
    /**
     * The store is named MIDlet-Name followed by name and is created if absent. recordStore is
     * cleared first so that, if opening fails, the finally block does not close a store left from
     * an earlier call.
     */
    public static void saveRecord(final String name, final ByteArrayOutputStream byteArrayOutputStream) {
        Screen.recordStore = null;
        try {
            Screen.recordStore = RecordStore.openRecordStore(getAppName() + name, true);
            // only the latest record is kept
            if (Screen.recordStore.getNumRecords() > 0) {
                // getNextRecordID() - 1 is the ID of the most recently added record, which is the
                // one the previous save wrote.
                Screen.recordStore.deleteRecord(Screen.recordStore.getNextRecordID() - 1);
            }
            final byte[] byteArray = byteArrayOutputStream.toByteArray();
            Screen.recordStore.addRecord(byteArray, 0, byteArray.length);
            Screen.recordStore.closeRecordStore();
        }
        catch (Exception e) {}
        finally {
            if (Screen.recordStore != null) {
                try {
                    Screen.recordStore.closeRecordStore();
                }
                catch (Exception e) {}
            }
        }
    }
    
    /**
     * Returns a stream over the newest record, or null when the store is empty or any step throws.
     * On success the store is left open in recordStore for closeRecordStore to close, while the
     * record bytes are already copied out by getRecord.
     */
    public static DataInputStream loadRecord(final String name) {
        try {
            Screen.recordStore = RecordStore.openRecordStore(getAppName() + name, true);
            DataInputStream dataInputStream = null;
            if (Screen.recordStore != null && Screen.recordStore.getNumRecords() > 0) {
                final byte[] record = Screen.recordStore.getRecord(Screen.recordStore.getNextRecordID() - 1);
                final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(record);
                dataInputStream = new DataInputStream(byteArrayInputStream);
            }
            else {
                Screen.recordStore.closeRecordStore();
            }
            return dataInputStream;
        }
        catch (Exception e) {
            return null;
        }
    }
    
    public static void closeRecordStore() {
        try {
            if (Screen.recordStore != null) {
                Screen.recordStore.closeRecordStore();
            }
        }
        catch (Exception e) {}
    }
    
    public static int getScreenWidth() {
        return 176;
    }
    
    public static int getScreenHeight() {
        return 220;
    }
    
    /**
     * Pixels in one screen unit: the screen is laid out for 176 x 220, so one unit is one pixel.
     */
    public static int getUnit() {
        return 1;
    }
    
    /**
     * Used as the prefix of every record store name, so saved records are kept per MIDlet-Name.
     */
    public static String getAppName() {
        return Screen.midlet.getAppProperty("MIDlet-Name");
    }
    
    public static String getAppVersion() {
        return Screen.midlet.getAppProperty("MIDlet-Version");
    }
    
    public static MIDlet getMidletInstance() {
        return Screen.midlet;
    }
    
    public static int setElapsedMillis(final int elapsedMillis) {
        Screen.elapsedMillis = elapsedMillis;
        return elapsedMillis;
    }
    
    public static boolean isPausePending() {
        return Screen.pausePending;
    }
    
    public static boolean setPausePending(final boolean pausePending) {
        Screen.pausePending = pausePending;
        return pausePending;
    }
    
    public static boolean isTimeoutPending() {
        return Screen.timeoutPending;
    }
    
    public static boolean isResumeRequested() {
        return Screen.resumeRequested;
    }
    
    public static boolean setResumeRequested(final boolean resumeRequested) {
        Screen.resumeRequested = resumeRequested;
        return resumeRequested;
    }
    
    public static boolean isRedrawPending() {
        return Screen.redrawNeeded;
    }
    
    public static boolean setRedrawNeeded(final boolean redrawNeeded) {
        Screen.redrawNeeded = redrawNeeded;
        return redrawNeeded;
    }
    
    public static boolean isPauseRequested() {
        return Screen.pauseRequested;
    }
    
    /**
     * Keeps only the bits set in mask. ScreenThread passes -193, which is ~192, to clear bits 64
     * and 128.
     */
    public static int clearKeyBits(final int mask) {
        return Screen.keyState &= mask;
    }
}
