/*
 * Plays one shared game through GameHarness: the class starts the MIDlet once on Простая, and
 * tests that need cards lay out the static table with table, then drive keys and commands and read
 * SolitaireCanvas fields. Cards are written as value + 100 * suit, negative when face-down; row r
 * of column c is crds[c * 48 + r], and vis -1 means face up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of a running game (Простая), in one JVM; each test lays out the table it needs.
 */
public class GameTest extends GameHarness {

    @BeforeClass
    public static void start() {
        startGame();
        difficulty(0);
    }

    @Test
    public void selectionMovesOverNonEmptyColumnsAndUpOnlyOverFaceUpCards() {
        // Column 0 holds a face-down 5 under a face-up 4 and 3, so the selection starts at row 1;
        // RIGHT skips the empty column 1.
        table(0, new int[] {-105, 104, 103}, new int[0], new int[] {109});
        press(RIGHT);
        assertEquals(2, SolitaireCanvas.ax);
        assertEquals(0, SolitaireCanvas.ay);
        // The game-action LEFT key works like the 4 key, and arriving on a column selects its last
        // card, row 2; the second UP below stops at row 1, above the face-down card.
        press(SolitaireCanvas.canvas.getKeyCode(Canvas.LEFT));
        assertEquals(0, SolitaireCanvas.ax);
        assertEquals(2, SolitaireCanvas.ay);
        press(UP);
        press(UP);
        assertEquals(1, SolitaireCanvas.ay);
        press(DOWN);
        assertEquals(2, SolitaireCanvas.ay);
    }

    @Test
    public void moveTakesASameSuitRunOntoACardOneHigher() {
        // The 7-6 of suit 1 goes onto an 8 of suit 2: the run must be one suit, the target only
        // one higher.
        table(0, new int[] {-102, 107, 106}, new int[] {208});
        move(1);
        assertEquals(1, SolitaireCanvas.cnts[0]);
        assertEquals(3, SolitaireCanvas.cnts[1]);
        // The 2 left on column 0 turns face up; a move costs one point and adds one to stp, and
        // ppos -1 means nothing is held.
        assertEquals(-1, SolitaireCanvas.crds[0].vis);
        assertEquals(499, SolitaireCanvas.pts);
        assertEquals(1, SolitaireCanvas.stp);
        assertEquals(-1, SolitaireCanvas.ppos);
    }

    @Test
    public void moveRefusesBrokenRunsAndWrongTargetsCancelsOnItsOwnColumnAndFillsAnEmptyOne() {
        table(0, new int[] {107, 105}, new int[] {109}, new int[0], new int[] {206});
        // 7 and 5 are not consecutive, so FIRE picks nothing up.
        press(FIRE);
        assertEquals(-1, SolitaireCanvas.ppos);

        press(RIGHT);
        press(RIGHT);
        assertEquals(3, SolitaireCanvas.ax);
        // Held cards let the arrow stop on empty columns, so two steps left end on the 9, where
        // the 6 does not fit; one step left later reaches the empty column 2, which takes it.
        move(-2);
        assertEquals(-1, SolitaireCanvas.ppos);
        assertEquals(1, SolitaireCanvas.cnts[3]);

        move(0);
        assertEquals(-1, SolitaireCanvas.ppos);
        assertEquals(0, SolitaireCanvas.stp);

        move(-1);
        assertEquals(0, SolitaireCanvas.cnts[3]);
        assertEquals(1, SolitaireCanvas.cnts[2]);
        assertEquals(1, SolitaireCanvas.stp);
    }

    @Test
    public void finishedSuitGoesToTheFoundationAndTheEighthWins() {
        // A face-down 5 of suit 3 lies under 7 to 1 of suit 1, beside king to 8 of that suit; with
        // seven suits saved, joining them finishes the eighth.
        table(0, run(1, 7, 1, -305), run(1, 13, 8));
        SolitaireCanvas.insvd = 7;
        SolitaireCanvas.stat[0] = 0;
        int wins = SolitaireCanvas.stat[1];
        move(1);
        assertEquals(0, SolitaireCanvas.cnts[1]);
        assertEquals(8, SolitaireCanvas.insvd);
        // 500 minus one for the move plus 100 for the finished suit gives 599.
        assertEquals(599, SolitaireCanvas.pts);
        assertEquals(-1, SolitaireCanvas.crds[0].vis);
        assertEquals(-1, SolitaireCanvas.win);
        assertEquals(wins + 1, SolitaireCanvas.stat[1]);
        assertEquals(599, SolitaireCanvas.stat[0]);
    }

