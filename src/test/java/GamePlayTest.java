/*
 * Plays level 1 through simulated key presses and frames on the shared Phone screen, then checks
 * the game state afterwards. It covers kill rewards, picking up drops into the bag, using bag
 * items, changing level at the map edges, restarting after death, HUD pixels and tips, and the
 * level 11 countdown. GameScreen's static state is shared by every test on the one emulator, so
 * each test starts from a new game.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** Rewards, drops, the bag, travel, death and the HUD, played through keys in MicroEmulator. */
public class GamePlayTest {
    static Hero hero;

    /**
     * Order matters: the new game loads level 1 first, then the hero is reset and the bag is
     * emptied, so item(0) always refers to the first thing a test adds.
     */
    @Before
    public void level() throws Exception {
        Phone.newGame().loadLevel((byte) 1);
        hero = GameScreen.player;
        hero.reset();
        GameScreen.inventory.items.removeAllElements();
    }

    static Inventory.Item item(int i) {
        return (Inventory.Item) GameScreen.inventory.items.elementAt(i);
    }

    @Test
    public void aKillPaysXpAndGold() {
        // At 1 hp, any hit that lands on the first sprite kills it.
        Entity enemy = (Entity) GameScreen.sprites.elementAt(0);
        enemy.hp = 1;
        int xp = hero.xp;
        int gold = hero.gold;
        Phone.tap(Canvas.RIGHT, 2);
        // Strikes only when hero.kind is 0 or 1 and the enemy is within 50 pixels, and otherwise
        // advances one frame. The loop ends at the kill or after 60 rounds.
        for (int i = 0; i < 60 && enemy.hp > 0; i++) {
            if ((hero.kind == 0 || hero.kind == 1) && Math.abs(enemy.worldX - hero.worldX) < 50) {
                Phone.tap(Canvas.FIRE, 1);
            } else {
                Phone.frames(1);
            }
        }
        assertTrue(hero.xp > xp);
        assertEquals(gold + 10, hero.gold);
        // The dead enemy stays in sprites for a while; 40 frames are enough for it to be removed.
        Phone.frames(40);
        assertFalse(GameScreen.sprites.contains(enemy));
    }

    @Test
    public void downPicksADropIntoTheBagUnlessItIsFull() {
        Pickup drop = new Pickup(hero.worldX, hero.worldY, (short) 3);
        GameScreen.pickups.addElement(drop);
        Phone.frames(8);
        Phone.tap(Canvas.DOWN, 2);
        assertFalse(GameScreen.pickups.contains(drop));
        assertEquals(3, item(0).id);

        // Item 3 plus ids 31 and up fill all capacity slots with distinct ids, so item 12 has no
        // stack to join and must stay on the ground.
        for (int i = 1; i < GameScreen.inventory.capacity; i++) {
            GameScreen.inventory.addItem(30 + i, 1);
        }
        Pickup blocked = new Pickup(hero.worldX, hero.worldY, (short) 12);
        GameScreen.pickups.addElement(blocked);
        Phone.frames(8);
        Phone.tap(Canvas.DOWN, 2);
        assertTrue(GameScreen.pickups.contains(blocked));
        assertEquals("背包已满", GameScreen.tipText);
        Phone.frames(100);
        assertFalse("the drop expires", GameScreen.pickups.contains(blocked));
    }

