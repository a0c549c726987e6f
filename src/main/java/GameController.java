/*
 * Drives the whole game as one instance made by create and reached through getInstance. Each
 * update call first loads one resource per frame behind the progress bar, then goes to the chart
 * when it is shown, to waiting for the address book, or to key handling. Keys pick menu items
 * whose command lists, int arrays keyed by the symbols below, are carried out by run: they switch
 * menus, start the chart, flip flags, open digit entry, load a language or show contacts. paint
 * follows the same order as update. Typed numbers become marks, stored as Integers and written to
 * the record "marks" as a count followed by the values.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The scene that ScreenThread drives: it loads the resources one part a frame behind a loading
 * bar, then runs the menus and the chart and switches between them.
 */
public final class GameController
{
    // The menu file's command symbols; the arguments follow each symbol there.
    private static final int GO_TO_MENU = 0;
    private static final int START_CHART = 1;
    private static final int TOGGLE_FLAG = 2;
    private static final int ENTER_MARK = 3;
    private static final int SHOW_CONTACTS = 4;
    private static final int LOAD_LANGUAGE = 5;
    private static final int QUIT = 6;
    // the text view that shows the results and the contacts
    private static final int TEXT_MENU = 1;
    /**
     * Steps 0 to 2 each build one resource, and the default branch, step 3, reads the marks and
     * opens menu 0; the bar's maximum is this count, so the bar is full exactly when loading ends.
     */
    private static final int LOADING_STEPS = 4;
    private static final String STRINGS = "s.bin";
    /**
     * True while a menu takes digits; ENTER_MARK sets it, and every goToMenu clears it.
     */
    public static boolean textMode = false;
    public static boolean oddLayout = false;
    /**
     * Digits typed so far; key handling stops appending at four, so parseInt always gets one to
     * four digits when this is not empty.
     */
    public static String inputText = "";
    /**
     * Passed as the last argument of each new ChartScreen; the tests set it to 4 for a short run.
     */
    public static int endLevelNo = 40;
    /**
     * Set by create, so getInstance returns null before the first create and the latest instance
     * after it.
     */
    private static GameController instance = null;
    public BitmapFont font = null;
    public TileMap tiles = null;
    public MenuManager manager = null;
    public Vector marks = new Vector();
    /**
     * Set by showText; when the soft key closes the text view, it makes that close return to the
     * chart.
     */
    public boolean dialogOpen = false;
    /**
     * Incremented on every update call, loading frames included.
     */
    public int blinkFrame = 0;
    public int scrollSpeed = 50;
    private final MIDlet midlet;
    private final ProgressBar loading = new ProgressBar();
    /**
     * Both update and paint treat loading as unfinished until this reaches LOADING_STEPS.
     */
    private int loadedSteps = 0;
    /**
     * Null until the first START_CHART; update and paint only use it while chartShown is true.
     */
    private ChartScreen chart = null;
    /**
     * Changed only by switchScreen.
     */
    private boolean chartShown = false;
    /**
     * Set by SHOW_CONTACTS; while it is true, update polls ContactLoader.loaded and ignores keys.
     */
    private boolean contactsPending = false;
    
    private GameController(final MIDlet midlet) {
        this.midlet = midlet;
        // a bar of 80% x 4% of the screen at its centre, white frame, green gradient, black ground
        this.loading.configure(50, 1, 50, 1, 0, 0, 80, 1, 4, 1, 0, 255, 255, 255, 1, 0, 64, 0, 0, 255, 0, 1, 0, 0, 0, 0, 0, 0, 0);
        // The bar advances once per loading frame, so four frames fill it.
        this.loading.maxProgress = LOADING_STEPS;
    }
    
    /**
     * Each call replaces the instance that getInstance returns.
     */
    public static GameController create(final MIDlet midlet) {
        GameController.instance = new GameController(midlet);
        return GameController.instance;
    }
    
    public static GameController getInstance() {
        return GameController.instance;
    }
    
