// Stand-in for Minecraft's interface EntityRendererProvider: makes an entity renderer from the shared context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.resources.model.AtlasManager;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.renderer.entity.layers.EquipmentLayerRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /** What entity renderers are built from: the model set, item models and equipment. */
    class Context {
        private final EntityRenderDispatcher entityRenderDispatcher;
        private final EntityModelSet modelSet;
        private final ItemModelResolver itemModelResolver;
        private final EquipmentAssetManager equipmentAssets;
        private final AtlasManager atlasManager = new AtlasManager();
        private final net.minecraft.client.renderer.PlayerSkinRenderCache playerSkinRenderCache =
                new net.minecraft.client.renderer.PlayerSkinRenderCache();

        /**
         * Takes four services; Minecraft's Context also carries the font and the resource manager,
         * which this stub lacks.
         */
        public Context(EntityRenderDispatcher entityRenderDispatcher, EntityModelSet modelSet,
                       ItemModelResolver itemModelResolver, EquipmentAssetManager equipmentAssets) {
            this.entityRenderDispatcher = entityRenderDispatcher;
            this.modelSet = modelSet;
            this.itemModelResolver = itemModelResolver;
            this.equipmentAssets = equipmentAssets;
        }

        public EntityRenderDispatcher getEntityRenderDispatcher() {
            return entityRenderDispatcher;
        }

        public EntityModelSet getModelSet() {
            return modelSet;
        }

        public ModelPart bakeLayer(ModelLayerLocation layer) {
            return modelSet.bakeLayer(layer);
        }

        public ItemModelResolver getItemModelResolver() {
            return itemModelResolver;
        }

        public EquipmentAssetManager getEquipmentAssets() {
            return equipmentAssets;
        }

        public EquipmentLayerRenderer getEquipmentRenderer() {
            return new EquipmentLayerRenderer(equipmentAssets);
        }

        public AtlasManager getAtlas() {
            return atlasManager;
        }

        public net.minecraft.client.renderer.PlayerSkinRenderCache getPlayerSkinRenderCache() {
            return playerSkinRenderCache;
        }
    }
}
