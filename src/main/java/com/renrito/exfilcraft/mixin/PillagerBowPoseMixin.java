package com.renrito.exfilcraft.mixin;

import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.item.BowItem;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Pillagers holding a bow use the bow arm pose. Only applies to bow-armed pillagers
 * (see {@link PillagerBowShotMixin}); others keep the vanilla pose.
 */
@Mixin(Pillager.class)
public abstract class PillagerBowPoseMixin {

    /**
     * Cancellable at HEAD, so setting the value skips the vanilla pose logic for bows.
     */
    @Inject(method = "getArmPose", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$twoHandedBowPose(
            CallbackInfoReturnable<AbstractIllager.IllagerArmPose> cir) {
        Pillager self = (Pillager) (Object) this;
        // Non-bow pillagers fall through to the vanilla crossbow poses.
        if (!(self.getMainHandItem().getItem() instanceof BowItem)) return;
        // BOW_AND_ARROW while aggressive, NEUTRAL otherwise
        cir.setReturnValue(self.isAggressive()
                ? AbstractIllager.IllagerArmPose.BOW_AND_ARROW
                : AbstractIllager.IllagerArmPose.NEUTRAL);
    }
}
