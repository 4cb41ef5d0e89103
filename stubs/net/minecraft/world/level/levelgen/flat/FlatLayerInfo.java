// Stand-in for Minecraft's class FlatLayerInfo: one layer of a flat world (a block and its thickness).
package net.minecraft.world.level.levelgen.flat;

import net.minecraft.world.level.block.Block;

public record FlatLayerInfo(int height, Block block) {
    public int getHeight() {
        return height;
    }
}
