/*
 * Cancels village raid creation at HEAD whenever the triggering player is in the home dimension,
 * returning null as the vanilla method does when no raid results. Players in other dimensions
 * reach vanilla unchanged.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.entity.raid.Raids;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** No village raid is started or extended for a player in the home dimension. */
@Mixin(Raids.class)
public abstract class HomeNoVillageRaidMixin {

    @Inject(method = "createOrExtendRaid", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$noRaidAtHome(ServerPlayer player, BlockPos raidPosition,
            CallbackInfoReturnable<Raid> cir) {
        // Tests the player's current level rather than raidPosition.
        if (ModDimensions.isHomeLevel(player.level().dimension())) cir.setReturnValue(null);
    }
}
