// Stand-in for Minecraft's class MinecartItem: the minecart item.
package net.minecraft.world.item;

public class MinecartItem extends Item {
    public MinecartItem(Item.Properties properties) {
        super(properties);
    }
}
