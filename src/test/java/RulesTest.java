/*
 * Checks, without driving keys, the rules the jobs depend on: how the score table orders and trims
 * entries, what rollCatch sets for each wave style, and where the menu board paints its highlight.
 * Table and roll are read straight from canvas members after each call. The board is checked by
 * painting it off screen and finding the rows that carry its highlight colour.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The rules that the jobs rest on: the score table, the roll of a catch and the menu board's layouts. */
public class RulesTest extends Phone {

    @Test
    public void highScoresKeepTheFiveHeaviestWithTiesBelowTheEarlier() {
        FishingManiaN40.HighScores table = canvas.scoreBoard;
        // Eight entries go into a five-row table; the weights 5, 0 and -4 fall out, and fish 1,
        // entered before fish 4, stays above it at the tied 30.
        table.addScore(1, 30);
        table.addScore(2, 0);
        table.addScore(3, -4);
        table.addScore(4, 30);
        table.addScore(5, 50);
        table.addScore(6, 10);
        table.addScore(7, 20);
        table.addScore(0, 5);
        String[] weights = new String[5];
        String[] fish = new String[5];
        for (int i = 0; i < 5; i++) {
            weights[i] = table.scores[i][1];
            fish[i] = table.scores[i][2];
        }
        assertArrayEquals(new String[] {" 50", " 30", " 30", " 20", " 10"}, weights);
        assertArrayEquals(new String[] {"5", "1", "4", "7", "6"}, fish);
        assertEquals("  7", table.padWeight("7"));
        assertEquals(" 42", table.padWeight("42"));
        assertEquals("123", table.padWeight("123"));
        // padWeight right-aligns to three characters; a longer string keeps only its first three.
        assertEquals("123", table.padWeight("1234"));
    }

    @Test
    public void rollCatchAddsTheWaveBonusAndSetsTheHitsByWeight() {
        // Fish 8 to 11 have these fixed base weights, and each wave style adds a bonus from its
        // own range.
        int[] fixedWeights = {180, 130, 15, 5};
        int[][] bonus = {{1, 2}, {3, 5}, {6, 7}, {8, 10}};
        for (int style = 0; style < 4; style++) {
            canvas.waveStyle = style;
            for (int roll = 0; roll < 300; roll++) {
                canvas.rollCatch();
                int weight = canvas.fishWeight;
                // The window is symmetric: style 2 gives -3 to 3.
                assertEquals(5 - style, canvas.hookWindowMax);
                assertEquals(style - 5, canvas.hookWindowMin);
                // Example: 42 lbs is above 40 and not above 80, so tensionScale is 6.
                assertEquals(weight <= 5 ? 3 : weight <= 20 ? 4 : weight <= 40 ? 5 : weight <= 80 ? 6 : 7, canvas.tensionScale);
                if (canvas.fishIndex >= 8) {
                    // Example: fish 9 on style 1 weighs 130 plus 3 to 5, so 133 to 135.
                    int added = weight - fixedWeights[canvas.fishIndex - 8];
                    assertTrue(added + " on style " + style, added >= bonus[style][0] && added <= bonus[style][1]);
                }
            }
        }
    }

    /** Lowest and highest row of the board's highlight colour on a fresh screen, or {-1, -1}. */
    private static int[] highlightRows(BacteriaMenuBoard board, int focus, int count) {
        Image image = Image.createImage(128, 128);
        // The focus and item count go in as bytes, along with a fixed order of the five items.
        board.paintMenu(image.getGraphics(), (byte) focus, (byte) count, new byte[] {0, 1, 2, 3, 4});
        int[] pixels = new int[128 * 128];
        image.getRGB(pixels, 0, 128, 0, 0, 128, 128);
        int[] rows = {-1, -1};
        for (int i = 0; i < pixels.length; i++) {
            // Alpha is masked off; i / 128 turns a pixel index into its row, keeping the first and
            // the last row matched.
            if ((pixels[i] & 0xffffff) == 0x030ef8) {
                rows[0] = rows[0] < 0 ? i / 128 : rows[0];
                rows[1] = i / 128;
            }
        }
        return rows;
    }

    @Test
    public void menuBoardShowsARingOfThreeOrTwoRows() {
        BacteriaMenuBoard board = new BacteriaMenuBoard(new String[] {"Alpha", "Bravo", "Charlie", "Delta", "Echo"});
        // A hidden board, and a visible board with zero items, paint no highlight.
        assertArrayEquals(new int[] {-1, -1}, highlightRows(board, 0, 5));
        board.setVisible(true);
        assertArrayEquals(new int[] {-1, -1}, highlightRows(board, 0, 0));

        int[] focusRow = highlightRows(board, 0, 5);
        // With five items the focused row lies within rows 60 to 71, and its neighbours wrap:
        // focus 0 has 4 above and 1 below.
        assertTrue(focusRow[0] >= 60 && focusRow[1] < 72);
        assertEquals(4, board.prevIndex);
        assertEquals(1, board.nextIndex);
        highlightRows(board, 4, 5);
        assertEquals(3, board.prevIndex);
        assertEquals(0, board.nextIndex);

        // With two items the focus moves between an upper band, rows 50 to 67, and a lower band,
        // rows 70 to 87.
        int[] upper = highlightRows(board, 0, 2);
        assertTrue(upper[0] >= 50 && upper[1] < 68);
        int[] lower = highlightRows(board, 1, 2);
        assertTrue(lower[0] >= 70 && lower[1] < 88);
    }
}
