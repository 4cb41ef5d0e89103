// Stand-in for Minecraft's class FlintAndSteelItem: the fire-starting item.
package net.minecraft.world.item;

public class FlintAndSteelItem extends Item {
    public FlintAndSteelItem(Item.Properties properties) {
        super(properties);
    }
}
