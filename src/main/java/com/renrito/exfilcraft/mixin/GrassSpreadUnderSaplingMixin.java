/*
 * Hooks the static spread check of snowy spreading blocks, consulted for each position the block
 * tries to spread into. When GrassSpread.blockedBySapling reports the target position as blocked,
 * the answer is forced to false and that position is not converted.
 */
package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.block.GrassSpread;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.SpreadingSnowyBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Grass does not propagate where {@link GrassSpread} reports a sapling blocking it. */
@Mixin(SpreadingSnowyBlock.class)
public abstract class GrassSpreadUnderSaplingMixin {
    /**
     * The handler is static because canPropagate is static in the target.
     */
    @Inject(method = "canPropagate", at = @At("HEAD"), cancellable = true)
    private static void exfilcraft$noSpreadUnderSapling(BlockState state, LevelReader level, BlockPos pos,
            CallbackInfoReturnable<Boolean> cir) {
        // When not blocked, the vanilla result stands.
        if (GrassSpread.blockedBySapling(level, pos)) cir.setReturnValue(false);
    }
}
