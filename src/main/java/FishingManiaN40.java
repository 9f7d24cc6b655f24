/*
 * Runs a fishing game as a MIDlet. A worker thread calls tick about every frameMillis
 * milliseconds, tick draws the current state's screen into one off-screen image, and paint only
 * copies that image to the display. The state number moves through loading, the main menu, area
 * choice, casting and waiting for a bite, the steering fight, and the success, result, fail and
 * special-catch screens. keyPressed makes most of these moves, and it and tick are synchronized on
 * the canvas so they never run at once. HighScores keeps a five-row table in a RecordStore and
 * also shows the instructions and credits text, while images and sounds sit in fields of the
 * MIDlet that the canvas and the table both read.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;

/**
 * Owns the display, the canvas and every shared image and sound. The canvas reaches them through
 * its owner field, and the nested table reads them directly because it is an inner-class instance.
 */
public class FishingManiaN40 extends MIDlet {

    /**
     * Points at this same instance; exitApp goes through it to call destroyApp and
     * notifyDestroyed.
     */
    FishingManiaN40 midlet;
    Display display;
    FishingCanvas canvas;
    Image splashLogo;
    Image barImage;
    /**
     * Two slots that loadFieldImages refills for each screen: slot 0 is normally the full-screen
     * backdrop and slot 1 a second picture such as the area map, the fail picture or a fish. Every
     * draw method checks for null, because a set may leave a slot empty.
     */
    Image[] screenImages;
    Image areaImage;
    Image pointImage;
    /**
     * Two-frame sprites, like multiImages and zImages, indexed by the wave frame 0 or 1 that
     * drawGame alternates.
     */
    Image[] pullImages;
    Image[] zImages;
    Image[] multiImages;
    Image fishImage;
    Image boxImage;
    Image starImage;
    Image targetImage;
    Image goodImage;
    Image pressImage;
    /**
     * Three footer images: index 0 is drawn on the area-choice screen, 1 while no bite is active
     * and 2 while a bite is active.
     */
    Image[] messageImages;
    /**
     * Every frame is drawn into this screen-sized image through backGraphics and paint only copies
     * it, so a repaint between ticks never shows a half-drawn frame.
     */
    Image backBuffer;
    Graphics backGraphics;
    /**
     * A fish index is a position in this array. rollCatch picks any of the 12, recordCatch saves
     * only indices below girlIndex (8) in the table, and index 8 leads to its own screen after the
     * result.
     */
    String[] fishNames = {
        "CrucianCarp", "Carp", "Catfish", "Barbel", "Chub", "Bream", "Snakehead",
        "Salmon", "Girl", "Mermaid", "Shoe", "Can"
    };
    private Sound introSound;
    private Sound startSound;
    private Sound eatSound;
    private Sound checkSound;
    private Sound successSound;
    private Sound viewSound;
    private Sound failSound;
    /**
     * Order matters: playSound's tune numbers 0..6 are the positions here, and loadImages builds
     * the Sound objects in this order.
     */
    String[] soundFiles = {
        "intro.ott", "start.ott", "eat.ott", "check.ott",
        "success.ott", "view.ott", "fail.ott"
    };
    /**
     * Byte counts read for each file in soundFiles, position by position; readResource allocates
     * exactly this many bytes.
     */
    int[] soundLengths = {109, 53, 16, 28, 29, 42, 26};

    /**
     * The canvas thread starts here, before startApp, so loading frames begin drawing into the
     * back buffer even before the display shows the canvas.
     */
    public FishingManiaN40() {
        midlet = this;
        display = Display.getDisplay(this);
        canvas = new FishingCanvas(this);
        Thread thread = new Thread(canvas);
        thread.start();
    }

    /**
     * Only makes the canvas current; all game state lives in the canvas, so a second call after a
     * pause resumes where it was.
     */
    public void startApp() throws MIDletStateChangeException {
        display.setCurrent(canvas);
    }

    /**
     * Nothing here stops the frame thread.
     */
    public void pauseApp() {
    }

    public void destroyApp(boolean flag) {
    }

    /**
     * Five-row high-score table saved in a RecordStore, and also the scrolling text screen for
     * instructions and credits. screenTitle decides which behaviour open, paint and selectEntry
     * use. As an inner class it reads screenImages and fishNames of the enclosing MIDlet.
     */
    class HighScores {

        String screenTitle;
        String[] lines;
        int scroll = 0;
        /**
         * Each row holds the rank as text, the weight padded to three characters by padWeight, and
         * the fish index as text or emptyEntry for an unused row; only the third column marks a
         * row as empty.
         */
        String[][] scores;
        String emptyEntry = " - - - ";
        int emptyScore = -1;
        String storeName = "FishingManiaN40";
        RecordStore store = null;
        boolean viewingFish = false;
        /**
         * Row index 0..4 of the entry whose fish is on view.
         */
        int selected = 1;
        /**
         * Fixed at 128 rather than read from the canvas; paint centres text around width / 2 = 64.
         */
        int width;
        int height;
        /**
         * When true, drawMenu paints this screen instead of the menu and keyPressed routes keys
         * here.
         */
        boolean active;

        public HighScores() {
            // Starts every row empty so paint and addScore work before anything has been read;
            // loadScores overwrites rows from the store.
            scores = new String[5][3];
            for (int i = 0; i < scores.length; i++) {
                scores[i][0] = i + 1 + "";
                scores[i][1] = emptyEntry;
                scores[i][2] = emptyEntry;
            }
            width = 128;
            height = 128;
        }

        public void setActive(boolean flag) {
            active = flag;
        }

        public boolean isActive() {
            return active;
        }

        public void setViewingFish(boolean flag) {
            viewingFish = flag;
        }

        public boolean isViewingFish() {
            return viewingFish;
        }

        public void selectEntry(int keyCode) {
            // keys 1 to 5 pick a score entry and show its fish
            if (screenTitle.trim().equals("High Scores") && keyCode >= Canvas.KEY_NUM1 && keyCode <= Canvas.KEY_NUM5) {
                // KEY_NUM1 maps to entry 0. Picking an empty entry turns the fish view off and
                // resets selected.
                if (scores[keyCode - Canvas.KEY_NUM1][2].indexOf(emptyEntry) >= 0) {
                    viewingFish = false;
                    selected = 0;
                } else {
                    selected = keyCode - Canvas.KEY_NUM1;
                    viewingFish = true;
                    try {
                        // The picture name is the stored index plus one, matching loadFieldImages
                        // set 3: a stored 3 loads /f_4.png. On a read error slot 1 keeps its old
                        // value, and paint skips it when null.
                        screenImages[1] = Image.createImage("/f_" + (Integer.parseInt(scores[selected][2].trim()) + 1) + ".png");
                    } catch (IOException ioexception) {
                        System.out.println("Fish kind read error");
                    }
                }
            }
        }

        /**
         * Sets the title and the lines to show, scrolled to the top. For High Scores the table is
         * reloaded from the store first, so it reflects the latest save rather than the rows in
         * memory.
         */
        void open(String title, String[] text) {
            screenTitle = title;
            scroll = 0;
            viewingFish = false;
            // Each filled entry becomes two lines (rank and name, then weight) and each empty
            // entry a single line. lineCount counts the kept lines so that keptLines is sized
            // exactly.
            if (title.equals("High Scores")) {
                loadScores();
                // Two slots per row, filled in row order; an empty row gets emptyEntry as a
                // placeholder second line that the next loop drops. With two filled rows and three
                // empty ones, lineCount is 2 + 2 + 1 + 1 + 1 = 7.
                String[] entryLines = new String[10];
                int lineCount = 0;
                for (int entry = 0; entry < scores.length; entry++) {
                    if (scores[entry][2].indexOf(emptyEntry) >= 0) {
                        entryLines[2 * entry] = scores[entry][0] + ". " + scores[entry][2];
                        entryLines[2 * entry + 1] = emptyEntry;
                        lineCount++;
                    } else {
                        // A filled row shows the fish name looked up by index, and the next line
                        // shows the padded weight indented under it, such as "2. Carp" followed by
                        // a line ending in " 42lbs".
                        entryLines[2 * entry] = scores[entry][0] + ". " + fishNames[Integer.parseInt(scores[entry][2].trim())];
                        entryLines[2 * entry + 1] = "                 " + scores[entry][1] + "lbs";
                        lineCount += 2;
                    }
                }

                String[] keptLines = new String[lineCount];
                int kept = 0;
                for (int line = 0; line < entryLines.length; line++) {
                    // Only the exact placeholder is dropped; an empty row's first line, such as
                    // "3.  - - - ", contains emptyEntry without being equal to it, so it stays.
                    if (!entryLines[line].equals(emptyEntry)) {
                        keptLines[kept++] = entryLines[line];
                    }
                }

                lines = keptLines;
            } else {
                // Any other title shows the caller's array directly, without a copy.
                lines = text;
            }
        }

