// Stand-in for Minecraft's class FireChargeItem: the fire charge item.
package net.minecraft.world.item;

public class FireChargeItem extends Item {
    public FireChargeItem(Item.Properties properties) {
        super(properties);
    }
}
