/*
 * Checks Hero on a new, empty map. takeDamage applies armor-reduced damage only when some entity
 * is in sprites, and checkLevelUp raises the level, carries over surplus XP, grows the XP target
 * and refills hp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HeroTest {
    private static Hero hero() {
        GameScreen.scene = new LevelMap();
        GameScreen.sprites.removeAllElements();
        return new Hero((short) 3, (short) 10, (byte) 16, (byte) 16);
    }

    @Test
    public void damageFallsWithArmorAndNeedsAnEnemyAround() {
        Hero hero = hero();
        short full = hero.hp;
        // With sprites empty, takeDamage returns false and leaves hp alone; adding one plain
        // Entity is enough to let it through.
        assertFalse(hero.takeDamage((short) 100));
        assertEquals(full, hero.hp);
        GameScreen.sprites.addElement(new Entity());
        assertTrue(hero.takeDamage((short) 100));
        // level-1 armor 15: 10 * (100 - 9000/190) * 100 / 1000 = 53, then -9%..+9%
        int taken = full - hero.hp;
        assertTrue("took " + taken, taken >= 48 && taken <= 57);
    }

    @Test
    public void levelUpCarriesXpOverAndRefills() {
        Hero hero = hero();
        short oldMax = hero.maxHp;
        hero.hp = 1;
        // Five XP past the target: one level is gained, 5 XP remain, and the next target is 89
        // times the new level.
        hero.xp = hero.xpToNextLevel + 5;
        hero.checkLevelUp();
        assertEquals(2, hero.level);
        assertEquals(5, hero.xp);
        assertEquals(89 * 2, hero.xpToNextLevel);
        assertTrue(hero.maxHp > oldMax);
        assertEquals(hero.maxHp, hero.hp);
    }
}
