/*
 * Draws Ashen entities with the vanilla zombie renderer and model, swapping in an exfilcraft skin.
 * It adds an eyes layer that draws ashen_eyes.png with the eyes render type, which draws the
 * texture brightly on top of the body, unaffected by how the surroundings are lit.
 */
package com.renrito.exfilcraft.client;

import net.minecraft.client.model.monster.zombie.ZombieModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.state.ZombieRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

public class AshenRenderer extends ZombieRenderer {

    private static final Identifier TEXTURE =
        Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/ashen/ashen.png");

    public AshenRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Added after the zombie renderer sets up its own layers, so the eyes join them rather
        // than replacing them.
        this.addLayer(new AshenEyesLayer(this));
    }

    @Override
    public Identifier getTextureLocation(ZombieRenderState state) {
        // Every Ashen uses this one skin, whatever its render state.
        return TEXTURE;
    }

    /**
     * Glowing eyes overlay rendered via a plain {@link EyesLayer} from the separate
     * {@code ashen_eyes.png} texture.
     */
    private static final class AshenEyesLayer extends EyesLayer<ZombieRenderState, ZombieModel<ZombieRenderState>> {

        /**
         * Built once when the class loads and shared by every Ashen, since the eyes texture never
         * changes.
         */
        private static final RenderType ASHEN_EYES = RenderTypes.eyes(
            Identifier.fromNamespaceAndPath("exfilcraft", "textures/entity/ashen/ashen_eyes.png"));

        private AshenEyesLayer(RenderLayerParent<ZombieRenderState, ZombieModel<ZombieRenderState>> parent) {
            super(parent);
        }

        @Override
        public RenderType renderType() {
            // EyesLayer draws the parent model with whatever render type this returns.
            return ASHEN_EYES;
        }
    }
}
