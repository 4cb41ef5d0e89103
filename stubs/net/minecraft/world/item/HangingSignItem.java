// Stand-in for Minecraft's class HangingSignItem: an item that places a standing or wall sign.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class HangingSignItem extends BlockItem {
    private final Block wallBlock;

    public HangingSignItem(Block block, Block wallBlock, Item.Properties properties) {
        super(block, properties);
        this.wallBlock = wallBlock;
    }
}
