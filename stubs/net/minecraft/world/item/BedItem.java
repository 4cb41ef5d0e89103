// Stand-in for Minecraft's class BedItem: the item that places a two-block bed.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BedItem extends BlockItem {
    public BedItem(Block block, Item.Properties properties) {
        super(block, properties);
    }
}
