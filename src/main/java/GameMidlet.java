import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the phone starts: it creates the canvas and its screen buffer, listens to every
 * command and runs the game on its own thread.
 */
public class GameMidlet extends MIDlet implements CommandListener {

    public static GameMidlet midlet;
    public static Alert alert;
    public static List list;
    public static Form form;
    public static Displayable currentDisplayable;

    //последняя выбранная команда; игровой поток ждет ее в цикле
    public static volatile Command lastCommand;

    protected void startApp() {
        //запуск только один раз, не при возврате из паузы
        if (SolitaireCanvas.canvas != null) {
            return;
        }
        midlet = this;
        SolitaireCanvas.canvas = new SolitaireCanvas();
        SolitaireCanvas.screen = Image.createImage(SolitaireCanvas.canvas.getWidth(), SolitaireCanvas.canvas.getHeight());
        SolitaireCanvas.graphics = SolitaireCanvas.screen.getGraphics();
        SolitaireCanvas.canvas.setCommandListener(this);
        Display.getDisplay(this).setCurrent(SolitaireCanvas.canvas);
        currentDisplayable = SolitaireCanvas.canvas;
        new Thread(SolitaireCanvas.canvas).start();
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    public void commandAction(Command c, Displayable d) {
        synchronized (GameMidlet.class) {
            lastCommand = c;
        }
    }

    //забрать команду и очистить ее одним шагом, чтобы commandAction не вклинился между ними
    public static synchronized Command takeCommand() {
        Command c = lastCommand;
        lastCommand = null;
        return c;
    }
}
