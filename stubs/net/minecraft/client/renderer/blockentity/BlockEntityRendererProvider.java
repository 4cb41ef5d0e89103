// Stand-in for Minecraft's interface BlockEntityRendererProvider: makes a block-entity renderer from the shared context.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.sprite.SpriteGetter;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What block-entity renderers are built from. */
    record Context(EntityRenderDispatcher entityRenderer, ItemModelResolver itemModelResolver,
                   EntityModelSet entityModelSet, SpriteGetter sprites) {
        public EntityModelSet getModelSet() {
            return entityModelSet;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return entityModelSet.bakeLayer(layer);
        }
    }
}
