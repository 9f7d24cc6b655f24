/*
 * Drives the game's jobs end to end, from the title screen through areas, casting, fighting,
 * catches, settings, the in-game menu and exit, by handing key codes to the canvas's keyPressed.
 * Each test starts from the running game at its main-menu state, which Phone's constructor waits
 * for. Where the game counts frames, the tests write canvas fields such as timer or biteTimer
 * directly to reach a case at once, then poll with waitFor while the game thread acts. The helpers
 * chain: enterArea reaches the game state, hookFish starts a fight there, and landFish ends it on
 * the success screen.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nokia.mid.sound.Sound;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** One test for each job of the game, driven by keys as the phone delivers them. */
public class JobsTest extends Phone {

    /**
     * Short alias of the inherited canvas, so the assertions stay readable.
     */
    private final FishingManiaN40.FishingCanvas c = canvas;

    /**
     * Reads a private Sound field of the MIDlet by name; getState gives 0 while it plays and 1
     * when stopped.
     */
    private Sound sound(String name) {
        return (Sound) field(midlet, name);
    }

    /** From the title screen: New game, then area 1. */
    private void enterArea() {
        // KEY_5 shows the main menu, SELECT takes its first item into the area choice, and KEY_1
        // takes area 0.
        keys(KEY_5, SELECT, KEY_1);
        assertEquals(c.stateGame, c.state);
    }

    /** Presses 5 once a screen's first frames, which take no key, are past. */
    private void pressOnScreen() {
        // A large timer puts the screen past its keyless first frames, so the following 5 is not
        // ignored.
        c.timer = 50;
        keys(KEY_5);
    }

    /** Casts to spot 1 and strikes inside the hook window. */
    private void hookFish() {
        keys(KEY_1);
        // Zero lies in every hook window, because rollCatch keeps hookWindowMin at or below -2 and
        // hookWindowMax at or above 2.
        c.biteTimer = 0;
        keys(KEY_5);
        assertEquals(c.stateFishing, c.state);
    }

    /** Puts the fish under the hook, one hit short, until it is landed and the success screen is drawn. */
    private void landFish() {
        // Stopping the hook keeps it from drifting off the fish between polls.
        c.moveDirection = 0;
        // One hit short, so a single further hit reaches tensionScale and lands the fish.
        c.hitCount = c.tensionScale - 1;
        waitFor(() -> {
            // Moving the fish onto the hook at every poll lets the game thread register the last
            // hit whenever it next runs.
            c.fishX = c.hookX;
            c.fishY = c.hookY;
            return c.state != c.stateFishing;
        });
        assertEquals(c.stateSuccess, c.state);
        assertEquals(c.tensionScale, c.hitCount);
        // The tests wait for the bite to clear before pressing on the next screen.
        waitFor(() -> !c.biteActive);
    }

    @Test
    public void startLoadsEverythingAndPlaysTheIntro() {
        assertNotNull(menu());
        assertNotNull(c.scoreBoard);
        for (String name : new String[] {"startSound", "eatSound", "checkSound", "successSound", "viewSound", "failSound"}) {
            assertEquals(1, sound(name).getState());
        }
        // Only the intro is playing after start.
        assertEquals(0, sound("introSound").getState());
    }

    @Test
    public void mainMenuShowsAndItsCursorWraps() {
        assertFalse(menu().isVisible());
        keys(KEY_5);
        assertTrue(menu().isVisible());
        assertEquals(6, c.menuCount);
        // UP from item 0 wraps to the last of the six items, and DOWN from 5 wraps back to 0.
        keys(UP);
        assertEquals(5, c.menuCursor);
        keys(DOWN);
        assertEquals(0, c.menuCursor);
        keys(DOWN);
        assertEquals(1, c.menuCursor);
        keys(SOFT2);
        assertFalse(menu().isVisible());
    }

