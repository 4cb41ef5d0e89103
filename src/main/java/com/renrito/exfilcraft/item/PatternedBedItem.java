package com.renrito.exfilcraft.item;

import net.minecraft.world.item.BedItem;
import net.minecraft.world.level.block.Block;

/**
 * The woven (patterned) bed's item. It places like any bed; the frame colour, banner colour and
 * patterns ride on the stack's components and are stamped onto the bed by PatternedBedBlock.
 */
public class PatternedBedItem extends BedItem {

    public PatternedBedItem(Block block, Properties properties) {
        super(block, properties);
    }
}
