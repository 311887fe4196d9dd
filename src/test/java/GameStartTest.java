import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The start: the MIDlet in MicroEmulator shows level 0, the hero walks and fights. */
public class GameStartTest {
    @BeforeClass
    public static void startMidlet() throws Exception {
        boolean fresh = Phone.screen == null;
        assertNotNull(Phone.start());
        if (fresh) {
            assertEquals(240, GameScreen.screenWidth);
            assertEquals(320, GameScreen.screenHeight);
            assertEquals(0, GameScreen.scene.levelIndex);
            assertEquals(2, GameScreen.sprites.size());
        }
    }

    @Before
    public void newGame() throws Exception {
        Phone.newGame();
    }

    @Test
    public void rightWalksTheHeroAndTheCameraFollows() {
        Phone.frames(3);
        short x = GameScreen.player.worldX;
        short camera = GameScreen.scene.cameraX;
        Phone.tap(Canvas.RIGHT, 15);
        assertTrue(GameScreen.player.worldX > x + 60);
        assertTrue(GameScreen.scene.cameraX > camera);
    }

    @Test
    public void fireNearAnEnemyTakesHpOffIt() {
        Phone.screen.loadLevel((byte) 1);
        Entity enemy = (Entity) GameScreen.sprites.elementAt(0);
        assertEquals(10, enemy.state);
        Phone.tap(Canvas.RIGHT, 2);
        for (int i = 0; i < 40 && enemy.scaleNum == enemy.scaleDen; i++) {
            byte kind = GameScreen.player.kind;
            if ((kind == 0 || kind == 1) && Math.abs(enemy.worldX - GameScreen.player.worldX) < 50) {
                Phone.tap(Canvas.FIRE, 1);
            } else {
                Phone.frames(1);
            }
        }
        assertTrue(enemy.scaleNum < enemy.scaleDen);
    }
}