    @Test
    public void dealPutsAFaceUpCardOnEachColumnAndIsRefusedWithAnEmptyColumn() {
        int[][] cols = new int[10][];
        Arrays.fill(cols, new int[] {113});
        // Ten single kings leave no empty column, so the deal is allowed: one face-up card per
        // column, and the bank goes from 5 to 4.
        table(0, cols);
        menu(SolitaireCanvas.cmdDeal);
        assertEquals(20, onTable());
        assertEquals(-1, SolitaireCanvas.crds[9 * 48 + 1].vis);
        assertEquals(4, SolitaireCanvas.inbnk);

        // Emptying column 5 drops two cards, leaving 18; the deal is then refused with an Alert
        // and nothing changes.
        SolitaireCanvas.cnts[5] = 0;
        send(SolitaireCanvas.cmdDeal);
        waitFor(() -> GameMidlet.currentDisplayable instanceof Alert, "the alert");
        waitFor(() -> GameMidlet.currentDisplayable == SolitaireCanvas.canvas && idle(), "the alert to close");
        assertEquals(18, onTable());
        assertEquals(4, SolitaireCanvas.inbnk);
    }

    @Test
    public void hintShowsAMovableRunThenTheNextSuggestion() {
        // Only two moves exist, 9-8 onto the 10 and 5 onto the 6; no queen is on the table for the
        // kings.
        table(0, new int[] {109, 108}, new int[] {205}, new int[] {310}, new int[] {406},
                new int[] {113}, new int[] {113}, new int[] {113}, new int[] {113}, new int[] {113}, new int[] {113});
        press(Canvas.KEY_NUM0);
        // 9-8 of column 0 onto the 10 of column 2; the next search starts after that target
        assertEquals(0, SolitaireCanvas.hc);
        assertEquals(3, SolitaireCanvas.ht);
        press(Canvas.KEY_NUM0);
        // then the 5 of column 1 onto the 6 of column 3
        assertEquals(1, SolitaireCanvas.hc);
        assertEquals(4, SolitaireCanvas.ht);
    }

    @Test
    public void undoTakesBackTheLastMoveForAPoint() {
        table(0, new int[] {-102, 107}, new int[] {208});
        move(1);
        // Undo puts the 7 back at row 1 of column 0 and costs another point, 500 - 1 - 1 = 498,
        // while stp stays 1.
        press(Canvas.KEY_STAR);
        assertEquals(2, SolitaireCanvas.cnts[0]);
        assertEquals(1, SolitaireCanvas.cnts[1]);
        assertEquals(7, SolitaireCanvas.crds[1].v);
        assertEquals(498, SolitaireCanvas.pts);
        assertEquals(1, SolitaireCanvas.stp);
    }

    @Test
    public void undoLogKeepsTheLastTwentyMoves() {
        table(0, new int[] {107}, new int[] {208});
        Move[] old = SolitaireCanvas.moves.clone();
        // lmove 19 means the twenty-entry log is full: the next move shifts each entry down one,
        // drops the oldest and writes the new one at 19.
        SolitaireCanvas.lmove = 19;
        move(1);
        assertEquals(19, SolitaireCanvas.lmove);
        assertEquals(old[1], SolitaireCanvas.moves[0]);
        assertEquals(old[19], SolitaireCanvas.moves[18]);
        assertEquals(1, SolitaireCanvas.moves[19].x2);
        assertEquals(1, SolitaireCanvas.moves[19].y2);
    }

    @Test
    public void nothingToUndoAfterAFinishedSuitOrADeal() {
        table(0, run(1, 7, 1, -305), run(1, 13, 8), new int[] {109});
        move(1);
        assertEquals(599, SolitaireCanvas.pts);
        // After a finished suit undo changes nothing: still 599 points and one card in column 0.
        press(Canvas.KEY_STAR);
        assertEquals(599, SolitaireCanvas.pts);
        assertEquals(1, SolitaireCanvas.cnts[0]);
        press(LEFT);
        assertEquals(0, SolitaireCanvas.ax);

        int[][] cols = new int[10][];
        Arrays.fill(cols, new int[] {101});
        cols[0] = new int[] {-102, 107};
        cols[1] = new int[] {208};
        // Aces on the other columns leave none empty, so the deal below is allowed; afterwards
        // undo leaves column 1 at 8, 7 and the dealt card, and points at 499.
        table(0, cols);
        move(1);
        menu(SolitaireCanvas.cmdDeal);
        press(Canvas.KEY_STAR);
        assertEquals(3, SolitaireCanvas.cnts[1]);
        assertEquals(499, SolitaireCanvas.pts);
    }

