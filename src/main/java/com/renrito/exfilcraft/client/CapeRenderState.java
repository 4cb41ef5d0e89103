package com.renrito.exfilcraft.client;

import net.minecraft.world.item.ItemStack;

/**
 * Duck interface for a render state that carries a cape item stack.
 */
public interface CapeRenderState {
    /**
     * The exfilcraft$ prefix keeps these names from clashing with methods of the class they are
     * added to.
     */
    ItemStack exfilcraft$getCape();
    void exfilcraft$setCape(ItemStack cape);
}
