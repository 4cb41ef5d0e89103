// Stand-in for Minecraft's class ItemModelResolver: fills an item render state from a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

/**
 * Each update only stores the stack and context, ignoring level, owner, entity and seed; Minecraft
 * resolves the item's model layers.
 */
public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                 @Nullable Level level, @Nullable ItemOwner owner, int seed) {
        output.clear();
        output.set(stack, displayContext);
    }

    public void updateForLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                LivingEntity entity) {
        output.clear();
        output.set(stack, displayContext);
    }

    public void updateForNonLiving(ItemStackRenderState output, ItemStack stack, ItemDisplayContext displayContext,
                                   Entity entity) {
        output.clear();
        output.set(stack, displayContext);
    }
}
