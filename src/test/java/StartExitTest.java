import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * «Выход» on the difficulty list at the start, in a JVM of its own.
 */
public class StartExitTest extends GameHarness {

    @Test
    public void exitOnTheDifficultyListEndsTheMidletWithoutAGame() {
        startGame();
        choose("Выход");
        waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(GameMidlet.midlet) == null, "the MIDlet to end");
        waitFor(() -> gameThread.getState() == Thread.State.WAITING, "the game thread to stop");
        assertEquals(0, onTable());
    }
}