    @Test
    public void selectionLeavesARemovedSuit() {
        // a card stays under the suit: the selection goes to it
        table(0, run(1, 7, 1), run(1, 13, 8, 109));
        move(1);
        assertEquals(1, SolitaireCanvas.ax);
        assertEquals(0, SolitaireCanvas.ay);

        // the column empties: the next non-empty column to the right
        table(0, run(1, 7, 1), run(1, 13, 8), new int[0], new int[] {104});
        // Column 1 empties and the empty column 2 is passed, so the selection reaches column 3.
        move(1);
        assertEquals(3, SolitaireCanvas.ax);

        // none to the right: the nearest non-empty one to the left
        int[][] cols = new int[10][];
        Arrays.fill(cols, new int[0]);
        cols[1] = new int[] {104};
        cols[8] = run(1, 7, 1);
        cols[9] = run(1, 13, 8);
        // Columns 8 and 9 both empty and 2 to 7 are empty already, so the selection goes left to
        // the 4 in column 1.
        table(8, cols);
        move(1);
        assertEquals(1, SolitaireCanvas.ax);
        assertEquals(0, SolitaireCanvas.ay);
    }

    @Test
    public void showCardWhileHashIsHeldThenPlayGoesOn() throws Exception {
        table(0, new int[] {107}, new int[] {208});
        SolitaireCanvas.canvas.keyPressed(Canvas.KEY_POUND);
        waitFor(() -> SolitaireCanvas.keyCode == 0, "the key to be read");
        Thread.sleep(300); // held: the game waits for the release
        SolitaireCanvas.canvas.keyReleased(Canvas.KEY_POUND);
        waitIdle();
        // Column 1 is reached only if the game reads keys again after the release.
        press(RIGHT);
        assertEquals(1, SolitaireCanvas.ax);
    }

    @Test
    public void newGameDealsAndCountsAStartedGameAsALoss() {
        table(0, new int[] {107}, new int[] {208});
        move(1);
        int losses = SolitaireCanvas.stat[2];
        // The move set stp to 1, so the game counts as started and the new game records a loss in
        // stat[2].
        menu(SolitaireCanvas.cmdNewGame);
        assertEquals(54, onTable());
        assertEquals(500, SolitaireCanvas.pts);
        assertEquals(0, SolitaireCanvas.stp);
        assertEquals(losses + 1, SolitaireCanvas.stat[2]);
        assertEquals(0, SolitaireCanvas.nowwn[0]);
    }

    @Test
    public void streaksGrowWithTheSameResultAndRestartOnTheOther() {
        SolitaireCanvas.nowst[0] = 0;
        SolitaireCanvas.stat[3] = 0;
        SolitaireCanvas.stat[4] = 0;
        // Each row is the expected nowst[0] and nowwn[0]: -1 marks a win, 0 a loss, so the games
        // go win, win, loss, loss, win.
        int[][] expected = {{1, -1}, {2, -1}, {1, 0}, {2, 0}, {1, -1}};
        for (int i = 0; i < expected.length; i++) {
            if (expected[i][1] != 0) {
                table(0, run(1, 7, 1), run(1, 13, 8));
                SolitaireCanvas.insvd = 7;
                move(1);
            } else {
                table(0, new int[] {107});
                SolitaireCanvas.stp = 1;
                menu(SolitaireCanvas.cmdNewGame);
            }
            assertEquals(expected[i][0], SolitaireCanvas.nowst[0]);
            assertEquals(expected[i][1], SolitaireCanvas.nowwn[0]);
        }
        // the longest series of wins and of losses
        assertEquals(2, SolitaireCanvas.stat[3]);
        assertEquals(2, SolitaireCanvas.stat[4]);
    }

