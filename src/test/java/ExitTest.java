import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * «Выход» from the game menu, in a JVM of its own: the started game is lost, and the options and
 * statistics are saved in the layout that runGame reads at the next start.
 */
public class ExitTest extends GameHarness {

    @Test
    public void exitCountsTheLossAndSavesOptionsAndStatistics() throws Exception {
        startGame();
        difficulty(0);
        send(SolitaireCanvas.cmdSettings);
        waitFor(() -> dialog("Настройки"), "the settings");
        ((List) GameMidlet.currentDisplayable).setSelectedIndex(0, true);
        choose("OK");
        waitIdle();
        table(0, new int[] {107}, new int[] {208});
        move(1);
        SolitaireCanvas.stat[0] = 777;
        send(SolitaireCanvas.cmdExit);
        waitFor(() -> gameThread.getState() == Thread.State.TERMINATED, "the game to end");

        RecordStore rs = RecordStore.openRecordStore("data", false);
        assertEquals(16, rs.getNumRecords());
        // sound on, animation off, difficulty 0
        assertEquals("100", new String(rs.getRecord(1)));
        assertEquals("777", new String(rs.getRecord(2)));
        assertEquals("1", new String(rs.getRecord(4)));
        assertEquals("1", new String(rs.getRecord(6)));
        assertEquals("0", new String(rs.getRecord(16)));
    }
}