    @Test
    public void theBagScreenUsesTheChosenItem() {
        // Ids sort 6 then 9. KEY_NUM5 opens the bag, DOWN lights the second row and FIRE uses item
        // 9, which removes it and sends the hero to level 7.
        GameScreen.inventory.addItem(6, 1);
        GameScreen.inventory.addItem(9, 1);
        Phone.press(Canvas.KEY_NUM5, 1);
        Phone.tap(Canvas.DOWN, 1);
        Phone.tap(Canvas.FIRE, 1);
        assertEquals(7, GameScreen.scene.levelIndex);
        assertEquals(1, GameScreen.inventory.items.size());
        assertFalse(item(0).active);

        // Using the second row removes item 10, so the highlight falls back to row 0 and the next
        // FIRE marks that item active.
        GameScreen.inventory.addItem(10, 1);
        Phone.press(Canvas.KEY_NUM5, 1);
        Phone.tap(Canvas.DOWN, 1);
        Phone.tap(Canvas.FIRE, 1);
        assertEquals(1, GameScreen.inventory.items.size());
        Phone.tap(Canvas.FIRE, 1);
        assertTrue("the lit row moved up to the weapon", item(0).active);

        // With the bag open and empty, FIRE must not start an attack, and the pixel at (120, 160)
        // shows the empty list is still drawn.
        GameScreen.inventory.items.removeAllElements();
        byte kind = hero.kind;
        Phone.tap(Canvas.FIRE, 1);
        assertEquals(kind, hero.kind);
        int[] pixel = new int[1];
        Phone.image.getRGB(pixel, 0, 1, 120, 160, 1, 1);
        assertEquals("the empty list is drawn", 15718294, pixel[0] & 0xffffff);
        Phone.press(Canvas.KEY_NUM5, 1);
        Phone.tap(Canvas.FIRE, 1);
        assertTrue("closed, FIRE attacks again", hero.kind == 76 || hero.kind == 77);
    }

    @Test
    public void walkingPastEitherEndChangesLevel() {
        // Starting 60 pixels before the right edge, four frames of RIGHT cross into level 2. LEFT
        // then returns to level 1 with the hero placed near its right edge.
        hero.setWorldX((short) (GameScreen.scene.getMapWidth() - 60));
        Phone.tap(Canvas.RIGHT, 4);
        assertEquals(2, GameScreen.scene.levelIndex);
        Phone.tap(Canvas.LEFT, 4);
        assertEquals(1, GameScreen.scene.levelIndex);
        assertTrue(hero.worldX > GameScreen.scene.getMapWidth() - 100);
    }

    @Test
    public void aDeadHeroRestartsTheLevelWhole() {
        // At hp 0 the game restarts level 1 within 100 frames, refilling hp and moving the hero
        // from x 600 back near the start.
        hero.setWorldX((short) 600);
        hero.hp = 0;
        for (int i = 0; i < 100 && hero.hp == 0; i++) {
            Phone.frames(1);
        }
        assertEquals(1, GameScreen.scene.levelIndex);
        assertEquals(hero.maxHp, hero.hp);
        assertTrue(hero.worldX < 100);
    }

    @Test
    public void hudShowsHpAndTips() {
        Phone.frames(1);
        int[] pixel = new int[1];
        Phone.image.getRGB(pixel, 0, 1, 80, 7, 1, 1);
        assertEquals(0xff2020, pixel[0] & 0xffffff);
        // Halving hp changes the pixel at (80, 7) from bright to dark red, and the tip shown with
        // time 20 draws at (23, 27).
        hero.hp = (short) (hero.maxHp / 2);
        GameScreen.showTip((byte) 0, (byte) 20, "x");
        Phone.frames(1);
        Phone.image.getRGB(pixel, 0, 1, 80, 7, 1, 1);
        assertEquals(0x400000, pixel[0] & 0xffffff);
        Phone.image.getRGB(pixel, 0, 1, 23, 27, 1, 1);
        assertEquals(9854020, pixel[0] & 0xffffff);
        GameScreen.showTip((byte) 1, (byte) 11, null);
        assertEquals(0, GameScreen.tipTime);
    }

    @Test
    public void level11CountsDownThenRunsItsTimer() {
        Phone.screen.loadLevel((byte) 11);
        assertTrue(GameScreen.countdownRunning);
        short x = hero.worldX;
        Phone.tap(Canvas.RIGHT, 3);
        assertEquals("keys are off during the countdown", x, hero.worldX);
        Phone.frames(60);
        assertFalse(GameScreen.countdownRunning);
        int timer = GameScreen.timeLeft;
        Phone.frames(26);
        assertTrue(GameScreen.timeLeft > 0 && GameScreen.timeLeft < timer);
    }
}
