// Stand-in for Minecraft's class BlockModelResolver: fills a block model render state from a block state.
package net.minecraft.client.renderer.block;

import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.world.level.block.state.BlockState;

public class BlockModelResolver {
    private final ModelManager modelManager;

    public BlockModelResolver(ModelManager modelManager) {
        this.modelManager = modelManager;
    }

    public void update(BlockModelRenderState output, BlockState state, BlockDisplayContext context) {
        output.clear();
        output.set(state, context);
    }
}