    @Test
    public void columnSpacingShrinksAsAColumnGrows() throws Exception {
        int[] col = new int[20];
        Arrays.fill(col, 101);
        col[0] = -101;
        col[1] = -101;
        table(0, col);
        // Two face-down cards add 2 each and the 17 face-up cards before row 19 add 5 each: 4 + 4
        // + 85 = 93; with 15 or 14 cards the gap widens to 7 or 8.
        assertEquals(4 + 2 * 2 + 17 * 5, SolitaireCanvas.getcrdofs(0, 19));
        SolitaireCanvas.cnts[0] = 15;
        assertEquals(4 + 2 * 2 + 12 * 7, SolitaireCanvas.getcrdofs(0, 14));
        SolitaireCanvas.cnts[0] = 14;
        assertEquals(4 + 2 * 2 + 11 * 8, SolitaireCanvas.getcrdofs(0, 13));
        SolitaireCanvas.cnts[0] = 0;
        assertEquals(4, SolitaireCanvas.getcrdofs(0, -1));
    }

    @Test
    public void statisticsTurnPagesAndResetOnlyOnYes() {
        table(0, new int[] {107});
        for (int i = 0; i < 15; i++) {
            SolitaireCanvas.stat[i] = i + 1;
        }
        send(SolitaireCanvas.cmdStatistics);
        // screen()[0] == -1 is an opaque white top-left pixel, taken as the page being drawn;
        // RIGHT then shows another frame and LEFT the first again.
        waitFor(() -> command(SolitaireCanvas.canvas, "Сброс") != null && screen()[0] == -1, "the statistics");
        int[] first = stableScreen(null, true);
        key(SolitaireCanvas.canvas.getKeyCode(Canvas.RIGHT));
        stableScreen(first, false);
        key(SolitaireCanvas.canvas.getKeyCode(Canvas.LEFT));
        stableScreen(first, true);

        // Нет keeps every value; Да sets all 15 to zero.
        choose("Сброс");
        waitFor(() -> command(GameMidlet.currentDisplayable, "Нет") != null, "the confirmation");
        choose("Нет");
        waitFor(() -> GameMidlet.currentDisplayable == SolitaireCanvas.canvas, "the statistics");
        assertEquals(15, SolitaireCanvas.stat[14]);
        choose("Сброс");
        waitFor(() -> command(GameMidlet.currentDisplayable, "Нет") != null, "the confirmation");
        choose("Да");
        waitFor(() -> GameMidlet.currentDisplayable == SolitaireCanvas.canvas, "the statistics");
        assertArrayEquals(new int[15], SolitaireCanvas.stat);
        // no games: the win share is a dash and the page is drawn anew
        stableScreen(first, false);
        choose("OK");
        waitIdle();
        assertNotNull(command(SolitaireCanvas.canvas, "Сдать"));
    }

    @Test
    public void settingsStoreTheTickedItemsOnOkAndCancelKeepsThem() {
        SolitaireCanvas.snd = 0;
        SolitaireCanvas.anim = 0;
        send(SolitaireCanvas.cmdSettings);
        waitFor(() -> dialog("Настройки"), "the settings");
        ((List) GameMidlet.currentDisplayable).setSelectedIndex(0, true);
        ((List) GameMidlet.currentDisplayable).setSelectedIndex(1, true);
        choose("OK");
        waitIdle();
        assertEquals(-1, SolitaireCanvas.snd);
        assertEquals(-1, SolitaireCanvas.anim);

        send(SolitaireCanvas.cmdSettings);
        waitFor(() -> dialog("Настройки"), "the settings");
        choose("Отмена");
        waitIdle();
        assertEquals(-1, SolitaireCanvas.snd);
        assertEquals(-1, SolitaireCanvas.anim);
        // Sound is set back to off for the later tests in this JVM.
        SolitaireCanvas.snd = 0;
    }

    @Test
    public void helpPagesAndAboutReturnToTheGameOnOk() {
        // Help and the logo are drawn on the canvas with an OK command; pressing it brings back
        // the game's Сдать.
        send(SolitaireCanvas.cmdHelp);
        waitFor(() -> command(SolitaireCanvas.canvas, "OK") != null && screen()[0] == -1, "the help");
        int[] rules = stableScreen(null, true);
        key(SolitaireCanvas.canvas.getKeyCode(Canvas.RIGHT));
        stableScreen(rules, false);
        choose("OK");
        waitIdle();
        assertNotNull(command(SolitaireCanvas.canvas, "Сдать"));

        send(SolitaireCanvas.cmdAbout);
        waitFor(() -> command(SolitaireCanvas.canvas, "OK") != null, "the logo");
        choose("OK");
        waitIdle();
        assertNotNull(command(SolitaireCanvas.canvas, "Сдать"));
        assertNull(command(SolitaireCanvas.canvas, "OK"));
    }
}
