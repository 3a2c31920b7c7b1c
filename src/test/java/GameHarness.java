import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * Runs the real GameMidlet in MicroEmulator's headless runner and plays it as a player does:
 * keys go to the canvas, commands to the MIDlet's listener, and waiting polls the game's state.
 */
public class GameHarness {

    static Thread gameThread;

    //старт игры; ждет список «Сложность игры»
    static void startGame() {
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMidlet"});
        waitFor(() -> dialog("Сложность игры"), "difficulty list");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals("SolitaireCanvas") && e.getMethodName().equals("run")) {
                    gameThread = t;
                }
            }
        }
    }

    static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what + (gameThread == null ? "" : "; game thread "
                        + gameThread.getState() + " " + Arrays.toString(gameThread.getStackTrace())));
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    //диалог готов, когда добавлены обе его команды (после пунктов списка)
    static boolean dialog(String title) {
        Displayable d = GameMidlet.currentDisplayable;
        return d != null && title.equals(d.getTitle()) && commands(d).size() == 2;
    }

    //игровой поток спит в конце прохода главного цикла
    static boolean idle() {
        StackTraceElement[] s = gameThread.getStackTrace();
        return gameThread.getState() == Thread.State.TIMED_WAITING && s.length > 1
                && s[1].getMethodName().equals("runGame");
    }

    static void waitIdle() {
        waitFor(GameHarness::idle, "the main loop");
    }

    //команды экрана; пусто, пока игровой поток их меняет
    static Vector<?> commands(Displayable d) {
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            return (Vector<?>) m.invoke(d);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return new Vector<Object>();
        }
    }

    static Command command(Displayable d, String label) {
        for (Object o : commands(d)) {
            if (((Command) o).getLabel().equals(label)) {
                return (Command) o;
            }
        }
        return null;
    }

    //команда с экрана, который сейчас показан
    static void choose(String label) {
        Command c = command(GameMidlet.currentDisplayable, label);
        assertTrue("no command " + label + " on " + GameMidlet.currentDisplayable, c != null);
        send(c);
    }

    static void send(Command c) {
        GameMidlet.midlet.commandAction(c, GameMidlet.currentDisplayable);
        waitFor(() -> GameMidlet.lastCommand == null, "the command to be taken");
    }

    //команда меню игры, затем ждем возврата в главный цикл
    static void menu(Command c) {
        send(c);
        waitIdle();
    }

    static void difficulty(int index) {
        ((List) GameMidlet.currentDisplayable).setSelectedIndex(index, true);
        choose("OK");
        waitFor(() -> GameMidlet.currentDisplayable == SolitaireCanvas.canvas && idle(), "a new deal");
    }

    //нажатие, которое прочел игровой поток
    static void key(int key) {
        SolitaireCanvas.canvas.keyPressed(key);
        SolitaireCanvas.canvas.keyReleased(key);
        waitFor(() -> SolitaireCanvas.keyCode == 0, "the key to be read");
    }

    static void press(int key) {
        key(key);
        waitIdle();
    }

    //взять выбранные карты, сдвинуть стрелку на steps стопок и положить
    static void move(int steps) {
        press(FIRE);
        for (int i = 0; i < Math.abs(steps); i++) {
            press(steps > 0 ? RIGHT : LEFT);
        }
        press(FIRE);
    }

    static int onTable() {
        int n = 0;
        for (int c = 0; c < 10; c++) {
            n += SolitaireCanvas.cnts[c];
        }
        return n;
    }

    //масти, которые есть на столе и в банке
    static int suits() {
        int mask = 0;
        for (int c = 0; c < 10; c++) {
            for (int r = 0; r < SolitaireCanvas.cnts[c]; r++) {
                mask |= 1 << SolitaireCanvas.crds[c * 48 + r].s;
            }
        }
        for (int i = 0; i < SolitaireCanvas.inbnk * 10; i++) {
            mask |= 1 << SolitaireCanvas.bank[i].s;
        }
        return Integer.bitCount(mask);
    }

    /**
     * Empties the table and lays out the given columns; a card is value + 100 * suit, negative
     * when face-down. The selection goes to the first face-up card of column sel.
     */
    static void table(int sel, int[]... cols) {
        waitIdle(); // after a win the game draws on every pass
        SolitaireCanvas.win = 0;
        SolitaireCanvas.insvd = 0;
        SolitaireCanvas.inbnk = 5;
        SolitaireCanvas.pts = 500;
        SolitaireCanvas.stp = 0;
        SolitaireCanvas.lmove = -1;
        SolitaireCanvas.ppos = -1;
        SolitaireCanvas.hc = 0;
        SolitaireCanvas.ht = 0;
        for (int c = 0; c < 10; c++) {
            int[] col = c < cols.length ? cols[c] : new int[0];
            SolitaireCanvas.cnts[c] = col.length;
            for (int r = 0; r < col.length; r++) {
                Card card = new Card();
                card.vis = col[r] > 0 ? -1 : 0;
                card.v = Math.abs(col[r]) % 100;
                card.s = Math.abs(col[r]) / 100;
                SolitaireCanvas.crds[c * 48 + r] = card;
            }
        }
        SolitaireCanvas.ax = sel;
        SolitaireCanvas.ay = 0;
        while (SolitaireCanvas.crds[sel * 48 + SolitaireCanvas.ay].vis == 0) {
            SolitaireCanvas.ay++;
        }
    }

    //столбец из карт масти suit от from вниз до to
    static int[] run(int suit, int from, int to, int... below) {
        int[] col = new int[below.length + from - to + 1];
        System.arraycopy(below, 0, col, 0, below.length);
        for (int v = from; v >= to; v--) {
            col[below.length + from - v] = suit * 100 + v;
        }
        return col;
    }

    static int[] screen() {
        int[] rgb = new int[176 * 176];
        SolitaireCanvas.screen.getRGB(rgb, 0, 176, 0, 0, 176, 176);
        return rgb;
    }

    //кадр, который не меняется 50 мс (игровой поток не рисует его сейчас)
    static int[] stableScreen(int[] other, boolean same) {
        int[][] shot = new int[1][];
        waitFor(() -> {
            int[] a = screen();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shot[0] = a;
            return Arrays.equals(a, screen()) && (other == null || Arrays.equals(a, other) == same);
        }, "the screen");
        return shot[0];
    }

    static final int LEFT = Canvas.KEY_NUM4, RIGHT = Canvas.KEY_NUM6, UP = Canvas.KEY_NUM2,
            DOWN = Canvas.KEY_NUM8, FIRE = Canvas.KEY_NUM5;
}
