// Stand-in for Minecraft's interface BlockStateModelPart: one part of a block-state model, as its quads.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import org.jspecify.annotations.Nullable;

public interface BlockStateModelPart {
    List<BakedQuad> getQuads(@Nullable Direction side);

    default boolean useAmbientOcclusion() {
        return true;
    }
}
