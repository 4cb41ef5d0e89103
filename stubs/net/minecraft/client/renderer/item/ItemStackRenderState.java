// Stand-in for Minecraft's class ItemStackRenderState: an item resolved for drawing (whether it is empty).
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public class ItemStackRenderState {
    private @Nullable ItemStack stack;
    private @Nullable ItemDisplayContext displayContext;

    public void clear() {
        stack = null;
        displayContext = null;
    }

    void set(ItemStack stack, ItemDisplayContext displayContext) {
        this.stack = stack.isEmpty() ? null : stack;
        this.displayContext = displayContext;
    }

    public boolean isEmpty() {
        return stack == null;
    }

    public @Nullable ItemDisplayContext displayContext() {
        return displayContext;
    }

    /**
     * Submits nothing in this stub; Minecraft submits each active layer of the item.
     */
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                       int outlineColor) {
    }

    /** Which enchantment glint an item gets. */
    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }
}