    /**
     * Exactly one branch runs per frame, in priority order: loading, then the chart, then waiting
     * for contacts, then keys. Keys are therefore never read while the chart is shown or the
     * address book is loading.
     */
    public final void update(final int elapsed) {
        ++this.blinkFrame;
        if (this.loadedSteps < LOADING_STEPS) {
            // The step is loaded before the counter moves, so load sees 0 to 3, and the frame
            // after step 3 is the first to paint the menu.
            this.load(this.loadedSteps);
            ++this.loadedSteps;
            this.loading.advance();
        }
        else if (this.chartShown) {
            this.chart.update(elapsed);
        }
        else if (this.contactsPending) {
            // the menu waits for the address book
            if (ContactLoader.loaded) {
                // The flag is cleared first, so the contacts view is opened once, and keys are
                // read again from the next frame.
                this.contactsPending = false;
                this.openText(this.contactsText());
            }
        }
        else {
            this.handleKeys();
        }
    }
    
    /**
     * The order matters: step 2 gives the manager the font and tiles made in steps 0 and 1, and
     * step 3's goToMenu needs the manager from step 2.
     */
    private void load(final int step) {
        switch (step) {
            case 0: {
                this.font = new BitmapFont(this.midlet, STRINGS);
                // Column 0 of the strings file is read at start; LOAD_LANGUAGE later reloads
                // another column into the same font.
                this.font.loadStrings(this.midlet, STRINGS, 0);
                // Both image sets of the 6 by 10 glyph map are asked for; paint picks one through
                // tileSet.imageSet each frame.
                this.font.font = new TileMap(this.midlet, "f.map", "f.img", 6, 10, new boolean[] { true, true }, null, false);
                break;
            }
            case 1: {
                this.tiles = new TileMap(this.midlet, "t.map", "t.img", 16, 16, 0, null, false);
                break;
            }
            case 2: {
                this.manager = new MenuManager();
                this.manager.setFont(this.font);
                this.manager.setIconSet(this.tiles);
                // The one widget, full width, 176 pixels high from y 20 with 8 pixels of padding,
                // is added and selected before the menu file is read.
                this.manager.addObject(new Widget(0, 20, Screen.screenWidth, 176, 8), true, true);
                this.manager.selectObject(0);
                this.manager.load(this.midlet, "m.bin");
                this.manager.fillTexts();
                break;
            }
            default: {
                // The marks are read before menu 0 opens; goToMenu also clears textMode.
                this.loadMarks();
                this.goToMenu(0);
                break;
            }
        }
    }
    
    /**
     * Only the first matching key is handled per frame: a digit in text mode, then bit 1, bit 2,
     * bit 16 (fire) and bit 128 (soft key). The key state is reset only after a handled key; a
     * frame with none returns early and leaves it.
     */
    private void handleKeys() {
        final Menu menu = this.manager.currentMenu;
        final int keyCode = Screen.getLastKeyCode();
        // Digit key codes are the characters '0' to '9'; in text mode a digit is consumed even
        // when four are already typed, so it never reaches the other keys.
        if (GameController.textMode && keyCode >= '0' && keyCode <= '9') {
            if (GameController.inputText.length() < 4) {
                GameController.inputText += (char)keyCode;
            }
        }
        else if (Screen.isKeyActive(1)) {
            // A text-layout menu (drawMode 1) uses the same keys to scroll the view by one font
            // line instead of moving the selection.
            if (menu.drawMode == 1) {
                this.manager.view.scrollDown(this.font.font.lineHeight, 1024);
            }
            else {
                menu.selectPrevious();
            }
        }
        else if (Screen.isKeyActive(2)) {
            if (menu.drawMode == 1) {
                this.manager.view.scrollUp(this.font.font.lineHeight, 1024);
            }
            else {
                menu.selectNext();
            }
        }
        else if (Screen.isKeyActive(16)) {
            // Fire first stores the typed number as a mark and rewrites the record, then runs the
            // list from getMenuItems(0). With empty input, nothing is stored, but the commands
            // still run.
            if (GameController.textMode && GameController.inputText.length() > 0) {
                this.marks.addElement(new Integer(Integer.parseInt(GameController.inputText)));
                this.saveMarks();
            }
            this.run(this.manager.getMenuItems(0));
        }
        else if (Screen.isKeyActive(128)) {
            // the soft key clears the last digit, or goes back; from the results, back to the chart
            if (GameController.textMode && GameController.inputText.length() > 0) {
                GameController.inputText = GameController.inputText.substring(0, GameController.inputText.length() - 1);
            }
            else {
                // The back commands run first. If the view was opened by showText, switchScreen
                // then flips chartShown from false back to true, so closing the results returns to
                // the chart.
                this.run(this.manager.getMenuItems(1));
                if (this.dialogOpen) {
                    this.dialogOpen = false;
                    this.switchScreen();
                }
            }
        }
        else {
            return;
        }
        // Reset after handling, so a key is acted on once.
        Screen.resetKeyState();
    }
    
