/*
 * Holds per-frame data for the fossil renderer: a one-slot array for the shown item's render
 * state, and the block's facing, which stays north until extracted.
 */
package com.renrito.exfilcraft.client.archeology;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.core.Direction;

public class VillagerFossilRenderState
        extends BlockEntityRenderState {

    public ItemStackRenderState[] items =
            new ItemStackRenderState[1];

    public Direction facing =
            Direction.NORTH;
}