        /**
         * scroll is the index of the first visible line and never goes below 0.
         */
        public void previous() {
            scroll--;
            if (scroll < 0) {
                scroll = 0;
            }
        }

        /**
         * Stops at the last line, so the final line can be scrolled to the top of the window; with
         * 7 lines scroll stops at 6.
         */
        public void next() {
            scroll++;
            if (scroll >= lines.length - 1) {
                scroll = lines.length - 1;
            }
        }

        /**
         * Draws the backdrop, then either the picked fish with a caption (High Scores with
         * viewingFish set) or the title and a five-line window of lines, then the Back label. It
         * only reads what open, selectEntry, next and previous have set.
         */
        public void paint(Graphics graphics) {
            if (screenImages[0] != null) {
                graphics.drawImage(screenImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            int textWidth = 0;
            Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            graphics.setColor(0);
            if (screenTitle.trim().equals("High Scores") && viewingFish) {
                if (screenImages[1] != null) {
                    graphics.drawImage(screenImages[1], 15, 44, Graphics.TOP | Graphics.LEFT);
                }
                graphics.setFont(font);
                // The padded weight supplies the space between name and number: "Carp" + " 42" +
                // "lbs" gives "Carp 42lbs", and then one space is added at each end.
                String caption = fishNames[Integer.parseInt(scores[selected][2].trim())] + scores[selected][1] + "lbs";
                caption = " " + caption.trim() + " ";
                // The width is the sum of each character's width, and the left edge is 64 minus
                // half of it: a 50-pixel caption starts at x = 39.
                for (int j = 0; j < caption.length(); j++) {
                    textWidth += font.stringWidth(caption.substring(j, j + 1));
                }

                graphics.drawString(caption, width / 2 - textWidth / 2, 25, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setFont(font);
                // Trimming before padding keeps the stored title from gaining a space on every
                // frame.
                screenTitle = " " + screenTitle.trim() + " ";
                for (int k = 0; k < screenTitle.length(); k++) {
                    textWidth += font.stringWidth(screenTitle.substring(k, k + 1));
                }

                graphics.drawString(screenTitle, width / 2 - textWidth / 2, 25, Graphics.TOP | Graphics.LEFT);
                // Shows rows scroll..scroll + 4 at y 46, 58, 70, 82 and 94; rows past the end are
                // skipped, so a short text leaves the rest blank.
                for (int row = scroll; row < scroll + 5; row++) {
                    if (row < lines.length) {
                        graphics.drawString(lines[row], 17, 46 + (row - scroll) * 12, Graphics.TOP | Graphics.LEFT);
                    }
                }

            }
            // Drawn on both layouts; the keys that act on it are handled in keyPressed.
            graphics.drawString("Back", 94, 115, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Reads records 1..5 in the format saveScores writes. If the store is empty or a record is
         * missing, the exception is caught, the store is closed and the rows not yet read keep their
         * previous values.
         */
        public void loadScores() {
            try {
                // The true flag creates the store when it is absent, so on a first run the read
                // fails at getRecord rather than at open.
                store = RecordStore.openRecordStore(storeName, true);
                for (int i = 0; i < scores.length; i++) {
                    scores[i][0] = i + 1 + "";
                    // saveScores writes each row as weight then fish: a 42 lb fish of index 3 is
                    // stored as " 423" and read back as " 42" and "3"; an empty row reads back as
                    // " -1" and emptyEntry.
                    String record = new String(store.getRecord(i + 1));
                    scores[i][1] = record.substring(0, 3);
                    scores[i][2] = record.substring(3, record.length());
                }

                store.closeRecordStore();
            } catch (Exception exception) {
                System.out.println("RecordStore Read error");
                try {
                    store.closeRecordStore();
                } catch (Exception exception1) {
                }
            }
        }

        /**
         * The table is kept sorted by weight, highest first, and a weight of 0 or less is ignored.
         */
        public void addScore(int fish, int weight) {
            if (weight <= 0) {
                return;
            }
            // Rows are turned into numbers so they can be compared; empty rows become -1 in both
            // arrays, below any accepted weight. Loading first merges the new catch into what is
            // stored now, not into the table last shown.
            int[] weights = new int[5];
            int[] fishes = new int[5];
            loadScores();
            for (int slot = 0; slot < scores.length; slot++) {
                if (scores[slot][2].indexOf(emptyEntry) >= 0) {
                    weights[slot] = emptyScore;
                    fishes[slot] = emptyScore;
                } else {
                    weights[slot] = Integer.parseInt(scores[slot][1].trim());
                    fishes[slot] = Integer.parseInt(scores[slot][2].trim());
                }
            }

            // insert the new weight and shift the lower entries down
            boolean shifting = false;
            for (int slot = 0; slot < weights.length; slot++) {
                // The strict comparison keeps an earlier equal weight above the new one. Empty
                // slots hold -1, so any positive weight fills them. Once it is in, every lower
                // entry moves down one slot, so equal weights keep their order. For example, 50,
                // 30, empty plus a new 40 becomes 50, 40, 30; whatever is carried past slot 5 is
                // dropped.
                if (shifting || weight > weights[slot]) {
                    shifting = true;
                    int carriedWeight = weights[slot];
                    int carriedFish = fishes[slot];
                    weights[slot] = weight;
                    fishes[slot] = fish;
                    // After the swap the old occupant becomes the value to place next, so an empty
                    // slot's -1 pair moves down and is either dropped past the last slot or
                    // written back as empty.
                    fish = carriedFish;
                    weight = carriedWeight;
                }
            }

            // Writes the numbers back as text; weights go through padWeight so each record's
            // weight takes exactly three characters, which loadScores depends on when it splits a
            // record.
            for (int slot = 0; slot < weights.length; slot++) {
                if (weights[slot] == emptyScore) {
                    // The padded -1 becomes " -1"; it is emptyEntry in the fish column that marks
                    // the row empty on reading.
                    scores[slot][1] = padWeight(emptyScore + "");
                    scores[slot][2] = emptyEntry;
                } else {
                    scores[slot][1] = padWeight(weights[slot] + "");
                    scores[slot][2] = fishes[slot] + "";
                }
            }

            // Saves at once; the lines on screen change only when open rebuilds them.
            saveScores();
        }

        /**
         * Right-aligns a weight to three characters: "7" becomes "  7", "42" becomes " 42", "180"
         * stays, and anything longer is cut to its first three characters, so "1234" becomes
         * "123".
         */
        public String padWeight(String weight) {
            int length = weight.length();
            if (length <= 1) {
                return "  " + weight;
            }
            if (length <= 2) {
                return " " + weight;
            }
            if (length > 3) {
                return weight.substring(0, 3);
            } else {
                return weight;
            }
        }

        /**
         * Writes the five rows as records 1..5 in the weight-then-fish layout loadScores reads; an
         * exception is printed and the method returns.
         */
        public void saveScores() {
            try {
                store = RecordStore.openRecordStore(storeName, true);
                // Record IDs start at 1 and addRecord hands out the next one, so on a new store
                // (nextId 1) the five adds create IDs 1..5 in row order, and on later saves all
                // five are below nextId and are overwritten in place. This split depends on IDs
                // 1..5 having been created together that way.
                int nextId = store.getNextRecordID();
                for (int id = 1; id <= 5; id++) {
                    if (id >= nextId) {
                        byte[] record = (scores[id - 1][1] + scores[id - 1][2]).getBytes();
                        store.addRecord(record, 0, record.length);
                    } else {
                        byte[] record = (scores[id - 1][1] + scores[id - 1][2]).getBytes();
                        store.setRecord(id, record, 0, record.length);
                    }
                }

                store.closeRecordStore();
            } catch (Exception exception) {
                System.out.println("RecordStore Save error");
            }
        }
    }

    /**
     * Static nested class, so it holds the MIDlet through owner instead of an implicit outer
     * reference. It is both the screen and the Runnable whose run loop drives every frame.
     */
    static class FishingCanvas extends FullCanvas implements Runnable {

        /**
         * Current screen, one of the state values below; tick picks the draw method by it, and
         * keyPressed both reads and changes it.
         */
        int state;
        /**
         * Blank finals set in the constructor are not compile-time constants, so they cannot be
         * switch labels; tick repeats their numbers 10, 20, 30, 40, 55, 60, 70, 80 and 90 as
         * literals, and both must change together.
         */
        public final int stateLoading;
        public final int stateMenu;
        public final int stateSettings;
        public final int stateGame;
        public final int stateFishing;
        public final int stateFail;
        public final int stateSuccess;
        public final int stateResult;
        public final int stateScores;
        /**
         * Tune number passed to playSound when returning to the main menu.
         */
        public final int introTune;
        /**
         * Indices into menuGroupItems for the main menu and the in-game menu.
         */
        public final int mainMenuGroup;
        public final int gameMenuGroup;
        public final int fourthIndex;
        /**
         * The fishNames index at which recordCatch stops saving and after whose result keyPressed
         * shows the special screen.
         */
        public final int girlIndex;
        public final int oneStep;
        public final int waitFrames;
        public final int maxWaitFrames;
        public final int noneIndex;
        public final int stepOne;
        public final int stepTwo;
        public final int stepThree;
        public final int stepFour;
        /**
         * Bite window in biteTimer frames: drawGame shows the prompt while hookWindowMin <=
         * biteTimer < hookWindowMax, and keyPressed accepts the hook from hookWindowMin to
         * hookWindowMax inclusive. rollCatch sets both for each cast from waveStyle.
         */
        int hookWindowMax;
        int hookWindowMin;
        /**
         * Hits needed to land the fish, set by rollCatch from the weight; updateFishing also
         * divides by it to scale the hit bar.
         */
        int tensionScale;
        int width;
        int height;
        /**
         * Wall bumps and fish hits in the current fight; five misses fail it, tensionScale hits
         * win it, and the success and fail screens set both back to 0.
         */
        int missCount;
        int hitCount;
        /**
         * Centres of the fish and of the steering target, in back-buffer pixels.
         */
        int fishX;
        int fishY;
        int hookX;
        int hookY;
        /**
         * 0..3 from keys 1..4 on the area screen; it picks /area_<n>.png in loadFieldImages set 1,
         * so it must be set before that call.
         */
        int areaIndex;
        /**
         * 0..5, choosing which coordinate pair of labelPositions the line is cast to.
         */
        int castSpot;
        /**
         * While set, animation, the bite countdown and the fight stop advancing and drawPause
         * shows its box; keyPressed ignores game keys and only the menu branches still act.
         */
        boolean paused;
        /**
         * Flips on every unpaused drawGame frame, selecting sprite frame 0 or 1 and the alternate
         * wave layout.
         */
        boolean waveFlip;
        /**
         * Set by rollCatch at a cast and cleared by the success and fail screens and the restart
         * and back-to-menu actions; while set, drawGame counts the bite down and cast keys are
         * ignored.
         */
        boolean biteActive;
        /**
         * Two uses: counting up as the blink counter of the title-screen prompt, and counting down
         * in drawGame as the bite countdown that rollCatch starts.
         */
        int biteTimer;
        /**
         * Frame counter for the outcome screens; keyPressed ignores keys there until it passes 10.
         */
        int timer;
        /**
         * Steering chosen by the last direction key in a fight: 0 drift, 1 left, 2 right, 3 up, 4
         * down; only keyPressed assigns it, so it carries over between fights.
         */
        int moveDirection;
        /**
         * Frames left for the 'good' image after a hit.
         */
        int hitFlash;
        int deltaY;
        int deltaX;
        int fishIndex;
        int fishWeight;
        /**
         * Target frame length in ms; it starts at 1 so loading runs at the 20 ms minimum, and the
         * menu states set it to 150 from then on.
         */
        int frameMillis;
        /**
         * Counted up by run after each tick and held at 15; drawLoading uses it as both the
         * resource group and the progress.
         */
        int frameCount;
        boolean soundOn;
        boolean vibrateOn;
        /**
         * 0..3, rerolled on every key on the area screen; drawWaves draws nothing for 0, and
         * rollCatch uses it to narrow the bite window and raise the weight bonus.
         */
        int waveStyle;
        /**
         * x, y pairs: 13 positions for the pull sprites and, in mulPositions, 20 for the multi
         * sprites, all drawn on every game frame.
         */
        private int[] pullPositions;
        private int[] mulPositions;
        /**
         * Six x, y pairs: where the cast-spot numbers 1..6 are drawn and where the line lands for
         * castSpot 0..5.
         */
        private int[] labelPositions;
        /**
         * Item ids for each menu group, each list ended by -1; an id indexes menuLabels and is the
         * action runMenuAction runs.
         */
        byte[][] menuGroupItems;
        /**
         * The group being shown, copied in by setMenu; the sound and vibrate slots are then
         * rewritten to show the current setting.
         */
        byte[] activeItems;
        String[] menuLabels;
        int menuGroup;
        /**
         * Index into activeItems, kept in 0..menuCount - 1 by the wrap in keyPressed.
         */
        byte menuCursor;
        byte menuCount;
        private BacteriaMenuBoard menu;
        HighScores scoreBoard;
        /**
         * Lines of the instructions screen, shown five at a time.
         */
        String[] instructionLines;
        private String[] creditLines;
        // One generator for every draw: generators seeded in the same millisecond repeat values.
        private Random random = new Random();
        private final FishingManiaN40 owner;

        /**
         * Positions, menus, texts and constants are set first, then the splash and bar images and
         * the back buffer; every other image waits for the loading frames to call loadImages.
         */
        public FishingCanvas(final FishingManiaN40 owner) {
            pullPositions = new int[] {
                32, 11, 19, 24, 54, 33,
                37, 40, 19, 53, 86, 4,
                75, 17, 100, 11, 43, 72,
                30, 90, 19, 110, 55, 104,
                115, 40
            };
            mulPositions = new int[] {
                6, 10, 49, 8, 102, 6,
                1, 23, 59, 22, 6, 34,
                37, 31, 73, 39, 97, 39,
                5, 49, 63, 49, 88, 56,
                27, 73, 79, 69, 8, 85,
                2, 105, 42, 99, 63, 100,
                28, 116, 63, 120
            };
            labelPositions = new int[] {
                5, 113, 7, 57, 44, 11,
                40, 113, 50, 54, 91, 27
            };
            // Read through menuLabels: group 0 is empty, group 1 is New game, Instructions, High
            // scores, Settings, Credits, Exit; group 2 is Pause, Resume, Restart, Sound off,
            // Vibrate off, Back to menu, Exit; group 3 is Sound off, Vibrate off, Back to menu,
            // before setMenu adjusts the toggles.
            menuGroupItems = new byte[][]{
                {
                    -1
                }, {
                    0, 2, 1, 18, 14, 13,
                    -1
                }, {
                    10, 9, 11, 4, 6, 12,
                    13, -1
                }, {
                    4, 6, 17, -1
                }
            };
            activeItems = new byte[] {
                -1, -1, -1, -1, -1, -1,
                -1, -1, -1, -1, -1
            };
            // Indexed by item id; labels 3 and 4, and 5 and 6, are the sound and vibrate pairs
            // that runMenuAction swaps.
            menuLabels = new String[] {
                "New game", "High scores", "Instructions", "Sound on", "Sound off", "Vibrate on",
                "Vibrate off", "Controls", "Tip", "Resume", "Pause", "Restart",
                "Back to menu", "Exit", "Credits", "Resume", "Continue", "Back to menu",
                "Settings"
            };
            menuGroup = 0;
            instructionLines = new String[] {
                "First choose where ", "to fish by using ", "keys 1 to 4. ", "Then direct your ", "cast with keys 1 to", "6. ",
                "Once the fish bites", "(it says 'pull up 5'", "on the screen) ", "press key 5 to ", "hook it. ", "Then push the",
                "joystick left/right", "and up/down or use", "keys 2,4,6 and 8 ", "to keep the fish in", "the cross hairs. ", "If you are ",
                "successful 'Oh Yes'", "appears on the", "screen and you can", "click the joystick", "or press key 5 to ",
                "see what you've ", "caught."
            };
            creditLines = new String[] {
                "Studio One : ", "studio-one.example", "Dev Team :", "www.devteam", ".example"
            };
            this.owner = owner;
            stateLoading = 10;
            stateMenu = 20;
            stateSettings = 30;
            stateGame = 40;
            stateFishing = 55;
            stateFail = 60;
            stateSuccess = 70;
            stateResult = 80;
            stateScores = 90;
            introTune = 0;
            mainMenuGroup = 1;
            gameMenuGroup = 2;
            fourthIndex = 3;
            girlIndex = 8;
            oneStep = 1;
            waitFrames = 150;
            maxWaitFrames = 150;
            noneIndex = 0;
            stepOne = 1;
            stepTwo = 2;
            stepThree = 3;
            stepFour = 4;
            hookWindowMax = 5;
            hookWindowMin = -5;
            tensionScale = 3;
            frameMillis = 1;
            soundOn = true;
            vibrateOn = true;
            // Screen size, used for the back buffer and for centring.
            width = getWidth();
            height = getHeight();
            // drawLoading draws these two on the very first frame, so they are loaded here rather
            // than in a loading group.
            try {
                owner.splashLogo = Image.createImage("/ldc.png");
                owner.barImage = Image.createImage("/bar.png");
            } catch (Exception exception) {
                System.out.println("Image load error");
            }
            // Mutable image of the screen size; every draw method paints through backGraphics.
            owner.backBuffer = Image.createImage(width, height);
            owner.backGraphics = owner.backBuffer.getGraphics();
            state = stateLoading;
        }

        // loads one resource group per loading frame
        public void loadImages(int group) {
            // Groups run in order 0..9, one per frame, and later code expects all of them before
            // the menu state, which drawLoading enters only at frame 10. An IOException ends the
            // current group early and is only printed.
            try {
                switch (group) {
                    case 0:
                        // The array must exist before loadFieldImages, which clears its slots
                        // before loading set 0.
                        owner.screenImages = new Image[2];
                        loadFieldImages(0);
                        break;

                    case 1:
                        owner.pullImages = new Image[2];
                        owner.multiImages = new Image[2];
                        owner.zImages = new Image[2];
                        for (int j = 1; j <= 2; j++) {
                            owner.pullImages[j - 1] = Image.createImage("/pul_" + j + ".png");
                            owner.multiImages[j - 1] = Image.createImage("/mul_" + j + ".png");
                            owner.zImages[j - 1] = Image.createImage("/z_" + j + ".png");
                        }

                        break;

                    case 2:
                        owner.pointImage = Image.createImage("/point.png");
                        break;

                    case 3:
                        owner.fishImage = Image.createImage("/fish.png");
                        break;

                    case 4:
                        owner.boxImage = Image.createImage("/box.png");
                        break;

                    case 5:
                        owner.starImage = Image.createImage("/star.png");
                        owner.targetImage = Image.createImage("/T.png");
                        break;

                    case 6:
                        owner.goodImage = Image.createImage("/good.png");
                        owner.pressImage = Image.createImage("/press.png");
                        break;

                    case 7:
                        owner.messageImages = new Image[3];
                        for (int k = 0; k < owner.messageImages.length; k++) {
                            owner.messageImages[k] = Image.createImage("/msg_" + k + ".png");
                        }

                        break;

                    case 8:
                        // The menu needs menuLabels, and setMenu(mainMenuGroup) fills activeItems
                        // before it is first drawn.
                        menu = new BacteriaMenuBoard(menuLabels);
                        setMenu(mainMenuGroup);
                        menu.setTitle("Fishing Mania");
                        // All seven tunes are built here; playSound calls getState on every one of
                        // them, so no sound may be played before this group has run.
                        owner.introSound = new Sound(readResource(owner.soundFiles[0], owner.soundLengths[0]), 1);
                        owner.startSound = new Sound(readResource(owner.soundFiles[1], owner.soundLengths[1]), 1);
                        owner.eatSound = new Sound(readResource(owner.soundFiles[2], owner.soundLengths[2]), 1);
                        owner.checkSound = new Sound(readResource(owner.soundFiles[3], owner.soundLengths[3]), 1);
                        owner.successSound = new Sound(readResource(owner.soundFiles[4], owner.soundLengths[4]), 1);
                        owner.viewSound = new Sound(readResource(owner.soundFiles[5], owner.soundLengths[5]), 1);
                        owner.failSound = new Sound(readResource(owner.soundFiles[6], owner.soundLengths[6]), 1);
                        break;

                    case 9:
                        // HighScores is an inner class of the MIDlet, so it is created through
                        // owner; drawMenu calls it from the first menu frame on.
                        scoreBoard = owner.new HighScores();
                        break;
                }
            } catch (IOException ioexception) {
                System.out.println("GameCanvas : Image load error");
            }
        }

        /**
         * Set 1 also loads the area image for areaIndex, and set 3 loads the image for fishIndex.
         */
        public void loadFieldImages(int imageSet) {
            try {
                // Dropping both slots and the area image before gc lets their memory be reclaimed
                // before the next images load. A set loads only what it names, so a slot it does
                // not fill stays null.
                for (int j = 0; j < owner.screenImages.length; j++) {
                    owner.screenImages[j] = null;
                }

                owner.areaImage = null;
                System.gc();
                switch (imageSet) {
                    case 0:
                        // Set 0: main-menu backdrop and the area map shown by drawTitle.
                        owner.screenImages[0] = Image.createImage("/logo.png");
                        owner.screenImages[1] = Image.createImage("/area.png");
                        return;

                    case 1:
                        // Set 1: fight backdrop in slot 0, fail picture in slot 1, and the water
                        // area that drawGame draws.
                        owner.screenImages[0] = Image.createImage("/Ttarget.png");
                        owner.screenImages[1] = Image.createImage("/fail.png");
                        owner.areaImage = Image.createImage("/area_" + areaIndex + ".png");
                        return;

                    case 2:
                        // Set 2: success backdrop shown by drawSuccess.
                        owner.screenImages[0] = Image.createImage("/success.png");
                        return;

                    case 3:
                        // Set 3: text board and the caught fish's picture for drawResult;
                        // fishIndex must already hold the catch.
                        owner.screenImages[0] = Image.createImage("/textboard.png");
                        owner.screenImages[1] = Image.createImage("/f_" + (fishIndex + 1) + ".png");
                        return;

                    case 4:
                        // Set 4: text board and the special picture drawn by drawScores.
                        owner.screenImages[0] = Image.createImage("/textboard.png");
                        owner.screenImages[1] = Image.createImage("/f_99.png");
                        return;

                    case 5:
                        // Set 5: text board only, for the HighScores screens; selectEntry fills
                        // slot 1 later.
                        owner.screenImages[0] = Image.createImage("/textboard.png");
                        break;
                }
            } catch (IOException ioexception) {
                System.out.println("readField Image read error");
            }
        }

        /**
         * One frame: draws the current state's screen into the back buffer, which may also change
         * state, then asks for a repaint. Being synchronized with keyPressed, a key is handled
         * only between frames.
         */
        public synchronized void tick() {
            switch (state) {
                case 10:
                    drawLoading();
                    break;

                case 20:
                    // From the first menu frame on, the loop aims for 150 ms frames; no later
                    // state sets another value.
                    frameMillis = 150;
                    drawMenu();
                    break;

                case 30:
                    frameMillis = 150;
                    drawTitle();
                    break;

                case 40:
                    drawGame();
                    break;

                case 55:
                    updateFishing();
                    break;

                case 60:
                    drawFail();
                    break;

                case 70:
                    drawSuccess();
                    break;

                case 80:
                    drawResult();
                    break;

                case 90:
                    drawScores();
                    break;
            }
            // repaint only schedules paint, which copies the finished back buffer.
            repaint();
        }

        /**
         * Draws the splash, the bar outline and a fill of 8 pixels per frame, full at its 72-pixel
         * width by frame 9, then loads one resource group.
         */
        public void drawLoading() {
            owner.backGraphics.drawImage(owner.splashLogo, width / 2, 27, Graphics.VCENTER | Graphics.HCENTER);
            owner.backGraphics.drawImage(owner.barImage, width / 2, 88, Graphics.VCENTER | Graphics.HCENTER);
            owner.backGraphics.setColor(115, 142, 198);
            owner.backGraphics.fillRect(width / 2 - 40 + 4, height / 2 - 3 + 35 + 20, 74, 6);
            owner.backGraphics.setColor(0xffffff);
            owner.backGraphics.fillRect(width / 2 - 40 + 5, height / 2 - 3 + 1 + 35 + 20, 72, 4);
            owner.backGraphics.setColor(115, 142, 198);
            if (frameCount * 8 <= 72) {
                owner.backGraphics.fillRect(width / 2 - 40 + 5, height / 2 - 3 + 1 + 35 + 20, frameCount * 8, 4);
            } else {
                owner.backGraphics.fillRect(width / 2 - 40 + 5, height / 2 - 3 + 1 + 35 + 20, 72, 4);
            }
            // frameCount is the group number: 0..9 load resources and 10 matches no group. run
            // raises it after each tick, so each group loads once.
            loadImages(frameCount);
            // By frame 10 every group is loaded; the splash images are released, the intro tune
            // starts and the menu state takes over.
            if (frameCount == 10) {
                owner.splashLogo = null;
                owner.barImage = null;
                playSound(0);
                state = stateMenu;
                frameMillis = 150;
                System.gc();
            }
        }

        /**
         * Main-menu frame: the high-score or text screen while it is active, otherwise the
         * backdrop with either the menu or the blinking prompt.
         */
        public void drawMenu() {
            if (scoreBoard.isActive()) {
                scoreBoard.paint(owner.backGraphics);
            } else {
                if (owner.screenImages[0] != null) {
                    owner.backGraphics.drawImage(owner.screenImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
                }
                if (menu.isVisible()) {
                    drawMenuItems();
                } else {
                    // Blink counter: the prompt shows on 2 of every 6 frames, about 300 ms on and
                    // 600 ms off at 150 ms frames.
                    biteTimer++;
                    if (biteTimer % 6 < 2) {
                        owner.backGraphics.drawImage(owner.pressImage, width / 2, height - 24, Graphics.VCENTER | Graphics.HCENTER);
                    }
                }
            }
        }

        /**
         * Area-choice frame: the area map from set 0, its footer, and the pause box and menu when
         * shown.
         */
        public void drawTitle() {
            if (owner.screenImages[1] != null) {
                owner.backGraphics.drawImage(owner.screenImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            owner.backGraphics.drawImage(owner.messageImages[0], width / 2, height - 12, Graphics.VCENTER | Graphics.HCENTER);
            drawPause();
            drawMenuItems();
        }

        /**
         * Casting frame: water, area image, animated sprites and waves, then either the cast-spot
         * numbers or the line, bite countdown and hook prompt, and finally the footer, pause box
         * and menu on top.
         */
        public void drawGame() {
            owner.backGraphics.setColor(62, 153, 255);
            owner.backGraphics.fillRect(0, 0, width, height);
            if (owner.areaImage != null) {
                owner.backGraphics.drawImage(owner.areaImage, 88, 67, Graphics.TOP | Graphics.LEFT);
            }
            // The frame stays 0 while paused, which freezes the sprites.
            int frame = 0;
            if (!paused) {
                if (waveFlip) {
                    waveFlip = false;
                    frame = 0;
                } else {
                    waveFlip = true;
                    frame = 1;
                }
            }

            int j = 0;
            for (j = 0; j < pullPositions.length; j += 2) {
                owner.backGraphics.drawImage(owner.pullImages[frame], pullPositions[j], pullPositions[j + 1], Graphics.TOP | Graphics.LEFT);
            }

            for (j = 0; j < mulPositions.length; j += 2) {
                owner.backGraphics.drawImage(owner.multiImages[frame], mulPositions[j], mulPositions[j + 1], Graphics.TOP | Graphics.LEFT);
            }

            drawWaves();
            if (!biteActive) {
                owner.backGraphics.setColor(0);
                owner.backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // Numbers 1..6 at each labelPositions pair, matching keys 1..6 and castSpot 0..5.
                for (j = 0; j < labelPositions.length; j += 2) {
                    owner.backGraphics.drawString(j / 2 + 1 + "", labelPositions[j], labelPositions[j + 1], Graphics.TOP | Graphics.LEFT);
                }

            } else {
                owner.backGraphics.drawImage(owner.pointImage, 77, 82, Graphics.TOP | Graphics.LEFT);
                // castSpot 0..5 picks a coordinate pair. The line runs from the rod tip at
                // (77, 82) to the chosen spot.
                owner.backGraphics.drawImage(owner.zImages[frame], labelPositions[castSpot * 2], labelPositions[castSpot * 2 + 1], Graphics.VCENTER | Graphics.HCENTER);
                owner.backGraphics.setColor(236, 250, 6);
                owner.backGraphics.drawLine(77, 82, labelPositions[castSpot * 2] + 5, labelPositions[castSpot * 2 + 1]);
                if (!paused) {
                    // Counts the bite down once per unpaused frame from the 40..69 that rollCatch
                    // set.
                    biteTimer--;
                }
                // With waveStyle 0 the window is biteTimer 4 down to -5, ten frames or about 1.5 s
                // at 150 ms; with style 3 it is 1 down to -2, four frames. The bite sound and
                // vibration come only on the window's first frame.
                if (biteTimer >= hookWindowMin && biteTimer < hookWindowMax) {
                    if (biteTimer == hookWindowMax - 1) {
                        playSound(2);
                        vibrate();
                    }
                    owner.backGraphics.drawImage(owner.boxImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
                    owner.backGraphics.setColor(0);
                    owner.backGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    owner.backGraphics.drawString("Pull up", width / 2, height / 2 - 5 - 10, Graphics.TOP | Graphics.LEFT);
                    owner.backGraphics.drawString("Ok", width / 2 + 30 - 10, height / 2 + 8 - 8, Graphics.TOP | Graphics.LEFT);
                } else if (biteTimer < hookWindowMin) {
                    playSound(6);
                    state = stateFail;
                    timer = 0;
                }
            }
            if (biteActive) {
                owner.backGraphics.drawImage(owner.messageImages[2], width / 2, height - 12, Graphics.VCENTER | Graphics.HCENTER);
            } else {
                owner.backGraphics.drawImage(owner.messageImages[1], width / 2, height - 12, Graphics.VCENTER | Graphics.HCENTER);
            }
            drawPause();
            drawMenuItems();
        }

        /**
         * Styles 1, 2 and 3 draw the pattern at scale 3, 2 and 1; style 0 draws none.
         */
        public void drawWaves() {
            switch (waveStyle) {
                case 1:
                    drawWavePattern(3);
                    break;

                case 2:
                    drawWavePattern(2);
                    break;

                case 3:
                    drawWavePattern(1);
                    break;
            }
        }

        /**
         * Draws 13 columns by 15 rows of short black strokes whose offsets come from bit shifts of
         * column and row, in one of two layouts chosen by waveFlip. With waveFlip set, column 1,
         * row 0 and scale 3: x = 16 - 1 - 8 = 7 and y = 0, so the stroke runs from (21, 8) to (27,
         * 12).
         */
        void drawWavePattern(int scale) {
            int x = 0;
            int y = 0;
            owner.backGraphics.setColor(0);
            for (int column = 1; column < 14; column++) {
                for (int row = 0; row < 15; row++) {
                    if (waveFlip) {
                        // Shift binds tighter than &, so this is (column << row) & 7: only the low
                        // three bits of the shifted column are subtracted.
                        x = (column << 4) - (column << row & 7) - 8;
                        y = (row << 4) - (row & 7);
                    } else {
                        x = (column << 4) - 2 - (column >> row & 7);
                        y = (row << 4) + 4 - (row & 7);
                    }
                    owner.backGraphics.drawLine(x * scale, y * scale + 8, x * scale + 2 * scale, y * scale + 12);
                }

            }

        }

        /**
         * Fight frame: moves the target by the last direction key and the fish at random, handles
         * a wall bump or a hit, draws the scene and the two bars, and ends the fight on five
         * misses or tensionScale hits.
         */
        public void updateFishing() {
            int stepX = 4;
            int stepY = 4;
            int minX = 16;
            int maxX = 112;
            int minY = 19;
            int maxY = 109;
            int margin = 3;
            int knockBack = 15;
            if (!paused) {
                // With no direction key yet the target drifts: in the right or lower half its step
                // on that axis is 0..2, elsewhere -4..3.
                if (moveDirection == 0) {
                    if (hookX >= width / 2) {
                        deltaX = randomSymmetric(0, 3);
                    } else {
                        deltaX = randomSymmetric(-stepX, stepX);
                    }
                    if (hookY >= height / 2) {
                        deltaY = randomSymmetric(0, 3);
                    } else {
                        deltaY = randomSymmetric(-stepY, stepY);
                    }
                    hookX += deltaX;
                    hookY += deltaY;
                } else if (moveDirection == 1) {
                    hookX -= stepX;
                    deltaY = randomSymmetric(-stepY, stepY);
                    hookY += deltaY;
                } else if (moveDirection == 2) {
                    hookX += stepX;
                    deltaY = randomSymmetric(-stepY, stepY);
                    hookY += deltaY;
                } else if (moveDirection == 3) {
                    deltaX = randomSymmetric(-stepX, stepX);
                    hookX += deltaX;
                    hookY -= stepY;
                } else if (moveDirection == 4) {
                    deltaX = randomSymmetric(-stepX, stepX);
                    hookX += deltaX;
                    hookY += stepY;
                }
                // heavier fish move further per frame
                int fishStep = 0;
                // For example a 45 lb fish gets step 6 and moves -6..5 on each axis per frame.
                if (fishWeight < 30) {
                    fishStep = 4;
                } else if (fishWeight < 50) {
                    fishStep = 6;
                } else if (fishWeight < 80) {
                    fishStep = 10;
                } else if (fishWeight < 100) {
                    fishStep = 12;
                } else {
                    fishStep = 14;
                }
                fishX += randomSymmetric(-fishStep, fishStep);
                fishY += randomSymmetric(-fishStep, fishStep);
                // A fish leaving the area reappears 10 pixels inside the opposite side: below x 16
                // it jumps to 102, past x 112 to 26, and likewise to y 99 or 29.
                if (fishX < minX) {
                    fishX = maxX - 10;
                } else if (fishX > maxX) {
                    fishX = minX + 10;
                }
                if (fishY < minY) {
                    fishY = maxY - 10;
                } else if (fishY > maxY) {
                    fishY = minY + 10;
                }
                // Within 3 pixels of an edge the target is pushed 15 pixels back and a miss is
                // counted; only the first matching edge is handled in a frame, and a frame with a
                // bump counts no hit.
                if (hookX <= minX + margin) {
                    hookX += knockBack;
                    missCount++;
                    vibrate();
                } else if (hookX >= maxX - margin) {
                    hookX -= knockBack;
                    missCount++;
                    vibrate();
                } else if (hookY <= minY + margin) {
                    hookY += knockBack;
                    missCount++;
                    vibrate();
                } else if (hookY >= maxY - margin) {
                    hookY -= knockBack;
                    missCount++;
                    vibrate();
                } else if (hookX >= fishX - 7 && hookY >= fishY - 4 && hookX <= fishX + 7 && hookY <= fishY + 4) {
                    deltaY = randomSymmetric(-knockBack, knockBack);
                    deltaX = randomSymmetric(-knockBack, knockBack);
                    hookY -= deltaY;
                    hookX -= deltaX;
                    hitCount++;
                    // With hitFlash at 5 the 'good' image shows on this frame and the next 3, as
                    // the count drops 4, 3, 2, 1.
                    hitFlash = 5;
                    vibrate();
                    playSound(3);
                }
            }
            if (owner.screenImages[0] != null) {
                owner.backGraphics.drawImage(owner.screenImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            owner.backGraphics.drawImage(owner.targetImage, hookX, hookY, Graphics.VCENTER | Graphics.HCENTER);
            if (hitFlash > 1) {
                hitFlash--;
                owner.backGraphics.drawImage(owner.goodImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
            }
            owner.backGraphics.drawImage(owner.fishImage, fishX, fishY, Graphics.VCENTER | Graphics.HCENTER);
            owner.backGraphics.setColor(0);
            // Bars grow up from y 81 to a full 27 pixels: the hit bar at x 118 by hitCount * 27 /
            // tensionScale, so 2 of 5 hits gives 10 pixels, and the miss bar at x 124 by missCount
            // * 27 / 5.
            owner.backGraphics.fillRect(118, 81 - (hitCount * 27) / tensionScale, 3, (hitCount * 27) / tensionScale);
            owner.backGraphics.fillRect(124, 81 - (missCount * 27) / 5, 3, (missCount * 27) / 5);
            // timer = 0 starts the outcome screen's key delay; success also loads set 2 for
            // drawSuccess.
            if (missCount >= 5) {
                timer = 0;
                playSound(6);
                state = stateFail;
            } else if (hitCount >= tensionScale) {
                timer = 0;
                vibrate();
                playSound(4);
                state = stateSuccess;
                loadFieldImages(2);
            }
            drawPause();
            drawMenuItems();
        }

        /**
         * Runs on the first accepted key on the success screen: saves the weight of a real fish
         * (index below girlIndex) and loads set 3 for the result screen.
         */
        public void recordCatch() {
            if (fishIndex < girlIndex) {
                scoreBoard.addScore(fishIndex, fishWeight);
            }
            loadFieldImages(3);
        }

        /**
         * Success frame: counts the key delay, draws the backdrop, and clears the bite and fight
         * counters so the next cast starts fresh.
         */
        public void drawSuccess() {
            // timer counts frames since the state began, and keyPressed needs it above 10, about
            // 11 frames or 1.6 s; past 100 it is set back to 10 so it stays bounded.
            if (timer++ > 100) {
                timer = 10;
            }
            if (owner.screenImages[0] != null) {
                owner.backGraphics.drawImage(owner.screenImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            drawPause();
            drawMenuItems();
            biteActive = false;
            hitCount = 0;
            missCount = 0;
        }

        /**
         * Result frame: for a real fish its picture, one star per full 25 lb and a centred name
         * and weight caption; for any other catch only its picture.
         */
        public void drawResult() {
            if (timer++ > 100) {
                timer = 10;
            }
            if (owner.screenImages[0] != null) {
                owner.backGraphics.drawImage(owner.screenImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            owner.backGraphics.setColor(0);
            owner.backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if (fishIndex < girlIndex) {
                owner.backGraphics.setColor(0);
                Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
                owner.backGraphics.setFont(font);
                // The weight here is an unpadded int, so the space is written explicitly: "Carp
                // 42lbs".
                String caption = owner.fishNames[fishIndex] + " " + fishWeight + "lbs";
                if (owner.screenImages[1] != null) {
                    owner.backGraphics.drawImage(owner.screenImages[1], 15, 44, Graphics.TOP | Graphics.LEFT);
                }
                // A 60 lb fish gets 2 stars and a 49 lb one gets 1.
                for (int i = 0; i < fishWeight / 25; i++) {
                    owner.backGraphics.drawImage(owner.starImage, 30 + i * 15, 153, Graphics.TOP | Graphics.LEFT);
                }

                int textWidth = 0;
                for (int k = 0; k < caption.length(); k++) {
                    textWidth += font.stringWidth(caption.substring(k, k + 1));
                }

                owner.backGraphics.drawString(caption, width / 2 - textWidth / 2, 25, Graphics.TOP | Graphics.LEFT);
            } else if (owner.screenImages[1] != null) {
                owner.backGraphics.drawImage(owner.screenImages[1], 15, 44, Graphics.TOP | Graphics.LEFT);
            }
            owner.backGraphics.setColor(0);
            owner.backGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            owner.backGraphics.drawString("OK", 100, 115, Graphics.TOP | Graphics.LEFT);
            drawPause();
            drawMenuItems();
        }

        /**
         * Special screen after index 8's result: text board and the picture from set 4 with OK;
         * the next key after the delay returns to casting.
         */
        public void drawScores() {
            if (timer++ > 100) {
                timer = 10;
            }
            if (owner.screenImages[0] != null) {
                owner.backGraphics.drawImage(owner.screenImages[0], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            owner.backGraphics.setColor(0);
            owner.backGraphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
            if (owner.screenImages[1] != null) {
                owner.backGraphics.drawImage(owner.screenImages[1], 15, 44, Graphics.TOP | Graphics.LEFT);
            }
            owner.backGraphics.setColor(0);
            owner.backGraphics.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL));
            owner.backGraphics.drawString("OK", 92, 115, Graphics.TOP | Graphics.LEFT);
            drawPause();
            drawMenuItems();
        }

        /**
         * Fail frame: the fail picture from set 1's slot 1, plus the same counter reset as
         * drawSuccess.
         */
        public void drawFail() {
            if (timer++ > 100) {
                timer = 10;
            }
            if (owner.screenImages[1] != null) {
                owner.backGraphics.drawImage(owner.screenImages[1], 0, 0, Graphics.TOP | Graphics.LEFT);
            }
            drawPause();
            drawMenuItems();
            biteActive = false;
            hitCount = 0;
            missCount = 0;
        }

        /**
         * Branches are tested in order and only the first match runs. The menu branches come
         * before the paused check, so a paused game can still use its menu. The soft keys -6 and
         * -7 open the menu from any playing state. It is synchronized with tick, which it also calls,
         * so a key and a frame never change the game at once.
         */
        public synchronized void keyPressed(int keyCode) {
            // Keys do nothing while loading: the tunes that playSound stops are not made yet.
            if (state == stateLoading) {
                return;
            }
            // Stops each tune whose state reads 0 before handling the key; -1 matches no tune, so
            // nothing new starts.
            playSound(-1);
            // On the title screen any key opens the main menu.
            if (state == stateMenu && !menu.isVisible()) {
                paused = true;
                menu.setVisible(true);
            } else if (state == stateMenu && scoreBoard.isActive()) {
                switch (keyCode) {
                    case -5:
                    case -6:
                    case -7:
                    case 32:
                        if (!scoreBoard.isViewingFish()) {
                            scoreBoard.setActive(false);
                            loadFieldImages(0);
                        } else {
                            scoreBoard.setViewingFish(false);
                        }
                        break;

                    case -2:
                    case KEY_NUM8:
                        scoreBoard.next();
                        break;

                    case -1:
                    case KEY_NUM2:
                        scoreBoard.previous();
                        break;
                }
                // Navigation keys are handled first. KEY_NUM1..KEY_NUM5 then select a score entry
                // when the table is shown.
                scoreBoard.selectEntry(keyCode);
            } else if ((state == stateMenu || state == stateSettings || state == stateGame || state == stateFishing || state == stateFail || state == stateSuccess || state == stateResult || state == stateScores)
                    && !menu.isVisible() && (keyCode == -6 || keyCode == -7)) {
                paused = true;
                menu.setVisible(true);
            } else if ((state == stateMenu || state == stateSettings || state == stateGame || state == stateFishing || state == stateFail || state == stateSuccess || state == stateResult || state == stateScores)
                    && menu.isVisible() && (keyCode == -6 || keyCode == -7 || keyCode == 32 || keyCode == -5)) {
                paused = false;
                // -7 closes the menu in groups 1 and 2 and acts as Back to menu in settings, while
                // the other confirm keys run the item under the cursor. paused is cleared first,
                // and runMenuAction sets it again where the game must stay frozen.
                if (keyCode == -7) {
                    switch (menuGroup) {
                        case 1:
                        case 2:
                            menu.setVisible(false);
                            break;

                        case 3:
                            runMenuAction(17);
                            break;

                        case 0:
                        default:
                            break;
                    }
                } else {
                    runMenuAction(activeItems[menuCursor]);
                }
            } else if ((state == stateMenu || state == stateSettings || state == stateGame || state == stateFishing || state == stateFail || state == stateSuccess || state == stateResult || state == stateScores)
                    && menu.isVisible()) {
                switch (keyCode) {
                    case -2:
                    case KEY_NUM8:
                        // Down and up wrap around: with 6 items, down from the last goes to 0 and
                        // up from 0 goes to 5.
                        menuCursor = (byte) (menuCursor + 1);
                        if (menuCursor >= menuCount) {
                            menuCursor = 0;
                        }
                        break;

                    case -1:
                    case KEY_NUM2:
                        menuCursor = (byte) (menuCursor - 1);
                        if (menuCursor < 0) {
                            menuCursor = (byte) (menuCount - 1);
                        }
                        break;
                }
            } else if (paused) {
                return;
            } else if (state == stateSettings) {
                switch (keyCode) {
                    case KEY_NUM1:
                        areaIndex = 0;
                        state = stateGame;
                        break;

                    case KEY_NUM2:
                        areaIndex = 1;
                        state = stateGame;
                        break;

                    case KEY_NUM3:
                        areaIndex = 2;
                        state = stateGame;
                        break;

                    case KEY_NUM4:
                        areaIndex = 3;
                        state = stateGame;
                        break;
                }
                // Only keys 1..4 change state, so set 1 loads only after a real choice, with
                // areaIndex already set.
                if (state == stateGame) {
                    loadFieldImages(1);
                }
                // Rerolled on every key here, chosen or not; the value in force at the cast sets
                // the window and bonus.
                waveStyle = randomRange(0, 4);
            } else if (state == stateGame && !biteActive) {
                switch (keyCode) {
                    case KEY_NUM1:
                        castSpot = 0;
                        rollCatch();
                        break;

                    case KEY_NUM2:
                        castSpot = 1;
                        rollCatch();
                        break;

                    case KEY_NUM3:
                        castSpot = 2;
                        rollCatch();
                        break;

                    case KEY_NUM4:
                        castSpot = 3;
                        rollCatch();
                        break;

                    case KEY_NUM5:
                        castSpot = 4;
                        rollCatch();
                        break;

                    case KEY_NUM6:
                        castSpot = 5;
                        rollCatch();
                        break;
                }
            } else if (state == stateGame && biteActive) {
                switch (keyCode) {
                    case -5:
                    case 32:
                    case KEY_NUM5:
                        // Hooking is accepted from hookWindowMin to hookWindowMax inclusive; a key
                        // outside that fails the cast.
                        if (biteTimer < hookWindowMin || biteTimer > hookWindowMax) {
                            playSound(6);
                            state = stateFail;
                            timer = 0;
                            break;
                        }
                        state = stateFishing;
                        // The fish starts at a random quadrant centre, on a 128-pixel screen (96,
                        // 32), (32, 32), (32, 96) or (96, 96), with the target at (64, 64).
                        int quarterWidth = width / 4;
                        int quarterHeight = height / 4;
                        switch (randomRange(0, 4)) {
                            case 0:
                                fishX = quarterWidth * 3;
                                fishY = quarterHeight;
                                break;

                            case 1:
                                fishX = quarterWidth;
                                fishY = quarterHeight;
                                break;

                            case 2:
                                fishX = quarterWidth;
                                fishY = quarterHeight * 3;
                                break;

                            default:
                                fishX = quarterWidth * 3;
                                fishY = quarterHeight * 3;
                                break;
                        }
                        hookX = width / 2;
                        hookY = height / 2;
                        break;
                }
            } else if (state == stateFishing) {
                // Arrows and keys 4, 6, 2 and 8 set a direction that holds until another direction
                // key; updateFishing applies it every frame.
                switch (keyCode) {
                    case -4:
                    case KEY_NUM6:
                        moveDirection = 2;
                        break;

                    case -3:
                    case KEY_NUM4:
                        moveDirection = 1;
                        break;

                    case -2:
                    case KEY_NUM8:
                        moveDirection = 4;
                        break;

                    case -1:
                    case KEY_NUM2:
                        moveDirection = 3;
                        break;
                }
            } else if (state == stateSuccess) {
                // Keys are ignored until the success screen has run for 11 frames.
                if (timer <= 10) {
                    return;
                }
                recordCatch();
                state = stateResult;
                playSound(5);
            } else if (state == stateFail || state == stateResult) {
                if (timer <= 10) {
                    return;
                }
                // After index 8's result the special screen comes next; any other result, and any
                // fail, returns to casting with set 1 reloaded.
                if (state == stateResult && fishIndex == girlIndex) {
                    loadFieldImages(4);
                    timer = 0;
                    playSound(6);
                    state = stateScores;
                } else {
                    loadFieldImages(1);
                    state = stateGame;
                }
                // Redraws at once in the new state; this thread already holds the canvas lock and
                // Java locks are re-entrant, so the call does not block.
                tick();
            } else if (state == stateScores) {
                if (timer <= 10) {
                    return;
                }
                loadFieldImages(1);
                state = stateGame;
                tick();
            }
        }

        /**
         * Starts a bite: sets the countdown, the window and weight bonus for waveStyle, a random
         * catch and its weight, and the hits needed.
         */
        public void rollCatch() {
            biteActive = true;
            // 40..69 frames before the countdown reaches the window, about 5 to 10 seconds at 150
            // ms per frame.
            biteTimer = randomRange(40, 70);
            int bonus = 0;
            switch (waveStyle) {
                case 0:
                    hookWindowMax = 5;
                    hookWindowMin = -5;
                    bonus = randomRange(1, 3);
                    break;

                case 1:
                    hookWindowMax = 4;
                    hookWindowMin = -4;
                    bonus = randomRange(3, 6);
                    break;

                case 2:
                    hookWindowMax = 3;
                    hookWindowMin = -3;
                    bonus = randomRange(6, 8);
                    break;

                case 3:
                    hookWindowMax = 2;
                    hookWindowMin = -2;
                    bonus = randomRange(8, 11);
                    break;
            }
            // Any of the 12 names with equal chance; the switch below gives each kind its weight
            // range, upper bound exclusive.
            fishIndex = randomRange(0, owner.fishNames.length);
            switch (fishIndex) {
                case 0:
                    fishWeight = randomRange(5, 15);
                    break;

                case 1:
                    fishWeight = randomRange(5, 30);
                    break;

                case 2:
                    fishWeight = randomRange(5, 30);
                    break;

                case 3:
                    fishWeight = randomRange(10, 60);
                    break;

                case 4:
                    fishWeight = randomRange(10, 60);
                    break;

                case 5:
                    fishWeight = randomRange(15, 60);
                    break;

                case 6:
                    fishWeight = randomRange(10, 40);
                    break;

                case 7:
                    fishWeight = randomRange(50, 110);
                    break;

                case 8:
                    fishWeight = 180;
                    break;

                case 9:
                    fishWeight = 130;
                    break;

                case 10:
                    fishWeight = 15;
                    break;

                case 11:
                    fishWeight = 5;
                    break;
            }
            // Example: a 20 lb Carp with waveStyle 1 and a bonus of 4 weighs 24, which needs 5
            // hits.
            fishWeight += bonus;
            if (fishWeight <= 5) {
                tensionScale = 3;
            } else if (fishWeight <= 20) {
                tensionScale = 4;
            } else if (fishWeight <= 40) {
                tensionScale = 5;
            } else if (fishWeight <= 80) {
                tensionScale = 6;
            } else {
                tensionScale = 7;
            }
        }

        /**
         * Only copies the back buffer; all drawing happens in tick on the frame thread.
         */
        public void paint(Graphics graphics) {
            graphics.drawImage(owner.backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        /**
         * Loads a group into activeItems and resets the cursor. It must run before a group is
         * shown, since keyPressed and drawMenuItems read activeItems, menuCount and menuGroup
         * rather than the lists.
         */
        public void setMenu(int group) {
            menuGroup = group;
            for (int j = 0; j < activeItems.length; j++) {
                activeItems[j] = -1;
            }

            menuCount = (byte) (menuGroupItems[group].length - 1);
            // The terminator is copied too, so activeItems must be at least as long as the longest
            // sequence. That sequence is 8 entries with its terminator, and activeItems has 11.
            System.arraycopy(menuGroupItems[group], 0, activeItems, 0, menuGroupItems[group].length);
            // Group 0 has no items, so it returns before the toggles and leaves the cursor as it
            // was.
            if (menuCount <= 0) {
                return;
            }
            // The lists hold the labels 4 and 6; when a setting is on its slot is changed to 3 or
            // 5, so the label matches the current setting: slots 0 and 1 in settings, 3 and 4 in
            // the game menu.
            if (soundOn) {
                if (group == 3) {
                    activeItems[0] = 3;
                } else if (group == 2 || group == 3) {
                    activeItems[3] = 3;
                }
            }
            if (vibrateOn) {
                if (group == 3) {
                    activeItems[1] = 5;
                } else if (group == 2 || group == 3) {
                    activeItems[4] = 5;
                }
            }
            menuCursor = 0;
        }

        /**
         * Passes the cursor, count and current items to the menu, only while it is visible.
         */
        public void drawMenuItems() {
            if (menu.isVisible()) {
                menu.paintMenu(owner.backGraphics, menuCursor, menuCount, activeItems);
            }
        }

        /**
         * Opening reloads the score table when titled High Scores; set 5 then replaces the
         * backdrop and empties slot 1 until a fish is picked.
         */
        private void openScreen(String title, String[] lines) {
            scoreBoard.open(title, lines);
            loadFieldImages(5);
            scoreBoard.setActive(true);
        }

        /**
         * keyPressed clears paused before running an item, so toggling sound or vibrate in the
         * game or settings menu sets it again and the game stays frozen behind the open menu.
         */
        private void updatePauseState() {
            switch (menuGroup) {
                case 2:
                case 3:
                    paused = true;
                    break;

                case 0:
                case 1:
                default:
                    paused = false;
                    break;
            }
        }

        /**
         * The argument comes from activeItems, either as a menuGroupItems entry or as a toggle value
         * written by setMenu or here. A sound or vibrate action rewrites its own slot with the
         * opposite item, so choosing it again toggles back. From the main-menu state that slot is
         * 0 or 1, otherwise 3 or 4.
         */
        void runMenuAction(int action) {
            switch (action) {
                case 0:
                    // New game: resets the blink and bite counter, prepares the in-game menu and
                    // goes to area choice with the menu hidden.
                    biteTimer = 0;
                    menu.setTitle("Fishing Mania");
                    setMenu(gameMenuGroup);
                    menu.setVisible(false);
                    state = stateSettings;
                    break;

                case 1:
                    openScreen("High Scores", null);
                    break;

                case 2:
                    openScreen("Instructions", instructionLines);
                    break;

                case 3:
                    soundOn = false;
                    if (state == stateMenu) {
                        activeItems[0] = 4;
                    } else {
                        activeItems[3] = 4;
                    }
                    updatePauseState();
                    break;

                case 4:
                    soundOn = true;
                    if (state == stateMenu) {
                        activeItems[0] = 3;
                    } else {
                        activeItems[3] = 3;
                    }
                    updatePauseState();
                    break;

                case 5:
                    vibrateOn = false;
                    if (state == stateMenu) {
                        activeItems[1] = 6;
                    } else {
                        activeItems[4] = 6;
                    }
                    updatePauseState();
                    break;

                case 6:
                    vibrateOn = true;
                    if (state == stateMenu) {
                        activeItems[1] = 5;
                    } else {
                        activeItems[4] = 5;
                    }
                    updatePauseState();
                    break;

                case 9:
                    // Resume hides the menu and unpauses; Pause below hides it too but keeps the
                    // game frozen under the pause box.
                    setMenu(gameMenuGroup);
                    paused = false;
                    menu.setVisible(false);
                    break;

                case 10:
                    setMenu(gameMenuGroup);
                    paused = true;
                    menu.setVisible(false);
                    repaint();
                    break;

                case 11:
                    // Restart: drops any bite, restores set 0 for the area map and returns to area
                    // choice.
                    menu.setTitle("Game menu");
                    biteActive = false;
                    paused = false;
                    setMenu(gameMenuGroup);
                    menu.setVisible(false);
                    loadFieldImages(0);
                    state = stateSettings;
                    break;

                case 12:
                    // Back to menu from the game: main menu group, set 0 backdrop and the intro
                    // tune.
                    menu.setTitle("Fishing Mania");
                    menu.setVisible(false);
                    setMenu(mainMenuGroup);
                    loadFieldImages(0);
                    playSound(introTune);
                    biteActive = false;
                    paused = false;
                    state = stateMenu;
                    break;

                case 13:
                    menu.setVisible(false);
                    exitApp();
                    break;

                case 14:
                    openScreen("Credits", creditLines);
                    break;

                case 15:
                    menu.setVisible(false);
                    break;

                case 16:
                    menu.setVisible(false);
                    break;

                case 17:
                    // From the in-game group the menu closes and the title screen returns; from
                    // settings the main menu stays open, since settings is reached from it.
                    switch (menuGroup) {
                        case 2:
                            menu.setTitle("Fishing Mania");
                            setMenu(mainMenuGroup);
                            if (paused) {
                                paused = false;
                            }
                            menu.setVisible(false);
                            state = stateMenu;
                            break;

                        case 3:
                            menu.setTitle("Fishing Mania");
                            setMenu(mainMenuGroup);
                            if (paused) {
                                paused = false;
                            }
                            break;

                        case 0:
                        case 1:
                        default:
                            break;
                    }
                    repaint();
                    break;

                case 18:
                    // Settings replaces the shown group with group 3 and keeps the menu open.
                    setMenu(3);
                    menu.setTitle("Settings");
                    menu.setVisible(true);
                    repaint();
                    break;

                case 19:
                case 20:
                    menu.setVisible(false);
                    break;
            }
        }

        /**
         * Frame loop: tick, then sleep for the rest of frameMillis but never less than 20 ms; the
         * loop has no exit condition.
         */
        public void run() {
            long frameStart = 0L;
            long frameEnd = 0L;
            long rest = 0L;
            do {
                frameStart = System.currentTimeMillis();
                tick();
                frameEnd = System.currentTimeMillis();
                // A 150 ms target and a 30 ms tick give a 120 ms sleep; a 140 ms tick would leave
                // 10, raised to 20.
                rest = frameMillis - (frameEnd - frameStart);
                sleep(rest <= 20L ? 20L : rest);
                // Held at 15; drawLoading only uses values up to 10.
                if (frameCount < 15) {
                    frameCount++;
                }
            } while (true);
        }

        /**
         * Drawn before drawMenuItems in each frame, so the menu stays on top of the pause box.
         */
        public void drawPause() {
            if (paused) {
                owner.backGraphics.drawImage(owner.boxImage, width / 2, height / 2, Graphics.VCENTER | Graphics.HCENTER);
                owner.backGraphics.setColor(0);
                owner.backGraphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                owner.backGraphics.drawString("Pause", width / 2 + 5, height / 2 - 5, Graphics.TOP | Graphics.LEFT);
            }
        }

        private int randomRange(int min, int max) {
            // The result lies in min..max - 1, so randomRange(0, 4) gives 0..3. max must be greater
            // than min.
            return Math.abs(random.nextInt()) % (max - min) + min;
        }

        private int randomSymmetric(int min, int max) {
            // The unsigned shift makes the value non-negative, so the result lies in min..max - 1:
            // (-4, 4) gives -4..3 and (0, 3) gives 0..2.
            return (random.nextInt() >>> 1) % (max - min) + min;
        }

        public void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException interruptedexception) {
            }
        }

        /**
         * A MIDlet that ends itself must call notifyDestroyed, and the system does not then call
         * destroyApp, so it is called here first.
         */
        public void exitApp() {
            owner.midlet.destroyApp(true);
            owner.midlet.notifyDestroyed();
        }

        /**
         * Vibrates for 300 ms when enabled; an IllegalStateException from the device is ignored.
         */
        public void vibrate() {
            if (vibrateOn) {
                try {
                    DeviceControl.startVibra(50, 300L);
                } catch (IllegalStateException illegalstateexception) {
                }
            }
        }

        /**
         * Reads exactly length bytes, so each entry of soundLengths must match the size of the
         * matching file in soundFiles.
         */
        private byte[] readResource(String name, int length) {
            // Reads the resource with one read call into an array of the given length; on any
            // failure it prints the error and returns whatever array was allocated, or null.
            byte[] data = null;
            try {
                InputStream stream = getClass().getResourceAsStream("/" + name);
                data = new byte[length];
                stream.read(data, 0, length);
                stream.close();
            } catch (Exception exception) {
                System.out.println("error " + exception);
            }
            return data;
        }

        /**
         * Does nothing while sound is off. Otherwise it stops every tune whose state reads 0 and
         * then starts the tune numbered as in soundFiles; numbers outside 0..6 start nothing, and
         * an IllegalArgumentException from play is ignored.
         */
        private void playSound(int tune) {
            if (!soundOn) {
                return;
            }
            if (owner.introSound.getState() == 0) {
                owner.introSound.stop();
            }
            if (owner.startSound.getState() == 0) {
                owner.startSound.stop();
            }
            if (owner.eatSound.getState() == 0) {
                owner.eatSound.stop();
            }
            if (owner.checkSound.getState() == 0) {
                owner.checkSound.stop();
            }
            if (owner.successSound.getState() == 0) {
                owner.successSound.stop();
            }
            if (owner.viewSound.getState() == 0) {
                owner.viewSound.stop();
            }
            if (owner.failSound.getState() == 0) {
                owner.failSound.stop();
            }
            try {
                switch (tune) {
                    case 0:
                        owner.introSound.play(1);
                        break;

                    case 1:
                        owner.startSound.play(1);
                        break;

                    case 2:
                        owner.eatSound.play(1);
                        break;

                    case 3:
                        owner.checkSound.play(1);
                        break;

                    case 4:
                        owner.successSound.play(1);
                        break;

                    case 5:
                        owner.viewSound.play(1);
                        break;

                    case 6:
                        owner.failSound.play(1);
                        break;
                }
            } catch (IllegalArgumentException illegalargumentexception) {
            }
        }
    }
}
