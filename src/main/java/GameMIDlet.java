/*
 * Runs the game's lifecycle. The first start builds the screen and restores the slot-0 save if
 * there is one. Pause stops the loop and sounds, and destroy also saves slot 0.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates GameScreen, shows it full screen and runs its loop.
 */
public class GameMIDlet extends MIDlet {
    private GameScreen screen;

    protected void startApp() {
        // Only the first start builds the game; a resume after a pause keeps it as it was.
        if (screen == null) {
            screen = new GameScreen();
            Display.getDisplay(this).setCurrent(screen);
            // continueGame needs the bag that newGame builds.
            screen.newGame();
            if (GameUtils.checkSavedGame((byte) 0)) {
                screen.continueGame();
            }
            GameUtils.loadAllSounds();
        }
        Display.getDisplay(this).setCurrent(screen);
        screen.start();
    }

    protected void pauseApp() {
        screen.stop();
        GameUtils.stopAllSounds();
    }

    protected void destroyApp(boolean unconditional) {
        // Destroy may come before any start.
        if (screen != null) {
            screen.stop();
            GameUtils.stopAllSounds();
            GameUtils.saveGame((byte) 0);
        }
    }
}
