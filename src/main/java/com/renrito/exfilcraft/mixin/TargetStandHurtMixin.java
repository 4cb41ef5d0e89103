package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.entity.TargetStands;
import com.renrito.exfilcraft.events.TargetStandHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.decoration.ArmorStand;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Every hit on a target stand is reported. Unless the damage bypasses invulnerability,
 * the stand only plays the hurt flash and damage event and takes no damage.
 */
@Mixin(ArmorStand.class)
public abstract class TargetStandHurtMixin {

    @Inject(method = "hurtServer(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;F)Z",
            at = @At("HEAD"), cancellable = true)
    private void exfilcraft$targetStandTakesTheHit(ServerLevel level, DamageSource source, float damage,
            CallbackInfoReturnable<Boolean> cir) {
        ArmorStand self = (ArmorStand) (Object) this;
        if (!TargetStands.isTargetStand(self)) return;
        // Reported before the bypass check, so even hits that go on to vanilla damage are counted.
        TargetStandHandler.report(self, damage);
        // damage that bypasses invulnerability goes on to vanilla handling
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        // Setting both to 10 starts the hurt flash without touching health.
        self.hurtDuration = 10;
        self.hurtTime = 10;
        level.broadcastDamageEvent(self, source);
        // Returning true reports the hit as landed while vanilla's damage handling is skipped.
        cir.setReturnValue(true);
    }
}
