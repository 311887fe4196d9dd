/*
 * Exercises Inventory on its own, built with null. Repeated adds of a stackable id merge into one
 * entry kept in id order, a full bag still accepts amounts that stack onto an existing entry, and
 * categoryOf maps id ranges to categories 1 to 6, with 0 outside them.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class InventoryTest {
    private static Inventory.Item at(Inventory bag, int i) {
        return (Inventory.Item) bag.items.elementAt(i);
    }

    @Test
    public void pillsStackAndStaySortedById() {
        Inventory bag = new Inventory(null);
        bag.addItem(3, 1);
        bag.addItem(0, 2);
        bag.addItem(0, 3);
        assertEquals(2, bag.items.size());
        assertEquals(0, at(bag, 0).id);
        assertEquals(5, at(bag, 0).count);
        assertEquals(3, at(bag, 1).id);
    }

    @Test
    public void fullBagTakesOnlyWhatStacks() {
        Inventory bag = new Inventory(null);
        // Id 10 plus capacity-1 distinct ids from 31 up fill every slot. Id 40 is new and 11 does
        // not join 10's stack, so both are refused, while 10 grows from 1 to 3 without adding a
        // slot.
        bag.addItem(10, 1);
        for (int i = 1; i < bag.capacity; i++) {
            bag.addItem(30 + i, 1);
        }
        assertFalse(bag.addItem(40, 1));
        assertFalse(bag.addItem(11, 1));
        assertTrue(bag.addItem(10, 2));
        assertEquals(3, at(bag, 0).count);
        assertEquals(bag.capacity, bag.items.size());
    }

    @Test
    public void categoriesFollowTheIdRanges() {
        Inventory bag = new Inventory(null);
        assertEquals(1, bag.categoryOf(5));
        assertEquals(2, bag.categoryOf(8));
        assertEquals(3, bag.categoryOf(27));
        assertEquals(4, bag.categoryOf(36));
        assertEquals(5, bag.categoryOf(41));
        assertEquals(6, bag.categoryOf(44));
        assertEquals(0, bag.categoryOf(50));
    }
}
