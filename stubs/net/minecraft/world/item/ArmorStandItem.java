// Stand-in for Minecraft's class ArmorStandItem: the armor stand item.
package net.minecraft.world.item;

public class ArmorStandItem extends Item {
    public ArmorStandItem(Item.Properties properties) {
        super(properties);
    }
}
