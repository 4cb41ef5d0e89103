// Stand-in for Minecraft's class ShieldItem: the shield item.
package net.minecraft.world.item;

public class ShieldItem extends Item {
    public ShieldItem(Item.Properties properties) {
        super(properties);
    }
}
