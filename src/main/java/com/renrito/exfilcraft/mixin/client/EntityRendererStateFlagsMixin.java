package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.LeaderZombieRenderState;
import com.renrito.exfilcraft.client.SoulBurnRenderState;
import com.renrito.exfilcraft.client.StealthRenderState;
import com.renrito.exfilcraft.entity.LeaderZombie;
import com.renrito.exfilcraft.entity.SoulBurn;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fills the mod's render-state flags from the entity on every extraction: soul burning (read by
 * FlameFeatureRendererMixin), the leader-zombie mark (read by LeaderZombieEyesLayer) and the
 * stealth alpha (read by the armor-skin and cape layers and the held-item fade).
 */
@Mixin(EntityRenderer.class)
public class EntityRendererStateFlagsMixin {

    /**
     * At TAIL of the base extraction, which every renderer's override calls first. All three
     * values are set on every call, so none is left from a previous entity in a reused state.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Entity;"
            + "Lnet/minecraft/client/renderer/entity/state/EntityRenderState;F)V", at = @At("TAIL"))
    private void exfilcraft$fillFlags(Entity entity, EntityRenderState state, float partialTick, CallbackInfo ci) {
        ((SoulBurnRenderState) (Object) state).exfilcraft$setSoulBurning(SoulBurn.isSoulBurning(entity));
        if (!(entity instanceof LivingEntity living)) return;
        if (state instanceof LeaderZombieRenderState leader) {
            leader.exfilcraft$setLeaderZombie(LeaderZombie.is(living));
        }
        if (state instanceof StealthRenderState stealth) {
            // The synced factor is absent until the entity first hides; absent means fully visible.
            float factor = living.getExistingData(ModAttachments.STEALTH).map(data -> data.factor).orElse(1.0F);
            stealth.exfilcraft$setStealthAlpha(Mth.clamp(factor, 0.0F, 1.0F));
        }
    }
}
