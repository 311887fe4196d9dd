/*
 * Builds one enemy at a time with setState, variant and setUp, then checks the stats setUp derives
 * from kind and level: hp, power, gold and the XP reward range, and that kind 7 keeps its fixed
 * 2000 hp.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EntityTest {
    /**
     * A new LevelMap is put in GameScreen.scene before setUp, so each enemy is set up against a
     * new map and not against whatever level another test left loaded.
     */
    private static Entity enemy(int kind, int level) {
        GameScreen.scene = new LevelMap();
        Entity enemy = new Entity();
        enemy.setState((byte) kind);
        enemy.variant = (byte) level;
        enemy.setUp();
        return enemy;
    }

    @Test
    public void statsComeFromTheKindRowScaledByLevel() {
        Entity grunt = enemy(10, 1);
        assertEquals(435, grunt.maxHp);
        assertEquals(grunt.maxHp, grunt.hp);
        assertEquals(36, grunt.power);
        assertEquals(10, grunt.gold);
        assertTrue(grunt.getXpReward() >= 20 && grunt.getXpReward() < 80);
        Entity strong = enemy(17, 2);
        assertEquals(500 + 10 * 51 + 5 * 40, strong.maxHp);
        assertEquals(62 + 48, strong.power);
        assertTrue(strong.getXpReward() >= 60 && strong.getXpReward() < 120);
    }

    @Test
    public void propsKeepTheirOwnHp() {
        Entity seal = enemy(7, 1);
        assertEquals(2000, seal.maxHp);
        assertEquals(2000, seal.hp);
    }
}
