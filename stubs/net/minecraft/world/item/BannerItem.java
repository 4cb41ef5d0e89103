// Stand-in for Minecraft's class BannerItem: a banner's item, with its dye colour.
package net.minecraft.world.item;

import net.minecraft.world.level.block.Block;

public class BannerItem extends BlockItem {
    private final DyeColor color;

    public BannerItem(Block block, Block wallBlock, Item.Properties properties) {
        this(block, properties, DyeColor.WHITE);
    }

    BannerItem(Block block, Item.Properties properties, DyeColor color) {
        super(block, properties);
        this.color = color;
    }

    public DyeColor getColor() {
        return color;
    }
}
