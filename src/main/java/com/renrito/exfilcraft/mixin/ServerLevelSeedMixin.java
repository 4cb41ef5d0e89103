package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.dimension.ExfilSeededLevel;
import com.renrito.exfilcraft.dimension.ReseedContext;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes getSeed() return a per-level seed override stored on this level instance
 * ({@link ExfilSeededLevel}). Without an override, a pending seed from
 * {@link ReseedContext} is used if one is present.
 */
@Mixin(ServerLevel.class)
public abstract class ServerLevelSeedMixin implements ExfilSeededLevel {

    /**
     * Zero is a valid seed, so exfilcraft$hasSeed, not this value, marks whether an override
     * exists.
     */
    @Unique
    private long exfilcraft$seed;

    @Unique
    private boolean exfilcraft$hasSeed;

    /**
     * Once set, the override beats any pending ReseedContext seed for the life of this level
     * instance; nothing here clears it.
     */
    @Override
    public void exfilcraft$setSeed(long seed) {
        this.exfilcraft$seed = seed;
        this.exfilcraft$hasSeed = true;
    }

    @Override
    public boolean exfilcraft$hasSeed() {
        return this.exfilcraft$hasSeed;
    }

    @Inject(method = "getSeed", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$overrideSeed(CallbackInfoReturnable<Long> cir) {
        if (this.exfilcraft$hasSeed) {
            cir.setReturnValue(this.exfilcraft$seed);
            return;
        }
        // No override on this level yet: fall back to a pending seed, if any.
        Long pending = ReseedContext.peek();
        // A null peek leaves the callback untouched, so vanilla's seed is returned.
        if (pending != null) {
            cir.setReturnValue(pending);
        }
    }
}