    /**
     * Commands run in list order. Element 0 is the symbol and element 1 its argument where one is
     * used, so {0, 2} opens menu 2. Unknown symbols are ignored.
     */
    private void run(final Vector commands) {
        for (int i = 0; i < commands.size(); ++i) {
            final int[] command = (int[])commands.elementAt(i);
            switch (command[0]) {
                case GO_TO_MENU: {
                    this.goToMenu(command[1]);
                    break;
                }
                case START_CHART: {
                    // A new chart is built on each start, with 0 and endLevelNo, so a run from the
                    // menu never continues an earlier one.
                    this.chart = new ChartScreen(this.midlet, 0, GameController.endLevelNo);
                    this.chart.init();
                    // run is reached only from handleKeys, which runs only while chartShown is
                    // false, so this always shows the chart.
                    this.switchScreen();
                    break;
                }
                case TOGGLE_FLAG: {
                    this.manager.setFlag(command[1], !this.manager.isFlagSet(command[1]));
                    // Flipping a flag can hide the selected item (see MenuItem.isSelectable), so
                    // the selection is checked again.
                    this.manager.currentMenu.validateSelection();
                    break;
                }
                case ENTER_MARK: {
                    this.goToMenu(command[1]);
                    // goToMenu clears textMode, so digit entry is switched on only after it, with
                    // empty input.
                    GameController.textMode = true;
                    GameController.inputText = "";
                    break;
                }
                case SHOW_CONTACTS: {
                    // The load finishes later; the pending flag makes update wait for
                    // ContactLoader.loaded before opening the view.
                    ContactLoader.loadContacts();
                    this.contactsPending = true;
                    break;
                }
                case LOAD_LANGUAGE: {
                    this.font.loadStrings(this.midlet, STRINGS, command[1]);
                    break;
                }
                case QUIT: {
                    // Ends the Screen frame loop, which ends the MIDlet.
                    Screen.running = false;
                    break;
                }
            }
        }
    }
    
    /**
     * A text-layout menu shows its textIndex string wrapped in the widget.
     */
    private void goToMenu(final int index) {
        // Every menu change leaves digit entry.
        GameController.textMode = false;
        this.manager.selectMenu(index);
        if (this.manager.currentMenu.drawMode == 1) {
            // The view is rebuilt before the menu's textIndex string is put into it.
            this.manager.initViewport();
            this.manager.showText(this.manager.currentMenu.textIndex, false);
        }
    }
    
    /**
     * Selects the text menu directly rather than through goToMenu, so textMode is not changed and
     * the given text replaces the menu's own string.
     */
    private void openText(final String text) {
        this.manager.selectMenu(TEXT_MENU);
        this.manager.initViewport();
        this.manager.view.setText(text);
    }
    
    /**
     * Shows text, the chart's results, in the text view; closing it returns to the chart.
     */
    public final void showText(final String text) {
        // Must be set before the text opens, so that the soft key knows to go back to the chart.
        this.dialogOpen = true;
        this.openText(text);
    }
    
