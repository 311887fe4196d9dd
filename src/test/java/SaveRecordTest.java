/*
 * Round-trips the save format through memory. It sets hero, bag, level and quest fields and writes
 * them with GameUtils.saveState into a byte array. It then swaps in a fresh hero and bag, zeroes
 * the level and quest 9, reads the bytes back with loadState and checks each value.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class SaveRecordTest {
    @Test
    public void loadStateRestoresWhatSaveStateWrote() {
        GameScreen.scene = new LevelMap();
        GameScreen.player = new Hero((short) 3, (short) 10, (byte) 16, (byte) 16);
        GameScreen.inventory = new Inventory(null);
        GameScreen.player.level = 4;
        GameScreen.player.reset();
        GameScreen.player.worldX = 321;
        GameScreen.player.hp = 77;
        GameScreen.player.xp = 12;
        GameScreen.player.gold = 456;
        GameScreen.scene.levelIndex = 7;
        GameScreen.inventory.addItem(0, 2);
        GameScreen.inventory.addItem(10, 3);
        GameScreen.questStates[9] = 2;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GameUtils.saveState(new DataOutputStream(out));

        // Fresh objects and zeroed fields ensure every restored value comes from the bytes, not
        // from state left over from the save.
        GameScreen.player = new Hero((short) 3, (short) 10, (byte) 16, (byte) 16);
        GameScreen.inventory = new Inventory(null);
        GameScreen.scene.levelIndex = 0;
        GameScreen.questStates[9] = 0;
        GameUtils.loadState(new DataInputStream(new ByteArrayInputStream(out.toByteArray())));

        assertEquals(4, GameScreen.player.level);
        assertEquals(321, GameScreen.player.worldX);
        assertEquals(77, GameScreen.player.hp);
        assertEquals(12, GameScreen.player.xp);
        assertEquals(456, GameScreen.player.gold);
        assertEquals(7, GameScreen.scene.levelIndex);
        assertEquals(2, GameScreen.inventory.items.size());
        // The second entry, id 10, must come back with count 3, so both entry order and counts
        // survive.
        assertEquals(3, ((Inventory.Item) GameScreen.inventory.items.elementAt(1)).count);
        assertEquals(2, GameScreen.questStates[9]);
    }
}