    @Test
    public void instructionsAndCreditsScrollBetweenTheirEnds() {
        // Item 1 of the main menu opens the instructions.
        keys(KEY_5, DOWN, SELECT);
        assertTrue(c.scoreBoard.isActive());
        assertSame(c.instructionLines, c.scoreBoard.lines);
        // UP at the top leaves scroll at 0.
        keys(UP);
        assertEquals(0, c.scoreBoard.scroll);
        keys(DOWN, DOWN);
        assertEquals(2, c.scoreBoard.scroll);
        // Thirty presses overshoot the text, so the last assertion shows scroll stops at the final
        // line.
        for (int i = 0; i < 30; i++) {
            keys(DOWN);
        }
        assertEquals(c.instructionLines.length - 1, c.scoreBoard.scroll);
        keys(SOFT2);
        assertFalse(c.scoreBoard.isActive());
        assertTrue(menu().isVisible());
        // The cursor is expected to stay on item 1, so three DOWNs reach item 4, the credits.
        keys(DOWN, DOWN, DOWN, SELECT);
        assertSame(field(c, "creditLines"), c.scoreBoard.lines);
    }

    @Test
    public void highScoresListRecordedCatchesByWeight() {
        // Two catches are recorded directly; the list shows the heavier Salmon first, then Barbel,
        // then an empty third row.
        c.fishIndex = 3;
        c.fishWeight = 30;
        c.recordCatch();
        c.fishIndex = 7;
        c.fishWeight = 42;
        c.recordCatch();
        keys(KEY_5, DOWN, DOWN, SELECT);
        String[] lines = c.scoreBoard.lines;
        assertEquals("1. Salmon", lines[0]);
        assertEquals("42lbs", lines[1].trim());
        assertEquals("2. Barbel", lines[2]);
        assertEquals("30lbs", lines[3].trim());
        assertEquals("3.  - - - ", lines[4]);
        // KEY_1 opens the picture of the first listed fish; KEY_3 points at the empty third row,
        // so no picture opens.
        keys(KEY_1);
        assertTrue(c.scoreBoard.isViewingFish());
        assertNotNull(midlet.screenImages[1]);
        keys(SOFT2);
        assertFalse(c.scoreBoard.isViewingFish());
        assertTrue(c.scoreBoard.isActive());
        keys(KEY_3);
        assertFalse(c.scoreBoard.isViewingFish());

        // A second game in the same process reads the table back, so recorded scores outlive the
        // first instance.
        FishingManiaN40 next = new FishingManiaN40();
        waitFor(() -> next.canvas.scoreBoard != null);
        next.canvas.scoreBoard.open("High Scores", null);
        assertEquals("1. Salmon", next.canvas.scoreBoard.lines[0]);
        assertEquals("2. Barbel", next.canvas.scoreBoard.lines[2]);
    }

    @Test
    public void settingsFlipSoundAndVibration() {
        keys(KEY_5, DOWN, DOWN, DOWN, SELECT);
        assertEquals("Settings", menu().getTitle());
        // activeItems maps each visible row to its label, so a toggle shows up as a new label in
        // the same row.
        assertEquals("Sound on", c.menuLabels[c.activeItems[0]]);
        keys(SELECT);
        assertFalse(c.soundOn);
        assertEquals("Sound off", c.menuLabels[c.activeItems[0]]);
        // Vibration starts on; two SELECTs turn it off and then on again.
        keys(DOWN, SELECT);
        assertFalse(c.vibrateOn);
        assertEquals("Vibrate off", c.menuLabels[c.activeItems[1]]);
        keys(SELECT);
        assertTrue(c.vibrateOn);
        assertEquals("Vibrate on", c.menuLabels[c.activeItems[1]]);
        // The third settings item returns to the six-item main menu.
        keys(DOWN, SELECT);
        assertEquals("Fishing Mania", menu().getTitle());
        assertEquals(6, c.menuCount);
        assertTrue(menu().isVisible());

        // With sound off, a strike at biteTimer 30, above any hookWindowMax, fails but leaves
        // failSound stopped.
        keys(SELECT, KEY_1, KEY_1);
        c.biteTimer = 30;
        keys(KEY_5);
        assertEquals(c.stateFail, c.state);
        assertEquals(1, sound("failSound").getState());
    }

    @Test
    public void newGameEntersTheChosenArea() {
        keys(KEY_5, SELECT);
        assertEquals(c.stateSettings, c.state);
        for (int area = 0; area < 4; area++) {
            // Choosing an area moves the game to its game state, so each round resets the state to
            // the area choice first.
            c.state = c.stateSettings;
            keys(KEY_1 + area);
            assertEquals(c.stateGame, c.state);
            assertEquals(area, c.areaIndex);
            assertNotNull(midlet.areaImage);
        }
    }

