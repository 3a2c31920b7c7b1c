import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Image and string helpers for the game.
 */
public class ImageUtil {

    //новая картинка с областью (x, y, w, h) из src
    public static Image crop(Image src, int x, int y, int w, int h) {
        Image result = Image.createImage(w, h);
        result.getGraphics().drawImage(src, -x, -y, Graphics.TOP | Graphics.LEFT);
        return result;
    }

    //то же из экранного буфера
    public static Image cropScreen(int x, int y, int w, int h) {
        return crop(SolitaireCanvas.screen, x, y, w, h);
    }

    //код символа, 0 за концом строки
    public static int charAt(String s, int i) {
        return i < s.length() ? s.charAt(i) : 0;
    }
}
