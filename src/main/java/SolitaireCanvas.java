/*
 * Runs a Spider solitaire game on a 176x176 MIDP canvas. The game loop in run() deals 104 cards
 * into ten columns and a six-row bank, then reads menu commands and key state every 200 ms. It
 * moves ordered runs between columns, removes completed king-to-ace suits, and keeps the score and
 * win/loss statistics in a record store. All state sits in static fields shared by the static
 * methods, with -1 for true and 0 for false, and drawing goes through graphics before repaint
 * shows the screen buffer. runGame must run first: it allocates every array, loads images, options
 * and statistics, asks for a difficulty and loops until the exit command. Dialogs block on
 * GameMidlet.takeCommand and then make the canvas current again.
 */
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * paint only copies the screen image. The static methods share one board through static fields and
 * reach the display through the canvas field, so the instance methods just hand key codes to the
 * loop.
 */
public class SolitaireCanvas extends Canvas
        implements Runnable {

    /*---------Declaring variables------------------*/

    public static SolitaireCanvas canvas;
    /**
     * Shared Graphics that every draw routine uses. After drawing, the routines call repaint and
     * serviceRepaints so that paint shows the screen image at once.
     */
    public static Graphics graphics;

    //экранный буфер, который выводится в paint
    public static Image screen;
    //копия экрана для восстановления фона при анимации
    public static Image img;

    //цвета надписи о победе: предыдущий и следующий
    public static int r1, r2;
    public static int g1, g2;
    public static int b1, b2;
    /**
     * Blend weight between the previous colour (r1, g1, b1) and the next one (r2, g2, b2). drawall
     * steps it 0, 5, 10, 15; at 15 it picks a new next colour.
     */
    public static int gr;

    /**
     * Animation switch, -1 on and 0 off. When on, dealt and collected cards fly in six frames. It
     * is saved as the second option character.
     */
    public static int anim;
    /**
     * Sound switch, -1 or 0; playsound does nothing while it is 0. It is saved as the first option
     * character, '1' or '0'.
     */
    public static int snd;

    //сложность игры (0/1/2)
    public static int game;

    /**
     * -1 once all eight suits are collected, 0 otherwise. While it is -1, keys, the hint and undo
     * are ignored, and drawall animates the win message.
     */
    public static int win;

    //массив для хранения текущей серии побед/поражений (нужен для хранения статистики)
    public static int[] nowst;
    //текущая серия - победы (-1) или поражения (0)
    public static int[] nowwn;

    //можно ли сделать ход
    public static int ok;

    //стопка, с которой продолжается поиск подсказки
    public static int hc;
    //стопка, куда подсказка предлагает переложить карты
    public static int ht;

    //время загрузки в миллисекундах
    public static int time;

    //опции в виде строки: звук (0/1), анимация (0/1), сложность (0/1/2)
    public static String opt;
    /**
     * Score. It starts at 500, loses one per move and per undo, and gains 100 per collected suit.
     * On a win it becomes the record if it is higher.
     */
    public static int pts;
    /**
     * Number of moves made in this game. A value above 0 marks an unfinished game as started, so a
     * new game or exit counts it as a loss.
     */
    public static int stp;

    //выбранная стопка
    public static int ax;
    //выбранная карта в стопке
    public static int ay;

    //индекс последнего хода в журнале
    public static int lmove;

    public static int orx, ory;
    public static int dx;

    //результат добавления записи
    public static int m;

    /**
     * Only element 0 is used, as the index of the allocation loops in runGame.
     */
    public static int[] loopCounter;

    /**
     * The menu commands start as blank placeholders and are replaced by labelled ones after the
     * first game starts. The main loop tells them apart by reference, not by label.
     */
    public static Command cmdDeal;
    public static Command cmdSettings;
    public static Command cmdExit;
    public static Command cmdAbout;
    public static Command cmdNewGame;
    public static Command cmdDifficulty;
    public static Command cmdStatistics;
    public static Command cmdHelp;
    /**
     * Last command taken by the main loop; the loop ends when it is cmdExit.
     */
    public static Command curcmd;

    //карты в банке
    public static Card[] bank;
    //количество раздач осталось
    public static int inbnk;

    //все карты в десяти стопках
    public static Card[] crds; //карты на столе - каждая стопка начинается с индекс*48

    //размеры стопок (их 10)
    public static int[] cnts;

    //какие карты колоды еще не розданы (-1 - не роздана)
    public static int[] dck;
    //журнал ходов для отмены
    public static Move[] moves;

    //собранные стопки
    public static Card[] svd;

    //количество собранных стопок
    public static int insvd;

    //стопка, из которой взяты карты (-1 - ничего не взято)
    public static int ppos;

    /**
     * nx holds the column being scanned when the selection moves left or right to the nearest
     * column with cards.
     */
    public static int nx, b;
    /**
     * k is a static scratch index used by runGame and the main loop for record, stat and card
     * positions.
     */
    public static int k;

    /**
     * The logo is shown as the loading splash and again on the about screen.
     */
    public static Image logo;
    /**
     * Pointer image drawn under the column that will receive picked-up cards. drawptr erases it by
     * copying a 5x5 patch back from img.
     */
    public static Image ptr;

    /**
     * reds and blacks are indexed by card value - 1, and suits by suit - 1. drawcard picks blacks
     * for suits 1 and 3.
     */
    public static Image[] reds, blacks, suits;
    //массив для хранения картинок лицевой стороны, рубашки, пустой ячейки, выделения и подсказки
    public static Image[] states;

    /**
     * Record store. Record 1 holds the option string and records 2 to 16 hold the fifteen
     * statistics. It is opened at start and closed at exit.
     */
    public static RecordStore rs;

    //статистика игр, состоящая из 15 элементов, каждый символизирует определенную категорию:
    //простая игра (рекорд/всего выигрышей/всего проигрышей/ряд побед/ряд поражений)
    //средняя игра (рекорд/всего выигрышей/всего проигрышей/ряд побед/ряд поражений)
    //сложная игра (рекорд/всего выигрышей/всего проигрышей/ряд побед/ряд поражений)
    public static int[] stat;

    /*---------Funtions declaration------------------*/

    public void paint(Graphics g) {
        // Only the ready-made buffer is copied here, so all drawing is done elsewhere into the
        // shared graphics before repaint is requested.
        g.drawImage(screen, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Any exception from the game ends run silently; nearly every routine here declares throws
     * Exception.
     */
    public void run() {
        try {
            runGame();
        } catch (Exception e) {
        }
    }

    //нажатие на клавишу
    public void keyPressed(int keyCode) {
        // keyCode is consumed by the game loop, which clears it after reading, so it gives one
        // action per press. heldKey stays set until release and drives repeated navigation and the
        // # view.
        SolitaireCanvas.keyCode = keyCode;
        SolitaireCanvas.heldKey = keyCode;
    }

    //отпускание ее же
    public void keyReleased(int keyCode) {
        // Clears the held key on any release; the # view busy-waits for this.
        heldKey = 0;
    }

    /**
     * Volatile because key callbacks write these fields while the game loop reads and clears them.
     */
    public static volatile int keyCode, heldKey;
    /**
     * key1 is the held key and key2 the fresh press for the current main-loop pass.
     */
    public static int key1, key2;

    public static Random rng;

    //проигрывание звуков
    public static void playsound(String path) throws Exception {
        // Each step runs only when the previous SoundPlayer call returned nonzero, so a failed
        // load skips prepare and start.
        int result;
        if (snd != 0) {
            result = SoundPlayer.load(path, "audio/x-wav");
            if (result != 0) {
                result = SoundPlayer.prepare(1);
            }
            if (result != 0) {
                SoundPlayer.start();
            }
        }
    }

    //запрос подтверждения: -1 - да, 0 - нет
    public static int confirm(String topic, String text) throws Exception {
        int result;
        Command cm01, cm02, cm03;

        // These placeholders are replaced below. The answer depends on which command object comes
        // back, so only cm01, the Да command, counts as yes.
        cm01 = new Command("", Command.SCREEN, 1);
        cm02 = new Command("", Command.SCREEN, 1);
        cm03 = new Command("", Command.SCREEN, 1);

        // The alert takes the midlet as listener, so its commands reach GameMidlet.takeCommand,
        // which the loop below polls.
        GameMidlet.alert = new Alert(topic, text, Image.createImage("/white.png"), AlertType.CONFIRMATION);
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.alert);
        GameMidlet.currentDisplayable = GameMidlet.alert;
        GameMidlet.alert.setCommandListener(GameMidlet.midlet);

        cm01 = new Command("Да", Command.SCREEN, 1);
        cm02 = new Command("Нет", Command.SCREEN, 1);

        GameMidlet.currentDisplayable.addCommand(cm01);
        GameMidlet.currentDisplayable.addCommand(cm02);

        //ждем выбора
        do {
            // Any non-null command ends the wait. Anything other than cm01 yields 0.
            cm03 = GameMidlet.takeCommand();
        } while ((cm03 == null ? 0 : -1) == 0);

        result = (cm03 == cm01 ? -1 : 0);

        // The canvas becomes current again before returning, so callers can keep drawing to it.
        Display.getDisplay(GameMidlet.midlet).setCurrent(SolitaireCanvas.canvas);
        GameMidlet.currentDisplayable = SolitaireCanvas.canvas;
        return result;
    }

    //создание карты по переданным параметрам, возвращение ее копии
    public static Card mkc(int visibility, int value, int suit, int x, int y) throws Exception {
        Card newCard, card;
        Card result;
        newCard = null;
        card = new Card();
        // Visibility follows the file's flag convention: startnewgame passes 0 for face down, and
        // give sets -1 for face up.
        card.vis = visibility;
        card.v = value;
        card.s = suit;
        card.x = x;
        card.y = y;
        newCard = card;
        // The caller receives a Copy made from card, not card itself.
        result = new Card().Copy(newCard);
        return result;
    }

    //ордината карты row в стопке col: открытые карты идут с шагом step, закрытые - с шагом 2
    public static int getcrdofs(int col, int row) throws Exception {
        int result;
        int step;
        int w;
        int c;

        // Cards start 4 px below the top edge, and each card above row adds its own step.
        result = 4;

        step = 0;
        // Spacing reads the current count of the column. Callers such as give therefore raise
        // cnts[col] before asking for the new card's offset.
        if ((cnts[col] <= 0 ? 0 : -1) != 0) {
            // Face-up spacing shrinks as the column grows so that long columns still fit above the
            // score: 117 / count, at most 8. Example: 20 cards give 5, while 10 cards give 11,
            // which is clamped to 8.
            step = 117 / cnts[col];
        } else {
            step = 8;
        }
        if ((step <= 8 ? 0 : -1) != 0) {
            step = 8;
        }

        // Only rows before row count, so row 0 is always at 4. Example with 20 cards: after two
        // face-down cards, row 2 is at 4 + 2 + 2 = 8, and if row 2 is face up, row 3 is at 8 + 5 =
        // 13.
        for (c = 0; (c <= (row - 1)); c++) {
            if (crds[col * 48 + c].vis != 0) {
                w = step;
                result = result + w;
            } else {

                //если карта лицом вниз...

                w = 2;
                result = result + w;
            }

        }

        return result;
    }

    /*
    Рисование карты c.
    Если x (y) равен -1, координата берется из стопки col (строки row),
    а если и col (row) равен -1 - из самой карты.
    */
    public static void drawcard(Card c, int col, int row, int x, int y) throws Exception {
        int xc;
        int yc;
        xc = 0;
        yc = 0;
        // x == -1 selects the column position 17 * col + 4, which puts column 0 at 4 and column 9
        // at 157. When col is also -1, the card's own x is used, as for bank and foundation cards.
        if ((x != -1 ? 0 : -1) != 0) {
            if ((col != -1 ? 0 : -1) != 0) {
                xc = c.x;
            } else {
                xc = 17 * col + 4;
            }
        } else {
            xc = x;
        }

        // The y choice works the same way: row == -1 takes the card's own y, otherwise the column
        // offset from getcrdofs.
        if ((y != -1 ? 0 : -1) != 0) {
            if ((row != -1 ? 0 : -1) != 0) {
                yc = c.y;
            } else {
                yc = getcrdofs(col, row);
            }
        } else {
            yc = y;
        }

        //если нужно нарисовать карту лицевой стороной

        if (c.vis != 0) {

            //отрисовка бланка, достоинства нужного цвета и картинки масти

            graphics.drawImage(states[1 - 1], xc, yc, Graphics.TOP | Graphics.LEFT);

            // Suits 1 and 3 take the black value images and 2 and 4 the red ones. Both sets are
            // indexed by value - 1.
            if (((c.s != 1 ? 0 : -1) | (c.s != 3 ? 0 : -1)) != 0) {
                graphics.drawImage(blacks[c.v - 1], xc + 3, yc + 3, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.drawImage(reds[c.v - 1], xc + 3, yc + 3, Graphics.TOP | Graphics.LEFT);
            }

            // The suit symbol sits below the value image, inside the blank drawn first.
            graphics.drawImage(suits[c.s - 1], xc + 6, yc + 13, Graphics.TOP | Graphics.LEFT);
        } else {

            //отрисовка рубашки
            graphics.drawImage(states[2 - 1], xc, yc, Graphics.TOP | Graphics.LEFT);
        }
    }

    /*
    Подсветка карты при подсказке (highlight != 0) или ее стирание (highlight == 0).
    */
    public static void drawhlp(int col, int row, int highlight) throws Exception {
        Image colImg;
        int c;
        c = 0;
        colImg = Image.createImage(1, 1);
        // Nothing is drawn unless the card in that slot is face up.
        if (crds[col * 48 + row].vis != 0) {
            if (highlight != 0) {
                graphics.drawImage(states[5 - 1], col * 17 + 4, getcrdofs(col, row), Graphics.TOP | Graphics.LEFT);
            } else {
                // An empty column is erased by copying its 15x23 cell back from img, the snapshot
                // drawall takes before any overlay.
                if ((cnts[col] != 0 ? 0 : -1) != 0) {

                    //пустая стопка - восстанавливаем фон из буфера
                    colImg = ImageUtil.crop(img, 17 * col + 4, 4, 15, 23);
                    graphics.drawImage(colImg, 17 * col + 4, 4, Graphics.TOP | Graphics.LEFT);
                } else {
                    // The marked card and every card below it are redrawn top to bottom, so the
                    // lower cards overlap it again as before.
                    for (c = row; (c <= (cnts[col] - 1)); c++) {
                        drawcard(crds[col * 48 + c], col, c, -1, -1);
                    }
                }
            }
        }
    }

    /*
    Рисование (draw != 0) или стирание (draw == 0) рамки выделения на выбранной карте.
    */
    public static void drawsel(int draw) throws Exception {
        int c;
        c = 0;

        // Acts only when column ax has cards and card ay there is face up. vis is -1 or 0, so
        // ANDing it with -1 keeps its value.
        if (((cnts[ax] <= 0 ? 0 : -1) & crds[ax * 48 + ay].vis) != 0) {
            if (draw != 0) {
                graphics.drawImage(states[4 - 1], ax * 17 + 4, getcrdofs(ax, ay), Graphics.TOP | Graphics.LEFT);
            } else {
                // Erasing redraws the selected card and all cards below it, which covers the
                // frame.
                for (c = ay; (c <= (cnts[ax] - 1)); c++) {
                    drawcard(crds[ax * 48 + c], ax, c, -1, -1);
                }
            }
        }
    }

    /*
    Рисование (draw != 0) или стирание (draw == 0) стрелки под стопкой ppos.
    */
    public static void drawptr(int draw) throws Exception {
        Image colImg;
        colImg = Image.createImage(1, 1);
        // Acts only while cards are picked up (ppos >= 0).
        if ((ppos <= -1 ? 0 : -1) != 0) {
            if (draw != 0) {
                // The pointer sits 26 px below the top of the column's last card, at x 17 * ppos +
                // 9. For an empty column getcrdofs(ppos, -1) returns 4, so y is 30.
                graphics.drawImage(ptr, 17 * ppos + 9, getcrdofs(ppos, cnts[ppos] - 1) + 26, Graphics.TOP | Graphics.LEFT);
            } else {
                // Erasing restores the same 5x5 patch from img. drawall snapshots img before it
                // draws the pointer, which is what makes this work.
                colImg = ImageUtil.crop(img, 17 * ppos + 9, getcrdofs(ppos, cnts[ppos] - 1) + 26, 5, 5);
                graphics.drawImage(colImg, 17 * ppos + 9, getcrdofs(ppos, cnts[ppos] - 1) + 26, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /*
    Перерисовка всего игрового поля.
    */
    public static void drawall() throws Exception {
        int c1, c2;
        String msg;
        c1 = 0;
        c2 = 0;
        msg = new String();

        graphics.setColor(0x00, 0x80, 0x00);

        //заливка всего поля зеленым цветом (0x008000)
        graphics.fillRect(0, 0, 176, 176);

        //рисование банка
        for (c2 = 0; (c2 <= (inbnk - 1)); c2++) {
            // One card is drawn per remaining deal: the last card of each bank row, at its own x
            // of 158 - row * 3 and y 150. The stack shrinks from the left as inbnk drops.
            drawcard(bank[c2 * 10 + 9], -1, -1, -1, -1);
        }

        //стопки на столе
        for (c2 = 0; (c2 <= 9); c2++) {
            // An empty column shows the empty-cell image at the top of the column.
            if ((cnts[c2] != 0 ? 0 : -1) != 0) {

                //пустая ячейка
                graphics.drawImage(states[3 - 1], 17 * c2 + 4, 4, Graphics.TOP | Graphics.LEFT);
            } else {
                for (c1 = 0; (c1 <= (cnts[c2] - 1)); c1++) {
                    drawcard(crds[c2 * 48 + c1], c2, c1, -1, -1);
                }
            }
        }

        //собранные стопки
        for (c2 = 0; (c2 <= (insvd - 1)); c2++) {
            // Slot 12 of each collected suit holds the card shown, drawn at its stored x of 3 +
            // index * 3 and y 150.
            drawcard(svd[c2 * 13 + 12], -1, -1, -1, -1);
        }

        graphics.setColor(0xFF, 0xFF, 0xFF);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

        /*текущий счет и количество ходов*/
        graphics.drawString("Счет:", 88 - graphics.getFont().stringWidth("Счет:"), 148, Graphics.TOP | Graphics.LEFT);
        graphics.drawString("Ходов:", 88 - graphics.getFont().stringWidth("Ходов:"), 160, Graphics.TOP | Graphics.LEFT);

        graphics.drawString(String.valueOf(' ') + pts, 88, 148, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(String.valueOf(' ') + stp, 88, 160, Graphics.TOP | Graphics.LEFT);

        /*надпись о победе с плавно меняющимся цветом*/
        if (win != 0) {
            // While gr < 15 the blend advances by 5. At 15 it resets to 0, the old target becomes
            // the start colour, and a new target is drawn with each channel in 8..15. Each colour
            // change therefore takes four frames, one per main-loop pass.
            if ((gr >= 15 ? 0 : -1) != 0) {
                gr = gr + 5;
            } else {
                gr = 0;
                r1 = r2;
                g1 = g2;
                b1 = b2;
                r2 = 8 + (rng.nextInt() & 0x7FFFFFFF) % 8;
                g2 = 8 + (rng.nextInt() & 0x7FFFFFFF) % 8;
                b2 = 8 + (rng.nextInt() & 0x7FFFFFFF) % 8;
            }

            // Each channel is start * (15 - gr) + target * gr. The weights sum to 15, so values
            // stay in 120..225. Example: r1 8, r2 15 and gr 5 give 80 + 75 = 155.
            graphics.setColor(r1 * (15 - gr) + r2 * gr, g1 * (15 - gr) + g2 * gr, b1 * (15 - gr) + b2 * gr);

            graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));

            msg = new String("Вы выиграли!");
            // The message is centred on the screen image in the large font.
            graphics.drawString(msg, (screen.getWidth() - graphics.getFont().stringWidth(msg)) / 2, (screen.getHeight() - graphics.getFont().getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }

        //запоминаем поле без выделения и стрелки
        img = ImageUtil.cropScreen(0, 0, 176, 176);

        // ~win != 0 means the game is not won, since win is 0 or -1. Drawing the selection and
        // pointer after the snapshot keeps img free of them; drawptr, drawhlp and the card flights
        // rely on that to erase.
        if (~win != 0) {
            drawsel(-1);
            drawptr(-1);
        }

        // serviceRepaints makes paint run before this returns, so each animation frame is shown
        // before the next is drawn.
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /*
    Один шаг полета карты c к точке (atX, atY): карта проходит percent процентов оставшегося пути.
    */
    public static Card flyto(Card c, int atX, int atY, int percent) throws Exception {
        Card card;
        card = null;

        // The card covers that percent of the remaining distance, and c itself is moved. Callers
        // pass 0, 20, 40, 60, 80, 100, so the last step lands exactly on the target. Example from
        // x 100 towards 0: 100, 80, 48, 20, 4, 0.
        c.x = c.x + (atX - c.x) * percent / 100;
        c.y = c.y + (atY - c.y) * percent / 100;
        // A Copy is returned for drawing, while c keeps the accumulated position for the next
        // frame.
        card = new Card().Copy(c);
        return card;
    }

    /*
    Проверка, собрана ли в конце стопки col масть от короля до туза. Если да, масть убирается.
    */
    public static void checkcolumn(int col) throws Exception {
        int foundationLocation, countBefore;
        int start;
        int f;
        boolean found;
        Card card;
        Card moved;

        // Needs at least 13 cards. The loop checks the bottom 13: each of the first 12 must be
        // face up (vis -1), of the same suit as the next card, and exactly one higher. Thirteen
        // consecutive values can only run from 13 down to 1.
        if ((cnts[col] <= 12 ? 0 : -1) != 0) {
            found = true;

            for (start = cnts[col] - 13; (start <= (cnts[col] - 2)); start++) {
                if ((~crds[col * 48 + start].vis | (crds[col * 48 + start].s == crds[col * 48 + (start + 1)].s ? 0 : -1) | (crds[col * 48 + start].v == (crds[col * 48 + (start + 1)].v + 1) ? 0 : -1)) != 0) {
                    found = false;
                    break;
                }
            }
            if (found) {

                //каждая следующая собранная стопка сдвинута на 3 px

                foundationLocation = 3 + insvd * 3;

                // The count before removal; the suit occupies indexes countBefore - 13 to
                // countBefore - 1. Foundations sit at x 3 + insvd * 3, so the first at 3 and
                // the eighth at 24.
                countBefore = cnts[col];

                // A collected suit earns 100 points.
                pts = pts + 100;

                // Cancels any picked-up run, so drawall will draw no pointer over a column that is
                // about to change.
                ppos = -1;
                // The suit leaves the columns, so no earlier move can be undone.
                lmove = -1;

                //если выделение попадает на убираемые карты, переносим его
                if (((insvd >= 7 ? 0 : -1) & (ax != col ? 0 : -1) & (ay <= (cnts[col] - 14) ? 0 : -1)) != 0) {
                    // Reached when insvd < 7, the selection is in col, and ay > cnts[col] - 14,
                    // i.e. on one of the 13 leaving cards. If more than 13 cards are present, the
                    // selection moves to the card just above the suit. Example: with 20 cards ay
                    // becomes 6.
                    if ((cnts[col] <= 13 ? 0 : -1) != 0) {
                        ay = cnts[col] - 14;
                    } else {
                        // Otherwise col will be empty, so the scan looks right of col for the
                        // first column that has cards.
                        do {
                            ax++;
                        } while ((ax <= 9 ? 0 : -1) == 0 && (cnts[ax] <= 0 ? 0 : -1) == 0);

                        // ax > 9 means no column on the right qualified. The scan then goes left,
                        // skipping col itself, which still counts 13 cards, and any empty column.
                        if ((ax <= 9 ? 0 : -1) != 0) {
                            do {
                                ax--;
                            } while ((ax >= 0 ? 0 : -1) == 0 && ((ax == col ? 0 : -1) & (cnts[ax] <= 0 ? 0 : -1)) == 0);
                        }
                        ay = cnts[ax] - 1;
                    }
                }

                // Redraws with the moved selection and refreshes img, which becomes the background
                // for the flying cards.
                drawall();

                // Counted now so that drawall shows this foundation while its cards arrive.
                insvd++;

                // start 1 takes the bottom card (the ace) and start 13 the king, so svd fills from
                // the ace at offset 0 to the king at offset 12.
                for (start = 1; (start <= 13); start++) {

                    //переносим карты собранной масти по одной, начиная с туза

                    card = crds[col * 48 + (countBefore - start)];

                    moved = new Card().Copy(card);
                    // The flight begins at the card's slot in the column and ends at
                    // foundationLocation, y 150.
                    moved.x = col * 17 + 4;
                    moved.y = getcrdofs(col, countBefore - start);

                    if (anim != 0) {
                        for (f = 0; (f <= 5); f++) {
                            // Each frame first restores the whole background from img, so only the
                            // current flying card is visible.
                            graphics.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
                            drawcard(flyto(moved, foundationLocation, 150, f * 20), -1, -1, -1, -1);
                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    }

                    moved.x = foundationLocation;
                    moved.y = 150;
                    // Slot 12 also receives every card, so drawall shows the latest arrival on
                    // top. The king, at start 13, ends there.
                    svd[(insvd - 1) * 13 + start - 1] = moved;
                    svd[(insvd - 1) * 13 + 12] = moved;
                    // One card leaves per step, and the drawall that follows redraws the column
                    // without it.
                    cnts[col]--;

                    drawall();
                }
                // If cards remain and the new bottom card is not face up (vis not -1), it is
                // turned up and drawn.
                if ((cnts[col] <= 0 ? 0 : -1) != 0 && ~crds[col * 48 + cnts[col] - 1].vis != 0) {
                    crds[col * 48 + cnts[col] - 1].vis = -1;
                    drawcard(crds[col * 48 + cnts[col] - 1], col, cnts[col] - 1, -1, -1);
                }
                // Collecting the eighth suit wins the game.
                if ((insvd != 8 ? 0 : -1) != 0) {

                    //все восемь мастей собраны - победа

                    win = -1;
                    // The win streak restarts at 1 when the current run is of losses or is empty,
                    // otherwise it grows. Example: nowst 2 with nowwn -1 becomes 3.
                    if ((~nowwn[game] | (nowst[game] != 0 ? 0 : -1)) != 0) {
                        nowst[game] = 1;
                    } else {
                        nowst[game] = nowst[game] + 1;
                    }
                    nowwn[game] = -1;
                    // The best win streak and the record score only ever rise; stat[game * 5 + 1]
                    // counts wins.
                    if ((nowst[game] <= stat[game * 5 + 3] ? 0 : -1) != 0) {
                        stat[game * 5 + 3] = nowst[game];
                    }
                    stat[game * 5 + 1]++;
                    if ((pts <= stat[game * 5] ? 0 : -1) != 0) {
                        stat[game * 5] = pts;
                    }
                    // Setting gr to 15 makes the first drawall move these values into r1, g1, b1
                    // and pick a fresh target. The message therefore starts from a random colour
                    // instead of r1 = 0.
                    r2 = 8 + (rng.nextInt() & 0x7FFFFFFF) % 8;
                    g2 = 8 + (rng.nextInt() & 0x7FFFFFFF) % 8;
                    b2 = 8 + (rng.nextInt() & 0x7FFFFFFF) % 8;
                    gr = 15;
                    playsound("/snd06.wav");
                    drawall();
                    return;
                }
            }
            return;
        }
    }

    /*
    Сдача нового ряда из банка на все десять стопок.
    */
    public static void give() throws Exception {
        int c, r;
        boolean emptyFound;
        Card card;
        int targetX;
        int targetY;

        emptyFound = false;

        // Dealing needs every column to hold at least one card.
        for (c = 0; (c <= 9); c++) {
            if ((cnts[c] != 0 ? 0 : -1) != 0) {
                emptyFound = true;
                break;
            }
        }
        if (emptyFound) {

            //при пустых стопках сдавать нельзя

            GameMidlet.alert = new Alert("Ошибка", "Сдача нового ряда при наличии пустых ячеек невозможна", Image.createImage("/white.png"), AlertType.INFO);
            // The alert stays for a fixed 3 s by sleeping here, not by waiting for a command.
            Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.alert);
            GameMidlet.currentDisplayable = GameMidlet.alert;
            GameMidlet.alert.setCommandListener(GameMidlet.midlet);
            Thread.sleep(3000);
            Display.getDisplay(GameMidlet.midlet).setCurrent(SolitaireCanvas.canvas);
            GameMidlet.currentDisplayable = SolitaireCanvas.canvas;
            // drawall restores the board the alert covered.
            drawall();
        } else {

            // ~anim != 0 means animation is off. The deal sound then plays once; with animation on
            // it plays for each of the ten cards.
            if (~anim != 0) {
                playsound("/snd01.wav");
            }
            for (r = 0; (r <= 9); r++) {

                if (anim != 0) {
                    playsound("/snd01.wav");
                }

                //к целевой стопке добавляется +1 карта
                cnts[r]++;

                // Row inbnk - 1 is the top row of the bank. Its card r goes to column r as a
                // face-up Copy. The count was raised just before, so getcrdofs gives the new slot
                // with the new spacing.
                card = new Card().Copy(bank[(inbnk - 1) * 10 + r]);
                card.vis = -1;
                targetX = 17 * r + 4;
                targetY = getcrdofs(r, cnts[r] - 1);

                if (anim != 0) {
                    // Six frames move the card from its bank position (158 - row * 3, 150) to the
                    // target, at 0 to 100 percent of the remaining path.
                    for (c = 0; (c <= 5); c++) {
                        graphics.drawImage(img, 0, 0, Graphics.TOP | Graphics.LEFT);
                        drawcard(flyto(card, targetX, targetY, c * 20), -1, -1, -1, -1);
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }
                }
                crds[r * 48 + (cnts[r] - 1)] = card;
                // img is re-snapshotted after each card. With animation on, the last frame has
                // drawn the card in place, so later flights keep the earlier cards on screen.
                img = ImageUtil.cropScreen(0, 0, 176, 176);
            }

            // One bank row is used up.
            inbnk--;

            // The selection goes to the bottom card of column 0, which has cards because empty
            // columns block a deal.
            ax = 0;
            ay = cnts[0] - 1;

            // The hint search restarts from the first column and first target.
            hc = 0;
            ht = 0;

            ppos = -1;

            // Moves made before a deal cannot be undone.
            lmove = -1;

            drawall();

            // A dealt card can finish a suit in any column, so all ten columns are checked.
            for (r = 0; (r <= 9); r++) {
                checkcolumn(r);
            }
        }
    }

    /*
    Перетасовка колоды, заполнение банка и стопок, первая сдача.
    */
    public static void startnewgame() throws Exception {
        int d, s, c;
        int deckIndex;
        int suit, value;

        int whence;
        int deckSize;

        deckIndex = 0;
        suit = 0;
        value = 0;

        d = 0;
        s = 0;
        whence = 0;
        deckSize = 0;

        // A new game starts at 500 points with no moves made, nothing won and nothing picked up.
        pts = 500;
        stp = 0;
        win = 0;
        ppos = -1;

        // Six bank rows of ten (60 cards) plus four columns of 5 and six of 4 (44 cards) use all
        // 104 cards. give then deals the first bank row face up.
        inbnk = 6;
        insvd = 0;

        deckSize = 104;
        for (d = 0; (d <= 3); d++) {
            cnts[d] = 5;
        }
        for (d = 4; (d <= 9); d++) {
            cnts[d] = 4;
        }

        // dck marks each of the 104 deck positions: -1 means still in the deck, 0 means dealt.
        for (d = 0; (d <= 103); d++) {
            dck[d] = -1;
        }

        for (d = 0; (d <= (inbnk - 1)); d++) {
            for (s = 0; (s <= 9); s++) {

                //выбираем случайную из еще не розданных карт

                whence = (rng.nextInt() & 0x7FFFFFFF) % deckSize;

                // whence was masked to a non-negative value and reduced modulo deckSize. The walk
                // below stops at the whence-th position not yet dealt.
                value = 1;
                suit = 1;
                deckIndex = 0;
                // Position c always stands for the same card: value c % 13 + 1, with a suit taken
                // from c / 13 that depends on game. value and suit advance for every position,
                // dealt or not, so a position's card never changes.
                for (c = 0; (c <= 103); c++) {
                    if (dck[c] != 0) {
                        if ((deckIndex != whence ? 0 : -1) != 0) {

                            // Bank cards are face down (0). Row d sits at x 158 - d * 3, so row 0
                            // is at 158 and row 5 at 143.
                            bank[d * 10 + s] = mkc(0, value, suit, 158 - d * 3, 150);
                            dck[c] = 0;
                            break;
                        }
                        deckIndex++;
                    }
                    // value < 13 steps up. After a king the suit moves on: game 1 cycles suits 1
                    // and 2, game 2 cycles 1 to 4, and game 0 keeps suit 1. Example for game 2:
                    // position 27 lies in the third run of 13, so it is suit 3, value 2.
                    if ((value >= 13 ? 0 : -1) != 0) {
                        value++;
                    } else {
                        value = 1;
                        if ((game != 1 ? 0 : -1) != 0) {
                            if ((suit >= 2 ? 0 : -1) != 0) {
                                suit++;
                            } else {
                                suit = 1;
                            }
                        } else if ((game != 2 ? 0 : -1) != 0) {
                            if ((suit >= 4 ? 0 : -1) != 0) {
                                suit++;
                            } else {
                                suit = 1;
                            }
                        }
                    }
                }
                // One card fewer remains. The last of the 104 picks happens with deckSize 1, so
                // the modulo never divides by zero.
                deckSize = deckSize - 1;
            }
        }
        for (d = 0; (d <= 9); d++) {
            for (s = 0; (s <= (cnts[d] - 1)); s++) {

                whence = (rng.nextInt() & 0x7FFFFFFF) % deckSize;

                value = 1;
                suit = 1;
                deckIndex = 0;
                for (c = 0; (c <= 103); c++) {
                    if (dck[c] != 0) {
                        if ((deckIndex != whence ? 0 : -1) != 0) {

                            // Table cards start face down at their column's x, spaced 2 px apart
                            // from y 4.
                            crds[d * 48 + s] = mkc(0, value, suit, 17 * d + 4, 2 * s + 4);
                            dck[c] = 0;
                            break;
                        }
                        deckIndex++;
                    }
                    if ((value >= 13 ? 0 : -1) != 0) {
                        value++;
                    } else {
                        value = 1;
                        if ((game != 1 ? 0 : -1) != 0) {
                            if ((suit >= 2 ? 0 : -1) != 0) {
                                suit++;
                            } else {
                                suit = 1;
                            }
                        } else if ((game != 2 ? 0 : -1) != 0) {
                            if ((suit >= 4 ? 0 : -1) != 0) {
                                suit++;
                            } else {
                                suit = 1;
                            }
                        }
                    }
                }
                deckSize = deckSize - 1;
            }
        }

        // Draws the dealt board, which also sets img as the background for give's flights.
        drawall();

        give();
    }

    /*
    Окно настроек: звук и анимация.
    */
    public static void changesettings() throws Exception {
        int soundNum;
        int animNum;
        Command OK;
        Command cancel;
        Command menuCommand;
        OK = new Command("", Command.SCREEN, 1);
        cancel = new Command("", Command.SCREEN, 1);
        menuCommand = new Command("", Command.SCREEN, 1);

        // A MULTIPLE list lets sound and animation be ticked independently.
        GameMidlet.list = new List("Настройки", List.MULTIPLE);
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.list);
        GameMidlet.currentDisplayable = GameMidlet.list;
        GameMidlet.list.setCommandListener(GameMidlet.midlet);
        soundNum = GameMidlet.list.append("Звук", null);
        animNum = GameMidlet.list.append("Анимация", null);

        OK = new Command("OK", Command.OK, 1);
        GameMidlet.currentDisplayable.addCommand(OK);

        cancel = new Command("Отмена", Command.BACK, 1);
        GameMidlet.currentDisplayable.addCommand(cancel);

        // Waits until OK or Отмена arrives; other commands and null results are ignored. Only OK
        // copies the ticks into snd and anim, as -1 or 0.
        do {
            menuCommand = GameMidlet.takeCommand();

            if ((menuCommand != OK ? 0 : -1) != 0) {
                snd = (GameMidlet.list.isSelected(soundNum) ? -1 : 0);
                anim = (GameMidlet.list.isSelected(animNum) ? -1 : 0);
            }
        } while (((menuCommand != OK ? 0 : -1) | (menuCommand != cancel ? 0 : -1)) == 0);
        // An empty Form is made current just before the canvas, and the canvas ends as the current
        // displayable.
        GameMidlet.form = new Form("");
        GameMidlet.form.setCommandListener(GameMidlet.midlet);
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.form);
        GameMidlet.currentDisplayable = GameMidlet.form;
        Display.getDisplay(GameMidlet.midlet).setCurrent(SolitaireCanvas.canvas);
        GameMidlet.currentDisplayable = SolitaireCanvas.canvas;
    }

    /*
    Выбор сложности игры. Если allowExit != 0, вторая команда называется "Выход".
    */
    public static void changecomplexity(int allowExit) throws Exception {
        int easy, medium, hard;
        int selected;

        Command OK;
        Command cancel;
        Command menuCommand;
        OK = new Command("", Command.SCREEN, 1);
        cancel = new Command("", Command.SCREEN, 1);
        menuCommand = new Command("", Command.SCREEN, 1);

        selected = 0;

        // The IMPLICIT list offers the three levels in order, so the index of the chosen item maps
        // to game 0, 1 or 2.
        GameMidlet.list = new List("Сложность игры", List.IMPLICIT);
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.list);
        GameMidlet.currentDisplayable = GameMidlet.list;
        GameMidlet.list.setCommandListener(GameMidlet.midlet);
        easy = GameMidlet.list.append("Простая игра", null);
        medium = GameMidlet.list.append("Средняя игра", null);
        hard = GameMidlet.list.append("Сложная игра", null);

        OK = new Command("OK", Command.SCREEN, 1);
        GameMidlet.currentDisplayable.addCommand(OK);
        // allowExit != 0 is the start-up call. Its back command reads Выход, and leaving game at
        // -1 makes runGame quit.
        if (allowExit != 0) {
            cancel = new Command("Выход", Command.BACK, 1);
        } else {
            cancel = new Command("Отмена", Command.BACK, 1);
        }
        GameMidlet.currentDisplayable.addCommand(cancel);

        // Only OK sets game from the selected index. The back command leaves game as the caller
        // set it, which is how callers detect a cancel.
        do {
            menuCommand = GameMidlet.takeCommand();

            if ((menuCommand != OK ? 0 : -1) != 0) {
                selected = GameMidlet.list.getSelectedIndex();
                if ((selected != easy ? 0 : -1) != 0) {
                    game = 0;
                }
                if ((selected != medium ? 0 : -1) != 0) {
                    game = 1;
                }
                if ((selected != hard ? 0 : -1) != 0) {
                    game = 2;
                }

            }
        } while (((menuCommand != OK ? 0 : -1) | (menuCommand != cancel ? 0 : -1)) == 0);
        GameMidlet.form = new Form("");
        GameMidlet.form.setCommandListener(GameMidlet.midlet);
        Display.getDisplay(GameMidlet.midlet).setCurrent(GameMidlet.form);
        GameMidlet.currentDisplayable = GameMidlet.form;
        Display.getDisplay(GameMidlet.midlet).setCurrent(SolitaireCanvas.canvas);
        GameMidlet.currentDisplayable = SolitaireCanvas.canvas;
    }

    /**
     * Adds the eight menu commands to the current displayable. removecommands takes them off
     * again; the about, statistics and help screens call the two as a pair around their own
     * commands.
     */
    public static void addcommands() throws Exception {
        GameMidlet.currentDisplayable.addCommand(cmdDeal);//сдать
        GameMidlet.currentDisplayable.addCommand(cmdNewGame);//новая игра
        GameMidlet.currentDisplayable.addCommand(cmdDifficulty);//сложность
        GameMidlet.currentDisplayable.addCommand(cmdStatistics);//статистика
        GameMidlet.currentDisplayable.addCommand(cmdSettings);//настройки
        GameMidlet.currentDisplayable.addCommand(cmdHelp);//справка
        GameMidlet.currentDisplayable.addCommand(cmdAbout);//о программе
        GameMidlet.currentDisplayable.addCommand(cmdExit);//выход
    }

    public static void removecommands() throws Exception {
        GameMidlet.currentDisplayable.removeCommand(cmdDeal);//сдать
        GameMidlet.currentDisplayable.removeCommand(cmdNewGame);//новая игра
        GameMidlet.currentDisplayable.removeCommand(cmdDifficulty);//сложность
        GameMidlet.currentDisplayable.removeCommand(cmdStatistics);//статистика
        GameMidlet.currentDisplayable.removeCommand(cmdSettings);//настройки
        GameMidlet.currentDisplayable.removeCommand(cmdHelp);//справка
        GameMidlet.currentDisplayable.removeCommand(cmdAbout);//о программе
        GameMidlet.currentDisplayable.removeCommand(cmdExit);//выход
    }

    /*
    Окно "О программе": показывается логотип до нажатия OK.
    */
    public static void showabout() throws Exception {
        Command c01;
        Command c02;

        c01 = new Command("", Command.SCREEN, 1);

        // The menu is removed so that only this screen's OK can end the wait.
        removecommands();
        c01 = new Command("OK", Command.OK, 1);
        GameMidlet.currentDisplayable.addCommand(c01);
        // The logo is drawn into the screen buffer over the board; drawall redraws the board
        // afterwards.
        graphics.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
        canvas.repaint();
        canvas.serviceRepaints();
        do {
            c02 = GameMidlet.takeCommand();
        } while ((c02 != c01 ? 0 : -1) == 0);
        GameMidlet.currentDisplayable.removeCommand(c01);
        // The menu is restored before the board is redrawn over the logo.
        addcommands();
        drawall();
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /*
    Окно со статистикой, вкладки по сложности переключаются влево/вправо.
    */
    public static void showstat() throws Exception {
        Command c01, c02, c03;
        int redraw, tab;
        int key, userAction;

        c01 = new Command("", Command.SCREEN, 1);
        c02 = new Command("", Command.SCREEN, 1);
        c03 = new Command("", Command.SCREEN, 1);
        redraw = 0;
        tab = 0;
        key = 0;
        userAction = 0;

        String msg = new String();

        // The menu is swapped for OK and Сброс while the statistics are shown.
        removecommands();
        c01 = new Command("OK", Command.OK, 1);
        GameMidlet.currentDisplayable.addCommand(c01);
        c02 = new Command("Сброс", Command.SCREEN, 1);
        GameMidlet.currentDisplayable.addCommand(c02);
        redraw = 1;
        tab = 0;
        do {
            // keyCode is read and cleared, so each press changes the tab at most once.
            // getGameAction maps the key to LEFT or RIGHT.
            key = keyCode;
            keyCode = 0;
            userAction = (key != 0 ? canvas.getGameAction(key) : 0);
            c03 = GameMidlet.takeCommand();
            // LEFT with tab > 0, or RIGHT with tab < 2, changes the tab within 0..2 (easy, medium,
            // hard).
            if (((userAction != Canvas.LEFT ? 0 : -1) & (tab <= 0 ? 0 : -1)) != 0) {
                tab--;
                redraw = 1;
            } else if (((userAction != Canvas.RIGHT ? 0 : -1) & (tab >= 2 ? 0 : -1)) != 0) {
                tab++;
                redraw = 1;
            }

            if ((c03 != c02 ? 0 : -1) != 0) {
                // After confirmation all 15 statistics are zeroed; the current streaks in nowst
                // and nowwn are kept.
                if (confirm("Сброс", "Вы действительно хотите сбросить всю статистику?") != 0) {
                    for (int g = 0; (g <= 14); g++) {
                        stat[g] = 0;
                    }
                }
            }
            // redraw is set before the loop and never cleared, so the page repaints on every 200
            // ms pass and a reset shows at once.
            if (redraw != 0) {

                graphics.setColor(0xFF, 0xFF, 0xFF);
                graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());

                graphics.setColor(0x00, 0x00, 0x00);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));
                // The arrows in the title show which directions lead to another tab.
                if ((tab != 0 ? 0 : -1) != 0) {
                    msg = new String("  Простая игра »");
                } else if ((tab != 1 ? 0 : -1) != 0) {
                    msg = new String("« Средняя игра »");
                } else {
                    msg = new String("« Сложная игра  ");
                }
                graphics.drawString(msg, (screen.getWidth() - graphics.getFont().stringWidth(msg)) / 2, 4, Graphics.TOP | Graphics.LEFT);
                graphics.drawLine(4, 19, screen.getWidth() - 4, 19);

                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                graphics.drawString("Рекорд:", 4, 20, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + stat[tab * 5], screen.getWidth() - 70, 20, Graphics.TOP | Graphics.LEFT);

                graphics.drawLine(4, 35, screen.getWidth() - 4, 35);
                graphics.drawString("Всего побед:", 4, 36, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + stat[tab * 5 + 1], screen.getWidth() - 70, 36, Graphics.TOP | Graphics.LEFT);

                graphics.drawString("Всего поражений:", 4, 48, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + stat[tab * 5 + 2], screen.getWidth() - 70, 48, Graphics.TOP | Graphics.LEFT);

                graphics.drawString("Доля побед:", 4, 60, Graphics.TOP | Graphics.LEFT);
                // With no games recorded a '-' is shown, which avoids dividing by zero. Otherwise
                // the value is an integer percent: 3 wins and 5 losses give 300 / 8 = 37%.
                if ((stat[tab * 5 + 1] + stat[tab * 5 + 2] != 0 ? 0 : -1) != 0) {
                    graphics.drawString("" + '-', screen.getWidth() - 70, 60, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawString("" + (stat[tab * 5 + 1] * 100 / (stat[tab * 5 + 1] + stat[tab * 5 + 2])) + (char) 37, screen.getWidth() - 70, 60, Graphics.TOP | Graphics.LEFT);
                }

                graphics.drawLine(4, 75, screen.getWidth() - 4, 75);
                graphics.drawString("Подряд побед:", 4, 76, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + stat[tab * 5 + 3], screen.getWidth() - 70, 76, Graphics.TOP | Graphics.LEFT);

                graphics.drawString("Подряд поражений:", 4, 88, Graphics.TOP | Graphics.LEFT);
                graphics.drawString("" + stat[tab * 5 + 4], screen.getWidth() - 70, 88, Graphics.TOP | Graphics.LEFT);

                graphics.drawString("Сейчас:", 4, 100, Graphics.TOP | Graphics.LEFT);
                // nowst 0 means no streak yet. Otherwise nowwn -1 marks a streak of wins and 0 a
                // streak of losses.
                if ((nowst[tab] != 0 ? 0 : -1) != 0) {
                    graphics.drawString("" + '-', screen.getWidth() - 70, 100, Graphics.TOP | Graphics.LEFT);
                } else if (nowwn[tab] != 0) {
                    graphics.drawString("" + nowst[tab] + " побед", screen.getWidth() - 70, 100, Graphics.TOP | Graphics.LEFT);
                } else {
                    graphics.drawString("" + nowst[tab] + " поражений", screen.getWidth() - 70, 100, Graphics.TOP | Graphics.LEFT);
                }
                canvas.repaint();
                canvas.serviceRepaints();
            }
            // Polls keys and commands every 200 ms until OK arrives.
            Thread.sleep(200);
        } while ((c03 != c01 ? 0 : -1) == 0);

        // Only this screen's commands are removed before the menu is added back.
        GameMidlet.currentDisplayable.removeCommand(c01);
        GameMidlet.currentDisplayable.removeCommand(c02);

        addcommands();

        drawall();
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /*
    Вывод текста с переносом по словам, начиная с (x, y); новые строки начинаются с xOffset.
    Возвращает ординату строки, следующей за текстом.
    */
    public static int drawmultitext(int x, int y, int xOffset, String text) throws Exception {
        int result;
        int c;
        int coorX, coorY;
        String line, temp;
        int maxWidth;
        result = 0;
        c = 0;

        coorX = 0;
        coorY = 0;
        line = new String();
        temp = new String();
        maxWidth = 0;

        // Only the first line starts at x; wrapped lines start at xOffset. The rules text uses x 8
        // and xOffset 4 for an indented first line, and the controls text uses x 4 and xOffset 8
        // for a hanging indent.
        coorX = x;
        coorY = y;
        c = 0;
        maxWidth = screen.getWidth();
        while ((c >= text.length() ? 0 : -1) != 0) {
            // A word is gathered up to the next space or the end of the text. Gathering also stops
            // once xOffset plus the word's width reaches the screen width, so an overlong word is
            // cut into pieces.
            line = new String("");
            //набираем слово
            while (((c >= text.length() ? 0 : -1) & ((xOffset + graphics.getFont().stringWidth(line)) >= maxWidth ? 0 : -1) & (ImageUtil.charAt(text, c) == 32 ? 0 : -1)) != 0) {
                temp = new String(line + (char) ImageUtil.charAt(text, c));
                line = new String(temp);
                c++;
            }
            // One following space joins the word, so words keep their gap and the space's width
            // counts in the wrap test.
            if ((c >= text.length() ? 0 : -1) != 0 && (ImageUtil.charAt(text, c) != 32 ? 0 : -1) != 0) {
                temp = new String(line + (char) 32);
                line = new String(temp);
                c++;
            }
            //слово не помещается - переход на новую строку
            if (((coorX + graphics.getFont().stringWidth(line)) <= maxWidth ? 0 : -1) != 0) {
                // Lines are a fixed 12 px apart. Example: at coorX 150 a 30 px word does not fit a
                // 176 px screen, so it is drawn at xOffset on the next line.
                coorY = coorY + 12;
                coorX = xOffset;
            }
            graphics.drawString(line, coorX, coorY, Graphics.TOP | Graphics.LEFT);
            coorX = coorX + graphics.getFont().stringWidth(line);
        }
        // Returns the y below the last line, so calls can chain. An empty text draws nothing and
        // returns y + 12.
        result = coorY + 12;
        return result;
    }

    /*
    Окно справки с вкладками "Правила" и "Управление".
    */
    public static void showhelp() throws Exception {
        Command c01, c02;
        boolean redraw;
        int tab;
        int key, userAction;
        c01 = new Command(new String(), Command.SCREEN, 1);
        c02 = new Command(new String(), Command.SCREEN, 1);
        tab = 0;
        key = 0;
        userAction = 0;

        String msg = new String();

        removecommands();
        c01 = new Command("OK", Command.OK, 1);
        GameMidlet.currentDisplayable.addCommand(c01);

        redraw = true;
        tab = 0;
        do {
            key = keyCode;
            keyCode = 0;

            userAction = (key != 0 ? canvas.getGameAction(key) : 0);

            // The loop ends only on this screen's OK command; LEFT and RIGHT switch between tab 0
            // (rules) and tab 1 (controls).
            c02 = GameMidlet.takeCommand();

            //выбор вкладки
            if (((userAction != Canvas.LEFT ? 0 : -1) & (tab <= 0 ? 0 : -1)) != 0) {
                tab--;
                redraw = true;
            } else if (((userAction != Canvas.RIGHT ? 0 : -1) & (tab >= 1 ? 0 : -1)) != 0) {
                tab++;
                redraw = true;
            }

            // redraw stays true, so the page repaints on every pass.
            if (redraw) {

                graphics.setColor(0xFF, 0xFF, 0xFF);
                graphics.fillRect(0, 0, screen.getWidth(), screen.getHeight());

                graphics.setColor(0x00, 0x00, 0x00);
                graphics.setFont(Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL));

                if ((tab != 0 ? 0 : -1) != 0) {
                    msg = new String("  Правила »");
                } else {
                    msg = new String("« Управление");
                }
                graphics.drawString(msg, (screen.getWidth() - graphics.getFont().stringWidth(msg)) / 2, 4, Graphics.TOP | Graphics.LEFT);

                graphics.drawLine(4, 19, screen.getWidth() - 4, 19);

                graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                // Each drawmultitext call returns the y for the next paragraph.
                int startY = 20;

                if ((tab != 0 ? 0 : -1) != 0) {

                    startY = drawmultitext(8, startY, 4, "Цель пасьянса «Паук» - удалить все карты, находящихся в десяти столбцах в верхней части окна, за наименьшее число ходов.");
                    startY = drawmultitext(8, startY, 4, "Чтобы удалить карты из десяти столбцов в верхней части окна, перемещайте их из одних столбцов в другие, пока не образуется стопка карт одной масти от короля до туза. Когда такая стопка будет собрана, она автоматически удаляется.");
                } else {
                    startY = drawmultitext(4, startY, 8, "4 (влево), 6 (вправо), 2 (вверх), 8 (вниз) - выбор карт");
                    startY = drawmultitext(4, startY, 8, "5 (нажатие джойстика) - взять/положить карты");
                    startY = drawmultitext(4, startY, 8, "4 (влево), 6 (вправо) - выбор конечной стопки");
                    startY = drawmultitext(4, startY, 8, "* - отмена хода (до 20)");
                    startY = drawmultitext(4, startY, 8, "0 - подсказка");
                    startY = drawmultitext(4, startY, 8, "# - показать выбранную карту");
                }
                canvas.repaint();
                canvas.serviceRepaints();
            }
            Thread.sleep(200);
        } while ((c02 != c01 ? 0 : -1) == 0);

        GameMidlet.currentDisplayable.removeCommand(c01);
        addcommands();

        drawall();
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /*
    Подсказка: ищется упорядоченная часть стопки, которую можно переложить в другую стопку,
    начиная с места, на котором остановился предыдущий поиск.
    */
    public static void helpme() throws Exception {
        int firstCol;
        int asDesired;
        int i, j;
        firstCol = 0;
        asDesired = 0;
        i = 0;
        j = 0;

        // hc and ht persist between calls, so repeated presses step through different hints.
        // Moves, deals and undo reset both to 0.
        firstCol = hc;
        asDesired = 0;
        do {
            // j becomes the top of the ordered tail of column hc. The scan goes up from the
            // second-last card and stops at the first card that is face down, of another suit, or
            // not one higher than the card below. If the whole column is ordered, or the column is
            // empty, j stays 0.
            j = 0;

            //ищем начало упорядоченной части стопки
            for (i = cnts[hc] - 2; (i >= 0); i--) {

                if ((~crds[hc * 48 + i].vis | (crds[hc * 48 + i].s == crds[hc * 48 + (i + 1)].s ? 0 : -1) | (crds[hc * 48 + i].v == (crds[hc * 48 + (i + 1)].v + 1) ? 0 : -1)) != 0) {
                    j = i + 1;
                    break;
                }
            }

            //ищем стопку, куда ее можно переложить: пустую или с картой на единицу старше
            if ((cnts[hc] <= 0 ? 0 : -1) != 0) {
                // Targets are tried from ht to 9: an empty column, or one whose bottom card is one
                // higher than the run's top card; suits are not compared. Column hc itself never
                // matches, because its bottom card is never above its own run top.
                asDesired = 0;
                while ((ht > 9 ? 0 : -1) != 0) {
                    if ((cnts[ht] != 0 ? 0 : -1) != 0) {
                        asDesired = -1;
                        break;
                    }

                    if ((crds[ht * 48 + cnts[ht] - 1].v != (crds[hc * 48 + j].v + 1) ? 0 : -1) != 0) {
                        asDesired = -1;
                        break;
                    }

                    ht++;
                }
            }
            // Nothing was found for hc, so the search moves to the next column, wrapping 9 to 0,
            // and tries targets from 0 again.
            if (~asDesired != 0) {
                if ((hc >= 9 ? 0 : -1) != 0) {
                    hc++;
                } else {
                    hc = 0;
                }
                ht = 0;
            }
        } while ((asDesired | (firstCol != hc ? 0 : -1)) == 0);

        // The search stopped either on a hit or when hc came back to firstCol, so at most one pass
        // over the columns is made.
        if (asDesired != 0) {

            playsound("/snd03.wav");

            // The selection frame is hidden while the run top and then the target each flash for
            // 500 ms.
            drawsel(0);

            //подсвечиваем карты, которые можно переложить

            drawhlp(hc, j, -1);
            canvas.repaint();
            canvas.serviceRepaints();

            Thread.sleep(500);

            drawhlp(hc, j, 0);

            //подсвечиваем стопку, куда их можно переложить

            int f;
            // An empty target is marked at row 0, otherwise at its bottom card.
            if ((cnts[ht] != 0 ? 0 : -1) != 0) {
                f = 0;
            } else {
                f = cnts[ht] - 1;
            }
            drawhlp(ht, f, -1);

            canvas.repaint();
            canvas.serviceRepaints();

            Thread.sleep(500);

            drawhlp(ht, f, 0);

            drawsel(-1);

            canvas.repaint();
            canvas.serviceRepaints();

            //следующий поиск продолжится со следующей стопки-цели

            if ((ht >= 9 ? 0 : -1) != 0) {
                ht++;
            } else {
                // After target 9 the next search moves on to the next source column, wrapping to
                // 0.
                ht = 0;
                if ((hc >= 9 ? 0 : -1) != 0) {
                    hc++;
                } else {
                    hc = 0;
                }
            }

        } else {
            // With no move found only a different sound plays and nothing is drawn.
            playsound("/snd04.wav");
        }
    }

    //перенос карт стопки oCol, начиная с oCard, в конец стопки dCol
    public static void movecards(int oCol, int oCard, int dCol) throws Exception {
        Card card;
        int i;

        card = null;

        // Cards oCard..cnts[oCol]-1 are appended to dCol in order. Example: taking from index 5 of
        // 8 cards onto 4 cards fills dCol slots 4, 5 and 6. The same Card objects are stored, so
        // setting x and y also changes them in oCol's old slots, which lie past the new count.
        for (i = oCard; (i <= (cnts[oCol] - 1)); i++) {
            card = crds[oCol * 48 + i];
            crds[dCol * 48 + cnts[dCol] + i - oCard] = card;
            crds[dCol * 48 + cnts[dCol] + i - oCard].x = dCol * 17 + 4;
            // getcrdofs still sees the old cnts[dCol] here, so the stored y uses the spacing of
            // the old count.
            crds[dCol * 48 + cnts[dCol] + i - oCard].y = getcrdofs(dCol, cnts[dCol] + i - oCard);
        }
        // The card left at the bottom of oCol is turned face up. Moving a whole column (oCard 0)
        // turns nothing.
        if ((oCard <= 0 ? 0 : -1) != 0) {
            crds[oCol * 48 + oCard - 1].vis = -1;
        }
        // dCol's count must grow before oCol is cut to oCard, because it reads cnts[oCol].
        cnts[dCol] = cnts[dCol] + cnts[oCol] - oCard;
        cnts[oCol] = oCard;
    }

    /**
     * Reverses the last logged move by moving cards from index y2 of column x2 back onto x1.
     * Example: a move of 3 cards from column 2 onto column 7, which held 4 cards, logs x2 7 and y2
     * 4. Undo then moves column 7's cards 4..6 back to column 2 and costs one point like a move.
     */
    public static void undo() throws Exception {

        //если есть последний ход
        if ((lmove <= -1 ? 0 : -1) != 0) {

            //возвращаем карты в исходную стопку
            movecards(moves[lmove].x2, moves[lmove].y2, moves[lmove].x1);

            // The selection lands on the bottom card of the restored column.
            ax = moves[lmove].x1;
            ay = cnts[moves[lmove].x1] - 1;
            ppos = -1;
            hc = 0;
            ht = 0;

            // lmove -1 means nothing is left to undo; a deal or a collected suit also sets it to
            // -1.
            lmove--;
            pts--;
            drawall();
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /**
     * Sets up every shared array and image, shows the splash, loads options and statistics, and
     * asks for a difficulty. It then runs the main loop, handling one menu command and the key
     * state per 200 ms pass. On exit it counts an unfinished started game as a loss and saves
     * options and statistics.
     */
    public static void runGame() throws Exception {
        rng = new Random();
        loopCounter = new int[25];
        keyCode = 0;
        heldKey = 0;

        cmdDeal = new Command("", Command.SCREEN, 1);
        cmdSettings = new Command("", Command.SCREEN, 1);
        cmdExit = new Command("", Command.SCREEN, 1);
        cmdAbout = new Command("", Command.SCREEN, 1);
        cmdNewGame = new Command("", Command.SCREEN, 1);
        cmdDifficulty = new Command("", Command.SCREEN, 1);
        cmdStatistics = new Command("", Command.SCREEN, 1);
        cmdHelp = new Command("", Command.SCREEN, 1);
        curcmd = new Command("", Command.SCREEN, 1);

        key1 = 0;
        key2 = 0;

        // bank holds six rows of ten; row d occupies indexes d * 10 to d * 10 + 9.
        bank = new Card[60];
        loopCounter[0] = 0;
        do {
            bank[loopCounter[0]] = new Card();
            loopCounter[0] = loopCounter[0] + 1;
        } while (loopCounter[0] <= 59);
        inbnk = 0;
        insvd = 0;

        // crds gives each of the ten columns 48 slots. Column c starts at c * 48, and cnts[c] says
        // how many of its slots are in use.
        crds = new Card[480];
        loopCounter[0] = 0;
        do {
            crds[loopCounter[0]] = new Card();
            loopCounter[0] = loopCounter[0] + 1;
        } while (loopCounter[0] <= 479);

        cnts = new int[10];

        // svd holds up to eight collected suits of 13 cards each, ace first.
        svd = new Card[104];
        loopCounter[0] = 0;
        do {
            svd[loopCounter[0]] = new Card();
            loopCounter[0] = loopCounter[0] + 1;
        } while (loopCounter[0] <= 103);

        // The 1x1 images are placeholders until the real images are loaded after the splash
        // appears.
        reds = new Image[13];
        loopCounter[0] = 0;
        do {
            reds[loopCounter[0]] = Image.createImage(1, 1);
            loopCounter[0] = loopCounter[0] + 1;
        } while (loopCounter[0] <= 12);

        blacks = new Image[13];
        loopCounter[0] = 0;
        do {
            blacks[loopCounter[0]] = Image.createImage(1, 1);
            loopCounter[0] = loopCounter[0] + 1;
        } while (loopCounter[0] <= 12);

        suits = new Image[4];
        loopCounter[0] = 0;
        do {
            suits[loopCounter[0]] = Image.createImage(1, 1);
            loopCounter[0] = loopCounter[0] + 1;
        } while (loopCounter[0] <= 3);

        states = new Image[5];
        loopCounter[0] = 0;
        do {
            states[loopCounter[0]] = Image.createImage(1, 1);
            loopCounter[0] = loopCounter[0] + 1;
        } while (loopCounter[0] <= 4);
        ptr = Image.createImage(1, 1);
        logo = Image.createImage(1, 1);

        dck = new int[104];

        pts = 0;
        stp = 0;
        ppos = 0;
        k = 0;
        m = 0;
        b = 0;
        ax = 0;
        ay = 0;
        nx = 0;
        orx = 0;
        ory = 0;
        dx = 0;

        snd = 0;

        anim = 0;
        game = 0;
        win = 0;
        ok = 0;

        img = Image.createImage(1, 1);
        opt = new String();

        r1 = 0;
        g1 = 0;
        b1 = 0;
        r2 = 0;
        b2 = 0;
        g2 = 0;
        gr = 0;

        hc = 0;
        ht = 0;

        time = 0;

        stat = new int[15];

        nowst = new int[3];
        nowwn = new int[3];
        // The undo log holds 20 Move objects that are reused, never reallocated.
        moves = new Move[20];
        loopCounter[0] = 0;
        do {
            moves[loopCounter[0]] = new Move();
            loopCounter[0] = loopCounter[0] + 1;
        } while (loopCounter[0] <= 19);
        // lmove starts at 0 here, but startnewgame calls give, which sets it to -1 before play.
        lmove = 0;

        //заставка на время загрузки
        logo = Image.createImage("/logo.jpg");
        // The splash is drawn first, so it stays visible while the images and records load.
        graphics.drawImage(logo, 0, 0, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(0x000000);
        graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        graphics.drawString("Загрузка...", 16, 146, Graphics.TOP | Graphics.LEFT);
        canvas.repaint();
        canvas.serviceRepaints();

        // Start time for the minimum splash duration.
        time = (int) System.currentTimeMillis();

        rng = new Random();

        //чтение опций и статистики
        rs = RecordUtil.open("data");

        // With existing data, record 1 is the option string and records 2..16 are the statistics.
        // snd and anim become -1 when characters 0 and 1 are '1' (49). The third character, the
        // difficulty, is not read back; the dialog below asks for it.
        if ((RecordUtil.count(rs) <= 0 ? 0 : -1) != 0) {
            String s = RecordUtil.read(rs, 1);
            opt = new String(s);
            snd = (ImageUtil.charAt(opt, 0) != 49 ? 0 : -1);
            anim = (ImageUtil.charAt(opt, 1) != 49 ? 0 : -1);

            for (k = 0; (k <= 14); k++) {
                stat[k] = Integer.parseInt(RecordUtil.read(rs, k + 2));
            }
        } else {
            // Defaults for a new store: sound off, animation on, all statistics zero.
            snd = 0;
            anim = -1;
            for (k = 0; (k <= 14); k++) {
                stat[k] = 0;
            }
        }

        //картинки достоинств и мастей
        for (k = 1; (k <= 13); k++) {
            // Value images are loaded from /1r.png to /13r.png and /1b.png to /13b.png, and suit
            // images from /1.png to /4.png.
            Image t = Image.createImage("/" + k + "r.png");
            reds[k - 1] = t;
            t = Image.createImage("/" + k + "b.png");
            blacks[k - 1] = t;
        }
        for (k = 1; (k <= 4); k++) {
            Image t = Image.createImage("/" + k + ".png");
            suits[k - 1] = t;
        }

        //картинки для состояний + курсора
        Image t = Image.createImage("/front.png");
        // states order: 0 front, 1 back, 2 empty cell, 3 selection frame, 4 hint mark. drawcard,
        // drawsel and drawhlp index it this way.
        states[1 - 1] = t;
        t = Image.createImage("/back.png");
        states[2 - 1] = t;
        t = Image.createImage("/none.png");
        states[3 - 1] = t;
        t = Image.createImage("/selection.png");
        states[4 - 1] = t;
        t = Image.createImage("/helper.png");
        states[5 - 1] = t;
        ptr = Image.createImage("/pointer.png");

        // Current streaks are not saved, so each run starts with none.
        nowst[0] = 0;
        nowst[1] = 0;
        nowst[2] = 0;

        //заставка показывается не меньше 2 секунд
        time = ((int) System.currentTimeMillis() - time);

        // If loading took under 2000 ms the rest is slept. Example: 700 ms of loading gives a 1300
        // ms sleep.
        if ((time >= 2000 ? 0 : -1) != 0) {
            Thread.sleep(2000 - time);
        }

        //если сложность не выбрана, выходим
        game = -1;
        // game is set to -1 before the dialog so that Выход can be detected, since only OK
        // replaces it.
        changecomplexity(-1);
        if ((game != -1 ? 0 : -1) != 0) {
            RecordUtil.close(rs);
            GameMidlet.midlet.destroyApp(true);
            // join on the current thread waits for that same thread to end, so it does not return
            // unless interrupted, and play never starts after the app is destroyed.
            Thread.currentThread().join();
            Thread.sleep(1000);
        }

        startnewgame();

        // The labelled commands replace the placeholders; cmdDeal is the OK-type command.
        cmdDeal = new Command("Сдать", Command.OK, 1);
        cmdNewGame = new Command("Новая игра", Command.SCREEN, 1);
        cmdDifficulty = new Command("Сложность", Command.SCREEN, 1);
        cmdStatistics = new Command("Статистика", Command.SCREEN, 1);
        cmdSettings = new Command("Настройки", Command.SCREEN, 1);
        cmdHelp = new Command("Справка", Command.SCREEN, 1);
        cmdAbout = new Command("О программе", Command.SCREEN, 1);
        cmdExit = new Command("Выход", Command.SCREEN, 1);

        addcommands();

        //главный цикл
        do {
            // takeCommand may return null, as confirm's loop allows for; null matches none of the
            // branches below.
            curcmd = GameMidlet.takeCommand();

            // A deal runs only while bank rows remain (inbnk > 0); otherwise the command is
            // ignored.
            if (((curcmd != cmdDeal ? 0 : -1) & (inbnk <= 0 ? 0 : -1)) != 0) {
                give();
            } else if ((curcmd != cmdSettings ? 0 : -1) != 0) {
                changesettings();
            } else {
                if ((curcmd != cmdExit ? 0 : -1) != 0) {
                    break;
                }
                if ((curcmd != cmdAbout ? 0 : -1) != 0) {
                    showabout();
                } else if ((curcmd != cmdNewGame ? 0 : -1) != 0) {

                    //брошенная начатая игра засчитывается как поражение

                    if ((~win & (stp <= 0 ? 0 : -1)) != 0) {
                        // Abandoning counts only when the game is not won and at least one move
                        // was made (stp > 0). The loss streak restarts at 1 after wins or when
                        // none exists, otherwise it grows; the best loss streak and the loss total
                        // are updated.
                        if ((nowwn[game] | (nowst[game] != 0 ? 0 : -1)) != 0) {
                            nowst[game] = 1;
                        } else {
                            nowst[game] = nowst[game] + 1;
                        }

                        nowwn[game] = 0;
                        if ((nowst[game] <= stat[game * 5 + 4] ? 0 : -1) != 0) {
                            stat[game * 5 + 4] = nowst[game];
                        }
                        stat[game * 5 + 2]++;
                    }
                    startnewgame();
                } else if ((curcmd != cmdDifficulty ? 0 : -1) != 0) {
                    // Only OK, which picks a level, starts a new game; Отмена keeps the game.
                    int level = game;
                    game = -1;
                    changecomplexity(0);
                    if ((game != -1 ? 0 : -1) != 0) {
                        game = level;
                    } else {
                        startnewgame();
                    }
                } else if ((curcmd != cmdStatistics ? 0 : -1) != 0) {
                    showstat();
                } else if ((curcmd != cmdHelp ? 0 : -1) != 0) {
                    showhelp();
                }
            }

            // After a win, keys are ignored and drawall runs each pass to animate the message.
            if (win != 0) {

                key1 = 0;
                key2 = 0;

                drawall();

            } else {

                //получение кода нажатой клавиши

                key1 = heldKey;
                // key1 is the held key, so navigation repeats on every pass while the key is held.
                // key2 is a fresh press, taken once by clearing keyCode, for actions that must
                // fire only once.
                int pressed = keyCode;
                keyCode = 0;
                key2 = pressed;

            }

            //влево (или 4)
            if (((((key1 != 0 ? canvas.getGameAction(key1) : 0) != Canvas.LEFT ? 0 : -1) | (key1 != Canvas.KEY_NUM4 ? 0 : -1) | ((key2 != 0 ? canvas.getGameAction(key2) : 0) != Canvas.LEFT ? 0 : -1) | (key2 != Canvas.KEY_NUM4 ? 0 : -1)) & ((ax <= 0 ? 0 : -1) & (ppos != -1 ? 0 : -1) | (ppos <= 0 ? 0 : -1))) != 0) {
                // Enabled when selecting with ax > 0, or when the pointer is out with ppos > 0,
                // since & binds before |. While selecting, the scan goes left to the nearest
                // column with cards and stops at column 0; if column 0 is empty too, nothing
                // changes.
                if ((ppos != -1 ? 0 : -1) != 0) {

                    //переход к предыдущей непустой стопке

                    nx = ax;

                    do {
                        nx--;
                    } while (((cnts[nx] <= 0 ? 0 : -1) | (nx != 0 ? 0 : -1)) == 0);

                    if ((cnts[nx] <= 0 ? 0 : -1) != 0) {
                        drawsel(0);
                        ax = nx;
                        ay = cnts[ax] - 1;
                        drawsel(-1);
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }

                } else {

                    //перемещение стрелки к предыдущей стопке

                    drawptr(0);
                    // With cards picked up, left and right move only the pointer, and ax stays on
                    // the source column.
                    ppos--;
                    drawptr(-1);
                    canvas.repaint();
                    canvas.serviceRepaints();

                }
            } else {

                //вправо (или 6)

                if (((((key1 != 0 ? canvas.getGameAction(key1) : 0) != Canvas.RIGHT ? 0 : -1) | (key1 != Canvas.KEY_NUM6 ? 0 : -1) | ((key2 != 0 ? canvas.getGameAction(key2) : 0) != Canvas.RIGHT ? 0 : -1) | (key2 != Canvas.KEY_NUM6 ? 0 : -1)) & ((ax >= 9 ? 0 : -1) & (ppos != -1 ? 0 : -1) | (ppos <= -1 ? 0 : -1) & (ppos >= 9 ? 0 : -1))) != 0) {
                    // Right needs ax < 9 while selecting, or 0 <= ppos < 9 with the pointer out.
                    // The scan mirrors the left one and stops at column 9.
                    if ((ppos != -1 ? 0 : -1) != 0) {

                        //переход к следующей непустой стопке

                        nx = ax;

                        do {
                            nx++;
                        } while (((cnts[nx] <= 0 ? 0 : -1) | (nx != 9 ? 0 : -1)) == 0);

                        if ((cnts[nx] <= 0 ? 0 : -1) != 0) {
                            drawsel(0);
                            ax = nx;
                            ay = cnts[ax] - 1;
                            drawsel(-1);
                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    } else {

                        //перемещение стрелки к следующей стопке

                        drawptr(0);
                        ppos++;
                        drawptr(-1);
                        canvas.repaint();
                        canvas.serviceRepaints();

                    }
                } else {

                    //вниз (или 8)

                    if (((((key1 != 0 ? canvas.getGameAction(key1) : 0) != Canvas.DOWN ? 0 : -1) | (key1 != Canvas.KEY_NUM8 ? 0 : -1) | ((key2 != 0 ? canvas.getGameAction(key2) : 0) != Canvas.DOWN ? 0 : -1) | (key2 != Canvas.KEY_NUM8 ? 0 : -1)) & (ay >= (cnts[ax] - 1) ? 0 : -1) & (ppos != -1 ? 0 : -1)) != 0) {
                        // Down needs a card below the selection and nothing picked up.
                        drawsel(0);

                        //переместиться вниз

                        ay++;
                        drawsel(-1);
                        canvas.repaint();
                        canvas.serviceRepaints();
                    } else {

                        //вверх (или 2)

                        if (((((key1 != 0 ? canvas.getGameAction(key1) : 0) != Canvas.UP ? 0 : -1) | (key1 != Canvas.KEY_NUM2 ? 0 : -1) | ((key2 != 0 ? canvas.getGameAction(key2) : 0) != Canvas.UP ? 0 : -1) | (key2 != Canvas.KEY_NUM2 ? 0 : -1)) & (ay <= 0 ? 0 : -1) & (ppos != -1 ? 0 : -1)) != 0) {

                            //вверх можно только по открытым картам

                            k = ax * 48 + ay;
                            // Up stops at the first face-down card, so the selection only ever
                            // rests on face-up cards.
                            if (crds[k - 1].vis != 0) {
                                drawsel(0);

                                //переместиться вверх

                                ay--;
                                drawsel(-1);
                                canvas.repaint();
                                canvas.serviceRepaints();
                            }
                        }
                    }
                }
            }

            //огонь (или 5)
            if (((((key2 != 0 ? canvas.getGameAction(key2) : 0) != Canvas.FIRE ? 0 : -1) | (key2 != Canvas.KEY_NUM5 ? 0 : -1))) != 0) {

                // Pick-up and drop use only key2, so holding FIRE does not repeat them.
                if ((ppos != -1 ? 0 : -1) != 0) {

                    //взять карты: от выбранной до конца они должны идти одной мастью по убыванию

                    ok = -1;
                    // Every card from ay down must be of the same suit and one higher than the
                    // next card. A single bottom card always qualifies.
                    for (k = ay; (k <= (cnts[ax] - 2)); k++) {
                        if (((crds[ax * 48 + k].s == crds[ax * 48 + (k + 1)].s ? 0 : -1) | (crds[ax * 48 + k].v == (crds[ax * 48 + (k + 1)].v + 1) ? 0 : -1)) != 0) {
                            ok = 0;
                            break;
                        }
                    }

                    if (ok != 0) {
                        playsound("/snd05.wav");

                        // ppos = ax starts the pointer under the source column.
                        ppos = ax;
                        drawptr(-1);
                        canvas.repaint();
                        canvas.serviceRepaints();

                    }
                } else {

                    //положить карты
                    playsound("/snd02.wav");
                    // Dropping on the source column cancels the pickup without a move.
                    if ((ax != ppos ? 0 : -1) != 0) {
                        drawptr(0);
                        ppos = -1;
                        canvas.repaint();
                        canvas.serviceRepaints();

                    } else {

                        //класть можно в пустую стопку или на карту на единицу старше

                        ok = (cnts[ppos] != 0 ? 0 : -1);

                        if (~ok != 0) {
                            // On a non-empty column the run's top card must be exactly one lower
                            // than the target's bottom card; suits may differ. Example: a 7 can go
                            // on any 8.
                            ok = (crds[ax * 48 + ay].v != (crds[ppos * 48 + cnts[ppos] - 1].v - 1) ? 0 : -1);
                        }

                        if (ok != 0) {

                            // Every move costs one point and counts as a step.
                            pts--;
                            stp++;

                            // The log has room while lmove < 19. When it is full, the oldest Move
                            // object is rotated into slot 19 and reused, so the last 20 moves are
                            // kept.
                            if ((lmove >= 19 ? 0 : -1) != 0) {
                                lmove++;
                            } else {

                                //журнал полон: сдвигаем его, освобождая последнюю ячейку

                                Move oldest = moves[0];
                                for (k = 1; (k <= 19); k++) {
                                    Move toMove = moves[k];
                                    moves[k - 1] = toMove;
                                }
                                moves[19] = oldest;
                            }

                            //запоминаем ход для отмены
                            moves[lmove].x1 = ax;
                            moves[lmove].x2 = ppos;
                            // y2 is the target's count before the move, which is where the moved
                            // cards will start; undo moves everything from there back.
                            moves[lmove].y2 = cnts[ppos];

                            movecards(ax, ay, ppos);

                            // The selection follows the moved cards to the bottom of the target
                            // column.
                            ax = ppos;

                            ay = cnts[ax] - 1;

                            ppos = -1;
                            hc = 0;
                            ht = 0;

                            // The target may now end in a full suit; the drawall that follows
                            // shows the final board.
                            checkcolumn(ax);
                            drawall();
                        } else {
                            // An illegal drop only cancels the pickup; no points or steps change.
                            drawptr(0);
                            ppos = -1;
                            canvas.repaint();
                            canvas.serviceRepaints();
                        }
                    }
                }
            }

            //0 - подсказка
            if ((~win & (key2 != Canvas.KEY_NUM0 ? 0 : -1)) != 0) {
                // The hint and undo both need a fresh press (key2) and a game that is not won.
                helpme();
            }

            //* - отмена хода
            if ((~win & (key2 != Canvas.KEY_STAR ? 0 : -1)) != 0) {
                undo();
            }

            //# - показать выбранную карту, пока клавиша нажата
            if ((~win & (heldKey != Canvas.KEY_POUND ? 0 : -1)) != 0) {
                // The selected card is drawn whole over the cards below it so it can be read while
                // # stays held.
                drawcard(crds[ax * 48 + ay], ax, ay, -1, -1);
                canvas.repaint();
                canvas.serviceRepaints();

                // Busy-waits here; heldKey is volatile, so the 0 written by keyReleased is seen.
                while ((heldKey != Canvas.KEY_POUND ? 0 : -1) != 0) {
                }

                // The selection frame is drawn again after release.
                drawsel(-1);
                canvas.repaint();
                canvas.serviceRepaints();
            }

            // Sets the loop pace: one command, one key step and one win-colour frame per 200 ms.
            Thread.sleep(200);

        } while ((curcmd != cmdExit ? 0 : -1) == 0);

        //выход из начатой игры засчитывается как поражение

        if ((~win & (stp <= 0 ? 0 : -1)) != 0) {
            // Leaving a started, unwon game counts as a loss, with the same streak rules as
            // starting a new game.
            if ((nowwn[game] | (nowst[game] != 0 ? 0 : -1)) != 0) {
                nowst[game] = 1;
            } else {
                nowst[game] = nowst[game] + 1;
            }

            if ((nowst[game] <= stat[game * 5 + 4] ? 0 : -1) != 0) {
                stat[game * 5 + 4] = nowst[game];
            }
            stat[game * 5 + 2]++;
        }

        //сохранение опций и статистики
        if (snd != 0) {
            // The options become three characters: sound '1' or '0', animation '1' or '0', then
            // the difficulty digit. Example: sound off, animation on and hard give "012".
            opt = new String(String.valueOf('1'));
        } else {
            opt = new String(String.valueOf('0'));
        }
        if (anim != 0) {
            opt = new String(opt + (char) 49);
        } else {
            opt = new String(opt + (char) 48);
        }

        opt = new String(opt + game);

        // An existing store has records 1..16 overwritten. A new store gets 16 records added in
        // the same order that loading reads them by id.
        if ((RecordUtil.count(rs) <= 0 ? 0 : -1) != 0) {
            RecordUtil.writeRecord(rs, opt, 1);
            for (k = 0; (k <= 14); k++) {
                RecordUtil.writeRecord(rs, "" + stat[k], k + 2);
            }
        } else {
            m = RecordUtil.addRecord(rs, opt);
            for (k = 0; (k <= 14); k++) {
                m = RecordUtil.addRecord(rs, "" + stat[k]);
            }
        }
        RecordUtil.close(rs);

        // The store is closed before the midlet is destroyed, so the saved records are written
        // first.
        GameMidlet.midlet.destroyApp(true);
    }
}
