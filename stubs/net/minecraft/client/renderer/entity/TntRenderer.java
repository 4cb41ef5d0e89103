// Stand-in for Minecraft's class TntRenderer: the primed TNT renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.block.BlockDisplayContext;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.item.PrimedTnt;

/**
 * Keeps no fuse or block state, unlike Minecraft's renderer, which uses a TntRenderState.
 */
public class TntRenderer extends EntityRenderer<PrimedTnt, EntityRenderState> {
    public static final BlockDisplayContext BLOCK_DISPLAY_CONTEXT = new BlockDisplayContext("tnt");

    public TntRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.shadowRadius = 0.5F;
    }

    @Override
    public EntityRenderState createRenderState() {
        return new EntityRenderState();
    }
}
