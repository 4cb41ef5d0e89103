/*
 * Swaps the two fire sprites drawn on burning entities for soul fire versions when the entity's
 * render state is flagged as soul burning. At the start of each buildGroup call, both sprites are
 * looked up from the frame's atlas manager and cached in two fields. Every prepare call inside
 * that group then has its sprite arguments replaced for flagged entities. The head lookup must run
 * first, because the argument hook only reads the cached fields.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.SoulBurnRenderState;
import com.renrito.exfilcraft.client.SoulFireSprites;

import java.util.List;

import net.minecraft.client.renderer.feature.FeatureFrameContext;
import net.minecraft.client.renderer.feature.FlameFeatureRenderer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(FlameFeatureRenderer.class)
public class FlameFeatureRendererMixin {

    @Unique private TextureAtlasSprite exfilcraft$soulFire0;
    @Unique private TextureAtlasSprite exfilcraft$soulFire1;

    @Inject(method = "buildGroup", at = @At("HEAD"))
    private void exfilcraft$resolveSoulSprites(
            FeatureFrameContext context,
            List<FlameFeatureRenderer.Submit> submits,
            CallbackInfo ci) {
        var sprites = context.atlasManager();
        exfilcraft$soulFire0 = sprites.get(SoulFireSprites.SOUL_FIRE_0);
        exfilcraft$soulFire1 = sprites.get(SoulFireSprites.SOUL_FIRE_1);
    }

    @ModifyArgs(
            method = "buildGroup",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/feature/FlameFeatureRenderer;"
                          + "prepare(Lnet/minecraft/client/renderer/feature/FlameFeatureRenderer$Submit;"
                          + "Lcom/mojang/blaze3d/vertex/VertexConsumer;"
                          + "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;"
                          + "Lnet/minecraft/client/renderer/texture/TextureAtlasSprite;)V")
    )
    private void exfilcraft$soulFlames(Args args) {
        // If either lookup gave null, both vanilla sprites are kept, so an entity never gets a
        // mixed pair.
        if (exfilcraft$soulFire0 == null || exfilcraft$soulFire1 == null) {
            return; // soul fire sprites not resolved — leave vanilla textures.
        }
        FlameFeatureRenderer.Submit submit = args.get(0);
        // Argument 0 is the submit, and arguments 2 and 3 are the two sprites, following the order
        // of the prepare signature. Unflagged entities keep vanilla fire.
        if (submit.entityRenderState() instanceof SoulBurnRenderState s && s.exfilcraft$isSoulBurning()) {
            args.set(2, exfilcraft$soulFire0);
            args.set(3, exfilcraft$soulFire1);
        }
    }
}
