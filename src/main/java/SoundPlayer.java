import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays one sound resource at a time; load and prepare return -1 on success and 0 on failure.
 */
public class SoundPlayer {

    public static Player player;

    public static int load(String path, String contentType) {
        try {
            //предыдущий звук освобождает устройство
            if (player != null) {
                player.close();
            }
            player = Manager.createPlayer(SoundPlayer.class.getResourceAsStream(path), contentType);
            return player != null ? -1 : 0;
        } catch (Exception e) {
            //нет звукового устройства
            return 0;
        }
    }

    //loops - сколько раз проиграть
    public static int prepare(int loops) {
        try {
            player.realize();
            player.prefetch();
            // 1 is the default; MicroEmulator's setLoopCount starts the clip at once.
            if (loops != 1) {
                player.setLoopCount(loops);
            }
            return -1;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void start() throws Exception {
        player.start();
    }
}
