// Stand-in for Minecraft's class AvatarRenderer: the renderer of players and player-like avatars.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.player.PlayerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Avatar;

public class AvatarRenderer<A extends Avatar> extends LivingEntityRenderer<A, AvatarRenderState, PlayerModel> {
    private static final Identifier DEFAULT_SKIN = Identifier.fromNamespaceAndPath("minecraft", "textures/entity/player/wide/steve.png");

    public AvatarRenderer(EntityRendererProvider.Context context, boolean slim) {
        super(context, new PlayerModel(context.bakeLayer(new ModelLayerLocation(
                Identifier.fromNamespaceAndPath("minecraft", slim ? "player_slim" : "player"), "main"))), 0.5F);
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    /**
     * Always returns the default skin here; Minecraft's renderer returns the skin texture held in
     * the render state.
     */
    @Override
    public Identifier getTextureLocation(AvatarRenderState state) {
        return DEFAULT_SKIN;
    }
}
