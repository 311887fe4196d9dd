import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Test helper: the game started once in MicroEmulator (headless), then played frame by frame. */
public class Phone {
    static GameScreen screen;
    static Image image;
    static Graphics g;

    /** Starts GameMIDlet the first time, stops its loop thread, and returns the screen. */
    static synchronized GameScreen start() throws InterruptedException {
        if (screen == null) {
            Thread emulator = new Thread() {
                public void run() {
                    org.microemu.app.Headless.main(new String[] {"--resizableDevice", "240", "320",
                            "--usesystemclassloader", "--rms", "memory", "GameMIDlet"});
                }
            };
            emulator.setDaemon(true);
            emulator.start();
            for (int i = 0; i < 200 && (GameScreen.instance == null || GameScreen.player == null); i++) {
                Thread.sleep(50);
            }
            // the MIDlet starts the loop after loading its sounds: stop it only once it runs
            for (int i = 0; i < 200 && GameScreen.tickCount == 0; i++) {
                Thread.sleep(50);
            }
            screen = GameScreen.instance;
            screen.stop();
            Thread.sleep(300);
            image = Image.createImage(240, 320);
            g = image.getGraphics();
        }
        return screen;
    }

    /** A new game on the running phone, whatever other tests left in the shared state. */
    static GameScreen newGame() throws InterruptedException {
        start().newGame();
        return screen;
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            screen.frame(g);
        }
    }

    /** Holds a key for some frames, then lets it go. */
    static void press(int keyCode, int framesHeld) {
        screen.keyPressed(keyCode);
        frames(framesHeld);
        screen.keyReleased(keyCode);
        frames(1);
    }

    static void tap(int gameAction, int framesHeld) {
        press(screen.getKeyCode(gameAction), framesHeld);
    }
}
