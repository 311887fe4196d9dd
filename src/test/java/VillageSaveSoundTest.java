/*
 * Drives level 7's NPCs and quest flow, the save-and-continue keys, and boss sound selection
 * through the shared Phone screen. Each test deletes save slot 0 before starting a new game, so a
 * save from an earlier test cannot be continued.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

/** NPCs and quests on level 7, save and continue, and sound, played in MicroEmulator. */
public class VillageSaveSoundTest {
    static Hero hero;

    @Before
    public void newGame() throws Exception {
        GameUtils.deleteGame((byte) 0);
        Phone.newGame();
        hero = GameScreen.player;
    }

    /**
     * Returns the first sprite whose state equals the NPC type, failing the test when none
     * matches.
     */
    static Entity npc(int type) {
        for (int i = 0; i < GameScreen.sprites.size(); i++) {
            Entity e = (Entity) GameScreen.sprites.elementAt(i);
            if (e.state == type) {
                return e;
            }
        }
        throw new AssertionError("no NPC " + type);
    }

    /**
     * Standing on the NPC for two frames must select trigger index state minus 31: NPC 34 gives 3
     * and NPC 33 gives 2.
     */
    static void walkTo(Entity npc) {
        hero.setWorldX(npc.worldX);
        hero.setWorldY(npc.worldY);
        Phone.frames(2);
        assertEquals(npc.state - 31, GameScreen.triggerIndex);
    }

    @Test
    public void theGiverStartsAQuestAndItsTargetEndsIt() {
        Phone.screen.loadLevel((byte) 7);
        Phone.frames(1);
        Entity giver = npc(34);
        Entity target = npc(33);
        // The giver starts busy and the target visible. Talking to the giver and paging through
        // every line of dialogueLines[3][0] with FIRE closes the dialog, activates quest 0 and
        // hides the target.
        assertTrue(giver.busy);
        assertFalse(target.hidden);

        walkTo(giver);
        Phone.tap(Canvas.FIRE, 1);
        assertArrayEquals(QuestData.dialogueLines[3][0], GameScreen.dialog);
        for (int i = 0; i < QuestData.dialogueLines[3][0].length; i++) {
            assertNotNull(GameScreen.dialog);
            Phone.tap(Canvas.FIRE, 1);
        }
        assertNull(GameScreen.dialog);
        assertTrue(GameScreen.isQuestActive(0));
        assertTrue(target.hidden);

        // One FIRE opens the target's dialogue and the next completes quest 0, after which NPC 33
        // turns busy as the giver of quest 1.
        walkTo(target);
        Phone.tap(Canvas.FIRE, 1);
        assertArrayEquals(QuestData.taskDialogues[2][0], GameScreen.dialog);
        Phone.tap(Canvas.FIRE, 1);
        assertEquals(GameScreen.QUEST_DONE, GameScreen.questStates[0]);
        assertTrue("quest 1 is given by NPC 33", target.busy);
    }

    @Test
    public void key0SavesAndTheNextStartContinues() {
        Phone.screen.loadLevel((byte) 2);
        hero.level = 6;
        hero.gold = 777;
        hero.setWorldX((short) 300);
        GameScreen.inventory.addItem(10, 4);
        GameScreen.questStates[3] = 2;
        // KEY_NUM0 saves to slot 0. A new game leaves that save in place, and continueGame
        // restores level, hero, quest fields and the bag, with item 10 last.
        Phone.press(Canvas.KEY_NUM0, 1);

        Phone.screen.newGame();
        assertTrue(GameUtils.checkSavedGame((byte) 0));
        Phone.screen.continueGame();
        assertEquals(2, GameScreen.scene.levelIndex);
        assertEquals(6, GameScreen.player.level);
        assertEquals(777, GameScreen.player.gold);
        assertEquals(300, GameScreen.player.worldX);
        assertEquals(2, GameScreen.questStates[3]);
        assertEquals(10, ((Inventory.Item) GameScreen.inventory.items.lastElement()).id);

        // Pressing key code -6 deletes the save and starts over at level 0, with hero level 1 and
        // quest 3 cleared.
        Phone.press(-6, 1);
        assertFalse(GameUtils.checkSavedGame((byte) 0));
        assertEquals(0, GameScreen.scene.levelIndex);
        assertEquals(1, GameScreen.player.level);
        assertEquals(0, GameScreen.questStates[3]);
    }

    @Test
    public void theBossCallsForSound15AndEverySoundShips() {
        // A kind-12 boss on level index 6, borrowing the hero's frames, must request sound 15 when
        // it updates in action state 75 at frame 2. The loop then checks that a MIDI file is
        // packaged for each listed sound.
        GameScreen.scene.levelIndex = 6;
        Entity boss = new Entity();
        boss.setState((byte) 12);
        boss.frames = hero.frames;
        boss.setUp();
        boss.setActionState((byte) 75);
        boss.frameIndex = 2;
        boss.update();
        assertEquals(15, GameUtils.currentSound);
        int[] sounds = {0, 1, 2, 3, 4, 5, 6, 7, 8, 15};
        for (int i = 0; i < sounds.length; i++) {
            assertNotNull(getClass().getResourceAsStream("/sound/" + sounds[i] + ".mid"));
        }
    }
}