    /**
     * Without contacts, returns string 11. Otherwise it puts name and number on lines of their
     * own, so {{"ANNA", "555 1"}} gives "ANNA\n555 1\n".
     */
    private String contactsText() {
        if (ContactLoader.contacts == null) {
            return this.font.getText(11);
        }
        final StringBuffer text = new StringBuffer();
        for (int i = 0; i < ContactLoader.contacts.length; ++i) {
            text.append(ContactLoader.contacts[i][0]).append('\n').append(ContactLoader.contacts[i][1]).append('\n');
        }
        return text.toString();
    }
    
    /**
     * Toggles between the chart and the menus.
     */
    public final void switchScreen() {
        this.chartShown = !this.chartShown;
    }
    
    /**
     * The canvas was hidden: the chart is left for the menu, as its soft key does.
     */
    public final void pause() {
        // Only the chart is left; a menu or text view stays as it is.
        if (this.chartShown) {
            this.switchScreen();
        }
    }
    
    /**
     * Replaces the list. It reads a count, then that many ints; an exception stops the read and
     * keeps the marks read so far. The record store is closed whenever loadRecord gave a stream.
     * For example, the ints 2, 1, 2 give [1, 2].
     */
    public final void loadMarks() {
        this.marks = new Vector();
        final DataInputStream in = Screen.loadRecord("marks");
        if (in != null) {
            try {
                // Counts down from the stored count, so a zero or negative count reads nothing.
                for (int i = in.readInt(); --i >= 0;) {
                    this.marks.addElement(new Integer(in.readInt()));
                }
            }
            catch (Exception e) {}
            Screen.closeRecordStore();
        }
    }
    
    /**
     * Writes the whole list each time, in the same count-then-values form that loadMarks reads.
     */
    private void saveMarks() {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeInt(this.marks.size());
            for (int i = 0; i < this.marks.size(); ++i) {
                out.writeInt(((Integer)this.marks.elementAt(i)).intValue());
            }
        }
        catch (Exception e) {}
        Screen.saveRecord("marks", bytes);
    }
    
    /**
     * The soft-key labels on the bottom bar: string indices, -1 for none.
     */
    public final void drawHint(final Graphics g, final int left, final int right) {
        // The labels sit 3 pixels below the top of the bottom bar, whose height is that of tile
        // cell 1, 0, the tile paint draws at the bottom edge.
        final int y = Screen.screenHeight - this.tiles.getCellHeight(1, 0) + 3;
        if (left >= 0) {
            this.font.drawKey(g, left, 2, y, Graphics.LEFT);
        }
        if (right >= 0) {
            this.font.drawKey(g, right, Screen.screenWidth - 2, y, Graphics.RIGHT);
        }
    }
    
    /**
     * Follows update's order: the bar while loading, the chart when shown, otherwise the menus
     * over a blue gradient.
     */
    public final void paint(final Graphics g) {
        if (this.loadedSteps < LOADING_STEPS) {
            this.loading.paint(g);
            return;
        }
        if (this.chartShown) {
            this.chart.paint(g);
            return;
        }
        RandomUtil.fillVerticalGradient(g, 0, 0, Screen.screenWidth, Screen.screenHeight, 0x000040, 0x0000A0);
        final Menu menu = this.manager.currentMenu;
        // The font's image set is set to the cursor's normal state before any text of the frame is
        // drawn.
        this.font.font.tileSet.imageSet = this.manager.cursor.normalState;
        // A menu that is not a text view shows its title string centred 5 pixels from the top.
        if (menu.drawMode != 1 && menu.textIndex >= 0) {
            this.font.drawKey(g, menu.textIndex, Screen.screenWidth / 2, 5, Graphics.HCENTER);
        }
        this.tiles.drawTile(g, 1, 0, 0, Screen.screenHeight, 0);
        this.manager.paint(g);
        // Menu labels the clear key itself while digits are typed.
        if (!GameController.textMode || GameController.inputText.length() == 0) {
            // The right label, string 5 ("Back" in column 0), is shown when the view came from the
            // chart or the current back list has commands.
            this.drawHint(g, -1, (this.dialogOpen || !this.manager.getMenuItems(1).isEmpty()) ? 5 : -1);
        }
    }
}
