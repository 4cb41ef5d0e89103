package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * In raid levels, local difficulty is computed with a fixed inhabited time instead of
 * the chunk's own, so every raid chunk gets the same difficulty ramp.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelDifficultyMixin {

    /** Inhabited time fed to {@code DifficultyInstance} for raid-level chunks. */
    private static final long MID_INHABITED_TIME = 1800000L;

    /**
     * Runs at HEAD and cancels only in raid levels; every other dimension falls through to
     * vanilla's per-chunk computation.
     */
    @Inject(method = "getCurrentDifficultyAt", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$maxRaidInhabitedTime(BlockPos pos, CallbackInfoReturnable<DifficultyInstance> cir) {
        ServerLevel self = (ServerLevel) (Object) this;
        if (ModDimensions.isRaidLevel(self.dimension())) {
            // Difficulty, clock time and moon brightness stay live, so only the inhabited-time
            // term is pinned and two raid chunks at one moment get equal difficulty.
            cir.setReturnValue(new DifficultyInstance(
                    self.getDifficulty(),
                    self.getOverworldClockTime(),
                    MID_INHABITED_TIME,
                    self.getMoonBrightness(pos)));
        }
    }
}
