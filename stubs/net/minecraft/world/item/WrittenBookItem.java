// Stand-in for Minecraft's class WrittenBookItem: the written book item.
package net.minecraft.world.item;

public class WrittenBookItem extends Item {
    public WrittenBookItem(Item.Properties properties) {
        super(properties);
    }
}
