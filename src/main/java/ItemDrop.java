/*
 * An item lying in the level that the player can pick up. All of its work runs from drawItem,
 * since onTick is empty: each call refreshes screen position and hit box, draws a shadow and the
 * icon, runs checkPickup, then ages the drop by one. When its age passes lifeTime it removes
 * itself from Game.objects. During a boss fight in phase 6 this removal moves the phase to 8, and
 * touching the drop moves it to 7.
 */
import javax.microedition.lcdui.Graphics;

public class ItemDrop extends GameObject {

    private short itemType;                     
    /**
     * Counted in drawItem calls, not real time.
     */
    private short lifeTime = 100;      
    private short ageTicks =0;
    public ItemDrop(short posX, short posY, short itemType) {
        setPosX(posX);
        // Spawns 10 pixels above the given point.
        setPosY((short) (posY-10));
        this.itemType = itemType;
        ageTicks=0;
    }

    boolean overlaps(Player p) {
        // Both boxes use screen coordinates, so the player's screenX and screenY must already be
        // current for this frame.
        if (intersects(
            screenX + hitLeft,  screenY + hitTop,
            screenX + hitRight, screenY + hitBottom,
            p.screenX + p.hitLeft,  p.screenY + p.hitTop,
            p.screenX + p.hitRight, p.screenY + p.hitBottom))
        {
            return true;
        }
        return false;
    }
    
    protected void updateScreenPos() {
        screenX = (short) (posX - Game.level.getScrollX());
        screenY = (short) (posY - Game.level.getScrollY());
    }

    @Override
    protected void onTick() {
    }

    @Override
    protected boolean isSolid() {
        return false;
    }

    public void drawItem(Graphics g) {
        updateScreenPos();

        updateBounds();
        switch (itemType) {
            default:
                updateShadow();
                g.setClip(0, 0, Game.clipWidth, Game.clipHeight);
                g.setColor(0);
                g.fillArc(
                    screenX + GameLevel.shakeX - 8, shadowY +GameLevel.shakeY + 1,
                    16, 8,
                    0, 360);
                // With lifeTime 100, ages 0 to 90 draw solid. Ages 91 to 100 blink, drawing only
                // on even ages (92, 94, ..., 100). Age 101 removes the drop.
                if (ageTicks>lifeTime) {
                    if (Game.inBossFight &&Game.phase == 6) {
                        GameLevel.offscreen = false;
                        Game.phase = 8;
                    }
                    // There is no return here, so checkPickup and the age increment still run in
                    // this call.
                    Game.objects.removeElement(this);
                } else if (ageTicks>lifeTime-10) {
                    // blink before disappearing
                    if (ageTicks%2 == 0) {
                        Game.draw.drawIcon(
                            screenX + GameLevel.shakeX, screenY + GameLevel.shakeY, itemType, 0,0,g);
                    }
                }else{ 
                    Game.draw.drawIcon(
                        screenX + GameLevel.shakeX,screenY + GameLevel.shakeY, itemType, 0,0,g);    
                }
                checkPickup();
                ageTicks++;
                break;
        }
    }
    public void updateBounds() { 
        // Filled as left, top, right, bottom offsets.
        int[] bb = new int[4];
        int iconIdx = Game.draw.getIconIndex(itemType, 0);
        Game.draw.getIconBounds(bb,iconIdx, 1,this.variant);
        hitLeft= bb[0]; hitTop= bb[1];
        hitRight = bb[2]; hitBottom = bb[3];
        hitWidth = hitRight - hitLeft;
        hitHeight = hitBottom - hitTop;
    }
    public void checkPickup(){
        // Steps down 2 pixels and steps back if the tile there is type 1, 2 or 3. The drop falls 2
        // pixels per draw until it rests on one.
        posY+=2;
        if (getTileType() == 1 || 
        getTileType() == 2||
        getTileType() == 3) {
            posY-=2;
        }
        if (overlaps(Game.player)) {
            if (Game.inBossFight && Game.phase == 6) {
                if (Game.player.action == 0 ||
                Game.player.action == 1 ||
                Game.player.action == 3 ||
                Game.player.action == 2
                ) {
                    // Clamps the player's x into 180..212.
                    if (Game.player.posX < 180) {
                        Game.player.posX = 180;
                    }else if (Game.player.posX > 212) {
                        Game.player.posX = 212; 
                    }
                    Game.player.resetAnim((byte) 0);
                    Game.showMessage((byte) 1, (byte) 11, null);
                    // Moves phase 6 to 7. This only needs overlap and one of the four actions, not
                    // a pickup.
                    Game.phase++;
                    
                }
            }
            if (Game.player.action == 62 ||
            Game.player.action ==63) {
                boolean hasItem = hasItemInInventory();
                // 如果没有空位且不可堆叠，则拒绝拾取
                if (!hasItem && Game.inventory.items.size() >= Game.inventory.capacity) {
                    if (!Game.dialogueShown) {
                        Game.showMessage((byte) 0, (byte) 1, null);
                    }
                }else{ 
                    Game.showMessage((byte) 0, (byte) 20, "获得:" + Game.inventory.itemNames[itemType]);
                    Game.inventory.add( itemType, 1);
                    Game.objects.removeElement(this);
                    // After the drop is taken, Game.itemCount is offered to tryAdd. It is
                    // decremented on success while above zero.
                    if (Game.inventory.tryAdd(Game.itemCount,Game.player)){
                        if (Game.itemCount > 0) {
                            Game.itemCount--;

                        }
                    }
                }
            }
        }
    } 
    
    /**
     * Types below 6 match any slot of the same id. Type 10 stacks only under 5, and type 11 only
     * under 10. For example, a single slot of type 11 with quantity 10 gives false. Any other type
     * never matches, so it always needs a free slot.
     */
    private boolean hasItemInInventory() {
        for (int i=0;i<Game.inventory.items.size();i++) {
            byte itemId = ((Inventory.ItemSlot) Game.inventory.items.elementAt(i)).itemId;
            byte count = ((Inventory.ItemSlot) Game.inventory.items.elementAt(i)).quantity;
            if (itemType < 6) {
                if (itemType == itemId) {
                    return true;
                }
            }else if (itemType == 10) {
                if (itemId == 10 && count < 5) {
                    return true;
                }
            }else if (itemType == 11) {
                if (count < 10 && itemId ==11) {
                    return true;
                }
            }
        }
        return false;
    }
    
}