    @Test
    public void castThenHookInsideTheWindowOnly() {
        enterArea();
        for (int spot = 0; spot < 6; spot++) {
            // Clearing the bite flag lets the next cast start anew; KEY_1 to KEY_6 give spots 0 to
            // 5.
            c.biteActive = false;
            keys(KEY_1 + spot);
            assertTrue(c.biteActive);
            assertEquals(spot, c.castSpot);
        }
        // At the window's lower end with no strike, the game thread runs the timer out and fails.
        c.biteTimer = c.hookWindowMin;
        waitFor(() -> c.state == c.stateFail);
        waitFor(() -> !c.biteActive);
        pressOnScreen();
        keys(KEY_1);
        // Thirty is above the window, so the strike comes too early; with sound on, failSound is
        // left playing.
        c.biteTimer = 30;
        keys(KEY_5);
        assertEquals(c.stateFail, c.state);
        assertEquals(0, sound("failSound").getState());
        waitFor(() -> !c.biteActive);
        pressOnScreen();
        hookFish();
        // A new fight starts the hook at x 64, half of the 128-pixel screen.
        assertEquals(64, c.hookX);
    }

    @Test
    public void fightFollowsTheKeysAndEndsByHitsOrMisses() {
        enterArea();
        hookFish();
        c.fishWeight = 10;
        c.fishX = 20;
        c.fishY = 100;
        // RIGHT steers the hook; the test waits until the game thread has moved it.
        keys(RIGHT);
        int x = c.hookX;
        waitFor(() -> c.hookX > x);
        c.hookX = 16;
        // From four misses, one more brings the count to five and ends the fight as a fail.
        c.missCount = 4;
        c.moveDirection = 1;
        waitFor(() -> c.state != c.stateFishing);
        assertEquals(c.stateFail, c.state);
        assertEquals(5, c.missCount);
        waitFor(() -> !c.biteActive);
        pressOnScreen();
        hookFish();
        landFish();
    }

    @Test
    public void catchIsRecordedShownAndLeftForTheArea() {
        enterArea();
        hookFish();
        landFish();
        // The caught fish is overwritten after landing, so the next press records these known
        // values.
        c.fishIndex = 3;
        c.fishWeight = 42;
        pressOnScreen();
        assertEquals(c.stateResult, c.state);
        // The weight is padded to three characters; the fish is stored as its index.
        assertEquals(" 42", c.scoreBoard.scores[0][1]);
        assertEquals("3", c.scoreBoard.scores[0][2]);
        pressOnScreen();
        assertEquals(c.stateGame, c.state);

        hookFish();
        landFish();
        // A catch at girlIndex leaves the table unchanged, yet the next press leads through the
        // scores screen before play resumes.
        c.fishIndex = c.girlIndex;
        c.fishWeight = 180;
        pressOnScreen();
        assertEquals(" 42", c.scoreBoard.scores[0][1]);
        pressOnScreen();
        assertEquals(c.stateScores, c.state);
        pressOnScreen();
        assertEquals(c.stateGame, c.state);
    }

    @Test
    public void inGameMenuPausesResumesRestartsAndLeaves() throws InterruptedException {
        enterArea();
        // KEY_1 casts so the bite timer runs; SOFT1 opens the in-game menu, whose first item
        // pauses.
        keys(KEY_1, SOFT1);
        assertTrue(menu().isVisible());
        keys(SELECT);
        assertTrue(c.paused);
        int bite = c.biteTimer;
        // While paused, the game thread leaves biteTimer alone for 400 ms.
        Thread.sleep(400);
        assertEquals(bite, c.biteTimer);
        keys(SOFT1, DOWN, SELECT);
        assertFalse(c.paused);
        waitFor(() -> c.biteTimer < bite);
        // The third item goes back to the area choice; after re-entering, two UPs wrap to the item
        // that returns to the hidden main menu.
        keys(SOFT1, DOWN, DOWN, SELECT);
        assertEquals(c.stateSettings, c.state);
        keys(KEY_1, SOFT1, UP, UP, SELECT);
        assertEquals(c.stateMenu, c.state);
        assertFalse(menu().isVisible());
        assertEquals(6, c.menuCount);
    }

    @Test
    public void exitLetsTheHostDestroyTheMidlet() {
        // UP wraps the cursor to the last item, Exit; the host then destroys the MIDlet and no
        // longer holds it as current.
        keys(KEY_5, UP, SELECT);
        assertTrue((Boolean) field(midlet, "destroyed"));
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
    }
}
