/*
 * Starts the GameMIDlet once through Phone, then drives it frame by frame. It checks walking and
 * camera scroll, landing after a fall, damage from melee hits and a skill under a fixed random
 * roll, and a bullet that outlives its shooter. The level-0 start checks run only when this class
 * is the first to start the emulator, because the screen and its static state stay shared across
 * test classes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Random;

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

    /**
     * Each test begins from a new game, so positions and levels left by other tests do not leak
     * in.
     */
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
        // Attacks only when the hero's kind is 0 or 1 and the enemy is within 50 pixels, and
        // otherwise steps one frame. The loop runs at most 40 rounds or until the first damage.
        for (int i = 0; i < 40 && enemy.hp == enemy.maxHp; i++) {
            byte kind = GameScreen.player.kind;
            if ((kind == 0 || kind == 1) && Math.abs(enemy.worldX - GameScreen.player.worldX) < 50) {
                Phone.tap(Canvas.FIRE, 1);
            } else {
                Phone.frames(1);
            }
        }
        assertTrue(enemy.hp < enemy.maxHp);
    }

    @Test
    public void aHeroFallingThroughAPlatformLandsOnTheFloorBelow() {
        // At (808, 320) on level 7 the camera scrolls to y 32. Placing the hero at y 300 with
        // state 10 then makes it fall through the platform to the floor at 320.
        Phone.screen.loadLevel((byte) 7);
        Hero hero = GameScreen.player;
        hero.setWorldX((short) 808);
        hero.setWorldY((short) 320);
        Phone.frames(10);
        assertEquals("the camera has scrolled down", 32, GameScreen.scene.cameraY);
        // the platform's top is at 288, the floor's at 320
        hero.setWorldY((short) 300);
        hero.setState((byte) 10);
        Phone.frames(6);
        assertEquals(320, hero.worldY);
    }

    @Test
    public void hitsAndSkillsRollTheirOwnPowerOnEachEnemy() {
        Phone.screen.loadLevel((byte) 4);
        Hero hero = GameScreen.player;
        Entity a = (Entity) GameScreen.sprites.elementAt(0);
        Entity b = (Entity) GameScreen.sprites.elementAt(1);
        // Both enemies share one position 30 pixels in front of the hero, so a single FIRE reaches
        // both.
        b.setWorldX(a.worldX);
        hero.setWorldX((short) (a.worldX - 30));
        int hpA = a.hp;
        int hpB = b.hp;
        Random random = GameUtils.random;
        // every roll 50: no crit below critRate 10, a hit scaled by 6/5, no spread
        GameUtils.random = new Random() {
            public int nextInt() {
                return 50;
            }
        };
        try {
            Phone.tap(Canvas.FIRE, 1);
            // The melee hit uses 6/5 of power, and the same amount must come off both enemies.
            short hit = hero.rollDamage((short) (6 * hero.power / 5), a.armor, 0);
            assertEquals(hit, hpA - a.hp);
            assertEquals(hit, hpB - b.hp);

            Phone.frames(20);
            hpA = a.hp;
            // After 20 frames, KEY_NUM1 switches the hero to kind 72, whose damage is power times
            // the first frameTable entry.
            Phone.press(Canvas.KEY_NUM1, 1);
            assertEquals(72, hero.kind);
            assertEquals(hero.rollDamage((short) (hero.power * hero.frameTable[0][0]), a.armor, 0), hpA - a.hp);
        } finally {
            GameUtils.random = random;
        }
    }

    @Test
    public void anEnemyBulletPlaysOnceAFrameFromItsShootersSheet() {
        Phone.screen.loadLevel((byte) 4);
        GameScreen.shooter = (Entity) GameScreen.sprites.elementAt(0);
        // The bullet is added while GameScreen.shooter points at the first enemy, and shooter is
        // cleared right after. The bullet must advance one frame per game frame and be gone within
        // 7 more frames, even after every sprite is removed.
        GameScreen.bulletManager.addBullet(GameScreen.shooter.worldX + 100, GameScreen.shooter.worldY, 0, 4, 0, 0, 0, 10, 0, 17);
        GameScreen.shooter = null;
        Bullet bullet = (Bullet) BulletManager.bullets.lastElement();
        Phone.frames(1);
        assertEquals(1, bullet.frame);
        GameScreen.sprites.removeAllElements();
        Phone.frames(7);
        assertFalse("its shooter gone, it still plays out", BulletManager.bullets.contains(bullet));
    }
}
