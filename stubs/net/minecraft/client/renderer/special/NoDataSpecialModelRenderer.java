// Stand-in for Minecraft's interface NoDataSpecialModelRenderer: a special renderer that reads nothing from the stack.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;
import org.jspecify.annotations.Nullable;

public interface NoDataSpecialModelRenderer extends SpecialModelRenderer<Void> {
    void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords,
                boolean hasFoil, int outlineColor);

    @Override
    default void submit(@Nullable Void argument, PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                        int overlayCoords, boolean hasFoil, int outlineColor) {
        submit(poseStack, collector, lightCoords, overlayCoords, hasFoil, outlineColor);
    }

    @Override
    default @Nullable Void extractArgument(ItemStack stack) {
        return null;
    }

    /** The loaded form of a no-data special renderer. */
    interface Unbaked extends SpecialModelRenderer.Unbaked<Void> {
        @Override
        @Nullable NoDataSpecialModelRenderer bake(SpecialModelRenderer.BakingContext context);

        @Override
        MapCodec<? extends Unbaked> type();
    }
}
