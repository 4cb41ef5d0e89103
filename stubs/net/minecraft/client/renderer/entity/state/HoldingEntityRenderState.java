// Stand-in for Minecraft's class HoldingEntityRenderState: a living entity holding one item in front of it.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;

public class HoldingEntityRenderState extends LivingEntityRenderState {
    public final ItemStackRenderState heldItem = new ItemStackRenderState();

    public static void extractHoldingEntityRenderState(LivingEntity entity, HoldingEntityRenderState state,
                                                       ItemModelResolver itemModelResolver) {
        // Uses FIXED here, where Minecraft's version resolves the held item with
        // ItemDisplayContext.GROUND.
        itemModelResolver.updateForLiving(state.heldItem, entity.getMainHandItem(), ItemDisplayContext.FIXED, entity);
    }
}
