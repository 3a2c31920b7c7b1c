/*
 * Starts the game once and checks its deals: the name-sorted order makes a_ start the MIDlet and
 * deal Простая before b_ reuses the running game to switch difficulty.
 */
import static org.junit.Assert.assertEquals;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The difficulty list at the start and from the menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest extends GameHarness {

    @Test
    public void a_startDealsTheChosenDifficulty() {
        startGame();
        difficulty(0);
        assertEquals(54, onTable());
        for (int c = 0; c < 10; c++) {
            for (int r = 0; r < SolitaireCanvas.cnts[c]; r++) {
                assertEquals(r == SolitaireCanvas.cnts[c] - 1 ? -1 : 0, SolitaireCanvas.crds[c * 48 + r].vis);
            }
        }
        assertEquals(5, SolitaireCanvas.inbnk);
        assertEquals(500, SolitaireCanvas.pts);
        // Difficulty 0 deals one suit only, counting the cards left in the bank too.
        assertEquals(1, suits());
    }

    @Test
    public void b_difficultyCommandAsksAgainAndDealsTheChoice() {
        // Each pair is a list index and the number of suits its deal must hold.
        int[][] expected = {{1, 2}, {2, 4}};
        for (int[] e : expected) {
            send(SolitaireCanvas.cmdDifficulty);
            waitFor(() -> dialog("Сложность игры"), "the difficulty list");
            difficulty(e[0]);
            assertEquals(e[0], SolitaireCanvas.game);
            assertEquals(e[1], suits());
            assertEquals(54, onTable());
        }
        // Отмена keeps the difficulty and the game
        SolitaireCanvas.pts = 0;
        send(SolitaireCanvas.cmdDifficulty);
        waitFor(() -> dialog("Сложность игры"), "the difficulty list");
        choose("Отмена");
        waitIdle();
        assertEquals(2, SolitaireCanvas.game);
        assertEquals(0, SolitaireCanvas.pts);
    }
}
