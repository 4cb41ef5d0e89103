// Stand-in for Minecraft's class BlockModelRenderState: a block state resolved for drawing as a model.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

public class BlockModelRenderState {
    private @Nullable BlockState blockState;
    private @Nullable BlockDisplayContext displayContext;

    public void clear() {
        blockState = null;
        displayContext = null;
    }

    void set(BlockState state, BlockDisplayContext context) {
        this.blockState = state;
        this.displayContext = context;
    }

    public boolean isEmpty() {
        return blockState == null;
    }

    public @Nullable BlockState blockState() {
        return blockState;
    }
}
