// Stand-in for Minecraft's class EnderEyeItem: the eye of ender item.
package net.minecraft.world.item;

public class EnderEyeItem extends Item {
    public EnderEyeItem(Item.Properties properties) {
        super(properties);
    }
}
