import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Starts the MIDlet in MicroEmulator (headless) and plays it frame by frame. */
public class GameStartTest {
    static GameScreen screen;
    static Graphics g;

    @BeforeClass
    public static void startMidlet() throws Exception {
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
        screen = GameScreen.instance;
        assertNotNull(screen);
        screen.stop();
        Thread.sleep(300);
        g = Image.createImage(240, 320).getGraphics();
        assertEquals(240, GameScreen.screenWidth);
        assertEquals(320, GameScreen.screenHeight);
        assertEquals(0, GameScreen.scene.levelIndex);
        assertEquals(2, GameScreen.sprites.size());
        assertNotNull(GameScreen.player);
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            screen.frame(g);
        }
    }

    static void tap(int gameAction, int framesHeld) {
        int code = screen.getKeyCode(gameAction);
        screen.keyPressed(code);
        frames(framesHeld);
        screen.keyReleased(code);
        frames(1);
    }

    @Test
    public void rightWalksTheHeroAndTheCameraFollows() {
        screen.loadLevel((byte) 0);
        frames(3);
        short x = GameScreen.player.worldX;
        short camera = GameScreen.scene.cameraX;
        tap(Canvas.RIGHT, 15);
        assertTrue(GameScreen.player.worldX > x + 60);
        assertTrue(GameScreen.scene.cameraX > camera);
    }

    @Test
    public void fireNearAnEnemyTakesHpOffIt() {
        screen.loadLevel((byte) 1);
        Entity enemy = (Entity) GameScreen.sprites.elementAt(0);
        assertEquals(10, enemy.state);
        tap(Canvas.RIGHT, 2);
        for (int i = 0; i < 40 && enemy.scaleNum == enemy.scaleDen; i++) {
            byte kind = GameScreen.player.kind;
            if ((kind == 0 || kind == 1) && Math.abs(enemy.worldX - GameScreen.player.worldX) < 50) {
                tap(Canvas.FIRE, 1);
            } else {
                frames(1);
            }
        }
        assertTrue(enemy.scaleNum < enemy.scaleDen);
    }
}
