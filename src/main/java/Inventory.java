/*
 * Keeps the player's bag as an ordered Vector of Item entries, each an item id with a byte count,
 * and maps id ranges to categories 1 to 6 through categoryOf and categoryAt. addItem enforces the
 * capacity limit, stacks pills (ids below 6) and ids 10 and 11 onto an existing entry, and keeps
 * pills and weapons in ascending id order. load instead appends saved rows directly. useItem and
 * consume work on list indexes and remove an entry once its count hits zero, returning true so
 * callers know later indexes have shifted. The tables itemEffects, itemNames and itemDescriptions
 * are indexed by item id, and both draw methods map an id to icon frame id + 15.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Inventory {

    /**
     * Pill entries sit at the front in id order, followed by weapon entries, then everything else
     * in arrival order; addItem's sorted inserts depend on that layout.
     */
    Vector items;
    byte slotIndex;
    byte lastSlot;

    boolean dirty;
    boolean sorted;

    byte selectedSlot;

    /**
     * One flag per slot; setCapacity sets the first cap flags to true, so a capacity above 27
     * would throw ArrayIndexOutOfBoundsException.
     */
    public boolean[] slotUsed;
    /**
     * Upper bound on the number of entries in items, which addItem compares against items.size()
     * rather than against the total count.
     */
    public byte capacity;

    /**
     * Same values, 1 to 6, that categoryOf and categoryAt return; 0 from those methods means no
     * category.
     */
    final byte categoryOne;
    final byte categoryTwo;
    final byte categoryThree;
    final byte categoryFour;
    final byte categoryFive;
    final byte categorySix;

    /**
     * Ids below 6 are pills; ids 6 to 8 are weapons, ending just below ID_RETURN_SCROLL; addItem
     * appends ids from 28 up without any stacking.
     */
    public static final byte FIRST_WEAPON_ID = 6;
    public static final byte ID_RETURN_SCROLL = 9;
    public static final byte ID_TWENTY_EIGHT_START = 28;

    public static final byte ID_NO_STACK_NINE = 9;
    /**
     * Besides pills, ids 10 and 11 are the ones addItem stacks and drawItem shows a count for.
     */
    public static final byte ID_LAVA_FLOWER = 10;
    public static final byte ID_FIRE_SHARD = 11;
    public static final byte ID_HEAL_SMALL = 12;
    public static final byte ID_HEAL_MEDIUM = 13;
    public static final byte ID_WEAPON_MEND_SMALL = 14;
    public static final byte ID_RESERVED = 15;
    public static final byte ID_WEAPON_FULL_MEND = 16;

    /**
     * Upper bounds for categories 4, 5 and 6 in categoryOf: ids 28 to 36 give 4, 37 to 41 give 5,
     * and 42 to 44 give 6.
     */
    byte rangeLimit4;
    byte rangeLimit5;
    byte rangeLimit6;
    byte rangeLimit7;

    /**
     * Row index is the item id. useItem and applyEffect read column 3 as HP restored for ids 0 to
     * 2 and column 4 as MP restored for ids 3 to 5; for example id 4 reads {160, 400, 0, 0,
     * 400}[4] = 400 MP.
     */
    public final short[][] itemEffects;
    final String[] itemNames;
    /**
     * Indexed by item id; useItem shows the entry as the tip text for ids 12 and 13.
     */
    final String[] itemDescriptions;
    /**
     * Each row starts with {id, count}. load reads only those first two bytes, so the extra bytes
     * on the weapon rows are ignored there.
     */
    public final byte[][] initialItems;

    public Inventory(GameScreen gc) {
        this.dirty = false;
        this.sorted = false;
        this.selectedSlot = 0;
        this.slotUsed = new boolean[27];
        this.capacity = 10;
        this.categoryOne = 1;
        this.categoryTwo = 2;
        this.categoryThree = 3;
        this.categoryFour = 4;
        this.categoryFive = 5;
        this.categorySix = 6;
        this.rangeLimit4 = 37;
        this.rangeLimit5 = 42;
        this.rangeLimit6 = 45;
        this.rangeLimit7 = 46;
        this.itemEffects = new short[][]{
            {40, 100, 0, 150, 0},
            {160, 400, 0, 400, 0},
            {600, 800, 0, 1000, 0},
            {40, 100, 0, 0, 150},
            {160, 400, 0, 0, 400},
            {600, 800, 0, 0, 1000},
            {1, 0, 0, 9, 0},
            {1, 0, 0, 9, 0},
            {1, 0, 0, 9, 0},
            {1, 500, 0, 0, 0},
            {1, 0, 0, 9, 0},
            {1, 0, 0, 9, 0},
            {300, 600, 0, 2, 0},
            {300, 600, 0, 2, 0},
            {120, 300, 0, 2, 0},
            {2000, 5000, 0, 100, 0},
            {800, 2000, 0, 2, 0},
            {200, 500, 0, 2, 0},
            {200, 500, 0, 2, 0},
            {200, 500, 0, 2, 0},
            {1, 0, 0, 2, 0},
            {1, 0, 0, 2, 0},
            {1, 0, 0, 2, 0},
            {1, 0, 0, 2, 0},
            {1, 0, 0, 2, 0},
            {1, 0, 0, 2, 0},
            {1, 0, 0, 2, 0},
            {1, 0, 0, 2, 0},
            {1, 0, 0, 2, 0},
        };
        this.itemNames = new String[]{
            "\u5c0f\u751f\u547d\u836f\u5242", // Small HP Pill
            "\u4e2d\u751f\u547d\u836f\u5242", // Medium HP Pill
            "\u5927\u751f\u547d\u836f\u5242", // Large HP Pill
            "\u5c0f\u9b54\u6cd5\u836f\u5242", // Small MP Pill
            "\u4e2d\u9b54\u6cd5\u836f\u5242", // Medium MP Pill
            "\u5927\u9b54\u6cd5\u836f\u5242", // Large MP Pill
            "\u5149\u5251", // Light Sword
            "\u5de8\u5251", // Great Sword
            "\u5315\u9996", // Dagger
            "\u56de\u57ce\u5377", // Return Scroll
            "\u7194\u5ca9\u82b1", // Lava Flower
            "\u706b\u7130\u788e\u7247", // Fire Shard
            "\u8840\u7cbe", // Blood Essence
            "\u5bd2\u51b0\u4e4b\u9b42", // Frost Soul
            "\u70bc\u5200\u77f3", // Whetstone
            "\u51e4\u51f0\u7684\u5c3e\u7fbd", // Phoenix Tail Feather
            "\u79d8\u836f", // Secret Medicine
            "\u953b\u94a2", // Forged Steel
            "\u9ed1\u66dc\u77f3", // Obsidian
            "\u7cbe\u94c1\u77f3", // Fine Iron Stone
            "\u743c\u7389", // Fine Jade
            "\u72fc\u7259", // Wolf Fang
            "\u98ce\u7fbd", // Wind Feather
            "\u62a4\u8eab\u7b26", // Protective Talisman
            "\u6cf0\u59ae\u4e1d\u7684\u5b88\u5019", // Tenis's Vigil
            "\u7194\u5ca9\u6d1e\u7a74\u94a5\u5319", // Lava Cave Key
            "\u6d3b\u5854\u7684\u5fae\u8bb0", // Living Tower's Mark
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            "",
            ""
        };
        this.itemDescriptions = new String[]{
            "\u53ef\u4ee5\u6062\u590d\u5c11\u91cf\u751f\u547d\u503c", // restores small amount of HP
            "\u53ef\u4ee5\u6062\u590d\u9002\u91cf\u751f\u547d\u503c", // restores moderate amount of HP
            "\u53ef\u4ee5\u6062\u590d\u5927\u91cf\u751f\u547d\u503c", // restores large amount of HP
            "\u53ef\u4ee5\u6062\u590d\u5c11\u91cf\u9b54\u6cd5\u503c", // restores small amount of MP
            "\u53ef\u4ee5\u6062\u590d\u9002\u91cf\u9b54\u6cd5\u503c", // restores moderate amount of MP
            "\u53ef\u4ee5\u6062\u590d\u5927\u91cf\u9b54\u6cd5\u503c", // restores large amount of MP
            "\u5149\u5251\u8bf4\u660e\uff1a\u4e0a\u53e4\u79cd\u65cf\u7528\u6765\u901a\u4fe1\u7528\u7684\u5de5\u5177", // Light Sword: An ancient tool used for communication
            "\u5de8\u5251\u8bf4\u660e\uff1a\u9b42\u9b44\u95ea\u70c1\u7740\u4e0d\u53ef\u4fb5\u72af\u7684\u900f\u6f88\u84dd\u8272\u5149\u8292", // Great Sword: A soul's crystalline blue glow
            "\u5315\u9996\u8bf4\u660e\u5982\uff1a\u9b42\u9b44\u95ea\u70c1\u7740\u4e0d\u53ef\u4fb5\u72af\u7684\u900f\u6f88\u84dd\u8272\u5149\u8292", // Dagger: Same crystalline soul blue glow
            "\u4ece\u5173\u5361\u4e2d\u628a\u4eba\u7269\u4f20\u9001\u56de\u5929\u754c\u524d\u7ebf\u3002", // Return to heaven front line from dungeon
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u6062\u590d10%HP", // Restores 10% HP
            "\u6062\u590d15%HP", // Restores 15% HP
            "\u6062\u590d\u4e00\u628a\u6b66\u566850\u70b9\u8010\u4e45", // Restores 50 durability on one weapon
            "\u5f53\u89d2\u8272\u6b7b\u4ea1\u65f6\uff0c\u8be5\u7269\u54c1\u81ea\u52a8\u4f7f\u7528\uff0c\u89d2\u8272\u590d\u6d3b\u5e76\u6062\u590d25%\u7684HP\uff0c\u5e76\u4e14\u5f53\u524d\u5c4f\u5e55\u7684\u602a\u88ab\u51fb\u9000\u786c\u76f4\u3002\u8be5\u7269\u54c1\u62e5\u6709\u6570\u91cf\u4e3a1\u7684\u643a\u5e26\u4e0a\u9650", // Auto-revive item: character respawns with 25% HP
            "\u6062\u590d\u5f53\u524d\u88c5\u5907\u6b66\u5668100%\u8010\u4e45\uff0cHP\u4e0a\u965030%\u7684\u8840\u91cf", // Full restore current weapon + 30% HP max increase
            "\u953b\u9020\u7269\u54c1:\u63d0\u5347\u529b\u91cf1%\uff5e10%", // Forge item: 1-10% Strength
            "\u953b\u9020\u7269\u54c1:\u63d0\u5347\u4f53\u529b1%\uff5e10%", // Forge item: 1-10% Stamina
            "\u953b\u9020\u7269\u54c1:\u63d0\u5347\u9632\u5fa1\u529b1%\uff5e11%", // Forge item: 1-11% Defense
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u4efb\u52a1\u9053\u5177", // Quest item
            "\u7279\u6b8a\u7269\u54c1", // Special item
            "\u7279\u6b8a\u7269\u54c1", // Special item
            "\u7279\u6b8a\u7269\u54c1", // Special item
            "\u7279\u6b8a\u7269\u54c1", // Special item
            "\u7279\u6b8a\u7269\u54c1", // Special item
            "\u7279\u6b8a\u7269\u54c1", // Special item
            "\u7279\u6b8a\u7269\u54c1", // Special item
            "\u7279\u6b8a\u7269\u54c1"  // Special item
        };
        this.initialItems = new byte[][]{
            {0, 2},   // small hp pill x2
            {4, 5},   // medium mp pill x5
            {6, 1, 1, 0, 1},  // light sword
            {7, 1, 0, 0, 1},  // great sword
            {8, 1, 0, 0, 1},  // dagger
        };
        // The Vector is created last, so nothing may call load or addItem until the constructor
        // returns.
        this.init();
        this.setCapacity((byte) 10);
        this.items = new Vector();
    }

    private void init() {
    }

    /**
     * Flags at or above cap are never cleared, so lowering the capacity leaves earlier true flags
     * in place; a negative cap skips the loop but makes every later addItem call take its full-bag
     * path.
     */
    public void setCapacity(byte cap) {
        this.capacity = cap;
        for (int i = 0; i < cap; i++) {
            this.slotUsed[i] = true;
        }
    }

    /**
     * Checks the bounds in ascending order, so the first match wins. For example, id 30 fails the
     * checks for 6, 9 and 28 and passes 30 < 37, giving 4. Negative ids give 1, and ids from 45 up
     * give 0.
     */
    public int categoryOf(int id) {
        if (id < 6) {
            return 1; // consumables (hp/mp pills)
        }
        if (id < 9) {
            return 2; // special equipment (light sword, great sword, dagger)
        }
        if (id < 28) {
            return 3; // scrolls, quest and forge items
        }
        if (id < this.rangeLimit4) {
            return 4;
        }
        if (id < this.rangeLimit5) {
            return 5;
        }
        if (id < this.rangeLimit6) {
            return 6;
        }
        return 0;
    }

    /**
     * Appends rows in array order with no capacity check, stacking or sorting, so saved order is
     * kept as given; ids in categories 0 and 4 to 6 are silently skipped.
     */
    public void load(byte[][] origItems) {
        Object item = null;
        Object itemDef = null;
        Inventory.Item newItem = null;
        byte itemId = 0;
        // Any exception, such as a row shorter than two bytes, stops loading at that row; entries
        // already appended stay in the list.
        try {
            int i = 0;
            for (int len = origItems.length; i < len; ++i) {
                itemId = origItems[i][0];
                byte itemCount = origItems[i][1];
                int itemCategory = this.categoryOf(itemId);
                switch (itemCategory) {
                    case 1: {
                        newItem = new Inventory.Item(itemId, itemCount);
                        this.items.addElement(newItem);
                        break;
                    }
                    case 2: {
                        newItem = new Inventory.Item(itemId, itemCount);
                        this.items.addElement(newItem);
                        break;
                    }
                    case 3: {
                        newItem = new Inventory.Item(itemId, itemCount);
                        this.items.addElement(newItem);
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // itemId still holds the id read from the failing row, or the previous one if reading
            // the id itself failed, so the logged category points at where loading stopped.
            GameUtils.logMessage("\u8f7d\u5165\u80cc\u5305\u51fa\u9519\uff1a" + this.categoryOf(itemId));
            e.printStackTrace();
        }
    }

    /**
     * Same ranges as categoryOf, applied to the entry at a list index; an index outside the Vector
     * makes elementAt throw.
     */
    public byte categoryAt(int idx) {
        Item item = (Item) this.items.elementAt(idx);
        if (item.id < 6) {
            return 1;
        }
        if (item.id < 9) {
            return 2;
        }
        if (item.id < 28) {
            return 3;
        }
        if (item.id < this.rangeLimit4) {
            return 4;
        }
        if (item.id < this.rangeLimit5) {
            return 5;
        }
        if (item.id < this.rangeLimit6) {
            return 6;
        }
        return 0;
    }

    public boolean addItem(int id, int count) {
        // With the bag full, only an id that can stack onto an existing entry is accepted. For
        // example, with capacity 10, ten entries and an entry for id 2, adding id 2 goes on, while
        // adding id 7 shows the full tip and returns false.
        if (this.items.size() >= this.capacity) {
            if (id != ID_FIRE_SHARD && id != ID_LAVA_FLOWER && id >= FIRST_WEAPON_ID) {
                GameScreen.showTip((byte) 0, (byte) 1, null);
                return false;
            }
            boolean hasStackable = false;
            for (int i = 0; i < this.items.size(); i++) {
                Item it = (Item) this.items.elementAt(i);
                if ((it.id == id && id == ID_FIRE_SHARD) || (it.id == id && id == ID_LAVA_FLOWER) || (it.id == id && id < FIRST_WEAPON_ID)) {
                    hasStackable = true;
                }
            }
            if (!hasStackable) {
                GameScreen.showTip((byte) 0, (byte) 1, null);
                return false;
            }
        }
        // An empty list has nothing to order or stack against, so the entry is added directly.
        if (this.items.size() == 0) {
            Item item = new Item((byte) id, (byte) count);
            this.items.addElement(item);
        }
        else if (id < FIRST_WEAPON_ID) {
            // If no entry has a larger or equal id, the loop falls through and the pill is
            // appended at the end.
            for (int i = 0; i < this.items.size(); ++i) {
                Item it = (Item)this.items.elementAt(i);
                if (id < it.id) {
                    Item item = new Item((byte)id, (byte)count);
                    this.items.insertElementAt(item, i);
                    return true;
                }
                if (id == it.id) {
                    it.count += count;
                    return true;
                }
            }
            Item item = new Item((byte)id, (byte)count);
            this.items.addElement(item);
        }
        else if (id < ID_RETURN_SCROLL) {
            for (int i = 0; i < this.items.size(); ++i) {
                Item it = (Item)this.items.elementAt(i);
                if (id <= it.id) {
                    Item item = new Item((byte)id, (byte)count);
                    this.items.insertElementAt(item, i);
                    return true;
                }
            }
            Item item = new Item((byte)id, (byte)count);
            this.items.addElement(item);
        }
        else if (id < ID_TWENTY_EIGHT_START) {
            for (int i = 0; i < this.items.size(); ++i) {
                Item it = (Item)this.items.elementAt(i);
                if (id == ID_RETURN_SCROLL && id == it.id) {
                    return true;
                }
                if ((id == ID_LAVA_FLOWER && id == it.id) || (id == ID_FIRE_SHARD && id == it.id)) {
                    it.count += count;
                    return true;
                }
            }
            Item item = new Item((byte)id, (byte)count);
            this.items.addElement(item);
        }
        else {
            Item item = new Item((byte)id, (byte)count);
            this.items.insertElementAt(item, this.items.size());
        }
        return true;
    }

    /**
     * Later entries shift down by one, so any index the caller held beyond pos now points one
     * entry further along.
     */
    public void removeAt(byte pos) {
        this.items.removeElementAt((int)pos);
    }

    /**
     * The argument is compared with each entry's id, not used as an index; only the first matching
     * entry is removed.
     */
    public boolean removeById(byte pos) {
        for (int i = 0; i < this.items.size(); i++) {
            if (((Item)this.items.elementAt(i)).id == pos) {
                this.items.removeElementAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true only when the entry was removed, meaning indexes after idx have shifted.
     */
    public boolean consume(byte idx) {
        Item item = (Item)this.items.elementAt(idx);
        --item.count;
        if (item.count == 0) {
            this.items.removeElementAt((int)idx);
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the used entry was removed. Weapons and ids from 28 up always return
     * false, with weapons only becoming active and never spent.
     */
    public boolean useItem(byte idx, Hero player) {
        Item item = (Item)this.items.elementAt(idx);
        if (item.id < 6) {
            if (item.id < 3) {
                player.hp += this.itemEffects[item.id][3];
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                }
                GameScreen.showTip((byte)0, (byte)20, "\u589e\u52a0:" + this.itemEffects[item.id][3] + "\u751f\u547d");
            }
            else if (item.id < 6) {
                player.mp += this.itemEffects[item.id][4];
                if (player.mp > player.maxMp) {
                    player.mp = player.maxMp;
                }
                GameScreen.showTip((byte)0, (byte)20, "\u589e\u52a0:" + this.itemEffects[item.id][4] + "\u9b54\u6cd5");
            }
            // Pills are decremented after their effect; when the last one is used the entry is
            // dropped.
            --item.count;
            if (item.count == 0) {
                this.items.removeElementAt((int)idx);
                return true;
            }
        }
        else if (item.id < 9) {
            if (!item.active) {
                item.active = true;
            }
        }
        else if (item.id < 28) {
            // The count drops before any id-specific effect, for every id from 9 to 27, including
            // ids that have no branch below.
            --item.count;
            if (item.id == 9) {
                GameScreen.changeState((byte) 0, GameScreen.STATE_TRANSITION);
            }
            else if (item.id == 12) {
                // Integer tenth of max HP; with maxHp 250 this adds 25 before the clamp.
                player.hp += player.maxHp / 10;
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                }
                GameScreen.showTip((byte)1, (byte)20, this.itemDescriptions[item.id]);
            }
            else if (item.id == 13) {
                // Multiplies before dividing so integer division keeps precision; with maxHp 250
                // this gives 750 / 20 = 37.
                player.hp += player.maxHp * 3 / 20;
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                }
                GameScreen.showTip((byte)1, (byte)20, this.itemDescriptions[item.id]);
            }
            else if (item.id == 14) {
                // Durability is read from GameScreen.player, not the player argument. Only weapon
                // indexes 0, 2 and 3 are handled, and for any other index the item is still spent
                // with no repair.
                if (GameScreen.player.weaponIndex == 0) {
                    GameScreen.player.weapon0Durability += 50;
                    if (GameScreen.player.weapon0Durability > GameScreen.player.maxDurability) {
                        GameScreen.player.weapon0Durability = GameScreen.player.maxDurability;
                    }
                }
                else if (GameScreen.player.weaponIndex == 2) {
                    GameScreen.player.weapon2Durability += 50;
                    if (GameScreen.player.weapon2Durability > GameScreen.player.maxDurability) {
                        GameScreen.player.weapon2Durability = GameScreen.player.maxDurability;
                    }
                }
                else if (GameScreen.player.weaponIndex == 3) {
                    GameScreen.player.weapon3Durability += 50;
                    if (GameScreen.player.weapon3Durability > GameScreen.player.maxDurability) {
                        GameScreen.player.weapon3Durability = GameScreen.player.maxDurability;
                    }
                }
                GameScreen.showTip((byte)1, (byte)20, "\u6062\u590d\u5f53\u524d\u6b66\u566850\u70b9\u8010\u4e45");
            }
            else if (item.id == 16) {
                if (GameScreen.player.weaponIndex == 0) {
                    GameScreen.player.weapon0Durability = GameScreen.player.maxDurability;
                    if (GameScreen.player.weapon0Durability > GameScreen.player.maxDurability) {
                        GameScreen.player.weapon0Durability = GameScreen.player.maxDurability;
                    }
                }
                else if (GameScreen.player.weaponIndex == 2) {
                    GameScreen.player.weapon2Durability = GameScreen.player.maxDurability;
                    if (GameScreen.player.weapon2Durability > GameScreen.player.maxDurability) {
                        GameScreen.player.weapon2Durability = GameScreen.player.maxDurability;
                    }
                }
                else if (GameScreen.player.weaponIndex == 3) {
                    GameScreen.player.weapon3Durability = GameScreen.player.maxDurability;
                    if (GameScreen.player.weapon3Durability > GameScreen.player.maxDurability) {
                        GameScreen.player.weapon3Durability = GameScreen.player.maxDurability;
                    }
                }
                // Adds a third of the current max HP to the cap; with maxHp 300, hpBonus becomes
                // 100 and maxHp 400, while hp itself is left unchanged.
                player.hpBonus = (short)(player.maxHp / 3);
                player.maxHp += player.hpBonus;
                GameScreen.showTip((byte)1, (byte)20, "\u5b8c\u5168\u6062\u590d\u5f53\u524d\u6b66\u5668\u8010\u4e45\u5e76\u589e\u52a030%HP\u4e0a\u9650");
            }
            if (item.count == 0) {
                this.items.removeElementAt((int)idx);
                return true;
            }
        }
        return false;
    }

    public void drawItem(Graphics g, short x, short y, Item item) {
        if (item.id < 6 || item.id < 9 || item.id < 28) {
        }
        // Icon frames are offset by 15 from item ids, so id 0 draws frame 15.
        GameScreen.itemIcons.drawFrame(x, y, item.id + 15, 0, 0, g);
        // Stack counts are drawn only for the ids addItem can stack; weapons and other items show
        // the icon alone.
        if (item.id < FIRST_WEAPON_ID || ID_LAVA_FLOWER == item.id || ID_FIRE_SHARD == item.id) {
            byte cnt = item.count;
            GameUtils.drawImageNumber(GameScreen.digitStrip, x + 1, y + 2, cnt, true, g);
        }
    }

    /**
     * Draws from a bare id and count rather than from an Item entry; only pill ids get the number,
     * offset 3 pixels further right than in drawItem.
     */
    public void drawIcon(Graphics g, short x, short y, byte id, byte cnt) {
        GameScreen.itemIcons.drawFrame(x, y, id + 15, 0, 0, g);
        if (id < 6) {
            GameUtils.drawImageNumber(GameScreen.digitStrip, x + 4, y + 2, cnt, true, g);
        }
    }

    /**
     * Applies the same pill HP or MP effect as useItem, chosen by id without touching any
     * inventory entry. It decrements GameScreen.player.potionCount instead and returns true when
     * that counter reaches 0; ids from 6 up do nothing and return false.
     */
    public boolean applyEffect(byte id, Hero player) {
        if (id < 6) {
            if (id < 3) {
                player.hp += this.itemEffects[id][3];
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                }
                GameScreen.showTip((byte)0, (byte)20, "\u589e\u52a0:" + this.itemEffects[(int)id][3] + "\u751f\u547d");
            }
            else if (id < 6) {
                player.mp += this.itemEffects[(int)id][4];
                if (player.mp > player.maxMp) {
                    player.mp = player.maxMp;
                }
                GameScreen.showTip((byte)0, (byte)20, "\u589e\u52a0:" + this.itemEffects[(int)id][4] + "\u9b54\u6cd5");
            }
            GameScreen.player.potionCount--;
            if (GameScreen.player.potionCount == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inner, non-static class, so each instance is tied to the Inventory that created it through
     * load or addItem.
     */
    public class Item
    {
        byte id;
        /**
         * Byte-sized, so stacks hold at most 127 before the += in addItem wraps.
         */
        byte count;
        byte lastUsed;
        byte power;
        byte durationTurns;
        /**
         * Set by useItem for weapon ids 6 to 8; new entries start inactive.
         */
        boolean active;
        byte extra;

        public Item(byte id, byte count) {
            this.id = id;
            this.count = count;
            this.active = false;
            this.lastUsed = -1;
        }
    }
}
