// Stand-in for Minecraft's class HangingEntityItem: items that place paintings and frames.
package net.minecraft.world.item;

public class HangingEntityItem extends Item {
    public HangingEntityItem(Item.Properties properties) {
        super(properties);
    }
}
